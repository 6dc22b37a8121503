/*
 * A lazily created singleton that runs requests on a cached thread pool. Each startRequest
 * overload builds a Request, attaches the listener when one is given, and hands it to the executor
 * as a Runnable. A pool thread therefore runs Request.run, so the call to the server and the
 * listener callbacks happen off the caller's thread, and startRequest returns at once.
 */
package com.teltalio.request;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*************************************************************
 * 请求控制器
 * 1、可以异步请求
 * 2、可以按照优先级播发请求
 *************************************************************/
public class RequestController {
	/**
	 * Created once by the synchronized getInstance; every later call returns the same controller
	 * and pool.
	 */
	public static RequestController instance;

	private ExecutorService mExecutorService;

	private RequestController() {
		// A cached pool makes new threads as needed and reuses idle ones, so a slow request does
		// not hold up the others.
		mExecutorService = Executors.newCachedThreadPool();
	}

	public static synchronized RequestController getInstance() {
		if (instance == null) {
			instance = new RequestController();
		}
		return instance;
	}

	public void startRequest(String url, Map<String, Object> param, RequestListener listener) {
		Runnable mRequest = getRequest(url, param, listener);
		mExecutorService.execute(mRequest);
	}

	public void startRequest(String url, Map<String, Object> param) {
		Runnable mRequest = getRequest(url, param);
		mExecutorService.execute(mRequest);
	}

	/**
	 * Without params the Request keeps its empty map, so the body holds only the closing boundary.
	 */
	public void startRequest(String url) {
		Runnable mRequest = getRequest(url);
		mExecutorService.execute(mRequest);
	}

	public void startRequest(String url, RequestListener listener) {
		Runnable mRequest = getRequest(url, listener);
		mExecutorService.execute(mRequest);
	}

	private Runnable getRequest(String url, Map<String, Object> param, RequestListener listener) {
		Request mRequest = new Request(url, param);
		mRequest.setListener(listener);
		return mRequest;
	}

	private Runnable getRequest(String url, Map<String, Object> param) {
		Request mRequest = new Request(url, param);
		return mRequest;
	}

	private Runnable getRequest(String url) {
		Request mRequest = new Request(url);
		return mRequest;
	}

	private Runnable getRequest(String url, RequestListener listener) {
		Request mRequest = new Request(url);
		mRequest.setListener(listener);
		return mRequest;
	}

	/**
	 * Like the overload without priority, but it first sets the Request's thread priority from
	 * getPriority.
	 */
	private Runnable getRequest(String url, Map<String, Object> param, RequestListener listener, RequestPrioity priority) {
		Request mRequest = new Request(url, param);
		mRequest.setPriority(getPriority(priority));
		mRequest.setListener(listener);
		return mRequest;
	}

	private Runnable getRequest(String url, Map<String, Object> param, RequestPrioity priority) {
		Request mRequest = new Request(url, param);
		mRequest.setPriority(getPriority(priority));
		return mRequest;
	}

	private Runnable getRequest(String url, RequestPrioity priority) {
		Request mRequest = new Request(url);
		mRequest.setPriority(getPriority(priority));
		return mRequest;
	}

	private Runnable getRequest(String url, RequestListener listener, RequestPrioity priority) {
		Request mRequest = new Request(url);
		mRequest.setPriority(getPriority(priority));
		mRequest.setListener(listener);
		return mRequest;
	}

	/**
	 * Maps High to 7 and XHigh to 8, and Normal falls to the default of 6; a null priority throws
	 * NullPointerException at the switch.
	 */
	private int getPriority(RequestPrioity priority) {
		int p;
		switch (priority) {
		case High:
			p = 5 + 2;
			break;
		case XHigh:
			p = 5 + 3;
			break;
		default:
			p = 5 + 1;
			break;
		}
		return p;
	}
}
