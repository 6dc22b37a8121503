/*
 * Gives the bean package its own name for the payplugin task base class.
 */
package com.teltalio.bean;

import android.content.Context;

public abstract class CustomerAsyncTask extends com.teltalio.payplugin.task.CustomerAsyncTask {

	public CustomerAsyncTask(Context context) {
		super(context);
	}
}
