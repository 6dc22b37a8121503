/*
 * Holds process-wide P2P session state in static fields: account identifiers, server URLs built
 * from a base address, screen size and the logged-in user. start or init must run first, because
 * they set mContext, which getSharedPreferences needs. The opened account ID is saved under
 * accountType_customerID, and the user JSON is saved under "P2Puser_" plus that ID. The user
 * methods therefore depend on p2pAccountID being current.
 */
package com.teltalio.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.teltalio.enity.LoginEnity;
import com.teltalio.p2p.MainActivity;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

public class P2PApplication {
	
	/**
	 * Preferences key for the opened account ID. start sets it to accountType + "_" + customerID,
	 * so type "1" and customer "1001" give "1_1001". Until then it is empty.
	 */
	private static String UserKey = "";//用户唯一键
	
	public static String  p2pAccountID = null;
	public static String   customerID= null;
	public static String   accountType= null;
	public static String baseUrl;
	public static String advertisementUrl;
	public static String Url_agreement;
	public static String PayUrl;
	private static Context mContext = null;
	private static LoginEnity mUser ;
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	private static SharedPreferences mSharedPreferences;
	public static void start(String cid ,String atype,String pid ,String ip ,Context context) {
		
		// Clearing the cached user makes getCurrentUser reread the stored JSON for the account
		// chosen here.
		mUser=null;
		customerID = cid;
		p2pAccountID = pid;
		accountType = atype;
		// When either identifier is empty, the method returns before mContext, the URLs or the
		// screen size are set, and it opens no activity.
		if (StringUtil.isEmpty(customerID) || StringUtil.isEmpty(accountType)) {
			return;
		}
		UserKey = accountType + "_" + customerID;
		mContext = context;
		// With no account ID passed in, it falls back to the one saved under UserKey. That is why
		// UserKey and mContext are assigned first.
		if (StringUtil.isEmpty(p2pAccountID)) {
			p2pAccountID = getOpenedInfo();
		}
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		// Each endpoint is the server address plus a handler path, so ip "X" gives baseUrl
		// "X/P2PServiceHandel.ashx?". start sets PayUrl but not Url_agreement, while init sets
		// Url_agreement but not PayUrl.
		baseUrl = ip + "/P2PServiceHandel.ashx?";
		advertisementUrl = ip + "/advertisementHandle.ashx?";
		PayUrl= ip + "/Deal.ashx?";
		Intent intent = new Intent(context,MainActivity.class);
		context.startActivity(intent);
	}
	
	public static void init(String ip , Context context){
		mContext = context;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		baseUrl = ip + "/P2PServiceHandel.ashx?";
		advertisementUrl = ip + "/advertisementHandle.ashx?";
		Url_agreement=ip + "/joincustomer.ashx?";
	}
	/**
	 * Opens the store once and caches it. Calling this before start or init has set mContext
	 * throws a NullPointerException.
	 */
	private static SharedPreferences getSharedPreferences() {
		if (mSharedPreferences == null) {
			mSharedPreferences = mContext.getSharedPreferences("P2P",
					Context.MODE_PRIVATE);
		}
		return mSharedPreferences;
	}
	
	public static boolean isOpened() {
		return !StringUtil.isEmpty(p2pAccountID);
	}

	public static String getOpenedInfo() {

		if (StringUtil.isEmpty(p2pAccountID)) {
			SharedPreferences mSharedPreferences = getSharedPreferences();
			p2pAccountID = mSharedPreferences.getString(UserKey, "");
		}
		return p2pAccountID;
	}

	public static void saveOpenedInfo(String P2PAccountID) {
		 p2pAccountID = P2PAccountID;
		 
			SharedPreferences mSharedPreferences = getSharedPreferences();
			mSharedPreferences.edit().putString(UserKey, P2PAccountID).commit();
	}

	/**
	 * 判断是否已经登录
	 */
	public static boolean isLogin() {
		 
		return getCurrentUser()!=null && !StringUtil.isEmpty(getCurrentUser().getMemberId());
	}

	public static boolean isMember(){
		LoginEnity mLoginEnity = getCurrentUser();
		String accountType = "1";
		if (mLoginEnity==null || StringUtil.isEmpty(mLoginEnity.getMemberId())||!"1".equals(accountType))
			return true;
		return false;
	}

	/**
	 * 获取当前登录信息
	 */
	public static LoginEnity getCurrentUser() {
		if (mUser == null) {
			SharedPreferences mSharedPreferences = getSharedPreferences();
			// The key embeds p2pAccountID, so a null ID gives "P2Puser_null" through string
			// concatenation.
			String jsonString = mSharedPreferences.getString( "P2Puser_"+ p2pAccountID, null);
			if (TextUtils.isEmpty(jsonString)) {
				return LoginEnity.onParseResponse(null);
			} else {
				try {
					JSONObject josnObject = new JSONObject(jsonString);
					mUser = LoginEnity.onParseResponse(josnObject);
				} catch (Exception e) {
					return LoginEnity.onParseResponse(null);
				}
			}
		}
		return mUser;
	}
	
	
	/**
	 * 获取当前登录会员数据
	 */
	public static String getP2PMemberID() {
		
		mUser = getCurrentUser();
		if (mUser == null)
			return "";
		return mUser.getMemberId();
	}


	/**
	 * 保存用户实体
	 * @param user 用户实体
	 * @param jsonObject 用户json数据
	 */
	public static void onSaveCurrentUser(LoginEnity user,
			JSONObject jsonObject) {

		mUser = user;
		// Runs first so that p2pAccountID becomes the member ID before it is used in the user key
		// below. This keeps the saved account ID and the user JSON paired.
		saveOpenedInfo(user.getMemberId());
		SharedPreferences mSharedPreferences = getSharedPreferences();
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString( "P2Puser_"+ p2pAccountID,
				jsonObject.toString());
		mEditor.commit();
	}

	/**
	 * 退出
	 */
	public static void logout() {
		mUser = null;
		SharedPreferences mSharedPreferences = getSharedPreferences();
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// Putting null removes the key in SharedPreferences, so the next getCurrentUser call finds
		// no stored JSON.
		mEditor.putString( "P2Puser_" + p2pAccountID, null);
		mEditor.commit();
	}
	/**
	 * 检测网络是否可连接
	 */
	  public static boolean NetWorkIsAlive(Context context) {
	        // Becomes true as soon as any reported network is CONNECTED. A missing
	        // ConnectivityManager or a null network list leaves it false.
	        boolean isAlive = false;

	        ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo[] networkInfos = null;
	        if (connectManager != null) {
	            networkInfos = connectManager.getAllNetworkInfo();
	        }
	        if (networkInfos != null) {
	            for (NetworkInfo networkInfo : networkInfos) {
	                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
	                    isAlive = true;
	                    break;
	                }
	            }
	        }
	        return isAlive;
	    }
}
