/*
 * Loads the list of customer types. A non-refresh call is served from the local database through
 * CustomerTypes when it holds rows; otherwise the type list is fetched from the server through
 * UnionApi. On success, each returned type is deleted from the database, the new list is inserted,
 * and the listener receives the list read back from the database. A non-success flag or an
 * exception while handling the response goes to listener.onError. The member, account and
 * business-area IDs given to the constructor are used for every request.
 */
package com.teltalio.bean;

import android.content.Context;

import com.teltalio.dao.CustomerTypes;
import com.teltalio.db.DBManager;
import com.teltalio.model.CustomerType;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.util.LogUtil;

import java.util.List;

import org.json.JSONArray;

public class NearbyTypeBean extends BeanBase {
	String tag = "NearbyTypeBean";
	private UnionApi api = null;
	private CustomerAsyncTask mGetAdvertisingTask;
	private String BusinessAreaID,MemberID,AccountID;
	private DBManager dm;
	public NearbyTypeBean(Context context, BeanListener listener, String BusinessAreaID,String MemberID,String AccountID, String url) {
		// BusinessAreaID is passed to the base class in the userAccount position.
		super(context, listener, BusinessAreaID, url);
		this.BusinessAreaID = BusinessAreaID;
		this.MemberID = MemberID;
		this.AccountID = AccountID;
		dm = DBManager.getInstance(context);
	}

	public void getList(boolean isRefush) {
		initTask();
		if (isRefush) {
			mGetAdvertisingTask.excute();
		} else {
			// Any stored row skips the network; only an empty or null result triggers a server
			// fetch.
			List<CustomerType> ps = CustomerTypes.getType(dm);
			if (ps != null && ps.size() > 0) {
				if (listener != null) {
					LogUtil.log(tag, "onCompelete:");
					// Cached types are reported with an empty tag, the same tag used after a
					// server fetch.
					listener.onCompelete("", ps);
				}
			} else {
				mGetAdvertisingTask.excute();
			}
		}
	}
	
	/**
	 * 初始化 获取类别的线程
	 */
	private void initTask() {
		LogUtil.log(tag,"initTask()");
		if (mGetAdvertisingTask == null) {
			mGetAdvertisingTask = new CustomerAsyncTask(mContext) {
				Response res = null;
				@Override
				public void doInBack() {
					LogUtil.log(tag,"initTask()");
					res = getApi().getCustomerTypeList(MemberID,AccountID,BusinessAreaID);
					LogUtil.log(tag,"res: "+res);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					try {
						LogUtil.log(tag, "res.flag "
								+ res.flag);
						// If res is null this throws; the catch below logs it and reports it
						// through onError.
						if (res.flag.equals(Response.FLAG.SUCCESS)) {
							// A non-JSONArray payload throws ClassCastException here, which the
							// catch reports through onError.
							List<CustomerType> temp = CustomerType.getList((JSONArray) res.data);
							//先删除，再添加
							for(int i=0;i<temp.size();i++){
								// Every returned type is removed from the database one by one
								// before the batch insert below.
								CustomerTypes.clean(temp.get(i),DBManager.getInstance(mContext));
							}
							LogUtil.log(tag, "temp size:  "
									+ temp.size());
							CustomerTypes.insertType(temp, dm);
					        
							//这里返回的是数据库中的数据
					        LogUtil.log(tag,res.data.toString());
					        if (listener != null) {
					        // The listener receives the rows read back from the database after the
					        // insert, not the parsed list.
					        listener.onCompelete("", CustomerTypes.getType(dm));
					        }
						} else {
							
							LogUtil.log(tag,"\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
							if (listener != null) {
								LogUtil.log(tag, "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd  res.errorCode"
										+ res.errorCode+"   res.errorMessage:"+ res.errorMessage);
								// The server's own error code and message are forwarded unchanged.
								listener.onError(tag, res.errorCode, res.errorMessage);
							}
						}
					} catch (Exception e) {
						LogUtil.log(tag, e.getMessage());
						if (listener != null) {
							// Exceptions carry no server code, so an empty string is reported as
							// the error code.
							listener.onError(tag, "", e.getMessage());
						}
					}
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
		if (api != null) {
			api.cancel();
		}
	}

	/**
	 * 获取api接口
	 */
	private UnionApi getApi() {
		// Created lazily on the first background run so that stop can cancel it afterwards.
		if (api == null) {
			api = new UnionApi(mContext, url);
		}
		return api;
	}
}
