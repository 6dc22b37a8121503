/*
 * Runs three mall requests (the shop's main product list, the commodity categories, and province,
 * city and area names) and reports each outcome to the BeanListener. Each public method copies its
 * arguments into fields, builds its CustomerAsyncTask on first use, and then calls excute(). The
 * task's doInBack calls MallApi using those fields. Its onPosExcute turns the Response into
 * onCompelete or onError. All three tasks share the one MallApi from getApi, which stop() cancels.
 * Because a task is built once and reads the fields only when it runs, each new call's arguments
 * replace the previous ones.
 */
package com.teltalio.bean.union.shopping.bean;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.db.DBManager;
import com.teltalio.model.mall.ProductAll;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.MallApi;
import com.teltalio.util.LogUtil;

import org.json.JSONObject;

//商城
public class ShoppingMainBean extends BeanBase {
	String tag = "NearbyBean";
	private CustomerAsyncTask mGetAdvertisingTask;//获取商城首页
	private CustomerAsyncTask CommodityTypeTask;//获取商城类别
	private CustomerAsyncTask getcityTypeTask;//获取名字
	/**
	 * Created lazily by getApi and shared by all three tasks, so stop() cancels whichever request
	 * is in flight.
	 */
	private MallApi api = null;
	private String mLongitude;
	private String mLatitude;
	private String mCustomerID;
	private String mParentID;
	private String mAccountId;
	private String mLevel;
	private String mSearchType;
	private String mQueryParam;
	private String mProductType;
	private String mProv;
	private String mCity;
	private String mArea;
	private String mStreet;
	private String mSortType;
	private String mScreeningConditions;
	private String mPage;
	private String mCount;

	private String BusinessAreaID;
	
	 private DBManager dm;
	public ShoppingMainBean(Context context,BeanListener listener,String userAccount,String url) {
		super(context, listener,userAccount,url);
		dm = DBManager.getInstance(context);
	}

	
	public void getList(boolean IfCache,String AccountId,String CustomerID,String QueryParam,String ProductType,String Prov,String City,String Area,String Street,String SortType,String ScreeningConditions,String Page,String Count,String Longitude,String Latitude,String BusinessAreaID) {
		String data = "";
		// The listener is told the load started before any field is set or the task runs.
		onStart(data);
		mLongitude=Longitude;
		mLatitude=Latitude;
		mCustomerID=CustomerID;
		mQueryParam=QueryParam;
		mProductType=ProductType;
		mProv=Prov;
		mCity=City;
		mArea=Area;
		mStreet=Street;
		mSortType=SortType;
		mScreeningConditions=ScreeningConditions;
		mPage=Page;
		mCount=Count;
		
		this.BusinessAreaID=BusinessAreaID;
		// Must run before excute(), because mGetAdvertisingTask stays null until initTask builds
		// it on the first call.
		initTask();
		mGetAdvertisingTask.excute();
	}
	
