/*
 * Loads a page of coupons for a user and location, using the local cache for the first page when
 * it can. getList copies its arguments into fields, then either answers from the database or runs
 * a reused task that calls getCouponList. That task stores the page and reports the stored
 * coupons. total holds the count from the last server reply and starts at 10.
 */
package com.teltalio.bean;

import android.content.Context;

import com.teltalio.dao.Coupons;
import com.teltalio.db.DBManager;
import com.teltalio.model.Coupon;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CouponsBean extends BeanBase{
	private CustomerAsyncTask mGetAdvertisingTask;
	private String CustomerID;
	private String Page=null;
	private String Count=null;
	private String Province=null;
	private String City=null;
	String tag="CouponsBean";
	private DBManager dm;
	private UnionApi api=null;
	private int total=10;
	private String Longitude;
	private String Latitude;
	private boolean isRefursh=false;
	private String mBusinessAreaID;
	private String MemberID;
	private String AccountID;
	public CouponsBean(Context mContext, BeanListener listener,
			String userAccount, String url) {
		super(mContext, listener, userAccount, url);
		  dm=DBManager.getInstance(mContext);
	}


	
	public void getList(boolean isRefush,String CustomerID,String Page,String Count,String Province,String City,String Longitude,String Latitude,String BusinessAreaID,String MemberID,String AccountID) {
		this.CustomerID=CustomerID;
		mBusinessAreaID=BusinessAreaID;
		this.MemberID=MemberID;
		this.AccountID=AccountID;
		this.Page=Page;
		this.Count=Count;
		this.Province=Province;
		this.City=City;
		this.Longitude=Longitude;
		this.Latitude=Latitude;
		this.isRefursh=isRefush;
		// The cache is tried only for a non-refresh request of page "1". When isRefush is true,
		// Page is not evaluated; otherwise a null Page throws. An empty cache falls through to the
		// server request.
		if(!isRefush&&Page.equals("1")){
			 LogUtil.log(tag, "1");
			List<Coupon> ps= Coupons.getCoupons(userAccount, Province,City, dm);
			if(ps!=null&&ps.size()>0){
				 LogUtil.log(tag, "ps size:"+ps.size());
						// Reports total, which is 10 or the last value the server returned, along
						// with the cached list.
						listener.onCompelete(total+"", ps);
						return;
					}
			 
		}
        LogUtil.log(tag, "ps 3");
		 initTask();
			mGetAdvertisingTask.excute();
	}
	
	private void initTask() {
		LogUtil.log(tag, "initTask()");
		if (mGetAdvertisingTask == null) {


			mGetAdvertisingTask = new CustomerAsyncTask(mContext) {

				Response res = null;

				@Override
				public void doInBack() {
					LogUtil.log(CouponsBean.this.tag, "initTask()");
					res = getApi().getCouponList(CustomerID, Page, Count, Province, City, Longitude, Latitude, mBusinessAreaID, MemberID, AccountID);
					LogUtil.log(CouponsBean.this.tag, "res: " + res);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					try {
						LogUtil.log(CouponsBean.this.tag, "res.flag " + res.flag);
						if (res.flag.equals(Response.FLAG.SUCCESS)) {
						List<Coupon> list=new ArrayList<Coupon>();
						JSONObject jsonObject=(JSONObject) res.data;
						// parseInt throws on a missing or non-numeric "total". The catch logs it
						// and reports it through onError.
						total=Integer.parseInt(jsonObject.optString("total"));
						List<Coupon> temp=Coupon.onParseResponse(jsonObject.optJSONArray("list"));
						// A missing or empty list inserts nothing, but the stored coupons are
						// still reported.
						if(temp!=null&&temp.size()>0){
							list.addAll(temp);
						}

							LogUtil.log(CouponsBean.this.tag, "  data:"+res.data.toString());
							// A refresh empties the cache for this user, province and city before
							// inserting, so the page replaces old data instead of adding to it.
							if(isRefursh){
								Coupons.clean(userAccount, Province, City, dm);
							}
							Coupons.insertCoupons(userAccount, Province, City, list, dm);
							if (listener != null) {
								// Reports what Coupons.getCoupons returns for this user and
								// location after the insert, not just the page that was parsed.
								listener.onCompelete(total+"", Coupons.getCoupons(userAccount, Province,City, dm));
							}

						} else if (listener != null) {
							listener.onError(CouponsBean.this.tag, res.errorCode, res.errorMessage);
						}
					} catch (Exception e) {
						LogUtil.log(CouponsBean.this.tag, e.getMessage());
						if (listener != null) {
							listener.onError(CouponsBean.this.tag, "", e.getMessage());
						}
					}
				}
			};

		}
	}
	@Override
	public void stop() {
		super.stop();
		if (api != null) {
			api.cancel();
		}
	}
	private UnionApi getApi() {
		if (api == null) {
			api = new UnionApi(mContext, url);
		}
		return api;
	}
	
}
