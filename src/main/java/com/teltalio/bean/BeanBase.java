package com.teltalio.bean;

import android.content.Context;

import com.teltalio.model.response.Response;

/**
 * Base of the beans: each runs its requests on a CustomerAsyncTask and hands the result to the
 * listener through onResponse.
 */
public abstract class BeanBase {
	protected Context mContext;
	protected BeanListener listener;
	protected String userAccount;
	protected String url;
	protected int REQUEST_TIME_OUT = 20 * 1000;

	public BeanBase(Context context, BeanListener listener) {
		this.mContext = context;
		this.listener = listener;
	}

	public BeanBase(Context context, BeanListener listener, String userAccount) {
		this(context, listener);
		this.userAccount = userAccount;
	}

	public BeanBase(Context context, BeanListener listener, String userAccount, String url) {
		this(context, listener, userAccount);
		this.url = url;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public void setListener(BeanListener listener) {
		this.listener = listener;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setRequestTimeOut(int timeOut) {
		this.REQUEST_TIME_OUT = timeOut;
	}

	protected void onStart(String tag) {
		if (listener != null)
			listener.onStart(tag);
	}

	/**
	 * SUCCESS gives onCompelete(tag, data); anything else, or no response, gives onError.
	 */
	protected void onResponse(String tag, Response res) {
		if (listener == null)
			return;
		if (res == null) {
			listener.onError(tag, "", "请求失败!");
		} else if (res.flag == Response.FLAG.SUCCESS) {
			listener.onCompelete(tag, res.data);
		} else {
			listener.onError(tag, res.errorCode == null ? "" : res.errorCode, res.errorMessage);
		}
	}

	/**
	 * A Deal.ashx reply: flag 1 gives onCompelete(tag, data), else onError.
	 */
	protected void onResponse(String tag, com.teltalio.pay.http.Response res) {
		if (listener == null)
			return;
		if (res == null) {
			listener.onError(tag, "", "请求失败!");
		} else if (res.flag == 1) {
			listener.onCompelete(tag, res.data);
		} else {
			listener.onError(tag, res.errorCode == null ? "" : res.errorCode, res.errorMsg);
		}
	}

	/**
	 * Subclasses cancel their requests here; the bean stays usable.
	 */
	public void stop() {
	}
}
