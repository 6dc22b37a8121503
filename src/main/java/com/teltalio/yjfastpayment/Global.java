/*
 * Process-wide holder for the payment session. initGlobal copies the launch Intent's extras into a
 * new static mGlobal, and screens read them through the getters. It also keeps a static list of
 * live BaseActivity instances, filled by BaseActivity.onCreate. exit finishes every activity in
 * the list except the first and sets the session result on the second.
 */
package com.teltalio.yjfastpayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.FastPaymentBean;
import com.teltalio.bean.FastPaymentMakeOrderParam;
import com.teltalio.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Global {
	public static Global mGlobal;
	/**
	 * The list stays null until the first addActivity, so removeActivity must not run before an
	 * activity has been added.
	 */
	private static List<BaseActivity> activities = null;
	private String customerName, amount, userAccountID, orderID, url, deviceModel, goodsName, accountId; //deviceModel 设备型号
	private static final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String orderTime;
	
	private FastPaymentMakeOrderParam makeOrderParams;
	private FastPaymentBean mFastPaymentBean;

	public static void initGlobal(Intent in) {
		// Each call replaces the whole instance, which also discards makeOrderParams and the
		// cached FastPaymentBean.
		mGlobal = new Global();

		mGlobal.customerName = in.getStringExtra("customerName");
		mGlobal.amount = in.getStringExtra("amount");
		mGlobal.userAccountID = in.getStringExtra("userAccountID");
		mGlobal.orderID = in.getStringExtra("orderID");
		mGlobal.url = in.getStringExtra("url");
		mGlobal.deviceModel = in.getStringExtra("deviceModel");
		mGlobal.goodsName = in.getStringExtra("goodsName");		
		mGlobal.accountId = in.getStringExtra("accountId");		
		Date time = (Date)in.getSerializableExtra("orderTime");
		// The "orderTime" extra, when present, is formatted as yyyy-MM-dd HH:mm:ss.
		mGlobal.orderTime = time == null ? null : sf.format(time);
		
	}

	public static boolean globalIsOk() {
		// Only orderID, userAccountID and url are required. The other fields may be null.
		return mGlobal != null && !StringUtil.isEmpty(mGlobal.orderID) && !StringUtil.isEmpty(mGlobal.userAccountID)
				&& !StringUtil.isEmpty(mGlobal.url);
	}
	
	public String getAmount(){
		return amount;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getUserAccountID() {
		return userAccountID;
	}

	public String getUrl(){
		return url;
	}
	
	public String getOrderID(){
		return orderID;
	}
	
	public String getDeviceModel(){
		return deviceModel;
	}
	
	public String getGoodsName(){
		return goodsName;
	}
	
	public void setMakeOrderParams(FastPaymentMakeOrderParam param){
		makeOrderParams = param;
	}
	
	public FastPaymentMakeOrderParam getMakeOrderParams(){
		return makeOrderParams;
	}
	
	public String getOrderTime(){
		return orderTime;
	}
	
	
	public FastPaymentBean getFastPaymentBean(Context context, BeanListener listener){
		// The bean is built once per Global and then rebound to the latest context and listener,
		// so only the most recent caller receives its callbacks.
		if(mFastPaymentBean == null){
			mFastPaymentBean = new FastPaymentBean(context, listener,userAccountID, url, accountId);
		} else{
			mFastPaymentBean.setContext(context);
			mFastPaymentBean.setListener(listener);
		}
		return mFastPaymentBean;
	}
	
	public static void addActivity(BaseActivity act){
		if(activities == null){
			activities = new ArrayList<>();
		}
		activities.add(act);
	}
	
	public static void removeActivity(BaseActivity act){
		activities.remove(act);
	}
	
	public static void exit(boolean isOK){
		exit(isOK, "", "");
	}
	
	/**
	 * 关闭除第一个以外的所有Activity，并把结果返回给第一个Activity
	 *  isOK为true时errorCode为"0"
	 */
	public static void exit(boolean isOK,String errorCode,String errorInfo){
		if(activities != null){
			int size = activities.size();
			if(size > 0){
				// The loop stops at index 1, so the activity at index 0 is never finished. With
				// three activities, index 2 is finished, then index 1 gets the result and is
				// finished.
				for(int i = size - 1 ; i >= 1; i--){
					BaseActivity act = activities.get(i);
					if(i == 1){
						Intent intent = new Intent();
						intent.putExtra("errorMessage", errorInfo);
						if(isOK){
							// On success the error code is forced to "0", whatever the caller
							// passed.
							errorCode = "0";
						}
						intent.putExtra("errorCode", errorCode);
						act.setResult(isOK ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
					}
					act.finish();
				}
				// The list is emptied, including index 0, even though that activity stays open.
				activities.clear();
			}
		}
		
	}
	
	
}
