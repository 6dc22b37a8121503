/*
 * Fetches one order's details through MallApi on a background task and passes the Response to
 * onResponse under the caller's tag, with getOrder storing the ids in fields that the task reads
 * when it runs.
 */
package com.teltalio.bean.union.shopping.bean;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.MallApi;

/**订单详情*/
public class OrderDetailsBean extends BeanBase {

	private CustomerAsyncTask orderTask;
	private String orderId, accountId;

	public OrderDetailsBean(Context context, BeanListener listener, String userAccount, String url) {
		super(context, listener, userAccount, url);
	}

	/**
	 * 获取订单详情, 结果为订单的JSONObject
	 */
	public void getOrder(String tag, String orderId, String accountId) {
		this.orderId = orderId;
		this.accountId = accountId;
		onStart(tag);
		// The task is built once and reused, so each later call only updates the ids and the tag
		// before running it again.
		if (null == orderTask) {
			orderTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					res = getMallApi().getOrderDetail(OrderDetailsBean.this.accountId, OrderDetailsBean.this.orderId);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		orderTask.setTag(tag);
		orderTask.excute();
	}

	private MallApi getMallApi() {
		return new MallApi(mContext, url);
	}
}
