/*
 * Model lifecycle: start, stop, and data pushed in through notifyData.
 */
package com.teltalio.device.model;

public interface ModelInterface {
	
	public void notifyData(Object obj);
	public void onStart();
	  public void onStop();
}
