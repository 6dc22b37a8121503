/*
 * Outcome callbacks a screen sends to its owner: error, completion or cancel, each with an untyped
 * payload.
 */
package com.teltalio.payplugin.ui;

public interface BaseViewListener {
	void onError(Object o);

	void onCompelete(Object o);

	void onCancel(Object o);
}
