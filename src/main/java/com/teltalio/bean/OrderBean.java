/*
 * Loads orders for one year-month through three layers: an in-memory cache keyed by the month
 * formatted as "yyyy-MM", the local database through Orders, and the server through UnionApi.
 * getList stores the query in fields that the shared task reads later. On a refresh with cached
 * orders, minID is set from the first cached order and the server is asked for more. Without
 * refresh, maxID is set from the last cached order and the next page is read from the database,
 * and the server is used only if that page is empty. Server results are stored in the database and
 * added to the month's cached list, and the listener receives the whole list.
 */
package com.teltalio.bean;

import android.content.Context;

import com.teltalio.dao.Orders;
import com.teltalio.db.DBManager;
import com.teltalio.model.Order;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class OrderBean extends BeanBase {
	private String tag = "OrderBean";
	private UnionApi api = null;
	private CustomerAsyncTask mGetAdvertisingTask = null;
	/**
	 * The month pattern makes every day of one month map to the same cache key and the same server
	 * date argument.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
	private DBManager dm;
	/**
	 * 键：年-月
	 */
	private Map<String,List<Order>> orderCaches = new HashMap<String,List<Order>>();
	private Date date;
	private int count;
	/**
	 * Kept so that the post step knows whether server results are prepended or appended.
	 */
	private boolean isRefursh = true;
	/**
	 * minID and maxID are sent together; a side left as an empty string carries no order ID.
	 */
	private String minID;
	private String maxID;
	private String MemberID,AccountID,bussinessID;
	public OrderBean(Context context, BeanListener listener, String userAccount, String url) {
		super(context, listener, userAccount, url);
		dm = DBManager.getInstance(context);
	}
	/**
	 * 获取 订单数据
	 */
	public void getList(boolean isRefush,Date date,int count,String MemberID,String AccountID,String bussinessID) {
		if(listener != null){
			listener.onStart("");
		}
		this.date = date; 
		this.count = count;
		this.isRefursh = isRefush;
		this.MemberID = MemberID;
		this.AccountID = AccountID;
		this.bussinessID = bussinessID;
		// Never null: a cache miss creates and stores an empty list for the month, so the else
		// branch runs only on an empty list.
		List<Order> ps = getOrderCacheByDate(date);
		initTask();
		if(ps != null && ps.size() > 0){
			if(isRefush){
				Order minOrder = ps.get(0);
				this.minID = minOrder.getOrderID();
				this.maxID = "";
			}else{
				Order maxOrder = ps.get(ps.size()-1);
				this.minID = "";
				this.maxID = maxOrder.getOrderID();
				// Reads up to count orders from the database, bounded by the last cached order's
				// ID.
				List<Order> temp = Orders.getOrders(userAccount, minID, maxID, date, count, dm);
				if(temp != null && temp.size() > 0){
					// The database page is appended to the same list object the cache already
					// holds.
					ps.addAll(temp);
					putOrderToCacheByDate(date, ps);
					listener.onCompelete("", ps);
					return;
				}
			}
		}else{
			//缓存为空，从数据库中取
			this.minID = "";
			this.maxID = "";
			ps = Orders.getOrders(userAccount, minID, maxID, date, count, dm);
			if(ps != null && ps.size() > 0){
				putOrderToCacheByDate(date, ps);
				listener.onCompelete("", ps);
				return;
			}
			this.minID = "";
			this.maxID = "";
		}
		// Reached on a refresh with cached orders, or when neither the cache nor the database gave
		// orders.
		mGetAdvertisingTask.excute();
	}

	/**
	 * 初始化 获取订单的线程
	 */
	private void initTask() {
		LogUtil.log(tag, "initTask()");
		if (mGetAdvertisingTask == null) {
			mGetAdvertisingTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					// The date is sent as its "yyyy-MM" month string and count as a decimal
					// string.
					res = getApi().getOrders(userAccount,count+"",minID,maxID,sf.format(date),MemberID,AccountID,bussinessID);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					LogUtil.log(tag, "res.flag : " + res.flag);
					try {
						if (res.flag.equals(Response.FLAG.SUCCESS)) {
							JSONArray jsonArray = (JSONArray) res.data;
							List<Order> temps = null;
							if(jsonArray != null && jsonArray.length() > 0){ 
								 temps = Order.onParseResponse(jsonArray);
								 LogUtil.log(tag, "jsonArray.length: " + jsonArray.length());
							} 
							// Returns the same list object that getList examined for this month,
							// or a new empty one.
							List<Order> orders = getOrderCacheByDate(date);
							if(temps != null && temps.size() > 0){
								LogUtil.log(tag, "temps.size: " + temps.size());
								Orders.insertOrder(userAccount, temps, dm);
								if(isRefursh){
									// Refresh puts new orders first: with cache [c, d] and temps
									// [a, b] the list becomes [a, b, c, d]; otherwise it becomes
									// [c, d, a, b].
									orders.addAll(0, temps);
								}else{
									orders.addAll(temps);
								}
								putOrderToCacheByDate(date, orders);
							}
							LogUtil.log(tag, "orders.size: " + orders.size());
							if (listener != null) {
								// The whole month list is reported even when the server returned
								// no new orders.
								listener.onCompelete("", orders);
							}

						} else {
							LogUtil.log(tag, "获取数据失败");
							if (listener != null) {
								listener.onError(tag, res.errorCode, res.errorMessage);
							}
						}
					} catch (Exception e) {
						LogUtil.log(tag, e.getMessage());
						if (listener != null) {
							// The catch forwards the response's error fields rather than the
							// exception message.
							listener.onError(tag, res.errorCode, res.errorMessage);
						}
					}
				}
			};
		}
	}
	
	private List<Order> getOrderCacheByDate(Date d){
		String key = sf.format(d);
		List<Order> orders;
		// A miss stores a new empty list under the key, so later additions to the returned list
		// stay in the cache.
		if(orderCaches.containsKey(key)){
			orders = orderCaches.get(key);
		}else{
			orders = new ArrayList<Order>();
			orderCaches.put(key, orders);
		}
		 
		return orders;
	}
	private void putOrderToCacheByDate(Date d,List<Order> orders){
		String key = sf.format(d);
		// Replaces any list already stored for that month.
		orderCaches.put(key, orders);
	}
	/**
	 * 停止线程
	 */
	@Override
	public void stop() {
		super.stop();
		if (api != null)
			api.cancel();
	}

	/**
	 * 获取api接口
	 */
	private UnionApi getApi() {
		// Created on the first background run and reused, so stop cancels the instance in use.
		if (api == null) {
			api = new UnionApi(mContext, this.url);
		}
		return api;
	}

}
