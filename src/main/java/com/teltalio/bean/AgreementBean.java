/*
 * Fetches agreement text from the server through a UnionApi created on first use and hands it to
 * the listener. getList and getpayList each store their arguments in fields, build their task once
 * and run it. Both tasks call getAgreement with the business area and promotion IDs; they differ
 * only in the JSON key read from a successful reply. stop also calls cancel on the API if one has
 * been created.
 */
package com.teltalio.bean;

import android.content.Context;

import com.teltalio.db.DBManager;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.util.LogUtil;

import org.json.JSONObject;

public class AgreementBean extends BeanBase {
	/**
	 * mGetAdvertisingTask serves getList and mGetPayTask serves getpayList. Each is created on
	 * first use and reused afterwards.
	 */
	private CustomerAsyncTask mGetAdvertisingTask;
	private CustomerAsyncTask mGetPayTask;
	String tag="AgreementBean";
	private DBManager dm;
	private UnionApi api=null;
	private String mBusinessAreaID;
	String promotionId;
	


	public AgreementBean(Context mContext, BeanListener listener,
			String userAccount, String url) {
		super(mContext, listener, userAccount, url);
		  dm=DBManager.getInstance(mContext);
	}


	
	/**
	 * The fields set here are what the reused task reads when it runs, so each run uses the latest
	 * arguments.
	 */
	public void getList(boolean isRefush,String promotionId,String BusinessAreaID) {
		this.promotionId=promotionId;
		mBusinessAreaID=BusinessAreaID;

		   
		initTask();
			mGetAdvertisingTask.excute();
	}
	
	private void initTask() {
		LogUtil.log(tag, "initTask()");
		if (mGetAdvertisingTask == null) {


			mGetAdvertisingTask = new CustomerAsyncTask(mContext) {

				Response res = null;

				@Override
				public void doInBack() {
					LogUtil.log(AgreementBean.this.tag, "initTask()");
					res = getApi().getAgreement(mBusinessAreaID,promotionId);
	
					LogUtil.log(AgreementBean.this.tag, "res: " + res);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					try {
						LogUtil.log(AgreementBean.this.tag, "res.flag " + res.flag);
						if (res.flag.equals(Response.FLAG.SUCCESS)) {

							LogUtil.log(AgreementBean.this.tag, res.data.toString());
							// getString throws if "content" is absent. The catch below logs it
							// and reports it to the listener.
							String  url=new JSONObject(res.data.toString()).getString("content");
							LogUtil.log(AgreementBean.this.tag, "content :"+url);

							
							if (listener != null) {
								listener.onCompelete("", url);
							}

						}else{								LogUtil.log(AgreementBean.this.tag, "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
						if (listener != null) {
							LogUtil.log(AgreementBean.this.tag, "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd  res.errorCode"+res.errorCode+"   res.errorMessage:"+res.errorMessage);
							listener.onError(AgreementBean.this.tag, res.errorCode, res.errorMessage);
						}
						}
					} catch (Exception e) {
						LogUtil.log(AgreementBean.this.tag, e.getMessage());
						// When res is null, the listener gets no callback, because the error code
						// is taken from res.
						if (listener != null && res != null) {
							listener.onError(AgreementBean.this.tag, res.errorCode, e.getMessage());
						}
					}
				}
			};

		}
	}
	

	/**
	 * Only promotionId is updated here. The task sends whatever mBusinessAreaID the last getList
	 * call stored, or null if getList has never run.
	 */
	public void getpayList(boolean isRefush,String promotionId) {
		this.promotionId=promotionId;

		   
		initPayTask();
			mGetPayTask.excute();
	}
	private void initPayTask() {
		LogUtil.log(tag, "initTask()");
		if (mGetPayTask == null) {


			mGetPayTask = new CustomerAsyncTask(mContext) {

				Response res = null;

				@Override
				public void doInBack() {
					LogUtil.log(AgreementBean.this.tag, "initTask()");
					res = getApi().getAgreement(mBusinessAreaID,promotionId);
	
					LogUtil.log(AgreementBean.this.tag, "res: " + res);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					try {
						LogUtil.log(AgreementBean.this.tag, "res.flag " + res.flag);
						if (res.flag.equals(Response.FLAG.SUCCESS)) {

							LogUtil.log(AgreementBean.this.tag, res.data.toString());
							// Reads "PayProtocol" instead of "content". A missing key throws and
							// is reported to the listener.
							String  url=new JSONObject(res.data.toString()).getString("PayProtocol");
							LogUtil.log(AgreementBean.this.tag, "content :"+url);

							
							if (listener != null) {
								listener.onCompelete("", url);
							}

						}else{								LogUtil.log(AgreementBean.this.tag, "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
						if (listener != null) {
							LogUtil.log(AgreementBean.this.tag, "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd  res.errorCode"+res.errorCode+"   res.errorMessage:"+res.errorMessage);
							listener.onError(AgreementBean.this.tag, res.errorCode, res.errorMessage);
						}
						}
					} catch (Exception e) {
						LogUtil.log(AgreementBean.this.tag, e.getMessage());
						if (listener != null && res != null) {
							listener.onError(AgreementBean.this.tag, res.errorCode, e.getMessage());
						}
					}
				}
			};

		}
		
}
	/**
	 * Cancels through the shared UnionApi after the base stop. Nothing is cancelled if no request
	 * has created the API yet.
	 */
	@Override
	public void stop() {
		super.stop();
		if (api != null) {
			api.cancel();
		}
	}
	/**
	 * Created on first use, so both tasks share one UnionApi bound to this bean's url.
	 */
	private UnionApi getApi() {
		if (api == null) {
			api = new UnionApi(mContext, url);
		}
		return api;
	}
	
}
