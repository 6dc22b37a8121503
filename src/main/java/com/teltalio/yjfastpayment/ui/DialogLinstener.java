/*
 * Callbacks for dialog buttons, each receiving the tag that was given to show(tag).
 */
package com.teltalio.yjfastpayment.ui;

public interface DialogLinstener {

	void ok(String tag);

	void cancel(String tag);
}
