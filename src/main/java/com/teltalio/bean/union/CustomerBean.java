/*
 * Fetches one merchant's details, comments, product lists, promotions and store front page. Each
 * query runs on its own lazily built background task, and the result goes to the inherited
 * onResponse callback. Details and comments go through UnionApi, and the product and front page
 * queries go through MallApi. Every query targets customerId, which only the five-argument
 * constructor sets. The tasks read their inputs from shared fields when they run rather than at
 * call time.
 */
package com.teltalio.bean.union;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.response.MallResponse;
import com.teltalio.model.response.Response;
import com.teltalio.model.response.UnionResponse;
import com.teltalio.pay.http.MallApi;
import com.teltalio.pay.http.UnionApi;

public class CustomerBean extends BeanBase {
	private CustomerAsyncTask getCustomerInfoTask = null;
	private CustomerAsyncTask getCommentTask = null;
	private CustomerAsyncTask getAllProductsTask = null;
	private CustomerAsyncTask getNewProductsTask = null;
	private CustomerAsyncTask getPromotionProductsTask = null;
	/**
	 * Left null by every constructor except the five-argument one, and every query sends it as the
	 * merchant id.
	 */
	private String customerId;
	private String longitude, latitude;
	private CustomerAsyncTask mGetIndexInfoTask = null;
	/**
	 * Shared by getProducts, getNewProducts and getComments. Each task reads them when it runs, so
	 * they hold the values from whichever of those calls came last.
	 */
	private int page, count;
	private String mMemberID;
	private String mAccountID;
	private String mBussinessID;

	public CustomerBean(Context context, BeanListener listener) {
		super(context, listener);
	}

	public CustomerBean(Context context, BeanListener listener,
			String userAccount) {
		super(context, listener, userAccount);
	}

	public CustomerBean(Context context, BeanListener listener,
			String userAccount, String url) {
		super(context, listener, userAccount, url);
	}

	public CustomerBean(Context context, BeanListener listener,
			String userAccount, String url, String customerId) {
		this(context, listener, userAccount, url);
		this.customerId = customerId;
	}

	/** 获取商家详情 */
	public void getCustomerInfo(String tag, String longi, String lati,String MemberID,String AccountID,String bussinessID) {
		this.longitude = longi;
		this.latitude = lati;
		this.mMemberID = MemberID;
		this.mAccountID = AccountID;
		this.mBussinessID = bussinessID;
		onStart(tag);
		// The task is built once per bean and reused, so later calls only change its tag and the
		// fields it reads.
		if (null == getCustomerInfoTask) {
			getCustomerInfoTask = new CustomerAsyncTask(mContext) {
				UnionResponse res = null;

				@Override
				public void doInBack() {
					// The cast expects a UnionResponse, and any other Response type would throw
					// ClassCastException in the background step.
					res = (UnionResponse) getApi().getCustomerInfo(customerId,
							longitude, latitude,mMemberID,mBussinessID);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}

			};
		}
		getCustomerInfoTask.setTag(tag);
		getCustomerInfoTask.excute();
	}

	/** 获取全部商品列表 */
	public void getProducts(String tag, int p, int c) {
		onStart(tag);
		this.page = p;
		this.count = c;
		if (null == getAllProductsTask) {
			getAllProductsTask = new CustomerAsyncTask(mContext) {
				MallResponse res = null;

				@Override
				public void doInBack() {
					// userAccount comes from the base class. Page and count are sent as decimal
					// strings, so 1 and 20 become "1" and "20".
					res = (MallResponse) getMallApi().getCustomerProducts(
							mContext, userAccount, customerId, page + "", count
									+ "");
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}

			};
		}
		getAllProductsTask.setTag(tag);
		getAllProductsTask.excute();
	}

	/** 获取最新商品列表 */
	public void getNewProducts(String tag, int p, int c) {
		onStart(tag);
		this.page = p;
		this.count = c;
		if (null == getNewProductsTask) {
			getNewProductsTask = new CustomerAsyncTask(mContext) {
				MallResponse res = null;

				@Override
				public void doInBack() {
					// Same request shape as getProducts; only the MallApi method for the newest
					// products differs.
					res = (MallResponse) getMallApi().getCustomerNewProducts(
							mContext, userAccount, customerId, page + "", count
									+ "");
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}

			};
		}
		getNewProductsTask.setTag(tag);
		getNewProductsTask.excute();
	}

	/** 获取全部评论列表 */
	public void getComments(String tag, int p, int c, String MemberID,String AccountID,String bussinessID) {
		this.page = p;
		this.count = c;
		
		this.mMemberID = MemberID;
		this.mAccountID = AccountID;
		this.mBussinessID = bussinessID;
		onStart(tag);
		if (null == getCommentTask) {
			getCommentTask = new CustomerAsyncTask(mContext) {
				UnionResponse res = null;

				@Override
				public void doInBack() {
					// Unlike getCustomerInfo, this request also sends the account id along with
					// the member and business ids.
					res = (UnionResponse) getApi().getCommentes(customerId,
							page + "", count + "",mMemberID,mAccountID,mBussinessID);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}

			};
		}
		getCommentTask.setTag(tag);
		getCommentTask.excute();
	}

	/**
	 * 获取商城首页信息
	 * 
	 * @param tag
	 */
	public void getIndexInfo(String tag) {
		onStart(tag);
		if (null == mGetIndexInfoTask) {
			mGetIndexInfoTask = new CustomerAsyncTask(mContext) {
				MallResponse res = null;

				@Override
				public void doInBack() {
					// Sends only the merchant id and the base-class userAccount, with no paging.
					res = (MallResponse) getMallApi().getCustomerIndexInfo(
							mContext, userAccount, customerId);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}

			};
		}
		mGetIndexInfoTask.setTag(tag);
		mGetIndexInfoTask.excute();
	}

	/** 获取促销商品列表 */
	public void getPromotionProducts(String tag) {
		onStart(tag);
		if (null == getPromotionProductsTask) {
			getPromotionProductsTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					// There is no cast here, so any Response subtype the api returns is passed on
					// as it is.
					res = getMallApi()
							.getCustomerPromotionProducts(mContext, userAccount,
									customerId);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}

			};
		}
		getPromotionProductsTask.setTag(tag);
		getPromotionProductsTask.excute();
	}

	/**
	 * Each call builds a new client from the inherited url. No instance is kept, so none remains
	 * to cancel later.
	 */
	private UnionApi getApi() {
		return new UnionApi(mContext, url);
	}

	private MallApi getMallApi() {
		return new MallApi(mContext, url);
	}
}
