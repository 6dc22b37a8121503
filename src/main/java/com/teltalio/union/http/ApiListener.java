package com.teltalio.union.http;

/**
 * Api callbacks, on the main thread: onCompelete gets the ApiResponse, onError a message.
 */
public interface ApiListener {
	public void onStart();

	public void onError(Object error);

	public void onCompelete(Object res);
}
