/*
 * Requests a page of brand data for a type id through UnionApi on a background task, then hands
 * the response and the caller's tag to the inherited onResponse callback. getBrands copies its
 * arguments into fields and starts the request. It reuses one lazily built task, whose background
 * step reads those fields when it runs.
 */
package com.teltalio.bean.union;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.UnionApi;

public class BrandsBean extends BeanBase{
	private CustomerAsyncTask getBrandListTask;
	private String typeId;
	private int p = 1;
	int c = 10;
	private String mMemberID;
	private String mAccountID;
	private String mBusinessAreaID;

	public BrandsBean(Context context, BeanListener listener) {
		super(context,listener);
	}

	public BrandsBean(Context context, BeanListener listener, String userAccount) {
		super(context,listener,userAccount);
	}

	public BrandsBean(Context context, BeanListener listener, String userAccount,String url) {
		super(context,listener,userAccount,url);
	}

	/**
	 * 获取品牌列表
	 * @param tag
	 * @param tId
	 * @param page
	 * @param count
	 */
	public void getBrands(String tag,String tId,int page,int count,String MemberID,String AccountID,String BusinessAreaID){
		// Each call overwrites every request field, so the background step sends the values from
		// the most recent call.
		this.typeId = tId;
		this.p = page;
		this.c = count;
		this.mMemberID = MemberID;
		this.mAccountID = AccountID;
        this.mBusinessAreaID = BusinessAreaID;
		onStart(tag);
		if(null == getBrandListTask){
			getBrandListTask = new CustomerAsyncTask(mContext){
				Response res = null;
				@Override
				public void doInBack() {
					// Page and count are sent as decimal strings, so page 2 and count 10 become
					// "2" and "10".
					res =  getApi().getBrands(typeId,p+"", c+"",mMemberID,mAccountID,mBusinessAreaID);
				}
				
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		getBrandListTask.setTag(tag);
		getBrandListTask.excute();
	}
	
	
	private UnionApi getApi() {
		return new UnionApi(mContext,url);
	}
}
