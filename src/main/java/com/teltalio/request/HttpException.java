package com.teltalio.request;

import com.teltalio.pay.http.PayException;

/**
 * A failed request of request/Http, with its status as in PayException.
 */
public class HttpException extends PayException {
	private static final long serialVersionUID = 1L;

	public HttpException(int status) {
		super(status);
	}
}