	private void initTask() {
		LogUtil.log(tag, "initTask()");
		if(mGetAdvertisingTask == null) {
			mGetAdvertisingTask = new CustomerAsyncTask(mContext) {
				Response res = null;
				@Override
				public void doInBack() {
					LogUtil.log(tag, "initTask()");
					// The fields are read here when the task runs, not when it was built, so the
					// reused task sends the arguments of the latest getList call.
					res = getApi().getShoppingMain(userAccount,mCustomerID,mQueryParam,mProductType,mProv,mCity,mArea,mStreet,mSortType,mScreeningConditions,mPage,mCount,mLongitude,mLatitude,BusinessAreaID);
					LogUtil.log(tag, "res: "+res);
				}
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					try {
						LogUtil.log(tag, "res.flag "+res.flag);
						// On SUCCESS, data is cast to JSONObject and parsed into a ProductAll,
						// which is delivered with an empty tag. Any other flag forwards the
						// server's errorCode and errorMessage under tag.
						if(res.flag.equals(Response.FLAG.SUCCESS)) {
							ProductAll customers =ProductAll.onpuse((JSONObject)res.data);
							if(listener != null) 
							{
								listener.onCompelete("",customers);
							}
										
						}
						else {
							LogUtil.log(tag,"访问失败");
							if(listener != null) {
								
								LogUtil.log(tag,"访问失败  res.errorCode"+res.errorCode+"   res.errorMessage:"+res.errorMessage);
								listener.onError(tag,res.errorCode, res.errorMessage);
							}
							
						}
					}
					catch(Exception ex) {
						// Any exception, including one from a null res or a failed cast, is logged
						// and reported to the listener through onError.
						LogUtil.log(tag, ex.getMessage());
						if(listener != null) {
							listener.onError(tag, "", ex.getMessage());
						}
					}			
				}
			};
		}
	}
	/** 获取商城 商品类别AccountId*/
   public void getCommodityType(String AccountId) {	
			// Stored in a field because the lazily built task reads mAccountId when it runs;
			// getgetcityType writes the same field.
			mAccountId=AccountId;
			initCommodityTypeTask();
			CommodityTypeTask.excute();	
	}

   private void initCommodityTypeTask() {
		LogUtil.log(tag, "initTask()");
		if(CommodityTypeTask == null) {
			CommodityTypeTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					LogUtil.log(tag, "initTask()");
					res = getApi().getCommodity_type(mContext,mAccountId);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					try {
						LogUtil.log(tag, "res.flag "+res.flag);
						if(res.flag.equals(Response.FLAG.SUCCESS)) {
							
							if(listener != null) 
							{
								// res.data is passed on unparsed, and the "CommodityType" tag lets
								// the shared listener tell this result from the others.
								listener.onCompelete("CommodityType",res.data);
							
							}
										
						}
						else {
							LogUtil.log(tag,"访问失败");
							if(listener != null) {
								
								LogUtil.log(tag,"访问失败  res.errorCode"+res.errorCode+"   res.errorMessage:"+res.errorMessage);
								listener.onError(tag,res.errorCode, res.errorMessage);
							}
							
						}
					}
					catch(Exception ex) {
						LogUtil.log(tag, ex.getMessage());
						if(listener != null) {
							listener.onError(tag, "", ex.getMessage());
						}
					}			
				}
			};
		}
	}
   
   
   
   /** 获取省，市，区 名字,ParentID ,Level,SearchType*/
   public void getgetcityType (String AccountId,String ParentID,String Level,String SearchType) {	
			// These four fields are read by getcityTypeTask's doInBack, so they must be set before
			// excute() below.
			mParentID=ParentID;
			mLevel=Level;
			mAccountId=AccountId;
			mSearchType=SearchType;
			getcityTypeTaskTypeTask();
			getcityTypeTask.excute();	
	}

   private void getcityTypeTaskTypeTask() {
		LogUtil.log(tag, "initTask()");
		if(getcityTypeTask == null) {
			getcityTypeTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					LogUtil.log(tag, "initTask()");
					res = getApi().getcityType(mAccountId,mParentID,mLevel,mSearchType);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					try {
						LogUtil.log(tag, "res.flag "+res.flag);
						if(res.flag.equals(Response.FLAG.SUCCESS)) {
							
							if(listener != null) 
							{
								// Success and both error paths use the literal "getcityType" as
								// the tag instead of the tag field, so the listener can route this
								// request's results.
								listener.onCompelete("getcityType",res.data);
							
							}
										
						}
						else {
							LogUtil.log("getcityType","访问失败");
							if(listener != null) {
								
								LogUtil.log("getcityType","访问失败  res.errorCode"+res.errorCode+"   res.errorMessage:"+res.errorMessage);
								listener.onError("getcityType",res.errorCode, res.errorMessage);
							}
							
						}
					}
					catch(Exception ex) {
						LogUtil.log(tag, ex.getMessage());
						if(listener != null) {
							listener.onError("getcityType", "", ex.getMessage());
						}
					}			
				}
			};
		}
	}
   
	@Override
	public void stop() {
		super.stop();
		if(api != null) {
			api.cancel();
		}
	}
	/**
	 * Creates the client once from mContext and the inherited url, but applies REQUEST_TIME_OUT on
	 * every call.
	 */
	private MallApi getApi() {
		if(api == null) {
			api = new MallApi(mContext,url);
		}
		api.setTimeOut(REQUEST_TIME_OUT);
		return api;
	}
}
