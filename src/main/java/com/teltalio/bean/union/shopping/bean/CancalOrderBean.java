/*
 * Cancels or deletes a mall order through MallApi.orderAction, using the action names
 * "cancelorder" and "delorder" both as request action and as callback tag. Each call stores the
 * order id, reports onStart and runs its own reused task; success is reported with a fixed string
 * instead of the server data, and anything else goes through BeanBase.onResponse, which yields
 * onError.
 */
package com.teltalio.bean.union.shopping.bean;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.MallApi;

/**取消订单与删除订单*/
public class CancalOrderBean extends BeanBase {

	private CustomerAsyncTask cancelTask, delTask;
	private String cancelOrderId, delOrderId;

	public CancalOrderBean(Context context, BeanListener listener, String userAccount, String url) {
		super(context, listener, userAccount, url);
	}

	/**
	 * 取消订单, 成功时结果为"成功"
	 */
	public void getList(boolean isRefresh, String orderId) {
		this.cancelOrderId = orderId;
		onStart("cancelorder");
		if (null == cancelTask) {
			cancelTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					res = getMallApi().orderAction("cancelorder", userAccount, cancelOrderId);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// A null reply or non-success flag falls through to onResponse, so the
					// listener gets "请求失败!" or the server's error.
					if (res != null && res.flag.equals(Response.FLAG.SUCCESS)) {
						if (listener != null) {
							listener.onCompelete(getTag(), "成功");
						}
					} else {
						onResponse(getTag(), res);
					}
				}
			};
		}
		// The tag is fixed, so callbacks from two cancels in a row carry the same tag.
		cancelTask.setTag("cancelorder");
		cancelTask.excute();
	}

	/**
	 * 删除订单, 成功时结果为"delorder"
	 */
	public void delmallproduct(boolean isRefresh, String orderId) {
		this.delOrderId = orderId;
		onStart("delorder");
		if (null == delTask) {
			delTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					res = getMallApi().orderAction("delorder", userAccount, delOrderId);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if (res != null && res.flag.equals(Response.FLAG.SUCCESS)) {
						if (listener != null) {
							// Success yields the string "delorder", matching the tag, not the
							// server data.
							listener.onCompelete(getTag(), "delorder");
						}
					} else {
						onResponse(getTag(), res);
					}
				}
			};
		}
		delTask.setTag("delorder");
		delTask.excute();
	}

	private MallApi getMallApi() {
		return new MallApi(mContext, url);
	}
}
