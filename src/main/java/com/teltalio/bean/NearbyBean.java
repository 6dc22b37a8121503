/*
 * Fetches nearby customers from the server through UnionApi. getList copies its query arguments
 * into fields, calls onStart, lazily builds one reusable CustomerAsyncTask and runs it. The task's
 * background step reads those fields when it runs, and its post step hands the Response to
 * onResponse under the task's tag. stop cancels the api only once a background run has created it.
 */
package com.teltalio.bean;

import android.content.Context;

import com.teltalio.db.DBManager;
import com.teltalio.model.Customer;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.util.LogUtil;

import java.util.List;

/**
 * 附近商家
 */
public class NearbyBean extends BeanBase {
	String tag = "NearbyBean";
	private UnionApi api = null;
	private CustomerAsyncTask mGetAdvertisingTask;
	String longitude, latitude, radius, typeID;
	private int page, count;
	private String BusinessAreaID,MemberID,AccountID;
	private DBManager dm;

	public NearbyBean(Context context, BeanListener listener,String userAccount, String url) {
		super(context, listener, userAccount, url);
		dm = DBManager.getInstance(context);
	}

	/**
	 * Each call overwrites the shared fields, so a task that is still running reads whichever
	 * parameters were stored last.
	 */
	public void getList(String tag, boolean isRefush, String longitude, String latitude, String radius, String typeID,
			int page, int count,String BusinessAreaID,String MemberID,String AccountID) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.radius = radius;
		this.typeID = typeID;
		this.page = page;
		this.count = count;
		this.BusinessAreaID = BusinessAreaID;
		this.MemberID = MemberID;
		this.AccountID = AccountID;

		onStart(tag);

		initTask();
		mGetAdvertisingTask.setTag(tag);
		if (isRefush) {
			mGetAdvertisingTask.excute();
		} else {
			// ps stays null, so the non-refresh branch also reaches excute at the else below.
			List<Customer> ps = null;
			if (null != ps && ps.size() > 0) {
				if (listener != null) {
					LogUtil.log(tag, "onCompelete:");
					listener.onCompelete(tag, ps);
				}
			} else {
				mGetAdvertisingTask.excute();
			}
		}
	}

	/**
	 * The task is built once and reused, so the tag set after this call replaces the tag of the
	 * previous request.
	 */
	private void initTask() {
		if (mGetAdvertisingTask == null) {
			mGetAdvertisingTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					// page and count are sent as strings through concatenation, so page 2 becomes
					// "2".
					res = getApi().getNearbyCustomers(longitude, latitude, radius, typeID, page + "", count + "",MemberID,AccountID,BusinessAreaID);

				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}

	}

	/**
	 * 停止线程
	 */
	@Override
	public void stop() {
		super.stop();
		if (api != null)
			api.cancel();
	}

	/**
	 * 获取api接口
	 */
	private UnionApi getApi() {
		// Created on the first background run and kept, so stop can cancel the connection in use.
		if (api == null) {
			api = new UnionApi(mContext, this.url);
		}
		return api;
	}

}
