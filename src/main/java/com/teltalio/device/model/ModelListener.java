/*
 * Callback a model uses to report a result or an error.
 */
package com.teltalio.device.model;

public interface ModelListener {
	
	public void onCompelete(Object obj);
	public void onError(Object obj);
	
}
