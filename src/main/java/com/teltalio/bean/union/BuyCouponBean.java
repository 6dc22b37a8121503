/*
 * Submits a coupon purchase through UnionApi on a background task and passes the response to the
 * inherited onResponse callback. BuyCoupon stores the purchase details in fields, stops earlier
 * work, and signals the start under the fixed tag "BuyCouponBean". It then builds the task once
 * and runs it. The task reads the fields when it runs.
 */
package com.teltalio.bean.union;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.WorkingKey;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.UnionApi;

//购买
public class BuyCouponBean extends BeanBase{
	String tag="BuyCouponBean";
	String CouponID;
	String password;
	String PayType;
	WorkingKey key;
	private CustomerAsyncTask mGetAdvertisingTask;
	private UnionApi api = null;
	private String mMemberID;
    private String mAccountID;
    private String mBussinessID;

	public BuyCouponBean(Context context, BeanListener listener, String userAccount, String url) {
		super(context, listener, userAccount, url);
	}
	
	public void BuyCoupon(String mCouponID,String mpassword,String mPayType,WorkingKey mkey,String MemberID,String AccountID,String bussinessID){
		this.CouponID=mCouponID;
		this.password=mpassword;
		this.mMemberID = MemberID;
        this.mAccountID = AccountID;
        this.mBussinessID = bussinessID;
        this.PayType=mPayType;
        this.key=mkey;
    	// stop() calls cancel on the cached UnionApi, if one exists, before the new purchase
    	// starts.
    	stop();
    	onStart(tag);
    	initTask();
    	mGetAdvertisingTask.excute();
	}
	
	private void initTask(){
        if(null == mGetAdvertisingTask){
        	mGetAdvertisingTask = new CustomerAsyncTask(mContext){
        		Response res = null;
				@Override
				public void doInBack() {
					res = getApi().buyCoupon(CouponID, password,PayType,key,mMemberID,mAccountID,mBussinessID);
				}
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
        }
    }
	
	@Override
	public void stop(){
		super.stop();
        if(null != api) api.cancel();
    }
	
	private UnionApi getApi() {
        // One UnionApi is built lazily and kept, so stop() cancels the same instance that doInBack
        // uses.
        if(null == api)
            api = new UnionApi(mContext,url);
        return api;
    }

}
