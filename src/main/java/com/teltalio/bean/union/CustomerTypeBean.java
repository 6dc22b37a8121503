/*
 * Fetches brand categories from UnionApi.getBrandTypeList for a member, account and business area,
 * reporting onStart and then the reply through BeanBase.onResponse. The request runs on one reused
 * task that reads the ids from fields, and the kept UnionApi lets stop cancel it.
 */
package com.teltalio.bean.union;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.UnionApi;

/**
 * 品牌类别，成功时把服务器返回的JSONArray交给监听器
 */
public class CustomerTypeBean extends BeanBase {
	private CustomerAsyncTask mGetTypesTask;
	/**
	 * The callback tag is kept here instead of on the task, which is never given setTag; each call
	 * overwrites it.
	 */
	private String mTag;
	private String mMemberID;
	private String mAccountID;
	private String mBusinessAreaID;
	private UnionApi api = null;

	public CustomerTypeBean(Context context, BeanListener listener, String userAccount, String url) {
		super(context, listener, userAccount, url);
	}

	public void getBrandCustomerType(String tag, String MemberID, String AccountID, String BusinessAreaID) {
		mTag = tag;
		mMemberID = MemberID;
		mAccountID = AccountID;
		mBusinessAreaID = BusinessAreaID;
		onStart(tag);
		if (mGetTypesTask == null) {
			mGetTypesTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					res = getApi().getBrandTypeList(mMemberID, mAccountID, mBusinessAreaID);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(mTag, res);
				}
			};
		}
		mGetTypesTask.excute();
	}

	@Override
	public void stop() {
		super.stop();
		// Null until the first request, so stop before one does nothing.
		if (api != null) {
			api.cancel();
		}
	}

	private UnionApi getApi() {
		if (api == null) {
			api = new UnionApi(mContext, url);
		}
		return api;
	}
}
