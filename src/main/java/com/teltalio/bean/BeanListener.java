package com.teltalio.bean;

/**
 * A bean's callbacks, on the UI thread. tag tells which request they answer.
 */
public interface BeanListener {
	public void onStart(String tag);

	public void onCompelete(String tag, Object result);

	public void onError(String tag, String errorCode, String errorMessage);
}
