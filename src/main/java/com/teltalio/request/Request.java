/*
 * A thread that posts one request through its own Http instance and passes the body or the
 * HttpException to an optional listener.
 */
package com.teltalio.request;

import java.util.HashMap;
import java.util.Map;

public class Request extends Thread {
	private String url;
	private RequestListener listener;
	private Map<String, Object> params = new HashMap<String, Object>();
	private long id;
	/**
	 * Priority 6 is the same value getPriority gives Normal.
	 */
	private final int DefaultPriority = 5 + 1;
	private Http http = new Http();

	public Request(String url) {
		this.url = url;
		super.setPriority(DefaultPriority);
	}

	public Request(String url, Map<String, Object> params) {
		this(url);
		// Replaces the default empty map, so a null map here fails later in doRequest.
		this.params = params;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void run() {
		try {
			String result = http.doRequest("POST", url, params);
			if (listener != null) {
				listener.onCompelete(result);
			}
		} catch (HttpException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onError(e);
			}
		}
	}

	public void close() {
		http.close();
	}
}
