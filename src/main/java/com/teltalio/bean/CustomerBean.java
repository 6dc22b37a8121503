/*
 * Runs login, password-free login and merchant lookup requests, and maps status codes to display
 * text. Each request method calls onStart with the caller's tag, stores its arguments in fields,
 * builds its task once, tags it and runs it. The task calls PayInterface, turns a PayException
 * into a Response with flag 0 and the exception message, and passes the result to onResponse with
 * the current tag. Response here is the pay.http type, whose flag is an int.
 */
package com.teltalio.bean;

import android.content.Context;

import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerBean extends BeanBase {

	private CustomerAsyncTask mLoginTask = null;
	private CustomerAsyncTask mNoPwdLoginTask = null;
	private String mCustomerID, mLoginPasswd;
	private CustomerAsyncTask mGetLoginCustomersTask = null;
	private String mobilePhone;

	public CustomerBean(Context mContext, BeanListener listener,
			String userAccount, String url) {
		super(mContext, listener, userAccount, url);
	}

	protected void parsonse(String data) {

	}

	/**
	 * Maps an audit status code to text: "3" is approved, "20" inactive, "7" or "11" rejected, "5"
	 * disabled and "6" trial. Null, empty or any other code reads as under review.
	 */
	public static String getStatusName(String status) {
		String str = "";
		if (status == null || status.length() <= 0)
			return "审核中";
		if (status.equals("3")) {
			str = "审核通过";
		} else if (status.equals("20")) {
			str = "未激活(点击激活)";
		} else if (status.equals("7")
				|| status.equals("11")) {
			str = "审核驳回";
		} else if (status.equals("5")) {
			str = "停用";
		} else if (status.equals("6")) {
			str = "试用";
		} else {
			str = "审核中";
		}
		return str;
	}

	/**
	 * Maps an activation code to text: "0" means no verification needed, "4" verified, "3"
	 * verifying, and "2" or "11" charged. Null, empty, "1" or any other code reads as unverified.
	 */
	public static String getActiveStatus(String status) {
		String str = "";
		if (status == null || status.length() <= 0)
			return "未认证";
		if (status.equals("0")) {
			str = "无需认证";
		} else if (status.equals("1")) {
			str = "未认证";
		} else if (status.equals("4")) {
			str = "已认证";
		} else if (status.equals("3")) {
			str = "认证中";
		} else if (status.equals("2") || status.equals("11")) {
			str = "已扣款";
		} else {
			str = "未认证";
		}
		return str;
	}

	/**
	 * 用户登录
	 * 
	 * @param customerID
	 * @param pwd
	 */
	public void login(String tag, String customerID, String pwd) {

		onStart(tag);
		mCustomerID = customerID;
		// The password is kept in a field because the reused task reads it when it runs, not when
		// it is built.
		mLoginPasswd = pwd;
		if (mLoginTask == null) {
			// The task is created once and reused. setTag runs on every call, so
			// getTag returns the current caller's tag.
			mLoginTask = new CustomerAsyncTask(mContext) {

				Response res = null;

				@Override
				public void onPrepare() {
					setMessage("正在登录，请稍后...");
					super.onPrepare();
				}

				@Override
				public void doInBack() {

					try {
						res = PayInterface.login(mContext, url,
								mCustomerID, mLoginPasswd);
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}

				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					String status = "";

					try {
						// ActiveStatus is read only when data is present. Malformed JSON is
						// printed and leaves status empty.
						if (res.data != null)
							status = new JSONObject(res.data.toString())
									.optString("ActiveStatus");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					getActiveStatus(status);

					CustomerBean.this.onResponse(getTag(), res);
				}

			};
		}
		mLoginTask.setTag(tag);
		mLoginTask.excute();
	}

	public void noPwdLogin(String tag, String customerID, String pwd) {

		onStart(tag);
		mCustomerID = customerID;
		mLoginPasswd = pwd;
		if (mNoPwdLoginTask == null) {
			mNoPwdLoginTask = new CustomerAsyncTask(mContext) {

				Response res = null;

				@Override
				public void onPrepare() {
					setMessage("正在登录，请稍后...");
					super.onPrepare();
				}

				@Override
				public void doInBack() {

					try {
						// Sends a null password and a fixed "1" argument to
						// PayInterface.noPwdLogin.
						res = PayInterface.noPwdLogin(mContext, url,
								mCustomerID, null, "1");
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}

				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					CustomerBean.this.onResponse(getTag(), res);
				}

			};
		}
		mNoPwdLoginTask.setTag(tag);
		mNoPwdLoginTask.excute();
	}

	/**
	 * 获取用户下的商户信息
	 * 
	 * @param mobile
	 */
	public void getCustomers(String tag, String mobile) {
		// Stored before the task is built because the reused task reads mobilePhone when it runs.
		this.mobilePhone = mobile;
		onStart(tag);
		if (mGetLoginCustomersTask == null) {
			mGetLoginCustomersTask = new CustomerAsyncTask(mContext) {

				Response res = null;

				@Override
				public void onPrepare() {
					super.onPrepare();

				}

				@Override
				public void doInBack() {

					try {
						res = PayInterface.getCustomers(mContext, url,
								mobilePhone);
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}

				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					CustomerBean.this.onResponse(getTag(), res);
				}

			};
		}
		mGetLoginCustomersTask.setTag(tag);
		mGetLoginCustomersTask.excute();
	}
}
