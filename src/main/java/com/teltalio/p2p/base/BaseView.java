package com.teltalio.p2p.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A view built from a layout that reports its result to a BaseViewListener. The content view is
 * inflated on first use; init() wires it.
 */
public abstract class BaseView {
	protected Context mContext;
	protected BaseViewListener mBaseViewListener;
	private View mContentView;

	public BaseView(Context context) {
		this.mContext = context;
	}

	public void setBaseViewListener(BaseViewListener listener) {
		this.mBaseViewListener = listener;
	}

	public View getContentView() {
		if (mContentView == null) {
			mContentView = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
		}
		return mContentView;
	}

	public abstract void init();

	protected abstract int getLayoutId();
}
