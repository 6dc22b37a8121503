/*
 * Callback interface with a single no-argument method, onReDo.
 */
package com.teltalio.payplugin.ui;

public interface BaseViewSubListener {
	void onReDo();
}
