/*
 * Keeps per-customer sign-in working keys, IC card public key parameters, last deal data, the deal
 * serial number and a CanBindWX flag in the "system_config" preferences file, plus
 * per-device-model settings in "device_config" through DeviceConfig. One shared instance caches
 * one customer's working key together with its storage key, and refuses keys not signed today. IC
 * parameters are one JSON object holding CAS and AIDS arrays and a "used" flag; the array-based
 * saves set it to false and usedICPublicCertificates sets it to true.
 */
package com.teltalio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.format.DateUtils;

import com.teltalio.model.SignInfo;
import com.teltalio.model.WorkingKey;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileServer {
	
	
	private static FileServer instance;
	
	//系统配置文件名称
	private String SYSTEM_CONFIG = "system_config";
	
	/**
	 * 签到后保存的 工作密钥、保密区域密钥、查询区域密钥
	 * 包含了消费密钥===查询密钥
	 */
	private final String WORKINGKEY = "WORKINGKEY";
	
	/**
	 * 上一次交易需要保存的数据
	 */
	private final String LASTDEALDATA = "LASTDEALDATA";
	
	/**
	 * 终端交易流水
	 */
	private final String TERMINAL_DEAL_NUMBER = "TERMINAL_DEAL_NUMBER";
	
	/**
	 * IC卡公钥数据
	 */
	private final String ICCONFIG = "ICCONFIG";
	
	/**
	 * Keys of the CA and AID arrays inside the JSON object stored under ICCONFIG.
	 */
	private final String ICCA = "CAS";
	private final String ICAID = "AIDS";

	//上下文对象
	private Context context;
	
	private SharedPreferences mPreferences;
	
	/*
	 * 签到信息
	 */
	private WorkingKey mWorkingKey;
	
	/**
	 * Storage key (WORKINGKEY + customer ID) of the cached mWorkingKey, compared on each read to
	 * tell whether the cache belongs to the requested customer.
	 */
	private String mWorkingKeyName;
	
	/*
	 * 设备配置信息
	 */
	private DeviceConfig mDeviceConfig;
	
	private String TAG = "FileServer";
	
	
	private FileServer(Context context){
		this.context = context;
		mPreferences = context.getSharedPreferences(SYSTEM_CONFIG, Context.MODE_PRIVATE);
	}
	
	/**
	 * Only the context from the first call is kept; contexts passed later are ignored.
	 */
	public static FileServer getInstance(Context context){
		if(instance == null){
			instance = new FileServer(context);
		}
		return instance;
	}
	
	/**
	 * Stamps the parsed key with the current time so getWorkingKeyModel accepts it for the rest of
	 * today, stores it, then returns true when no IC parameters are stored yet.
	 */
	public boolean dealSignInfo(JSONObject json,String CustomerID){
		SignInfo signInfo = new SignInfo(json);
		signInfo.getmWorkingKey().setSignTime(new Date().getTime());
		saveWorkingKey(signInfo.getmWorkingKey(),CustomerID);
		   return needDownLoadICConfig();
	}
	//保存工作密钥
	public void saveWorkingKey(WorkingKey mWorkingKey,String CustomerID){
		// A null key changes neither storage nor cache; otherwise the cache is pointed at this
		// customer, so the next read for the same ID skips storage.
		if(mWorkingKey != null){
			Editor mEditor = mPreferences.edit();
			this.mWorkingKey = mWorkingKey;
			this.mWorkingKeyName = WORKINGKEY+CustomerID;
			mEditor.putString(WORKINGKEY+CustomerID, mWorkingKey.toJsonString());
			mEditor.commit();
		}
	}

	/*
	 * 获得签到信息
	 * @return WorkingKey:当天的签到信息
	 */
	public WorkingKey getWorkingKeyModel(String CustomerID){
		// The cached key belongs to one customer; it is reloaded from storage when CustomerID
		// differs from the cached one.
		if(mWorkingKey == null || !(WORKINGKEY+CustomerID).equals(mWorkingKeyName)){
			// Cleared first so a missing or unparsable stored value yields null instead of the
			// previous customer's key; parse errors are swallowed.
			mWorkingKey = null;
			mWorkingKeyName = WORKINGKEY+CustomerID;
			String str = getWorkingKey(CustomerID);
			if(!StringUtil.isEmpty(str)){
				try {
					JSONObject json  = new JSONObject(str);
					if(json != null){
						mWorkingKey = new WorkingKey(json);
					}
				} catch (Exception e) {
				}
			}
		}
		
		// Only the cache is dropped; the stale entry stays in storage and the null cache forces a
		// reload next call. Example: a key signed yesterday returns null today until a new
		// sign-in.
		if(mWorkingKey!= null && !DateUtils.isToday(mWorkingKey.getSignTime())){
			//签到时间不是当天，需要重新签到
			mWorkingKey = null;
		}
		return mWorkingKey;
	}
	
	/*
	 * 保存IC卡公钥参数
	 */
	public void saveICPublicCertificates(JSONArray aids,JSONArray cas){

		try {
			// Replaces the whole IC config with these arrays and used=false; if either array is
			// null the log line throws, the exception is swallowed and nothing is saved.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(ICCA, cas);
			jsonObject.put(ICAID, aids);
			jsonObject.put("used",
					false);
			LogUtil.log(TAG, "ICCA:" + cas.toString() + ",ICAID:" + aids.toString());
			saveICPublicCertificates(jsonObject);
			
		} catch (Exception e) {
		}
	}
	
	public void saveWorkingKey(JSONArray key) {
		
		// Merges into the stored IC config: only CAS is replaced, AIDS is kept and used is reset
		// to false; with nothing stored it starts from an empty object.
		try {
			String json = getICPublicCertificates();
			JSONObject jsonObject = json.length() > 0 ? new JSONObject(json) : new JSONObject();
			jsonObject.put(ICCA, key);
			jsonObject.put(
					"used", false);
			LogUtil.log(TAG, "ICCA:" + key.toString());
			saveWorkingKey(jsonObject);
			
		} catch (Exception e) {
		}
		
		
	}
	
	public void usedICPublicCertificates() {
		// Does nothing when no IC config is stored or the stored text does not parse.
		try {
			String json = getICPublicCertificates();
			if (json != null && json.length() > 0) {
				JSONObject jsonObject = new JSONObject(
						json);
				jsonObject.put("used",
						true);
				saveICPublicCertificates(jsonObject);
			}
		} catch (Exception e) {

		}
	}
	/**
	 * 使用签到秘钥
	 * @param CustomerID
	 */
	public void usedWorkingKey(String CustomerID){
		// Only a key signed today gets marked; for a stale or absent key wk is null,
		// saveWorkingKey ignores it, and storage is untouched.
		WorkingKey wk = getWorkingKeyModel(CustomerID);
		if (wk!=null){
			wk.setUsed(true);
		}
		
		saveWorkingKey(wk,CustomerID);
	}
	
	
	public void saveICPublicCertificates(JSONObject jsonObject) {
		
		Editor mEditor = mPreferences.edit();
		mEditor.putString(ICCONFIG, jsonObject.toString());
		mEditor.commit();
	}
	public void saveWorkingKey(JSONObject jsonObject) {
		
		Editor mEditor = mPreferences.edit();
		mEditor.putString(ICCONFIG, jsonObject.toString());
		mEditor.commit();
	}
	
	public void saveCanBindWX(JSONObject jsonObject,String customerID) {
		// A missing CanBindWX field stores an empty string, which is also what getCanBindWX
		// returns when nothing was saved for the customer.
		Editor mEditor = mPreferences.edit();
		mEditor.putString(customerID + "ISCanBindWX", jsonObject.optString("CanBindWX"));
		mEditor.commit();
	}
	
	public String getCanBindWX(String customerID) {
		return mPreferences.getString(customerID + "ISCanBindWX", "");
	}
	
	public String getICPublicCertificates() {
		return mPreferences.getString(ICCONFIG, "");
	}
	
	/*
	 * 获得保存的工作密钥
	 */
	public String getWorkingKey(String CustomerID){
		return mPreferences.getString(WORKINGKEY+CustomerID, "");
	}
	
	/*
	 * IC卡公钥参数是否已经使用了
	 */
	public boolean ICConfigIsUsed(){
		// False when nothing is stored, the text does not parse, or the object has no used flag.
		String json = getICPublicCertificates();
		if(json != null ){
			try {
				if (json.length() > 0) {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.has("used")) {
						return jsonObject.optBoolean("used");
					}

				}
			} catch (Exception e) {

			}
		}
		
		return false;
	}
	
	/**
	 * Null when nothing is stored, the text does not parse or CAS is absent, since the exception
	 * that follows is caught; getICAID behaves the same for AIDS.
	 */
	public String getICCA() {
		try {
			String json = getICPublicCertificates();
			if (json != null && json.length() > 0) {
				JSONObject jsonObject = new JSONObject(json);
				return jsonObject.optJSONArray(ICCA).toString();
			}
		} catch (Exception e) {

		}
		return null;
	}
	
	public String getICAID() {
		try {
			String json = getICPublicCertificates();
			if (json != null && json.length() > 0) {
				JSONObject jsonObject = new JSONObject(json);
				return jsonObject.optJSONArray(ICAID).toString();
			}
		} catch (Exception e) {

		}
		return null;
	}
	
	/*
	 * 是否需要下载IC卡公钥参数
	 */
	public boolean needDownLoadICConfig(){
		// True only while the ICCONFIG entry is empty, i.e. never saved or cleared; the used flag
		// plays no part.
		String str = getICPublicCertificates();
		return str.isEmpty();
	}
	
	public void onSaveLastDealData(Map<String, String> map) {

		// Parsing the empty default throws, so with nothing stored the catch path builds a new
		// object from the map alone; otherwise the map merges in, overwriting equal keys. Example:
		// stored {"a":"1"} plus map {b=2} saves {"a":"1","b":"2"}.
		String json = mPreferences.getString(LASTDEALDATA, "");
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			Iterator<String> iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = map.get(key);
				jsonObject.put(key, value);
			}

		} catch (Exception e) {
			 jsonObject = new JSONObject();
			Iterator<String> iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = map.get(key);
				try {
					jsonObject.put(key, value);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		Editor editor = mPreferences.edit();
		editor.putString(LASTDEALDATA, jsonObject == null ? ""
				: jsonObject.toString());
		editor.commit();
		LogUtil.log("FileSercer", "LASTDEALDATA "+jsonObject.toString());
	}

	// 获取 最后交易数据
	public String usedLastDealData() {
		// 返回最后的交易数据后 将其删除
		String json = mPreferences.getString(LASTDEALDATA, "");
		// Emptied after reading, so a second call returns "" until onSaveLastDealData runs again.
		Editor editor = mPreferences.edit();
		editor.putString(LASTDEALDATA, "");
		editor.commit();
		return json;
	}

	/**
	 * @return 终端交易流水号
	 */
	public int getDealNumber() {
		// Reads 100 until saveDealNumber is first called; nothing here increments it.
		int dealNumber = mPreferences.getInt(TERMINAL_DEAL_NUMBER, 100);
		return dealNumber;
	}
	
	/**
	 * 保存终端交易流水号
	 */
	public void saveDealNumber(int dealNumber) {

		Editor editor = mPreferences.edit();
		editor.putInt(TERMINAL_DEAL_NUMBER, dealNumber);
		editor.commit();
	}

	
	public void clearConfig(){
		Editor mEditor = mPreferences.edit();
		// Removes every customer's working key, the IC parameters and the serial number. The
		// in-memory key cache is reset; device_config is left as it is.
		mEditor.clear();
		mEditor.commit();
		mWorkingKey = null;
		mWorkingKeyName = null;
	}

	
	/**
	 * Each device model key in the separate "device_config" file holds JSON with the save time in
	 * milliseconds and the config string.
	 */
	public class DeviceConfig{
		
		private String CONFIG_NAME = "device_config";
		private SharedPreferences mPreferences;
		public DeviceConfig(Context context){
			mPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		}
		
		public void saveConfig(String DeviceModel,String config){
			JSONObject json = new JSONObject();
			try {
				json.put("time", new Date().getTime());
				json.put("config", config);
			} catch (Exception e) {
			}
			mPreferences.edit().putString(DeviceModel ,json.toString()).commit();
		}
		
		
		/**
		 * Returns {Long time, String config}, or null when nothing is saved or the text does not
		 * parse; missing fields read as 0 and "".
		 */
		public Object[] getConfig(String DeviceModel){
			String config = mPreferences.getString(DeviceModel, "");
			Object[] os = null;
			if(config != null && config.length() > 0){
				try {
					JSONObject json = new JSONObject(config);
					long time = json.optLong("time",0);
					String LanuchName = json.optString("config", "");
					os = new Object[]{time,LanuchName};
				} catch (Exception e) {
				}
			}
			return os;
		}
		
		public String LanuchName(String DeviceModel){
			Object[] configs = getConfig(DeviceModel);
			return configs!=null&&configs.length == 2?configs[1].toString():null;
		}
		
		/**
		 * True unless the config was saved today; a missing entry or a saved time of 0 also gives
		 * true.
		 */
		public boolean needUpdate(String DeviceModel){
			Object[] configs = getConfig(DeviceModel);
			if(configs != null && configs.length == 2){
				long time = (Long) configs[0];
				if(DateUtils.isToday(time)){
					return false;
				}
			}
			return true;
		}
		
	}
	
	//获取设备配置
	public DeviceConfig getDeviceConfig(Context context){
		if(mDeviceConfig == null){
			mDeviceConfig = new DeviceConfig(context);
		}
		return mDeviceConfig;
	}
}
