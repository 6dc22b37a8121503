/*
 * Shows one BaseView screen at a time inside a container ViewGroup and keeps the screens opened so
 * far on a ViewTaskStack. It also offers a shared progress dialog and toast helpers. addView
 * clears the container, attaches the new view and pushes it. doBack destroys the top view and
 * re-attaches the one below it. When the stack runs out, finished hands result to whichever
 * listeners are non-null. onDestroy, reached through finish, drains and destroys every stacked
 * view.
 */
package com.teltalio.payplugin.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltalio.util.StringUtil;

public abstract class BaseUI {
	protected BaseUiListener listener;
	protected Object result;
	private ProgressDialog mProgress;
	private ViewTaskStack mViewTaskStack = new ViewTaskStack();
	protected ViewGroup contentView;
	protected Context mContext;
	protected BaseView currentView;
	protected SwipView.SwipViewInterface SwipViewListener;

	/**
	 * Each constructor sets only one of the two listener fields, so finished notifies just that
	 * one unless a subclass sets the other.
	 */
	public BaseUI(Context context, ViewGroup contentView, BaseUiListener listener) {
		this.contentView = contentView;
		mContext = context;
		this.listener = listener;
	}

	public BaseUI(Context context, ViewGroup contentView, SwipView.SwipViewInterface listener) {
		this.contentView = contentView;
		mContext = context;
		this.SwipViewListener = listener;
	}

	protected ViewGroup getContentView() {
		return contentView;
	}

	/**
	 * The dialog is created on the first call and reused afterwards; the back key can cancel it,
	 * touches outside it can't. A null or empty msg leaves the previous message in place.
	 */
	protected void showProgress(String msg) {
		if (mProgress == null) {
			mProgress = new ProgressDialog(mContext);
			mProgress.setCancelable(true);
			mProgress.setCanceledOnTouchOutside(false);
		}
		if (!mProgress.isShowing()) {
			mProgress.show();
		}
		if (msg != null && msg.length() > 0) {
			mProgress.setMessage(msg);
		}
	}
	
	protected void showMessage(String msg){
		if (msg != null && msg.length() > 0) {
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The dialog object is kept after dismissal, so a later showProgress reuses it; any exception
	 * from dismiss is ignored.
	 */
	protected void cancelProgress() {
		if (mProgress != null) {
			try {
				mProgress.dismiss();
			} catch (Exception e) {
				//DO NOTHING
			}

		}
	}

	/**
	 * Only the newest view is attached; earlier views stay on the stack, detached, until doBack
	 * brings them back.
	 */
	protected void addView(BaseView view) {
		getContentView().removeAllViews();
		getContentView().addView(view.getContentView());
		mViewTaskStack.push(view);
		currentView = view;
	}

	/**
	 * Pops and destroys the top view without attaching another, so callers follow it with addView.
	 */
	protected void removeView() {
		BaseView view = mViewTaskStack.pop();
		if (view != null) {
			view.onDestory();
		}
	}

	protected void showErrorMsg(String msg) {
		if (!StringUtil.isEmpty(msg)) {
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Pops and destroys the current view, then attaches the next one, keeping it on the stack. If
	 * either pop yields nothing, the UI finishes and reports result.
	 */
	public void doBack() {
		BaseView mBaseView = mViewTaskStack.pop();
		if (mBaseView == null) {
			finished();
		} else {
			mBaseView.onDestory();

			BaseView showView = mViewTaskStack.pop();
			if (showView == null) {
				finished();
			} else {
				getContentView().removeAllViews();
				getContentView().addView(showView.getContentView());
				mViewTaskStack.push(showView);
				currentView = showView;
			}
		}
	}

	protected void onDestroy() {
		while (mViewTaskStack.length() > 0) {
			BaseView view = mViewTaskStack.pop();
			if (view != null) {
				view.onDestory();
			}
		}
		// The stack is gone after this, so no other view-stack method can be used on this
		// instance.
		mViewTaskStack = null;
	}

	public void finish() {
		onDestroy();
	}

	private void finished() {
		if (listener != null) {
			listener.doFinish(result);
		}
		if(SwipViewListener != null){
			SwipViewListener.finish(result);
		}
	}
}
