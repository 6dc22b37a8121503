/*
 * Callback for the OK and Cancel buttons of the dialogs, receiving the key that was passed to
 * show.
 */
package com.teltalio.chinabankfastpayment.ui;

public interface DialogLinstener {
	public void ok(String key);
	public void cancel(String key);
}
