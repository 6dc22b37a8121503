/*
 * Builds request parameter maps for a set of server actions and hands each to the inherited
 * doPost, returning the parsed com.teltalio.model.response.Response. Every request carries an
 * "action" key naming the server operation, and most also get member, account and business-area
 * IDs plus version "3.0" from addParams or dealParams. The overridden checkSignIn signs in again
 * when the locally stored working key was not signed today, and signIn saves the key the server
 * returns under the userAccount field. Pay-password calls MD5-hash the password and then
 * RSA-encode it with that stored key, so a saved key must exist first. Photo uploads run through
 * FileUploadControler and report back through a listener bridge instead of a return value.
 */
package com.teltalio.pay.http;

import android.content.Context;
import android.text.format.DateUtils;

import com.teltalio.lshq.file.upload.FileUploadControler;
import com.teltalio.model.WorkingKey;
import com.teltalio.model.response.UnionResponse;
import com.teltalio.util.EncrptUtil;
import com.teltalio.util.FileServer;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WEB服务集合
 */
public class UnionApi extends Api {
	/**
	 * Listener of the current upload caller, forwarded to by IcoImgUploadListener. It is
	 * overwritten on every UploadimgPhotoFile call, so events from an earlier, unfinished upload
	 * on this instance reach the newest listener. While it is null, events are dropped.
	 */
	private PayFileUpLoadListener mPayFileUpLoadListener;
	/**
	 * Bridge registered on the shared FileUploadControler. It passes each upload event on to
	 * mPayFileUpLoadListener when one is set.
	 */
	private FileUploadControler.UploadListener IcoImgUploadListener = new FileUploadControler.UploadListener(){

		public void onTransferred(String cid,long size) {
			if (mPayFileUpLoadListener != null) {
				mPayFileUpLoadListener.onTransferred(cid, size);
			}
		}

		public void onStart(String cid,long totalSize) {
			if (mPayFileUpLoadListener != null) {
				mPayFileUpLoadListener.onStart(cid, totalSize);
			}
		}
		public void onError(String cid,String e) {
			if (mPayFileUpLoadListener != null) {
				mPayFileUpLoadListener.onError(cid, e);
			}
		}
		// Turns the raw reply into a Response before forwarding it. A reply that is not valid JSON
		// becomes a Response with flag 0 and the exception message as errorMsg, so the listener
		// never receives null here.
		public void onCompelete(String cid, String result) {
			if (mPayFileUpLoadListener != null) {
				Response res;
				try {
					res = parseIcoImagUploadPhotoResponse(result);
				} catch (PayException e) {
					e.printStackTrace();
					res=new Response();
					res.flag=0;
					res.errorMsg=e.getMessage();
				}
				mPayFileUpLoadListener.onCompelete(cid, res);
			}
		}
	};

	/**
	 * Writes the inherited checkSignIn flag. The checkSignIn() override below also sets it to
	 * false before it signs in.
	 */
	public void setCheckSignIn(boolean check){
		this.checkSignIn = check;
	}
	/**
	 * Delegates to the two-argument constructor, then stores the account fields. checkSignIn reads
	 * AccountID, and key saving and pay-password encryption read userAccount.
	 */
	public UnionApi(Context context,String url,String userAccount,String AccountID){
		this(context,url);
		this.userAccount = userAccount;
		this.AccountID = AccountID;
	}
    /**
     * Targets the JoinCustomer.ashx handler under the given base URL with a new Http client.
     */
    public UnionApi(Context context,String url) {
    	this.mContext = context;
		this.baseUrl = url;
		ashx = "JoinCustomer.ashx";
		http =  new Http();
	}
    
    /**
     * Puts the business-area, member and account IDs and version "3.0" into the caller's map. The
     * entries reach the caller only when params is non-null; every caller here passes a new
     * HashMap.
     */
    public void addParams(Map<String, Object> params, String MemberID,
			String AccountID, String bussinessID)
    {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("BusinessAreaID", bussinessID);
		params.put("MemberID", MemberID);
		params.put("AccountID", AccountID);
		params.put("version", "3.0");
    }

