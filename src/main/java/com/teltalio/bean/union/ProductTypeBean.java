/*
 * Loads the product category list for an account through MallApi on a reusable background task.
 * The response goes to the inherited onResponse callback under the given tag.
 */
package com.teltalio.bean.union;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.MallApi;

public class ProductTypeBean extends BeanBase{
	private CustomerAsyncTask getListTask;
	private String mAccountId = "";
	
	public ProductTypeBean(Context context, BeanListener listener) {
		super(context,listener);
	}

	public ProductTypeBean(Context context, BeanListener listener, String userAccount) {
		super(context,listener,userAccount);
	}

	public ProductTypeBean(Context context, BeanListener listener, String userAccount,String url) {
		super(context,listener,userAccount,url);
	}

	/**
	 * 获取商品分类
	 * @param tag
	 * @param    AccountId 用户id
	 */
	public void getList(String tag,String AccountId){
		// Stored in a field because the background step reads it when it runs, so the request
		// sends the latest account id.
		mAccountId=AccountId;
		if(null == getListTask){
			getListTask = new CustomerAsyncTask(mContext){
				Response res = null;
				@Override
				public void doInBack() {
					res = getMallApi().getCommodity_type(mContext, mAccountId);
				}
				
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		getListTask.setTag(tag);
		getListTask.excute();
	}
	
	/**
	 * Builds a new MallApi from the inherited url on every request.
	 */
	private MallApi getMallApi() {
		return new MallApi(mContext,url);
	}
}
