package com.teltalio.p2p.base;

/**
 * Result of a BaseView: completed with its value, failed with a message, or cancelled.
 */
public interface BaseViewListener {

	void onError(Object retObject);

	void onCompelete(Object retObject);

	void onCancel(Object retObject);
}
