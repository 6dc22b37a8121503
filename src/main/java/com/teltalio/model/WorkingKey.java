/*
 * Holds a set of key strings (mac, pin, track, pay, data, main) with check values for mac, pin,
 * track and main, plus a sign time, a product version and a used flag. Both constructors read the
 * JSON names given by the constants, and toJsonString writes the same names back, so its output
 * can be passed to the String constructor to rebuild the same field values. toString gives a
 * semicolon-separated text of the key and check-value fields only.
 */
package com.teltalio.model;

import org.json.JSONObject;

public class WorkingKey {
	private String mac;
	private String pin;
	private String track;
	private String pay;
	private String data;
	private String main;
	private String maccv;
	private String pincv;
	private String trackcv;
	private String maincv;
	private String ProductVersion; 
	private long signTime;
	/**
	 * Starts as false, and both constructors read it with a false default, so a missing USED entry
	 * leaves it false.
	 */
	private boolean used = false;

	/**
	 * These names are the JSON keys shared by the constructors and toJsonString; renaming one
	 * stops data written under the old name from being read back.
	 */
	public static final String WORKINGKEY_MAC = "MAC"; //外部使用的MAC密钥
	public static final String WORKINGKEY_PIN = "PIN"; //外部使用的PIN密钥
	public static final String WORKINGKEY_TRACK = "TRACK";//外部使用的TRACK密钥
	public static final String WORKINGKEY_PAY = "PAY";//外部使用的支付密钥
	
	public static final String WORKINGKEY_DATA = "DATA";

	public static final String WORKINGKEY_MAC_CV = "MKCV"; //外部MAC密钥校验值
	public static final String WORKINGKEY_PIN_CV = "PKCV";//外部PIN密钥校验值
	public static final String WORKINGKEY_TRACK_CV = "TKCV";//外部密钥校验值
	
	public static final String WORKINGKEY_MAIN = "MainKey";
	public static final String WORKINGKEY_MAIN_CV = "MainKeyCV";
	public static final String WORKINGKEY_PRODUCT_VERSION = "ProductVersion";
	public static final String WORKINGKEY_USED = "USED";
	/**
	 * Unlike most of the other names this one is lower case, and JSON keys are matched
	 * case-sensitively, so stored data must use signtime exactly.
	 */
	public static final String SIGNTIME = "signtime";

	/**
	 * Throws if the text is not a JSON object; every field then comes from optString, optLong or
	 * optBoolean, so missing entries give an empty string, 0 or false.
	 */
	public WorkingKey(String jsonString) throws  Exception{
			JSONObject jsonObject = new JSONObject(jsonString);
			this.signTime = jsonObject.optLong(SIGNTIME);
			this.mac = jsonObject.optString(WORKINGKEY_MAC);
			this.pin = jsonObject.optString(WORKINGKEY_PIN);
			this.track = jsonObject.optString(WORKINGKEY_TRACK);
			this.pay = jsonObject.optString(WORKINGKEY_PAY);
			this.data = jsonObject.optString(WORKINGKEY_DATA);
			this.main = jsonObject.optString(WORKINGKEY_MAIN);
			this.maccv = jsonObject.optString(WORKINGKEY_MAC_CV);
			this.pincv = jsonObject.optString(WORKINGKEY_PIN_CV);
			this.trackcv = jsonObject.optString(WORKINGKEY_TRACK_CV);
			this.maincv = jsonObject.optString(WORKINGKEY_MAIN_CV);
			this.ProductVersion = jsonObject.optString(WORKINGKEY_PRODUCT_VERSION);
			this.used = jsonObject.optBoolean(WORKINGKEY_USED, false);
	}
	