	/**
	 * Combines the common IDs with location and page. The later dealParams call puts version "3.0"
	 * again, which only overwrites the same value.
	 */
	public com.teltalio.model.response.Response getHomeViewShowData(String AccountID, String MemberID,
			String BusinessAreaID, String Province, String City, String Latitude, String Longitude,
			String Page) throws PayException{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "gethomeviewshowdata");
		addParams(params, MemberID, AccountID, BusinessAreaID);
		params.put("Province", Province);
		params.put("City", City);
		params.put("Latitude", Latitude);
		params.put("Longitude", Longitude);
		params.put("Page", Page);
		return doPost(dealParams(params));
	}
	public com.teltalio.model.response.Response getCustomerOfficialAccounts(String CustomerID) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getCustomerOfficialAccounts");
		params.put("CustomerID", CustomerID);
		return doPost(dealParams(params));
	}
	/**
	 * Starts the image upload and returns null straight away. The parsed outcome reaches Listener
	 * through IcoImgUploadListener's onCompelete, and progress and errors arrive through the other
	 * callbacks.
	 */
	public Response UploadimgPhotoFile(byte[] mByteArray,
			String tag,PayFileUpLoadListener Listener, String MemberID,
			String AccountID, String bussinessID) throws PayException {
		FileUploadControler fc=FileUploadControler.getInstance(mContext);
		// The bridge and the caller's listener are both set before uploadFile runs, so the bridge
		// has a target from the first event on.
		fc.setUploadListener(IcoImgUploadListener);
		mPayFileUpLoadListener=Listener;
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("action", "updateuserheadphoto");
		// The raw bytes travel in the map under "data" next to the action and IDs. The upload goes
		// to baseUrl itself.
		params.put("data", mByteArray);
	    String url = baseUrl;
		fc.uploadFile(url, tag,params);
		return null;
	}
    /**
     * Reads the upload reply. The flag is 1 only when "flag" equals "0000", and 0 otherwise.
     * "flag" and "errorMessage" are required, so a reply missing either throws PayException;
     * "data" is optional and becomes an empty string when absent. Example:
     * {"flag":"0000","errorMessage":"","data":"a.jpg"} gives flag 1 and data "a.jpg".
     */
    Response parseIcoImagUploadPhotoResponse(String response) throws PayException {
		Response res = new Response();
		try {
			JSONObject resultJson = new JSONObject(response);
			res.flag = "0000".equals(resultJson.getString("flag")) ?1:0;
			res.errorMsg = resultJson.getString("errorMessage");
			res.data = resultJson.optString("data");
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Api", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
		return res;
	}

	public com.teltalio.model.response.Response openBusinessArea(String BusinessAreaID,String MemberID) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "openBusinessArea");
		params.put("BusinessAreaID", BusinessAreaID);
		params.put("MemberID", MemberID);
		return doPost(dealParams(params));
	}
	public com.teltalio.model.response.Response getMemberBusinessInfo(String BusinessAreaID, String MemberID, String Source) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "GetMemberBusinessInfo");
		params.put("BusinessAreaID", BusinessAreaID);
		params.put("MemberID", MemberID);
		params.put("Source", Source);
		return doPost(dealParams(params));
	}
	public com.teltalio.model.response.Response getUserBusinessAreaList(String UserAccount) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getUserBusinessAreaList");
		params.put("UserAccount", UserAccount);
		return doPost(dealParams(params));
	}
	/**
	 * The BusinessAreaID argument overwrites the bussinessID value that addParams put under the
	 * same key. Version is already set by addParams, so no dealParams call is made.
	 */
	public com.teltalio.model.response.Response getPrepaymentCardCompany(String BusinessAreaID,String MemberID,String AccountID,String bussinessID) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("action", "GetPrepaymentCardCompany");
		params.put("BusinessAreaID", BusinessAreaID);
		return doPost(params);
	}

	public com.teltalio.model.response.Response getSystemConfig() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "GetSystemConfig");
		return doPost(dealParams(params));
	}
	
	public com.teltalio.model.response.Response getOrders(String userAccount,String count,String minID,String maxID,String date,String MemberID,String AccountID,String bussinessID){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getorders");
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("userAccount", userAccount);
		params.put("count", count);
		params.put("minID", minID);
		params.put("maxID", maxID);
		params.put("date", date);
		return doPost(dealParams(params));
	}
	
	/**
	 * Only the MD5 hash of the password is sent, under "Passwd". No working key is involved.
	 */
	public com.teltalio.model.response.Response login(String userAccount,String passwd){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action","login");
		params.put("userAccount", userAccount);
		params.put("Passwd", EncrptUtil.getMd5String(passwd));
		com.teltalio.model.response.Response res = doPost(dealParams(params));
		return res;
	}
	
	/**
	 * The password is MD5-hashed as in login. The code goes under "verfyCode" and the promoter
	 * under "PromotionID".
	 */
	public com.teltalio.model.response.Response regist(String userAccount,String passwd,String code,String promotionUserAccount){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action","regist");
		params.put("userAccount", userAccount);
		params.put("verfyCode",code);
		params.put("Passwd", EncrptUtil.getMd5String(passwd));
		params.put("PromotionID", promotionUserAccount);
		return doPost(dealParams(params));
	}

    public com.teltalio.model.response.Response getAgreement(String BusinessAreaID, String promotionId){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action","getprotocol");
        params.put("promotionId", promotionId);
        params.put("BusinessAreaID", BusinessAreaID);
        return doPost(dealParams(params));
    }

    public com.teltalio.model.response.Response getCode(String UserAccount,String BusinessAreaID,String SmsType)
	{
		// Unlike getVerifCode, this sends no member or account IDs and posts the action
		// "getVerifCode" with the SMS type.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getVerifCode");
		params.put("SmsType", SmsType);
		params.put("UserAccount", UserAccount);
		params.put("BusinessAreaID", BusinessAreaID);
		return doPost(dealParams(params));
	}

	/**
	 * Signs in for AccountID and saves the working key the server returns. A null AccountID
	 * returns null without any request, so callers must null-check; checkSignIn() tests AccountID
	 * before calling.
	 */
	public com.teltalio.model.response.Response signIn(String AccountID)
	{
		com.teltalio.model.response.Response res;
		if(AccountID== null)
			res = null;
		else
		{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action","signin");
			params.put("AccountID", AccountID);
			res = doPost(dealParams(params));
			if(res.data != null)
			{
				JSONObject json = (JSONObject)res.data;
				try
				{
					// The server's key arrives as "DataKey" and is copied under "DATA" in the same
					// JSON object before it is given to WorkingKey; a missing DataKey puts an
					// empty string there. A JSONException is only printed, so the response is
					// still returned but no key is saved.
					json.put("DATA",json.optString("DataKey"));
					WorkingKey mWorkingKey=new WorkingKey(json);
					updateLocalWorkingKey(mWorkingKey);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		}
		return res;
	}
	/**
	 * Stamps the key with the current time so that needUpdateWorkingKey sees it as signed today.
	 * It is then saved under the userAccount field, not under AccountID, and every reader here
	 * uses userAccount too.
	 */
	private void updateLocalWorkingKey(WorkingKey mWorkingKey)
	{
		mWorkingKey.setSignTime((new Date()).getTime());
		FileServer.getInstance(mContext).saveWorkingKey(mWorkingKey, userAccount);
	}
	
    public com.teltalio.model.response.Response getVerifCode(String BusinessAreaID,String MemberID,String AccountID,String SmsType)
	{
    	// Posts "getdealverfycode" with just the common IDs and version from addParams.
    	Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getdealverfycode");
		addParams(params, MemberID, AccountID, BusinessAreaID);
		return doPost(params);
	}
    
    /**
	 * 获取挂网产品
	 */
    public com.teltalio.model.response.Response getProduct(String userAccount,String code){
    	Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "selectProduct");
		params.put("userAccount", userAccount);
		params.put("code", code);
		return doPost(dealParams(params));
    }

	/**
	 * Money and PayType are sent as the given strings. dealParams is not needed because addParams
	 * already set the version.
	 */
	public com.teltalio.model.response.Response getRechargeOrder(String money,String PayType,String MemberID,String AccountID,String bussinessID){
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action", "Memberrecharge");
		params.put("Money", money);
		params.put("PayType", PayType);

		return doPost(params);
	}
	public com.teltalio.model.response.Response fastPaymentOrder(String userAccount,String customerID, String money, String MemberID,String AccountID,String bussinessID) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action", "fastpaymentrecharge");
		params.put("UserAccount", userAccount);
		params.put("customerID", customerID);
		params.put("money", money);

		return doPost(dealParams(params));
	}
	public com.teltalio.model.response.Response addBank(String bankNum, String bankName, String MemberID,String AccountID,String bussinessID,String CardType, String Code, String VerCode){
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action", "BindCard");
		params.put("CardNumber", bankNum);
		params.put("BankName", bankName);
		params.put("CardType", CardType);
		params.put("Code", Code);
		params.put("VerCode", VerCode);
		return doPost(params); 
	}
	
	public com.teltalio.model.response.Response getBank(String userAccount,String MemberID,String AccountID,String bussinessID){
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action", "getbanks");
		params.put("userAccount", userAccount);
		return doPost(dealParams(params));
	}
	
	public com.teltalio.model.response.Response delBankCard(String cardID,String MemberID,String AccountID,String bussinessID){
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action", "UnBindCard");
		params.put("ID", cardID);
		return doPost(params);
	}
	
	public com.teltalio.model.response.Response getCouponList(String CustomerID, String Page, String Count, String Province, String City,
         String Longitude, String Latitude, String BusinessAreaID, String MemberID, String AccountID){
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, BusinessAreaID);

		params.put("action", "Getcoupons");
		params.put("CustomerID", CustomerID);
		params.put("Page", Page);
		params.put("Count", Count);
		params.put("Province", Province);
		params.put("City", City);
		params.put("Longitude", Longitude);
		params.put("Latitude", Latitude);
		return doPost(params);
	}
	
	public com.teltalio.model.response.Response buyCoupon(String CouponID,String password,String PayType, WorkingKey key, String MemberID,String AccountID,String bussinessID){
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action", "buycoupon");
		// Packs the purchase into one query-style string, RSA-encodes it with the caller's key and
		// sends it as "requestParam". Example: PayType "1" and CouponID "42" give
		// "PayType=1&CouponID=42&PayPassword=" followed by the password's MD5. Any exception
		// during encoding, including one from a null key, returns getFailResponse with its message
		// and posts nothing.
		String content = "PayType="+ PayType +"&CouponID="+ CouponID +"&PayPassword="+ EncrptUtil.getMd5String(password);
		try {
			params.put("requestParam", EncrptUtil.RSAEncode(content, key.getData()));
		} catch (Exception e) {
			e.printStackTrace();
			return getFailResponse(e.getMessage());
		}
		
		return doPost(params);
		
	}
	
	public com.teltalio.model.response.Response getMCoupons(String CustomerID,String Page, String Count,String Status, String MemberID,String AccountID,String bussinessID){
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action", "GetMemberCoupons");
		params.put("Page", Page);
		params.put("CustomerID", CustomerID);
		params.put("Count", Count);
		params.put("Status", Status);
		return doPost(dealParams(params));
	}
	
	public com.teltalio.model.response.Response delMCoupon(String couponNum, String userAccount, String status, String MemberID,String AccountID,String bussinessID){
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action", "delMemberCoupons");
		params.put("CouponNumber", couponNum);
		params.put("UserAccount", userAccount);
		params.put("Status", status);
		return doPost(dealParams(params));
	}
	
	
	/**
	 * 获取已开通的城市列表
	 */
	public com.teltalio.model.response.Response getOpenedCities(String BusinessAreaID, String MemberID,String AccountID) {
		Map<String, Object> params = new HashMap<String, Object>();
		// addParams already stores the same BusinessAreaID, so the second put below changes
		// nothing.
		addParams(params, MemberID, AccountID, BusinessAreaID);

		params.put("action", "getOpenedCities");
		params.put("BusinessAreaID", BusinessAreaID);
		return doPost(dealParams(params));
	}
	
	/**
	 * 获取某个城市的所有商家列表 
	 */
	public com.teltalio.model.response.Response getCityCustomers(String provice, String city,
			String longitude, String latitude, String page, String count, String MemberID,String AccountID,String BusinessAreaID) {
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, BusinessAreaID);

		// Location and paging keys here are lower-case ("provice", "city", "page", "count"),
		// unlike getNearbyCustomers, which uses "Page" and "Count".
		params.put("action", "getCityCustomers");
		params.put("provice", provice);
		params.put("city", city);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("page", page);
		params.put("count", count);
		return doPost(params);
	}
	
	/**
	 * 获取 以当前定位 为中心的商家列表
	 */
	public com.teltalio.model.response.Response getNearbyCustomers(String longitude, String latitude,
			String radius,String typeID, String page, String count, String MemberID,String AccountID,String BusinessAreaID) {
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, BusinessAreaID);

		// Paging is sent as "Page" and "Count", while the coordinates go in lower case.
		params.put("action", "getNearByCustomers");
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		
		params.put("typeID", typeID);
		params.put("radius", radius);
		params.put("Page", page);
		params.put("Count", count);
		return doPost(params);
	}
	
	/*
	 * 拉取类型列表
	 */
	public com.teltalio.model.response.Response getCustomerTypeList( String MemberID,String AccountID,String BusinessAreaID) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getcustomertypes");

		addParams(params, MemberID, AccountID, BusinessAreaID);
		return doPost(dealParams(params));
	}
	
	/**
	 * 获取首页推荐数据列表
	 */
	public com.teltalio.model.response.Response getHomeRecommendStoreList(String Latitude, String Longitude,String province,
			String city, String MemberID,String AccountID,String BusinessAreaID) {
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, BusinessAreaID);

		params.put("action",
				"getpromotioncustomer");
		params.put("Latitude", Latitude);
		params.put("Province", province);
		params.put("City", city);
		params.put("Longitude", Longitude);
		return doPost(params);
	}
	
	public com.teltalio.model.response.Response getHomeadvertisingList(String BusinessAreaID, String MemberID,String AccountID) {
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, BusinessAreaID);

		params.put("action", "getactivity");
		// The count is fixed at 4 and put as an Integer, not a string. UserAccount comes from the
		// field set by the four-argument constructor.
		params.put("count", 4);
		params.put("UserAccount", userAccount);
		return doPost(params);
	}
	
	/**
	 * 获取商家展示图片
	 */
	public com.teltalio.model.response.Response getCustomerPhotoes(String customerID, String MemberID,String AccountID,String bussinessID) {
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action","GetCustomerPhotos");
		params.put("CustomerID", customerID);
		return doPost(dealParams(params));
	}
	
	/**
	 * 获取商家信息
	 */
	public com.teltalio.model.response.Response getCustomerInfo(String customerID, String longitude, String latitude, String MemberID, String bussinessID) {
		// The IDs are put by hand instead of through addParams, so no AccountID is sent.
		// dealParams adds the version.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action","GetCustomerInfo");
		params.put("CustomerID", customerID);
		params.put("BusinessAreaID", bussinessID);
		params.put("MemberID", MemberID);
		params.put("Longitude", longitude);
		params.put("latitude", latitude);
		return doPost(dealParams(params));
	}
	
	/**
	 * 获取品牌列表
	 */
	public com.teltalio.model.response.Response getBrands(String typeID, String page,String count, String MemberID,String AccountID,String BusinessAreaID) {
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, BusinessAreaID);

		params.put("action","GetBrands");
		params.put("TypeID", typeID);
		params.put("Page", page);
		params.put("Count", count);
		return doPost(params);
	}
	
	/**
	 * 用户信息更新
	 */
	public com.teltalio.model.response.Response updateUserInfo(String name,String email,String IDs,String sex,String birth, String MemberID,String AccountID,String bussinessID) {
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action","updateuserinfo");
		params.put("Name", name);
		params.put("Email", email);
		params.put("IDs", IDs);
		params.put("Sex", sex);
		params.put("Birthday", birth);
		return doPost(params);
	}
	
	/**
	 * 获取用户信息
	 */
	public com.teltalio.model.response.Response getUserInfo(String BusinessAreaID, String MemberID,String Source,String ThirdUserID) {
		// Also skips addParams: it sends BusinessAreaID and MemberID without AccountID, plus
		// Source and ThirdUserID.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action","getMemberInfo");
		params.put("BusinessAreaID", BusinessAreaID);
		params.put("MemberID", MemberID);
		params.put("Source", Source);
		params.put("ThirdUserID", ThirdUserID);
		return doPost(dealParams(params));
	}
	
	
	public com.teltalio.model.response.Response getCards(String MemberID,String AccountID,String bussinessID) {
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action","getCards");
		return doPost(params);
	}
	
	/*
	 * 拉取评论列表
	 */
	public com.teltalio.model.response.Response getCommentes(String customerID,String page, String Count, String MemberID,String AccountID,String bussinessID) {
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action", "GetCommentes");
		params.put("CustomerID", customerID);
		params.put("Page", page);
		params.put("Count", Count);
		return doPost(params);
	}
	
	
	/*
	 * 发布评论
	 */
	public com.teltalio.model.response.Response sendComment(String customerID,String content,String MemberID,String AccountID,String bussinessID) {
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action", "SendComment");
		params.put("CustomerID", customerID);
		params.put("Content", content);
		return doPost(params);
	}
	
	/*
	 * 删除评论
	 */
	public com.teltalio.model.response.Response delComment(String customerID,String MemberID,String AccountID,String bussinessID) {
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action", "DelComment");
		params.put("CustomerID", customerID);
		return doPost(params);
	}

	/*
	 * 获取流水列表
	 */
	public com.teltalio.model.response.Response getCreditRecorders(
				String lastestFlowID,
				String minDate,
				String maxDate,
		   		String sortType,
				String size,
				String moneyFlowType,
				String MemberID,
				String AccountID,
				String bussinessID
	) {
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		// Argument names differ from the server keys: sortType is sent as "Type", minDate as
		// "StartDate", maxDate as "EndDate" and lastestFlowID as "LastestFlowID".
		params.put("action", "getcreditrecorders");
		params.put("LastestFlowID", lastestFlowID);
		params.put("Type", sortType);
		params.put("StartDate", minDate);
		params.put("EndDate", maxDate);
		params.put("Size", size);
		params.put("MoneyFlowType", moneyFlowType);
		return doPost(params);
	}
	
	/**
	 * 获取活动列表
	 */
	public com.teltalio.model.response.Response getActivities(String page,String count, String MemberID,String AccountID,String bussinessID) {
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action", "getActivities");
		params.put("Page", page);
		params.put("Count", count);
		return doPost(params);
	}
	
	
	/**
	 * 拉取广告信息
	 */
	public com.teltalio.model.response.Response getAds(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getads");
		return doPost(dealParams(params));
	}

	
	
	
	/**
	 * 获取一个固定金额的订单
	 */
	public com.teltalio.model.response.Response getFixPayOrder(String orderId, String MemberID,String AccountID,String bussinessID) {
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action", "getOrder");
		params.put("orderId", orderId);
		return doPost(params);
	}
	
	/**
	 * 支付
	 */
	public com.teltalio.model.response.Response getFixPayment(String orderId, String payPassword, String CouponIDs, String MemberID,String AccountID,String bussinessID) {
		// Encrypts the pay password with the stored working key before posting. Any exception
		// inside the try, including the one thrown for a missing key, becomes a FAIL UnionResponse
		// carrying its message, so nothing is posted when encryption fails.
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action", "payOrder");
		params.put("OrderId", orderId);
		com.teltalio.model.response.Response res;
		try {
			params.put("payPassword", onEncrptPayPassword(mContext, payPassword, userAccount));
			params.put("CouponIDs", CouponIDs);
			res=doPost(params);
		} catch (Exception e) {
			res=new UnionResponse();
			res.flag=com.teltalio.model.response.Response.FLAG.FAIL;
			res.errorMessage=e.getMessage();
		}
		return res;
	}
	
	public com.teltalio.model.response.Response getBrandTypeList( String MemberID,String AccountID,String bussinessID) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getbrandtypes");

		addParams(params, MemberID, AccountID, bussinessID);
		return doPost(params);
	}
	
	/**
	 * MD5-hashes the password, then RSA-encodes the hash with the data key of the working key
	 * stored under accountID. With no stored key it throws an Exception asking the user to sign in
	 * again. Callers here pass the userAccount field, which is the same field signIn uses when it
	 * saves the key.
	 */
	public static String onEncrptPayPassword(Context mContext,String payPassword,String accountID) throws Exception{
		
		String md5String = EncrptUtil.getMd5String(payPassword);
		WorkingKey wk = FileServer.getInstance(mContext).getWorkingKeyModel(accountID);
		if( wk != null )
		{
			payPassword = EncrptUtil.RSAEncode(md5String, wk.getData());
		}
		else
		{
			throw new Exception("用户当前的密钥不正确，请重新签到");
		}
		return payPassword;
		
	}
	
	public com.teltalio.model.response.Response modifyPayPasswd(Context context, String pwdOld, String pwdNew, String MemberID,String AccountID,String bussinessID) {
		// Both passwords are encrypted with the same stored working key, read through mContext. If
		// either encryption fails, nothing is posted and a FAIL response carries the message.
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action", "modifypaypasswd");
		params.put("UserAccount", userAccount);
		com.teltalio.model.response.Response res;
		try {
			String oldPasswd = onEncrptPayPassword(mContext, pwdOld, userAccount);
			String newPasswd = onEncrptPayPassword(mContext, pwdNew, userAccount);
			params.put("oldPasswd", oldPasswd);
			params.put("newPasswd", newPasswd);
			res=doPost(dealParams(params));
		} catch (Exception e) {
			res=new UnionResponse();
			res.flag=com.teltalio.model.response.Response.FLAG.FAIL;
			res.errorMessage=e.getMessage();
		}
		 
		return res;
	}
	
	public com.teltalio.model.response.Response modifyLoginPasswd(Context context, String pwdOld, String pwdNew, String MemberID,String AccountID,String bussinessID) {
		// Login passwords are only MD5-hashed, with no working key, as in login and regist.
		Map<String, Object> params = new HashMap<String, Object>();
		addParams(params, MemberID, AccountID, bussinessID);

		params.put("action", "modifyloginpasswd");
		params.put("oldPasswd", EncrptUtil.getMd5String(pwdOld));
		params.put("newPasswd", EncrptUtil.getMd5String(pwdNew));
		return doPost(params);
	}
	public com.teltalio.model.response.Response getallcustomertypes(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getallcustomertypes");
		return doPost(dealParams(params));
	}
    public com.teltalio.model.response.Response getBusinessAreaSetting(String BusinessAreaID){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BusinessAreaID",BusinessAreaID);
        params.put("action", "GetBusinessAreaSetting");
        return doPost(dealParams(params));
    }
    public com.teltalio.model.response.Response resetPayPasswd(
            Context context,
            String BusinessAreaID,
            String VerfyCode,
            String NewPassword,
            String MemberID,
            String AccountID

    ){
        // Same shape as getFixPayment: the new pay password is encrypted with the stored key
        // through the passed context, and any failure returns a FAIL response.
        com.teltalio.model.response.Response res;
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            addParams(params, MemberID, AccountID, BusinessAreaID);
            params.put("VerfyCode",VerfyCode);
            params.put("NewPassword",onEncrptPayPassword(context,NewPassword,userAccount));
            params.put("action", "resetpaypassword");
            res=doPost(params);
        } catch (Exception e) {
            res=new UnionResponse();
            res.flag=com.teltalio.model.response.Response.FLAG.FAIL;
            res.errorMessage=e.getMessage();
        }
        return res;
    }
    public com.teltalio.model.response.Response resetloginpassword(
            Context context,
            String BusinessAreaID,
            String VerfyCode,
            String NewPassword,
            String MemberID,
            String AccountID

    ){
        // Unlike modifyLoginPasswd, the new password here goes through onEncrptPayPassword, which
        // means MD5 and then RSA with the stored key. So a saved working key must exist for
        // userAccount.
        com.teltalio.model.response.Response res;
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            addParams(params, MemberID, AccountID, BusinessAreaID);
            params.put("VerfyCode",VerfyCode);
            params.put("NewPassword",onEncrptPayPassword(context,NewPassword,userAccount));
            params.put("action", "resetloginpassword");
            res=doPost(params);
        } catch (Exception e) {
            res=new UnionResponse();
            res.flag=com.teltalio.model.response.Response.FLAG.FAIL;
            res.errorMessage=e.getMessage();
        }
        return res;
    }
    public com.teltalio.model.response.Response checkvercode(
            String BusinessAreaID,
            String VerfyCode,
            String SmsType,
            String MemberID,
            String AccountID
    ){
        // No encryption happens here, so the catch only covers failures from building the map or
        // from doPost.
        com.teltalio.model.response.Response res;
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            addParams(params, MemberID, AccountID, BusinessAreaID);
            params.put("VerfyCode",VerfyCode);
            params.put("SmsType",SmsType);
            params.put("action", "checkvercode");
            res=doPost(params);
        } catch (Exception e) {
            res=new UnionResponse();
            res.flag=com.teltalio.model.response.Response.FLAG.FAIL;
            res.errorMessage=e.getMessage();
        }
        return res;
    }
    /**
     * Puts version "3.0" into a non-null map and returns it. A null map yields a new, empty map
     * without the version.
     */
    private Map<String, Object> dealParams(Map<String, Object> params) {
		if(params == null){
			params = new HashMap<String, Object>();
		}else{
			params.put("version", "3.0");
		}
		return params;
	}

	/**
	 * Returns true when no key is stored for userAccount or its sign time is not today in the
	 * device's local time. Example: a key stamped yesterday at 23:59 gives true after midnight,
	 * and one stamped today at 00:01 gives false.
	 */
	private boolean needUpdateWorkingKey(Context context,String userAccount){
		boolean result = true;
		WorkingKey wk = FileServer.getInstance(context).getWorkingKeyModel(userAccount);
    	if(wk!=null){
    		if(DateUtils.isToday(wk.getSignTime())){
        		result = false;
        	}else{
        		result = true;
        	}
    	}
		return result;
	}
	/**
	 * Signs in again when AccountID is non-empty and the stored key is stale. Returns the sign-in
	 * response only when its flag is FAIL; otherwise it returns null, also when no sign-in was
	 * needed.
	 */
	@Override
	protected com.teltalio.model.response.Response checkSignIn() {
		if(!StringUtil.isEmpty(AccountID)){
			if(needUpdateWorkingKey(mContext,userAccount)){
				// The flag is set to false before signIn runs and is not set back in this method.
				checkSignIn = false;
				com.teltalio.model.response.Response sign = signIn(AccountID);
				if(sign.flag==com.teltalio.model.response.Response.FLAG.FAIL){
					return sign;
				}
			}

		}
		return null;
	}
	@Override
	protected com.teltalio.model.response.Response onParseResponse(String res) {
		// Each raw reply becomes a UnionResponse, which does its own parsing through onParse.
		com.teltalio.model.response.Response response = new UnionResponse();
		response.onParse(res);
		return response;
	}

	@Override
	protected com.teltalio.model.response.Response getFailResponse(String errormsg) {
		// Locally detected failures get the same shape as server failures: a FAIL flag plus the
		// message.
		com.teltalio.model.response.Response r = new UnionResponse();
		r.flag = com.teltalio.model.response.Response.FLAG.FAIL;
		r.errorMessage = errormsg;
		return r;
	}

	/**
	 * Parses replies keyed by "msgCode": the flag is 1 only when "msgCode" is "1001", and the
	 * whole JSON becomes data. When the flag is not 1, errorCode is read with
	 * getString("msgCode"), which throws when the key is missing and surfaces as PayException; an
	 * empty code becomes "9000". Example: {"msgCode":"2002","failInfo":"x"} gives flag 0,
	 * errorCode "2002" and errorMsg "x".
	 */
	private Response parseResponse(String response) throws PayException {
		Response res = new Response();
		try {
			JSONObject resultJson = new JSONObject(response);
			if (resultJson.has("msgCode")) {
				res.flag="1001".equals(resultJson.getString("msgCode")) ?1 :0;
			}
			if (resultJson.has("failInfo")) {
				res.errorMsg=resultJson.getString("failInfo");
			}
			if (res.flag != 1) {
				res.errorCode=resultJson.getString("msgCode");
				if (null == res.errorCode || res.errorCode.length() == 0)
				{
					res.errorCode = "9000";
				}
			}
			if(resultJson.has("flowid"))
				res.flowId = resultJson.getString("flowid");
			if(resultJson.has("ProductVersion"))
				res.productVersion = resultJson.getString("ProductVersion");
			res.data = resultJson;

		} catch (JSONException e) {
			LogUtil.log("Api", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
		// The code "9001" is thrown as a PayException telling the user to repeat the operation now
		// that sign-in is done.
		if("9001".equals(res.errorCode))
		{
			throw new PayException("签到完成请重新操作");
		}
		return res;
	}
	/**
	 * RSA-encodes non-empty data with the data key of the working key stored for customerID; empty
	 * data comes back unchanged. An empty data key first clears the stored config. Every exception
	 * inside the try, including that case, leaves as a PayException with the encryption-failure
	 * message.
	 */
	static String onEncrptData(Context context, String data, String customerID) throws PayException
	{
		if(!StringUtil.isEmpty(data))
		{
			try
			{

				WorkingKey wk = new WorkingKey(FileServer.getInstance(context).getWorkingKey(customerID));
				String dataKey = wk.getData();
				if (StringUtil.isEmpty(dataKey))
				{
					FileServer.getInstance(context).clearConfig();

					throw new PayException("请重新签到");
				}

				String dst = EncrptUtil.RSAEncode(data, dataKey);
				data= dst;
			} catch (Exception e)
			{
				throw new PayException("数据加密失败");
			}
		}
		return data;
	}
}
