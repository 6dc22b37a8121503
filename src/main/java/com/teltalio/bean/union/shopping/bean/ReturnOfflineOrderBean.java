/*
 * Sends a return request for one order through MallApi on a background task and passes the
 * Response to onResponse under the fixed tag "ReturnOfflineOrderBean".
 */
package com.teltalio.bean.union.shopping.bean;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.MallApi;

/**申请退货/退款*/
public class ReturnOfflineOrderBean extends BeanBase {

	private CustomerAsyncTask returnTask;
	private String orderId;

	public ReturnOfflineOrderBean(Context context, BeanListener listener, String userAccount, String url) {
		super(context, listener, userAccount, url);
	}

	/**
	 * 申请退货, 标记"ReturnOfflineOrderBean"
	 */
	public void getList(boolean isRefresh, String orderId) {
		// Stored in a field because the reused task reads the order id only when doInBack runs,
		// not when getList is called.
		this.orderId = orderId;
		onStart("ReturnOfflineOrderBean");
		if (null == returnTask) {
			returnTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					// Sends the action "returnorder" with the bean's userAccount and the latest
					// stored order id.
					res = getMallApi().orderAction("returnorder", userAccount, ReturnOfflineOrderBean.this.orderId);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		returnTask.setTag("ReturnOfflineOrderBean");
		returnTask.excute();
	}

	private MallApi getMallApi() {
		return new MallApi(mContext, url);
	}
}