    /**
     * Uses the same field mapping as the String constructor, but works on an object that has
     * already been parsed.
     */
    public WorkingKey(JSONObject jsonObject){
        this.signTime = jsonObject.optLong(SIGNTIME);
        this.mac = jsonObject.optString(WORKINGKEY_MAC);
        this.pin = jsonObject.optString(WORKINGKEY_PIN);
        this.track = jsonObject.optString(WORKINGKEY_TRACK);
        this.pay = jsonObject.optString(WORKINGKEY_PAY);
        this.data = jsonObject.optString(WORKINGKEY_DATA);
        this.main = jsonObject.optString(WORKINGKEY_MAIN);
        this.maccv = jsonObject.optString(WORKINGKEY_MAC_CV);
        this.pincv = jsonObject.optString(WORKINGKEY_PIN_CV);
        this.trackcv = jsonObject.optString(WORKINGKEY_TRACK_CV);
        this.maincv = jsonObject.optString(WORKINGKEY_MAIN_CV);
        this.ProductVersion = jsonObject.optString(WORKINGKEY_PRODUCT_VERSION);
        this.used = jsonObject.optBoolean(WORKINGKEY_USED, false);
    }
	
	/**
	 * Returns an empty string if building the JSON throws, so callers get either the full JSON
	 * text or empty text, never null.
	 */
	public String toJsonString(){
		String workingKey = "";
		try{
			JSONObject json = new JSONObject();
			json.put(WORKINGKEY_MAC, mac);
			json.put(WORKINGKEY_PIN, pin);
			json.put(WORKINGKEY_TRACK, track);
			json.put(WORKINGKEY_PAY, pay);
			json.put(WORKINGKEY_DATA, data);

			json.put(WORKINGKEY_MAIN, main);
			json.put(WORKINGKEY_MAC_CV, maccv);
			json.put(WORKINGKEY_PIN_CV, pincv);
			json.put(WORKINGKEY_TRACK_CV, trackcv);
			json.put(WORKINGKEY_MAIN_CV, maincv);
			
			// signTime is written as a number and used as a boolean, matching the optLong and
			// optBoolean reads in the constructors.
			json.put(SIGNTIME, signTime);
			json.put(WORKINGKEY_PRODUCT_VERSION, ProductVersion);
			json.put(WORKINGKEY_USED, used);
			
			workingKey = json.toString();
		}catch(Exception e){
		}
		return workingKey;
	}
	
	public void setUsed(boolean used) {
		this.used = used;
	}

	public boolean isUsed() {
		return used;
	}

	public long getSignTime() {
		return signTime;
	}

	public void setSignTime(long signTime) {
		this.signTime = signTime;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public String getMaccv() {
		return maccv;
	}

	public void setMaccv(String maccv) {
		this.maccv = maccv;
	}

	public String getPincv() {
		return pincv;
	}

	public void setPincv(String pincv) {
		this.pincv = pincv;
	}

	public String getTrackcv() {
		return trackcv;
	}

	public void setTrackcv(String trackcv) {
		this.trackcv = trackcv;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getProductVersion() {
		return ProductVersion;
	}

	public String getMain() {
		return main;
	}

	public void setMain(String main) {
		this.main = main;
	}

	public String getMaincv() {
		return maincv;
	}

	public void setMaincv(String maincv) {
		this.maincv = maincv;
	}

	
	public void setProductVersion(String productVersion) {
		ProductVersion = productVersion;
	}

	/**
	 * Leaves out signTime, ProductVersion and used; the fields are joined as name:value pairs
	 * separated by semicolons with no trailing separator, for example mac:A;pin:B;...;maincv:Z.
	 */
	@Override
	public String toString() {
		StringBuilder exp = new StringBuilder();
		exp.append("mac:");
		exp.append(mac);
		exp.append(";");
		exp.append("pin:");
		exp.append(pin);
		exp.append(";");
		exp.append("track:");
		exp.append(track);
		exp.append(";");
		exp.append("data:");
		exp.append(data);
		exp.append(";");
		exp.append("maccv:");
		exp.append(maccv);
		exp.append(";");
		exp.append("pincv:");
		exp.append(pincv);
		exp.append(";");
		exp.append("trackcv:");
		exp.append(trackcv);
		exp.append(";");
		exp.append("pay:");
		exp.append(pay);
		exp.append(";");
		exp.append("main:");
		exp.append(main);
		exp.append(";");
		exp.append("maincv:");
		exp.append(maincv);
		return exp.toString();
	}
}
