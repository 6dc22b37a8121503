/*
 * Fetches a product's red-stripe purchase plans: getProductredlist stores pid, reports onStart,
 * and runs a task created once whose doInBack queries MallApi and whose onPosExcute hands the
 * reply to BeanBase.onResponse under the call's tag.
 */
package com.teltalio.bean.redstripe;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.MallApi;

/**红条商品的购物方案*/
public class Productredlist extends BeanBase {

	private CustomerAsyncTask listTask;
	private String pid;

	public Productredlist(Context context, BeanListener listener, String userAccount, String url) {
		super(context, listener, userAccount, url);
	}

	/**
	 * 获取商品的购物方案, 结果为JSONArray(Money, Day, PlanID)
	 */
	public void getProductredlist(String tag, String pid) {
		this.pid = pid;
		onStart(tag);
		if (null == listTask) {
			listTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					// Reads pid from the field, so each call's id is used even though the task is
					// reused.
					res = getMallApi().getProductRedList(userAccount, Productredlist.this.pid);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		listTask.setTag(tag);
		listTask.excute();
	}

	/**
	 * A new MallApi per request; the bean keeps no handle to it, and stop is the empty base
	 * version.
	 */
	private MallApi getMallApi() {
		return new MallApi(mContext, url);
	}
}
