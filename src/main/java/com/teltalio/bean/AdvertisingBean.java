/*
 * Serves advertisements of one type from the local database right away and refreshes them from the
 * server in a task. getAdvertising returns the cached rows, then runs a task that fetches by type
 * and business area. On success the task replaces the stored rows for that type and passes the new
 * list to the listener; failures reach listener.onError instead.
 */
package com.teltalio.bean;

import android.content.Context;

import com.teltalio.dao.AdvertisingDao;
import com.teltalio.db.DBManager;
import com.teltalio.model.Advertising;
import com.teltalio.model.response.AdvertisementResponse;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.systemdefine.Define;
import com.teltalio.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisingBean extends BeanBase {
	private CustomerAsyncTask mGetAdvertisingTask;
	private Define.AdvertisingType type;
	String mbusinessAreaId;

	public AdvertisingBean(Context mContext, BeanListener listener,
			String userAccount, String url) {
		super(mContext, listener, userAccount, url);
	}

	public List<Advertising> getAdvertising(Define.AdvertisingType mAdvertisingType,String businessAreaId) {
		List<Advertising> ads = AdvertisingDao.getAdvertisingsByType(
				mAdvertisingType, DBManager.getInstance(mContext));
		type = mAdvertisingType;
		mbusinessAreaId = businessAreaId;

		// The task is built once and reads type and mbusinessAreaId when it runs, so each run uses
		// the latest call's arguments.
		if (mGetAdvertisingTask == null) {
			mGetAdvertisingTask = new CustomerAsyncTask(mContext) {

				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = PayInterface.getAds(mContext, url, userAccount,
								Define.getAdvertisingType(type),mbusinessAreaId);

					} catch (PayException e) {
						e.printStackTrace();
						// Turns the exception into a failed response, so onPosExcute reports it
						// through the normal error branch with the status as a string code.
						res = new AdvertisementResponse();
						res.flag = Response.FLAG.FAIL;
						res.errorCode = e.getStatus() + "";
						res.errorMessage = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					try {
						if (res.flag == Response.FLAG.SUCCESS) {
							JSONObject json = (JSONObject) res.data;
							String aidsPath = json.optString("ADFilePath");
							JSONArray jsonArray = json.optJSONArray("ADs");
							List<Advertising> ads = Advertising.getList(type, aidsPath,
									jsonArray);
							res.data = ads;
							ads.size();
							// Old rows for this type are deleted before the new ones are inserted,
							// so the table holds only the latest server list for that type.
							AdvertisingDao.clean(
									type,
									DBManager.getInstance(mContext));

							AdvertisingDao.insertAdvertising(
									(List<Advertising>) res.data,
									DBManager.getInstance(mContext));

							if (listener != null) {
								listener.onCompelete("", res.data);
							}
						} else {
							if (listener != null) {
								listener.onError("", res.errorCode,
										res.errorMessage);
							}

						}
					} catch (Exception e) {
						LogUtil.log("AdvertisingBean", e.getMessage());
						if (listener != null) {
							listener.onError("", "", e.getMessage());
						}
					}
				}
			};

		}
		mGetAdvertisingTask.excute();
		// This is the database snapshot read before the fetch. Fresh data arrives only through the
		// listener.
		return ads;

	}
}
