/*
 * Process-wide holder of a payment app id and the listeners waiting for payment results. The first
 * call to getWXController(appid) creates the single instance. Later calls ignore their argument,
 * and the no-argument version returns null until that first call. notifyAll sends each registered
 * listener the callback that matches the Result it is given.
 */
package com.teltalio.union.application;

import java.util.ArrayList;
import java.util.List;

public class WXController {
	private static WXController instance;
	public String appid;
	
	private WXController(String appid) {
		super();
		this.appid = appid;
	}

	/**
	 * Returns null if getWXController(String) has not been called yet.
	 */
	public static synchronized WXController getWXController(){
		return instance;
	}
	public static synchronized WXController getWXController(String appid){
		if(instance==null)
			instance=new WXController(appid);
		return instance;
	}
	
	public List<WXPayHandlerListener> listeners = new ArrayList<WXController.WXPayHandlerListener>();

	public void unRegistCallBack(WXPayHandlerListener listener) {
		if (listeners.contains(listener))
			listeners.remove(listener);
	}

	/**
	 * Duplicate registrations are ignored, so each listener gets one callback per result.
	 */
	public void registCallBack(WXPayHandlerListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Overloads Object.notifyAll by parameter list; only Error passes errorCode and errorMessage
	 * on to the listeners.
	 */
	public void notifyAll(Result result, int errorCode, String errorMessage) {
		switch (result) {
		case OK:
			for (WXPayHandlerListener listener : listeners)
				listener.onCompelete();
			break;
		case Cancel:
			for (WXPayHandlerListener listener : listeners)
				listener.onCancel();
			break;
		case Error:
			for (WXPayHandlerListener listener : listeners)
				listener.onError(errorCode, errorMessage);
			break;
		default:
			break;
		}
	}

	public static enum Result {
		OK, Cancel, Error
	}

	public interface WXPayHandlerListener {
		public void onCompelete();

		public void onError(int errorCode, String errorMessage);

		public void onCancel();
	}

}
