/*
 * Confirms receipt of an order and loads its delivery details through MallApi.orderAction, with
 * the action name doubling as the callback tag. Each method stores its inputs, reports onStart and
 * runs a task created once; onPosExcute shapes a successful reply itself and leaves any other to
 * BeanBase.onResponse.
 */
package com.teltalio.bean.union.shopping.bean;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.mall.ConfirmGoods;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.MallApi;

import org.json.JSONObject;

/**确认收货与查看物流*/
public class ConfirmGoodsBean extends BeanBase {

	private CustomerAsyncTask confirmTask, deliveryTask;
	private String confirmOrderId, confirmAccount, deliveryOrderId;

	public ConfirmGoodsBean(Context context, BeanListener listener, String userAccount, String url) {
		super(context, listener, userAccount, url);
	}

	/**
	 * 确认收货, 标记"confirmorder", 结果为服务器的提示文字
	 */
	public void Confirm_goods(String orderId, String account) {
		this.confirmOrderId = orderId;
		this.confirmAccount = account;
		onStart("confirmorder");
		if (null == confirmTask) {
			confirmTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					// Confirming sends the account passed by the caller, whereas getWuLiu uses the
					// bean's userAccount.
					res = getMallApi().orderAction("confirmorder", confirmAccount, confirmOrderId);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if (res != null && res.flag.equals(Response.FLAG.SUCCESS)) {
						if (listener != null) {
							// Success passes the data as text: null becomes "", any other value
							// its toString().
							listener.onCompelete(getTag(), res.data == null ? "" : res.data.toString());
						}
					} else {
						onResponse(getTag(), res);
					}
				}
			};
		}
		confirmTask.setTag("confirmorder");
		confirmTask.excute();
	}

	/**
	 * 查看物流, 标记"getorderdelivery", 结果为ConfirmGoods
	 */
	public void getWuLiu(String orderId) {
		this.deliveryOrderId = orderId;
		onStart("getorderdelivery");
		if (null == deliveryTask) {
			deliveryTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					res = getMallApi().orderAction("getorderdelivery", userAccount, deliveryOrderId);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// A success whose data is not a JSONObject reaches onResponse, which still
					// reports onCompelete with the raw data, so the listener cannot assume it
					// receives a ConfirmGoods.
					if (res != null && res.flag.equals(Response.FLAG.SUCCESS) && res.data instanceof JSONObject) {
						if (listener != null) {
							listener.onCompelete(getTag(), new ConfirmGoods((JSONObject) res.data));
						}
					} else {
						onResponse(getTag(), res);
					}
				}
			};
		}
		deliveryTask.setTag("getorderdelivery");
		deliveryTask.excute();
	}

	private MallApi getMallApi() {
		return new MallApi(mContext, url);
	}
}
