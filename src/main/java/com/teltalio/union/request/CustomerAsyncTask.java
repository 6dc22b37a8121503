/*
 * Subclasses the pay plugin's CustomerAsyncTask for this package, and adds commit, which just
 * calls excute on the given task.
 */
package com.teltalio.union.request;

import android.content.Context;

public abstract class CustomerAsyncTask extends com.teltalio.payplugin.task.CustomerAsyncTask {

	public CustomerAsyncTask(Context context) {
		super(context);
	}

	/** 提交任务: runs the task */
	public static void commit(CustomerAsyncTask task) {
		task.excute();
	}
}
