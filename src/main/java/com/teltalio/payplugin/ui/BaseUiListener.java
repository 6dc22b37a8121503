/*
 * Callback interface with one method that receives a finished result as an untyped Object.
 */
package com.teltalio.payplugin.ui;

public interface BaseUiListener {
	void doFinish(Object result);
}
