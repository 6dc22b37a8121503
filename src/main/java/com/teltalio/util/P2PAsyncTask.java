package com.teltalio.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ab.view.pullview.AbPullToRefreshView;

/**
 * Runs doInBack on a worker thread and then onPosExcute on the UI thread. Unlike
 * payplugin.task.CustomerAsyncTask it starts a new worker on every excute(), so one task can be
 * run again and again.
 */
public abstract class P2PAsyncTask {
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext;
	/**
	 * A list with pull-to-refresh shows its own progress in its header and footer, so no dialog
	 * is shown for it.
	 */
	private AbPullToRefreshView mPullToRefreshView;
	private ProgressDialog dialog;
	private String msg;

	public P2PAsyncTask(Context context) {
		this(context, null);
	}

	public P2PAsyncTask(Context context, AbPullToRefreshView pullToRefreshView) {
		this.mContext = context;
		this.mPullToRefreshView = pullToRefreshView;
	}

	public abstract void doInBack();

	/**
	 * Runs on the UI thread before the work starts. The dialog is shown only when a message was
	 * set.
	 */
	public void onPrepare() {
		if (msg != null && mPullToRefreshView == null && mContext != null) {
			if (dialog == null) {
				dialog = new ProgressDialog(mContext);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
			}
			dialog.setMessage(msg);
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the UI thread after doInBack; subclasses call super to close the dialog.
	 */
	public void onPosExcute() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void excute() {
		onPrepare();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					doInBack();
				} finally {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onPosExcute();
						}
					});
				}
			}
		}).start();
	}

	public void setMessage(String msg) {
		this.msg = msg;
	}
}
