/*
 * Loads one product's info and spec list from MallApi. The id given at construction drives getInfo
 * and the one-argument getDetailProducts, while the two-argument form can ask for another
 * product's specs; each request runs on a task created once and reports through
 * BeanBase.onResponse under the call's tag.
 */
package com.teltalio.bean.union;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.MallApi;

/**商品详情与商品规格*/
public class ProductBean extends BeanBase {

	private CustomerAsyncTask getInfoTask, getDetailProductsTask;
	/**
	 * Fixed for the bean's life; getInfo always asks for this product.
	 */
	private String pid;
	/**
	 * The product whose details the reused task loads; set on every getDetailProducts call.
	 */
	private String detailProductId;

	public ProductBean(Context context, BeanListener listener, String userAccount, String url, String pid) {
		super(context, listener, userAccount, url);
		this.pid = pid;
	}

	/**
	 * 获取商品信息, 结果为商品的JSONObject
	 */
	public void getInfo(String tag) {
		onStart(tag);
		if (null == getInfoTask) {
			getInfoTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					res = getMallApi().getProductInfo(userAccount, pid);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		getInfoTask.setTag(tag);
		getInfoTask.excute();
	}

	/**
	 * 获取本商品的规格列表, 结果为JSONArray
	 */
	public void getDetailProducts(String tag) {
		// Passes the constructor's pid, so both overloads share one task and the detailProductId
		// field.
		getDetailProducts(tag, pid);
	}

	/**
	 * 获取指定商品的规格列表, 结果为JSONArray
	 */
	public void getDetailProducts(String tag, String productId) {
		this.detailProductId = productId;
		onStart(tag);
		if (null == getDetailProductsTask) {
			getDetailProductsTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					// Reads detailProductId at run time, so a later call with another id changes
					// what the reused task requests.
					res = getMallApi().getDetailProducts(userAccount, detailProductId);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		getDetailProductsTask.setTag(tag);
		getDetailProductsTask.excute();
	}

	private MallApi getMallApi() {
		return new MallApi(mContext, url);
	}
}
