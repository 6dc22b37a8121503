/*
 * Reads an application configuration record from JSON (name, about text, Android and iOS links,
 * YuEBao and OPCURL strings, an update time and a list of ShareModel entries), and toString writes
 * it back under the same keys the JSONObject constructor reads. The lookup methods scan the parsed
 * ShareModel list in order, matching by type, by type and source, or by the Custoemr source.
 */
package com.teltalio.model;

import com.teltalio.systemdefine.Define;
import com.teltalio.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystermConfig {
	/**
	 * 应用程序名称
	 */
	private String applicationName;
	/**
	 * 应用程序描述
	 */
	private String about;
	/**
	 * the url of application for Android
	 */
	private String url;
	/**
	 * the url of application for IOS
	 */
	private String iosUrl;
	/**
	 * 更新时间
	 */
	private long updateTime;
	/**
	 * Filled only through ShareModel.getList, from the constructor or setmShareModels; it stays
	 * null if parsing fails before that step.
	 */
	private List<ShareModel> mShareModels;

	/**
	 * YuEBao URl
	 */

	private String YuEBao;

	/**
	 * OPC URL
	 */
	private String OPCURL;

	public String getIosUrl() {
		return iosUrl;
	}

	public void setIosUrl(String iosUrl) {
		this.iosUrl = iosUrl;
	}

	/**
	 * Throws JSONException when the text is not a JSON object; failures after parsing are handled
	 * inside the JSONObject constructor.
	 */
	public SystermConfig(String jsonString) throws JSONException {
		this(new JSONObject(jsonString));
	}

	public SystermConfig(JSONObject jsonObbject) {
		// Any exception is logged rather than thrown, so fields assigned before the failure keep
		// their values and later ones stay at their defaults (null, or 0 for updateTime).
		try {
			this.applicationName = jsonObbject.optString("Name");
			this.about = jsonObbject.optString("About");
			this.url = jsonObbject.optString("Android");
			this.iosUrl = jsonObbject.optString("IOS");
			this.YuEBao = jsonObbject.optString("YuEBao");
			this.OPCURL = jsonObbject.optString("OPCURL");
			this.updateTime = jsonObbject.optLong("UpdateTime");
			JSONArray mJsonArray = jsonObbject.optJSONArray("ShareModels");
			this.mShareModels = ShareModel.getList(mJsonArray);
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.log("SystermConfig", ex.getMessage());
		}
	}
	@Override
	public String toString() {
		try {
			JSONObject json = new JSONObject();
			json.put("Name", applicationName);
			json.put("About",about );
			json.put("Android", url);
			json.put("IOS", iosUrl);
			json.put("YuEBao", YuEBao);
			json.put("OPCURL", OPCURL);
			json.put("UpdateTime", updateTime);
			JSONArray mJSonArray = new JSONArray();
			// A null list still writes an empty ShareModels array, and models whose toJsonObject
			// returns null are left out.
			if (mShareModels != null) {
				JSONObject j = null;
				for (int i = 0; i < mShareModels.size(); i++) {
					j = mShareModels.get(i).toJsonObject();
					if (j != null) {
						LogUtil.log("SystemConfig", "mShareModel  to Json :"+j.toString());
						mJSonArray.put(j);
					}
				}
			}
			json.put("ShareModels", mJSonArray);
			return json.toString();
		} catch (Exception e) {
			// Falls back to the default Object text if building the JSON fails.
			return super.toString();
		}
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public List<ShareModel> getmShareModels() {
		return mShareModels;
	}

	/**
	 * Takes raw JSON rather than a list and replaces the whole list through the same parser the
	 * constructor uses.
	 */
	public void setmShareModels(JSONArray mShareModelJsonArray) {
		this.mShareModels = ShareModel.getList(mShareModelJsonArray);
	}

	/**
	 * Returns the first model in list order whose type equals the argument, or null when the list
	 * is null, empty or has no match.
	 */
	public ShareModel getShareModel(Define.ShareModelType shareModelType){
		if (mShareModels != null && mShareModels.size() > 0) {
			ShareModel s;
			for (int i = 0; i < mShareModels.size(); i++) {
				s = mShareModels.get(i);
				if (s.getType().equals(shareModelType)) {
					return s;
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Like the one-argument lookup, but both type and source must match; each candidate is logged
	 * before it is compared.
	 */
	public ShareModel getShareModel(Define.ShareModelType shareModelType,Define.ShareModelSource source) {
		if (mShareModels != null && mShareModels.size() > 0) {
			ShareModel s;
			for (int i = 0; i < mShareModels.size(); i++) {
				s = mShareModels.get(i);
				LogUtil.log("SystemConfig", 
						"ShareModeType:"+shareModelType.toString()+",ShareModelSource:"+source.toString()+"............"
				+ "ShareModeType:"+s.getType().toString()+",ShareModelSource:"+s.getmShareModelSource().toString());
				if (s.getType().equals(shareModelType) && 
						source.equals(s.getmShareModelSource())) {
					return s;
				}
			}
			return null;
		}
		return null;
	}
	/**
	 * 判断当前支持的分享方式中有没有客户自定义的模板
	 */
	public List<ShareModel> getCustomerShareModel(){
		if (mShareModels != null && mShareModels.size() > 0) {
			ShareModel s;
			List<ShareModel> customer = new ArrayList<ShareModel>();
			for (int i = 0; i < mShareModels.size(); i++) {
				s = mShareModels.get(i);
				if (Define.ShareModelSource.Custoemr.equals(s.getmShareModelSource())) {
					customer.add(s);
				}
			}
			// Returns null rather than an empty list when no model has the Custoemr source, so
			// callers must check for null.
			if (customer.size() <= 0) {
				customer = null;
			}
			return customer;
		}
		return null;
	}

	public String getYuEBao() {
		return YuEBao;
	}

	public void setYuEBao(String yuEBao) {
		YuEBao = yuEBao;
	}

	public String getOPCURL() {
		return OPCURL;
	}

	public void setOPCURL(String oPCURL) {
		OPCURL = oPCURL;
	}

}
