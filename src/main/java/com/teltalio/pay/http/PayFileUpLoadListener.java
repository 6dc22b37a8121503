/*
 * Reports an upload's start size, transferred bytes, error or final Response, keyed by url.
 */
package com.teltalio.pay.http;

public interface PayFileUpLoadListener {
	public void onStart(String url, long fileSize);

	public void onTransferred(String url, long length);

	public void onError(String url, String errorMessage);

	public void onCompelete(String url, Response response);
}
