/*
 * Wraps Android SharedPreferences for the app's saved account data, each helper opening its named
 * file in private mode and committing writes synchronously. Money, user name and one bound bank
 * card share the file "BindBankCardEnity"; scheme lists live in "Scheme"; records go either to
 * "Records" with a daily time stamp or to per-account "Records_" files keyed by type plus time;
 * customer products go to one file per customer as JSON carrying a version. Most readers return
 * null when a value is absent or unusable, while the money and user name getters return "-1"
 * instead.
 */
package com.teltalio.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.teltalio.enity.BindBankCardEnity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedPreferenceUtils
{

	private SharedPreferenceUtils()
	{
	};

	/**
	 * Matches the "-1" default that getCurrentMoney and getUserName return when nothing is stored
	 * under the key.
	 */
	public static final String NOMONEY_IN_SD = "-1";

	/**
	 * 保存账户已用资金
	 * */
	public static void saveCurrentMoney(Context mContext, String str, String mi)
	{
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences(
				"BindBankCardEnity", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Keys are prefixed with mi, so each mi keeps its own value inside the shared file.
		editor.putString(mi + "AccountCurrentMoney", str);
		editor.commit();
	}

	/**
	 * 账户已用资金
	 * */
	public static String getCurrentMoney(Context mContext, String mi)
	{
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"BindBankCardEnity", Activity.MODE_PRIVATE);
		return sharedPreferences.getString(mi + "AccountCurrentMoney", "-1");
	}

	/**
	 * 保存用户名
	 * */
	public static void saveUserName(Context mContext, String UserName, String mi)
	{
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences(
				"BindBankCardEnity", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(mi + "UserName", UserName);
		editor.commit();
	}
	
	/**
	 * 获取用户名
	 * */
	public static String getUserName(Context mContext, String mi)
	{
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"BindBankCardEnity", Activity.MODE_PRIVATE);
		return sharedPreferences.getString(mi + "UserName", "-1");
	}
	/**
	 * 保存绑定银行卡信息
	 * **/
	public static void saveBankCardInfo(Context mContext, BindBankCardEnity entity)
	{
		if (entity == null)
			return;
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences(
				"BindBankCardEnity", Activity.MODE_PRIVATE);
		// Keys carry no prefix, so a second save overwrites the first card and only one card is
		// kept at a time.
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// 存入数据
		editor.putString("AccountType", entity.getAccountType());
		editor.putString("BankCardID", entity.getBankCardID());
		editor.putString("BankCode", entity.getBankCode());
		editor.putString("BankName",entity.getBankName());
		// SharedPreferences treats putString with null as remove, so a null card number erases the
		// key that getBankCardInfo checks.
		editor.putString("BankCardNumber", entity.getBankCardNumber());
		editor.putString("AccountName", entity.getAccountName());
		editor.putString("AccountUserID", entity.getAccountUserID());
		editor.putString("BankSubName",entity.getBankSubName());
		editor.putString("BankFenName", entity.getBankFenName());
		editor.putString("Province", entity.getProvince());
		editor.putString("City", entity.getCity());
		editor.putString("MobileNumber", entity.getMobileNumber());
		editor.putString("EntryTime",entity.getEntryTime());
		editor.commit();
	}
	
	/**
	 * 获取绑定银行卡信息
	 * ***/
	public static BindBankCardEnity getBankCardInfo(Context mContext)
	{
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"BindBankCardEnity", Activity.MODE_PRIVATE);
		
		String bankCardNumber = sharedPreferences.getString("BankCardNumber", "");
		
		// The card number is the presence marker: when it is missing or empty the whole card
		// counts as unsaved and null is returned, whatever the other keys hold.
		if("".equals(bankCardNumber))
		{
			return null;
		}
		else
		{
			BindBankCardEnity bindBankCard = new BindBankCardEnity();
			// 用getString获取值
			bindBankCard.setAccountType(sharedPreferences.getString("AccountType", ""));
			bindBankCard.setBankCardID(sharedPreferences.getString("BankCardID", ""));
			bindBankCard.setBankCode(sharedPreferences.getString("BankCode", ""));
			bindBankCard.setBankName(sharedPreferences.getString("BankName", ""));
			bindBankCard.setBankCardNumber(bankCardNumber);
			bindBankCard.setAccountName(sharedPreferences.getString("AccountName", ""));
			bindBankCard.setAccountUserID(sharedPreferences.getString("AccountUserID", ""));
			bindBankCard.setBankSubName(sharedPreferences.getString("BankSubName", ""));
			bindBankCard.setBankFenName(sharedPreferences.getString("BankFenName", ""));
			bindBankCard.setProvince(sharedPreferences.getString("Province", ""));
			bindBankCard.setCity(sharedPreferences.getString("City", ""));
			bindBankCard.setMobileNumber(sharedPreferences.getString("MobileNumber", ""));
			bindBankCard.setEntryTime(sharedPreferences.getString("EntryTime", ""));
			return bindBankCard;
		}
		
		
	}
	
	/**
	 * 保存方案信息到本地
	 * **/
	public static void saveSchemeList(Context mContext, JSONArray jsonArray)
	{
		// The whole array is stored as one string under "SchemeList", replacing any earlier list.
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences("Scheme",Activity.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("SchemeList", jsonArray.toString());
		mEditor.commit();
	}
	/**
	 * 获取本地保存方案信息
	 * */
	public static JSONArray getSchemeList(Context mContext)
	{
		JSONArray mJsonArray = null;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences("Scheme",Activity.MODE_PRIVATE);
		String index = "SchemeList" ;
		String str = mSharedPreferences.getString(index, null);
		// Missing, empty or unparseable text all return null rather than an empty array.
		if (TextUtils.isEmpty(str))
		{
			mJsonArray = null;
		} else
		{
			try
			{
				mJsonArray = new JSONArray(str);
			} catch (Exception e)
			{
				mJsonArray = null;
			}
		}
		return mJsonArray;
	}

	/**
	 * 清晰更新消费明细数据
	 * */
	public final static String TYPE_RECOR_OF_CONSUM = "RecorOfConsumList";

	public final static String TYPE_RECOR_ACCOUNT_DETAIL_ALL = "RecorOfAccountDetailAllList";
	public final static String TYPE_RECOR_ACCOUNT_DETAIL_IN = "RecorOfAccountDetailInList";
	public final static String TYPE_RECOR_ACCOUNT_DETAIL_OUT = "RecorOfAccountDetailOutList";

	public final static String TYPE_RECOR_OF_PAYMENT_HISTORY = "RecorOfPaymentHistoryList";

	public static void saveRecor(Context mContext, String AccountID,
			String json, String type)
	{
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				"Records", Activity.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// Stores today's date under type plus "Time", so for TYPE_RECOR_OF_CONSUM the keys are
		// "RecorOfConsumList" and "RecorOfConsumListTime".
		mEditor.putString(type, json);
		mEditor.putString(type + "Time", getDate());
		mEditor.commit();
	}

	/**
	 * 更新消费记录
	 * */
	public static void saveRecorOfConsum(Context mContext, String AccountID,
			JSONArray json, String type)
	{
		// Serializes the array and delegates, so it gets the same daily time stamp as saveRecor.
		saveRecor(mContext, AccountID, json.toString(), type);
	}

	/**
	 * 获得消费记录
	 * */
	public static String getRecor(Context mContext, String AccountID, String type)
	{
		String str = null;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				"Records", Activity.MODE_PRIVATE);
		String t = mSharedPreferences.getString(type + "Time", "");
		// Data is only returned on the day it was saved: a record stamped on an earlier date, or
		// with no stamp at all, yields null.
		if (getDate().equals(t))
		{
			str = mSharedPreferences.getString(type, null);
			if (TextUtils.isEmpty(str))
			{
				str = null;
			}
		}
		return str;
	}

	public static void saveRecor(Context mContext, String AccountID,
			String json, String type, String time)
	{
		// Unlike the four-argument version this uses one file per account and a key of type plus
		// time, with no date check; type "RecorOfConsumList" and time "p1" give key
		// "RecorOfConsumListp1".
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				"Records_" + AccountID, Activity.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(type + time, json);
		mEditor.commit();
	}

	public static String getRecor(Context mContext, String AccountID,
			String type, String time)
	{

		String str = null;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				"Records_" + AccountID, Activity.MODE_PRIVATE);
		str = mSharedPreferences.getString(type + time, null);
		// Empty stored text is turned into null as well.
		if (TextUtils.isEmpty(str))
		{
			str = null;
		}
		return str;
	}

	private static SimpleDateFormat dateFormat;

	/**
	 * Lazily created and then reused for every call; it formats the current moment in the device's
	 * default time zone as year-month-day.
	 */
	private static String getDate()
	{
		if (dateFormat == null)
		{
			dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		}
		String date = dateFormat.format(Calendar.getInstance().getTime());
		return date;
	}
	
	private  static final String PRODUCT_NAME_PRE = "CustomerProducts";
	
	public  static final String PRODUCTS_GAME = "GameProduct";
	
	public  static final String PRODUCTS_RESPONSE_PAY = "ResponsePayProduct";
	
	public  static final String PRODUCTS_PHONE_RECHARGE = "PhoneRechargeProduct";
	
	private static final String PRODUCTS_VERSION = "ProductVersion";
	
	/**
	 * 保存客户产品
	 * */
	public static void saveCustomerProducts(Context context ,String customerID, String pType, String products, String process, String version)
	{
		try 
		{
			// Each customer gets its own file and each product type its own key, e.g. customer "7"
			// with PRODUCTS_GAME uses file "CustomerProducts7" and key "GameProduct".
			String productName = PRODUCT_NAME_PRE+customerID;
			SharedPreferences sharedPreferences=context.getSharedPreferences(productName, Activity.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();

			// The stored value is a JSON object holding products and version, plus process only
			// when it is non-empty; any exception is swallowed and nothing is written.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("products",products);
			jsonObject.put("version",version);

			if(process != null && process.length() > 0)
			{
				jsonObject.put("process",process);
			}
			editor.putString(pType, jsonObject.toString());
			editor.commit();
		}
		catch (Exception e)
		{
		}
		
	}
	
	/**
	 * 获得产品列表
	 * */
	public static String getCustomerProducts(Context context, String customerID, String pType, String version)
	{
		String result = null;
		// An empty version skips the lookup and returns null.
		if(!StringUtil.isEmpty(version))
		{
			String productName = PRODUCT_NAME_PRE+customerID;
			SharedPreferences sharedPreferences=context.getSharedPreferences(productName, Activity.MODE_PRIVATE);
			String productsVersionStr = sharedPreferences.getString(pType, null);
			try
			{
				// A missing entry or unparseable text ends in the empty catch with result still
				// null, and a stored version different from the requested one also gives null,
				// e.g. stored "2" asked for "3".
				JSONObject jsonObject = new JSONObject(productsVersionStr);
				if(jsonObject.has("version") && jsonObject.optString("version").equals(version))
				{
					result = jsonObject.getString("products");
				}
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}

	/**
	 * 获得产品的process信息
	 * */
	public static String getCustomerProductsProcess(Context context, String customerID, String pType)
	{
		String result = null;
		String productName = PRODUCT_NAME_PRE+customerID;
		SharedPreferences sharedPreferences=context.getSharedPreferences(productName, Activity.MODE_PRIVATE);
		String productsVersionStr = sharedPreferences.getString(pType, null);
		try
		{
			// Reads the same entry as getCustomerProducts but ignores its version; the result is
			// null when the entry is missing, unparseable or has no process field.
			JSONObject jsonObject = new JSONObject(productsVersionStr);
			if(jsonObject.has("process"))
			{
				result = jsonObject.getString("process");
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}
	/**
	 * 保存字符串
	 */
	public static void save(Context context,String filename,String key,String content)
	{
		// Generic helpers: save writes content under key in the named file, and getContent returns
		// it, or null when the key was never written.
		SharedPreferences sharedPreferences=context.getSharedPreferences(filename, Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(key, content);
		editor.commit();
	}
	/**
	 * 获得保存的字符串
	 */
	public static String getContent(Context context,String filename,String key)
	{
		SharedPreferences sharedPreferences=context.getSharedPreferences(filename, Activity.MODE_PRIVATE);
		return sharedPreferences.getString(key, null);
	}
	
	
}
