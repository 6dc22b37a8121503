/*
 * Receives a request's outcome on the worker thread: body or HttpException.
 */
package com.teltalio.request;

public interface RequestListener {
	public void onError(HttpException error);

	public void onCompelete(String str);
}
