/*
 * Abstract base for plug-in screens. A subclass supplies a layout id, or -1 and builds its view in
 * generateContentView, and its init wires widgets after getContentView has built and cached that
 * view. Results go to the BaseViewListener set by the owner.
 */
package com.teltalio.payplugin.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * 插件界面基类
 */
public abstract class BaseView {
	protected Context mContext;
	protected BaseViewListener mBaseViewListener;
	private View contentView;

	public BaseView(Context context) {
		mContext = context;
	}

	public void setBaseViewListener(BaseViewListener l) {
		mBaseViewListener = l;
	}

	public Context getContext() {
		return mContext;
	}

	public abstract void init();

	/**
	 * -1 表示由 generateContentView 生成界面
	 */
	protected abstract int getLayoutId();

	protected View generateContentView() {
		return null;
	}

	public View getContentView() {
		// Built only once, so init and every later caller share the same view tree.
		if (contentView == null) {
			int layoutId = getLayoutId();
			if (layoutId == -1) {
				contentView = generateContentView();
			} else {
				contentView = LayoutInflater.from(mContext).inflate(layoutId, null);
			}
		}
		return contentView;
	}

	protected void showMessage(String msg) {
		if (msg != null && msg.length() > 0) {
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		}
	}

	public void onDestory() {
		// Detaches the cached view from its parent, because Android refuses to add a view that
		// already has a parent.
		if (contentView != null && contentView.getParent() instanceof ViewGroup) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
	}
}
