/*
 * Holds the order data from the launching intent in one static instance that every screen reads.
 * It also keeps a list of the activities in the flow so they can all be finished with one call.
 * initGlobal must run before any getter is used. makeOrderParams is not in the intent and is set
 * separately through its setter.
 */
package com.teltalio.chinabankfastpayment;

import android.app.Activity;
import android.content.Intent;

import com.teltalio.bean.FastPaymentMakeOrderParam;
import com.teltalio.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Global {

	/**
	 * Null until initGlobal runs. Each call replaces it and drops any earlier makeOrderParams.
	 */
	public static Global mGlobal = null;

	public static void initGlobal(Intent intent) {
		mGlobal = new Global();

		mGlobal.customerName = intent.getStringExtra("customerName");
		mGlobal.amount = intent.getStringExtra("amount");
		mGlobal.userAccountID = intent.getStringExtra("userAccountID");
		mGlobal.orderID = intent.getStringExtra("orderID");
		mGlobal.url = intent.getStringExtra("url");
		mGlobal.deviceModel = intent.getStringExtra("deviceModel");
		mGlobal.goodsName = intent.getStringExtra("goodsName");
		// If the extra is absent, format throws on the null date. The catch swallows it and
		// orderTime stays null.
		Date orderTime = (Date)intent.getSerializableExtra("orderTime");
        try {
        	mGlobal.orderTime = sf.format(orderTime);
        }
		catch(Exception e)
		{
			
		}
	}

	/**
	 * Only orderID, userAccountID, deviceModel and url are required. Amount, names and time may be
	 * empty.
	 */
	public static boolean globalIsOk() {
		if (mGlobal == null || StringUtil.isEmpty(mGlobal.orderID)
				|| StringUtil.isEmpty(mGlobal.userAccountID)
				|| StringUtil.isEmpty(mGlobal.deviceModel)
				|| StringUtil.isEmpty(mGlobal.url))
			return false;
		else
			return true;
	}

	private String amount, customerName, deviceModel;
	private String userAccountID, orderID, url, goodsName;
	private FastPaymentMakeOrderParam makeOrderParams;
	private String orderTime;

	public String getAmount() {
		return amount;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getUserAccountID() {
		return userAccountID;
	}

	public String getUrl() {
		return url;
	}

	public String getOrderID() {
		return orderID;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setMakeOrderParams(FastPaymentMakeOrderParam makeOrderParams) {
		this.makeOrderParams = makeOrderParams;
	}

	public FastPaymentMakeOrderParam getMakeOrderParams() {
		return makeOrderParams;
	}

	public String getOrderTime() {
		return orderTime;
	}

	// 退出所有的activity
	private static List<BaseActivity> activities = null;

	/**
	 * The list is created on first use and keeps activities in registration order.
	 */
	public static void addActivity(BaseActivity activity) {
		if (activities == null)
			activities = new ArrayList<BaseActivity>();
		activities.add(activity);
	}

	public static void removeActivity(BaseActivity activity) {
		activities.remove(activity);
	}

	public static void exit(boolean isOk) {
		exit(isOk, "", "");
	}

	public static void exit(boolean isOk, String code, String msg) {
		if (activities == null)
			return;
		int size = activities.size();
		if (size > 0) {

			// Activities are finished from newest to oldest, and only index 0, the first
			// registered, gets a result intent. For example, with three activities, indexes 2 and
			// 1 are simply finished, and index 0 receives the result and is then finished.
			for (int i = size - 1; i >= 0; --i) {
				BaseActivity activity = activities.get(i);
				if (i == 0) {
					Intent it = new Intent();
					it.putExtra("errorMessage", msg);
					// On success the code passed in is replaced by "0". The message is kept, and
					// exit(boolean) passes it as "".
					if (isOk)
						code = "0";
					it.putExtra("errorCode", code);
					activity.setResult(isOk ? Activity.RESULT_OK
							: Activity.RESULT_CANCELED, it);
				}
				activity.finish();
			}
			// The list is emptied, so a later exit call finds nothing to finish.
			activities.clear();
		}
	}

	/**
	 * A single static formatter is shared by every initGlobal call.
	 */
	private static final SimpleDateFormat sf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

}
