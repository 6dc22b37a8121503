/*
 * Loads the paged store list: getHomeListall stores its filters in fields, reports onStart, and
 * runs one reused task whose doInBack asks UnionApi.getCityCustomers and whose onPosExcute passes
 * the reply to BeanBase.onResponse. The UnionApi is created lazily and kept, so stop can cancel
 * through it.
 */
package com.teltalio.bean;

import android.content.Context;

import com.teltalio.model.response.Response;
import com.teltalio.pay.http.UnionApi;

/**
 * 全部店铺（分页）
 */
public class HomeRecommendStoreBean extends BeanBase {
	private UnionApi api = null;
	private CustomerAsyncTask mGetStoreTask;
	private String province, city, longitude, latitude, page, count;
	private String BusinessAreaID, MemberID, AccountID;

	public HomeRecommendStoreBean(Context context, BeanListener listener, String userAccount, String url) {
		super(context, listener, userAccount, url);
	}

	/**
	 * 获取店铺列表，结果为含 total 与 list 的 JSONObject
	 */
	public void getHomeListall(String tag, boolean isRefresh, String province, String city, String longitude,
			String latitude, String page, String count, String BusinessAreaID, String MemberID, String AccountID) {
		this.province = province;
		this.city = city;
		this.longitude = longitude;
		this.latitude = latitude;
		this.page = page;
		this.count = count;
		this.BusinessAreaID = BusinessAreaID;
		this.MemberID = MemberID;
		this.AccountID = AccountID;
		onStart(tag);
		// initTask builds the task only once; later calls reuse it with new field values and tag.
		initTask();
		mGetStoreTask.setTag(tag);
		mGetStoreTask.excute();
	}

	private void initTask() {
		if (mGetStoreTask == null) {
			mGetStoreTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					// The argument order differs from getHomeListall: MemberID and AccountID come
					// before BusinessAreaID here.
					res = getApi().getCityCustomers(province, city, longitude, latitude, page, count, MemberID, AccountID,
							BusinessAreaID);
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
		// api stays null until the first request, so stop before any request does nothing.
		if (api != null)
			api.cancel();
	}

	private UnionApi getApi() {
		if (api == null) {
			api = new UnionApi(mContext, this.url);
		}
		return api;
	}
}
