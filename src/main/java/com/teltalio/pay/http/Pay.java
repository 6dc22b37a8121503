/*
 * Client-side gateway to one payment back end: request methods fill a parameter map, doRequest
 * adds the common terminal fields and posts it, and a parser maps the JSON reply onto a Response.
 * Sign-in (init, sign, login) stores the working keys and IC card data through FileServer. The
 * static encryption helpers later read those keys by customer ID and throw when they are missing.
 * Card requests that fail with a PayException of status 506 are followed up through
 * querydealresult or reverse. These share the static FLOWID and per-instance counters capped at
 * three attempts. Uploads skip doRequest: they hand the map to FileUploadControler and report back
 * through one of three listener fields.
 */
package com.teltalio.pay.http;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.teltalio.lshq.file.upload.FileUploadControler;
import com.teltalio.model.TLV;
import com.teltalio.model.WorkingKey;
import com.teltalio.model.response.AdvertisementResponse;
import com.teltalio.model.response.PayResponse;
import com.teltalio.util.ApplicationUtil;
import com.teltalio.util.EncrptUtil;
import com.teltalio.util.FileServer;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import com.teltalio.util.TLVUtil;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds action-based requests against baseUrl and parses each reply into a Response. A
 * JSON-building error in DEBUG mode leaves res null before parsing.
 * <p>
 * Each operation validates its inputs, then builds a parameter map keyed by "action" and sends it
 * to baseUrl. When DEBUG is set, it builds a fixed reply instead and makes no request. Failed
 * checks are logged and thrown as PayException with the same message.
 * <p>
 * Client for one payment service. Every method sends its request to the same baseUrl, and the
 * "action" parameter picks the server operation. Each method checks its inputs first and then
 * fetches a reply, either canned or from the network, and passes the raw string to a matching
 * parse method.
 * <p>
 * Each parser first lets parseResponse read the status. Only when flag is 1 is the raw text parsed
 * again and mapped from server field names to the keys the rest of the app reads. optString turns
 * missing fields into empty strings rather than errors, so in most parsers a JSONException means
 * the text is not a JSON object.
 * <p>
 * Turns the server's JSON replies into Response objects. Every parser first goes through
 * parseResponse, so all of them share its success test, its error-code rules and the sign-in
 * retry. On success each parser then replaces data with a reduced object, and callers read that
 * object by the key names used here.
 * <p>
 * Request wrapper for the Deal.ashx actions. Most calls send userAccount as CustomerID, go through
 * doRequest and return a parsed Response. Some calls take the customer ID as an argument instead.
 */
class Pay {

	/**
	 * 调试
	 * Static, so one flag switches every instance between canned replies and real requests.
	 * The flag is static, so switching it affects every Pay instance at once. When true, no method
	 * makes a network call; each builds a fixed JSON reply through createResponse instead.
	 * 是否测试模式
	 * When true, each request method builds a local response instead of calling the server.
	 * Because the flag is static, it switches every instance at once.
	 */
	protected static boolean DEBUG = false;
	/**
	 * Transport for every doRequest call on this instance; setTimeOut changes it for all later
	 * requests, and cancel closes it.
	 */
	private Http http;
	
	
	private static final String TAG = "Pay";

	/**
	 * 用户编号
	 * Starts empty, so a 9001 reply that arrives before this is set signs in with an empty
	 * account.
	 * The customer ID is sent with many actions and also used to look up the working key for
	 * encryption. It stays "" until it is set.
	 */
	protected String userAccount = "";
	
	/**
	 * The caller's listener for uploads. Each upload method overwrites it, so callbacks from an
	 * upload still running go to whichever listener the most recent upload call passed in.
	 */
	private PayFileUpLoadListener mPayFileUpLoadListener;
	/** 交易流水号 */
	private static String FLOWID = "";
	
	/**
	 * Counts reverse attempts in progress. reverse resets it to 0 when a reply arrives, when a
	 * non-506 error ends the attempt, or when the cap of three is reached.
	 */
	private int reverseCount = 0;
	/** 查询充正次数 */
	private int querydealCount = 0;
	/** 本次交易reverseFlowId */
	private String reverseFlowID = "";

	/**
	 * When null, doRequest skips its network check and lastDealParam leaves out LastTimeDeal. The
	 * FileServer and upload calls need it set.
	 */
	protected Context context;

	/**
	 * Every action goes to this same url. The "action" parameter decides the operation.
	 * The request target for every action. The methods here never change it, so whatever value it
	 * holds when a call is made is where doRequest sends it.
	 */
	protected String baseUrl = "";
	
	/**
	 * doRequest appends it as "/Deal.ashx?" only when the url does not already contain "ashx", so
	 * baseUrl works with or without the handler name.
	 */
	protected String ashx = "Deal.ashx";
	
	/**
	 * A caller-fixed flow ID. While it is non-empty, generateFlowID returns it for every request
	 * instead of a fresh timestamp. reverse clears it back to "".
	 */
	private String flowid = "";

	/**
	 * Forwards progress of uploadphoto uploads to mPayFileUpLoadListener; on completion the server
	 * text goes through parseUploadPhotoResponse.
	 */
	private FileUploadControler.UploadListener uploadListener = new FileUploadControler.UploadListener() {
		@Override
		public void onTransferred(String url, long length) {
			// Each callback first checks for a caller listener; with none set, the event is
			// dropped.
			if (mPayFileUpLoadListener != null) {
				mPayFileUpLoadListener.onTransferred(url, length);
			}
		}

		@Override
		public void onStart(String url, long fileSize) {
			if (mPayFileUpLoadListener != null) {
				mPayFileUpLoadListener.onStart(url, fileSize);
			}
		}

		@Override
		public void onError(String url, String errorMessage) {
			if (mPayFileUpLoadListener != null) {
				mPayFileUpLoadListener.onError(url, errorMessage);
			}
		}

		@Override
		public void onCompelete(String url, String result) {
			if (mPayFileUpLoadListener != null) {
				Response res;
				// A parse failure becomes a flag 0 Response carrying the exception message. That
				// includes the 9001 "sign-in done" case from parseResponse. The caller's
				// onCompelete therefore always gets a Response, never an exception.
				try {
					res = parseUploadPhotoResponse(result);
				} catch (PayException e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
				mPayFileUpLoadListener.onCompelete(url, res);
			}
		}
	};

	/**
	 * Same forwarding as uploadListener, but completion goes through parsefaceUploadPhotoResponse,
	 * which reads flag and errorMessage and keeps data as a JSON object.
	 */
	private FileUploadControler.UploadListener faceUploadListener = new FileUploadControler.UploadListener() {
		@Override
		public void onTransferred(String url, long length) {
			if (mPayFileUpLoadListener != null) {
				mPayFileUpLoadListener.onTransferred(url, length);
			}
		}

		@Override
		public void onStart(String url, long fileSize) {
			if (mPayFileUpLoadListener != null) {
				mPayFileUpLoadListener.onStart(url, fileSize);
			}
		}

		@Override
		public void onError(String url, String errorMessage) {
			if (mPayFileUpLoadListener != null) {
				mPayFileUpLoadListener.onError(url, errorMessage);
			}
		}

		@Override
		public void onCompelete(String url, String result) {
			if (mPayFileUpLoadListener != null) {
				Response res;
				try {
					// A failure here is wrapped the same way as in uploadListener, so the caller
					// still receives a flag 0 Response.
					res = parsefaceUploadPhotoResponse(result);
				} catch (PayException e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
				mPayFileUpLoadListener.onCompelete(url, res);
			}
		}
	};

	/**
	 * Same forwarding again for head-photo uploads; parseIcoImagUploadPhotoResponse keeps data as
	 * a plain string.
	 */
	private FileUploadControler.UploadListener IcoImgUploadListener = new FileUploadControler.UploadListener() {
		@Override
		public void onTransferred(String url, long length) {
			if (mPayFileUpLoadListener != null) {
				mPayFileUpLoadListener.onTransferred(url, length);
			}
		}

		@Override
		public void onStart(String url, long fileSize) {
			if (mPayFileUpLoadListener != null) {
				mPayFileUpLoadListener.onStart(url, fileSize);
			}
		}

		@Override
		public void onError(String url, String errorMessage) {
			if (mPayFileUpLoadListener != null) {
				mPayFileUpLoadListener.onError(url, errorMessage);
			}
		}

		@Override
		public void onCompelete(String url, String result) {
			if (mPayFileUpLoadListener != null) {
				Response res;
				try {
					res = parseIcoImagUploadPhotoResponse(result);
				} catch (PayException e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
				mPayFileUpLoadListener.onCompelete(url, res);
			}
		}
	};

	/**
	 * micropay writes its reply into this field; methods that declare a local res shadow it and
	 * leave it untouched.
	 */
	String res = null;

	/**
	 * The other constructors chain here, so every instance gets its own Http and its own timeout
	 * setting.
	 */
	private Pay(String baseUrl) {
		this.baseUrl = baseUrl;
		http = new Http();
	}
	
	/**
	 * No account is set, so userAccount stays "" until sign or login succeeds or the field is
	 * assigned.
	 */
	Pay(Context context, String baseUrl) { 
		this(baseUrl);
		this.context = context;
	}
	
	
	/**
	 * Returns this so it can be chained. The value applies to every later request of this instance
	 * until reverse clears it or it is set again.
	 */
	Pay setFlowId(String flowid) {
		this.flowid = flowid;
		return this;
	}
	
	/**
	 * With a non-empty account, init stores it and may sign in over the network, so construction
	 * can block and throw PayException. An empty account leaves the instance unsigned with
	 * userAccount "".
	 */
	Pay(Context context, String baseUrl, String userAccount)
			throws PayException {
		this(context, baseUrl);
		if (!StringUtil.isEmpty(userAccount)) {
			init(context, userAccount);
		}
	}

	/**
	 * Stores the account and context without the working-key check and sign-in that the
	 * three-argument constructor runs.
	 */
	Pay(Context context, String baseUrl, String userAccount, boolean _deal_)
			throws PayException {
		this(context, baseUrl);
		if (!StringUtil.isEmpty(userAccount)) {
			this.userAccount = userAccount;
			this.context = context;
		}
	}
	
	/**
	 * Affects every later request made through this instance's Http, not just the next one;
	 * rechargeAccountByBankCard sets 5000 this way before its request.
	 */
	public void setTimeOut(int TimeOut) {
		if (this.http != null) {
			http.setTimeOut(TimeOut);
		}
	}

	/**
	 * The fields are set before the sign-in check because parseSignResponse reads this.context,
	 * and later requests read userAccount.
	 */
	private void init(Context context, String userAccount) throws PayException {
		this.userAccount = userAccount;
		this.context = context;
		LogUtil.log("PAY", "userAccount init....");
		// Sign-in runs when no key is stored for the account, the stored text can't be read, or
		// its sign time is not today.
		if(needUpdateWorkingKey(context, userAccount)){
			sign(context, userAccount);
		}
	}
	
	/**
	 * Reads the locally stored working key, with no request. Returns null when nothing is stored
	 * or the text can't be parsed into a WorkingKey; any exception is swallowed.
	 */
	public static String getCustomerProductVersion(Context context, String CustomerID){
		String result = null;
		String str = FileServer.getInstance(context).getWorkingKey(CustomerID);
		LogUtil.log("PAY", "getCustomerProductVersion");
		if(!StringUtil.isEmpty(str)){
			try {
				JSONObject json = new JSONObject(str);
				if(json != null){
					WorkingKey wk = new WorkingKey(json);
					if(wk != null){
						result = wk.getProductVersion();
					}
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	/**
	 * Sends an explicit CustomerID rather than userAccount. parseMallResponse treats success as
	 * flag "0000" and has no 9001 sign-in step.
	 */
	Response GetReport(String CustomerID, String Month)throws PayException{
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {

			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "GetReport");
			params.put("CustomerID", CustomerID);
			params.put("Month", Month);
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseMallResponse(res);
	}
	
	/**
	 * Looks up an order by its auth code. parseResponse alone handles the reply, so data is the
	 * raw reply object.
	 */
	Response QRCodeQuery(String CustomerID, String AuthCode)throws PayException{
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {

			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "QueryOrderByAuCode");
			params.put("AuthCode", AuthCode);
			params.put("CustomerID", CustomerID);
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseResponse(res);
	}
	
	/**
	 * Only SecKey goes through PayInterface.onEncryptData; APPID, APPKey, MID and MKEY are sent as
	 * given, and version is fixed at "2".
	 */
	Response setWeiXinBind(String CustomerID, String SecKey,String APPID,String APPkey,String MID,String MKEY)throws PayException{
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "SetWeiXinBind");
			params.put("SecKey", PayInterface.onEncryptData(context, CustomerID, SecKey));
			params.put("CustomerID", CustomerID);
			params.put("APPID", APPID);
			params.put("APPKey", APPkey);
			params.put("MID",MID);
			params.put("MKEY", MKEY);
			params.put("version", "2");
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseResponse(res);
	}
	
	/**
	 * The reply's APPID, APPKey, MID and MKEY are picked out by getWeiXinBindResponse; everything
	 * else in the reply is dropped.
	 */
	Response getWeiXinBind(String CustomerID, String SecKey)throws PayException{
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {

			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "GetWeiXinBind");
			params.put("CustomerID", CustomerID);
			params.put("SecKey", PayInterface.onEncryptData(context, CustomerID, SecKey));
			params.put("version", "2");
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return getWeiXinBindResponse(res);
	}
	
	/**
	 * Monthly payment total for the given customer; parsed on the flag/errorMessage convention by
	 * parseMallResponse.
	 */
	Response totalPayMentMoney(String CustomerID)throws PayException{
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {

			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getmonthpaymoney");
			params.put("CustomerID", CustomerID);
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseMallResponse(res);
	}
	
	
	/**
	 * Finds one order by terminal flow ID and deal time; hisenceParseOrderDetailResponse keeps the
	 * server's capitalised field names.
	 */
	Response hisenceQueryOrder(String CustomerID, String TerminalFlowID,String DealTime)throws PayException{
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {

			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "queryorderbyflowid");
			params.put("CustomerID", CustomerID);
			params.put("TerminalFlowID", TerminalFlowID);
			params.put("DealTime", DealTime);
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return hisenceParseOrderDetailResponse(res);
	}
	
	/**
	 * Keyed by UserAccount instead of CustomerID; the reply is read on the flag/errorMessage
	 * convention.
	 */
	Response cancelMemberRechargeOrder(String UserAccount, String OrderID)throws PayException{
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {

			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "CancelMemberRechargeOrder");
			params.put("UserAccount", UserAccount);
			params.put("OrderID", OrderID);
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseMallResponse(res);
	}
	
	/**
	 * Takes the customer as an argument; the reply is parsed on the mall convention, with data
	 * left as the raw object.
	 */
	Response processMemberTicket(String CustomerID, String memberTicketID)throws PayException{
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "processmemberticket");
			params.put("CustomerID", CustomerID);
			params.put("MemberTicketID", memberTicketID);
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseMallResponse(res);
	}
	
	/**
	 * Paging values are passed as text exactly as the caller gives them; nothing is checked.
	 */
	Response getreleaseticketlist(String CustomerID, String pageIndex,String pageSize,String ticketType)throws PayException{
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getreleaseticketlist");
			params.put("CustomerID", CustomerID);
			params.put("pageIndex", pageIndex);
			params.put("pageSize", pageSize);
			params.put("TicketType", ticketType);
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseMallResponse(res);
	}
	
	/**
	 * Same paging style as getreleaseticketlist, filtered by member phone and TimeType.
	 */
	Response getSvchis(String CustomerID, String pageIndex,String pageSize,String MobilePhone,String TimeType)throws PayException{
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getSvchis");
			params.put("CustomerID", CustomerID);
			params.put("pageIndex", pageIndex);
			params.put("pageSize", pageSize);
			params.put("MemberMobilePhone", MobilePhone);
			params.put("TimeType", TimeType);
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseMallResponse(res);
	}
	
	/**
	 * Defaults to true. A missing, empty or unreadable key, or any exception, asks for a new
	 * sign-in. Only a key whose sign time falls on today's local date returns false. For example,
	 * a key signed at 23:50 yesterday returns true at 00:05 today.
	 */
	public static boolean needUpdateWorkingKey(Context context, String CustomerID) {
		boolean result = true;
		String str = FileServer.getInstance(context).getWorkingKey(CustomerID);
		LogUtil.log("PAY", "needUpdateWorkingKey");
		if(!StringUtil.isEmpty(str)){
			try {
				JSONObject json = new JSONObject(str);
				if(json != null){
					WorkingKey wk = new WorkingKey(json);
					if(wk != null){
						if(DateUtils.isToday(wk.getSignTime())){
							result = false;
						} else {
							result = true;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	
	/**
	 * Uses the orderquery action like getOrderList but filters by dealTime and takes the customer
	 * as an argument. The DEBUG reply's empty retLt parses to total 0 and an empty list.
	 */
	Response getHsRequestOrderInfo(String userAccount, String dealTime)
			throws PayException {
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				dataJSON.put("retLt", jsonArray);
				res = createResponse(dataJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "orderquery");
			params.put("CustomerID", userAccount);
			params.put("dealTime", dealTime);
			String url = baseUrl;
			res = doRequest(url, params);
		}

		return parseOrderListResponse(res);
	}
	
	/**
	 * Downloads IC card data in two passes, dataType "0" then "1". Each pass sends a list request
	 * (requestType 0), one request per key entry (1) and a closing request (2). The collected
	 * backData strings are saved together at the end. Any failure in between returns false, and
	 * nothing is saved.
	 */
	boolean downICData(String userAccount) {
		boolean result = true;
		try {
			String requestType="0";
			String dataType = "0";
			String content = "";
			String returnBack = getICConfig(requestType, dataType, content, userAccount);
			// Parsed before the status check. The "" that getICConfig returns on failure makes
			// this throw, and the outer catch turns that into false.
			JSONObject json = new JSONObject(returnBack);
			Response r = parseResponse(returnBack);
			if(r.flag==0){
				throw new PayException(r.errorMsg);
			}
			// backData carries the TLV-encoded list of entries for this pass; a null list from
			// parseTLVTLList skips straight to the closing request.
			String str = json.optString("backData");
			List<TLV> tlvs=TLVUtil.parseTLVTLList(str);
			JSONArray cjsonArray = new JSONArray();
			if(tlvs!=null){
				// walk the list in order, pairing each 9F06 tag with the next 9F22 tag after it
				int i=0;
				// For tags 9F06 A, 9F22 1, 9F22 2, 9F06 B, 9F22 3, this sends "A|1" and then
				// "B|3". The 9F22 2 between them is passed over, and a 9F06 with no later 9F22
				// ends the loop.
				while(true){
					requestType="1";
					TLV ttlv9f06=null;
					while(i<tlvs.size()){
						TLV tlv=tlvs.get(i);
						i++;
						if(tlv.tag.equals("9F06")){
							ttlv9f06=tlv;
							break;
						}
					}
					TLV ttlv9f22=null;
					if(ttlv9f06!=null){
						while(i<tlvs.size()){
							TLV tlv=tlvs.get(i);
							i++;
							if(tlv.tag.equals("9F22")){
								ttlv9f22=tlv;
								break;
							}
						}
					}
					if(ttlv9f22!=null){
						// The per-entry request names its entry as the 9F06 value and the 9F22
						// value joined with a bar.
						content=ttlv9f06.value+"|"+ttlv9f22.value;
						String returnBack2 = getICConfig(requestType, dataType, content, userAccount);
						Response r2 = parseResponse(returnBack2);
						if(r2.flag==0){
							throw new PayException(r2.errorMsg);
						}
						JSONObject bjson = new JSONObject(returnBack2);
						str = bjson.optString("backData");
						// Only each reply's backData string is kept, in request order; a missing
						// backData adds "".
						cjsonArray.put(str);
					}else{
						break;
					}
				}
			}
			// The closing request's reply is never read, and getICConfig already swallows its
			// failures.
			requestType="2";
			getICConfig(requestType, dataType, content, userAccount);
			requestType="0";
			dataType = "1";
			// content still holds the last value sent in the first pass, or "" if there were no
			// pairs, and goes unchanged with this list request.
			String returnBack3 = getICConfig(requestType, dataType, content, userAccount);
			JSONObject bjson = new JSONObject(returnBack3);
			r = parseResponse(returnBack3);
			if(r.flag==0){
				throw new PayException(r.errorMsg);
			}
			String str2 = bjson.optString("backData");
			// In this pass each entry is identified by its 9F06 value alone; 9F22 tags are not
			// looked for.
			tlvs=TLVUtil.parseTLVTLList(str2);
			JSONArray pjsonArray  = new JSONArray();
			if(tlvs!=null){
				int i=0;
				while(true){
					requestType="1";
					TLV ttlv9f06=null;
					while(i<tlvs.size()){
						TLV tlv=tlvs.get(i);
						i++;
						if(tlv.tag.equals("9F06")){
							ttlv9f06=tlv;
							break;
						}
					}
					if(ttlv9f06!=null){
						content=ttlv9f06.value;
						String returnBack4 = getICConfig(requestType, dataType, content, userAccount);
						Response pr2 = parseResponse(returnBack4);
						if(pr2.flag==0){
							throw new PayException(pr2.errorMsg);
						}
						JSONObject pjson = new JSONObject(returnBack4);
						str2 = pjson.optString("backData");
						// As in the first pass, only backData is kept, in the order the 9F06 tags
						// appear.
						pjsonArray.put(str2);
					}else{
						break;
					}
				}
			}
			requestType="2";
			getICConfig(requestType, dataType, content, userAccount);
			// Both arrays are saved in one call, with the second pass's array first; an exception
			// before this point leaves stored data as it was.
			FileServer.getInstance(context).saveICPublicCertificates(pjsonArray, cjsonArray);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}  
	
	/**
	 * Same two-pass download as downICData, but it returns a Response. The result is null when
	 * anything throws; otherwise it carries the status of the last data reply read.
	 */
	Response downIC(String userAccount) {
		Response response = null;
		try {
			String requestType="0";
			String dataType = "0";
			String content = "";
			String returnBack = getICConfig(requestType, dataType, content, userAccount);
			JSONObject json = new JSONObject(returnBack);
			Response r = parseResponse(returnBack);
			if(r.flag==0){
				throw new PayException(r.errorMsg);
			}
			String str = json.optString("backData");
			List<TLV> tlvs=TLVUtil.parseTLVTLList(str);
			JSONArray cjsonArray = new JSONArray();
			if(tlvs!=null){
				// walk the list in order, pairing each 9F06 tag with the next 9F22 tag after it
				int i=0;
				while(true){
					requestType="1";
					TLV ttlv9f06=null;
					while(i<tlvs.size()){
						TLV tlv=tlvs.get(i);
						i++;
						if(tlv.tag.equals("9F06")){
							ttlv9f06=tlv;
							break;
						}
					}
					TLV ttlv9f22=null;
					if(ttlv9f06!=null){
						while(i<tlvs.size()){
							TLV tlv=tlvs.get(i);
							i++;
							if(tlv.tag.equals("9F22")){
								ttlv9f22=tlv;
								break;
							}
						}
					}
					if(ttlv9f22!=null){
						content=ttlv9f06.value+"|"+ttlv9f22.value;
						String returnBack2 = getICConfig(requestType, dataType, content, userAccount);
						Response r2 = parseResponse(returnBack2);
						if(r2.flag==0){
							throw new PayException(r2.errorMsg);
						}
						JSONObject bjson = new JSONObject(returnBack2);
						str = bjson.optString("backData");
						cjsonArray.put(str);
					}else{
						break;
					}
				}
			}
			requestType="2";
			getICConfig(requestType, dataType, content, userAccount);
			requestType="0";
			dataType = "1";
			String returnBack3 = getICConfig(requestType, dataType, content, userAccount);
			JSONObject bjson = new JSONObject(returnBack3);
			r = parseResponse(returnBack3);
			if(r.flag==0){
				throw new PayException(r.errorMsg);
			}
			String str2 = bjson.optString("backData");
			tlvs=TLVUtil.parseTLVTLList(str2);
			JSONArray pjsonArray  = new JSONArray();
			if(tlvs!=null){
				int i=0;
				while(true){
					requestType="1";
					TLV ttlv9f06=null;
					while(i<tlvs.size()){
						TLV tlv=tlvs.get(i);
						i++;
						if(tlv.tag.equals("9F06")){
							ttlv9f06=tlv;
							break;
						}
					}
					if(ttlv9f06!=null){
						content=ttlv9f06.value;
						// returnBack3 is overwritten by each entry reply, and the final
						// parseResponse reads it. When the list had no 9F06 entry, it still holds
						// the dataType 1 list reply.
						returnBack3 = getICConfig(requestType, dataType, content, userAccount);
						Response pr2 = parseResponse(returnBack3);
						if(pr2.flag==0){
							throw new PayException(pr2.errorMsg);
						}
						JSONObject pjson = new JSONObject(returnBack3);
						str2 = pjson.optString("backData");
						pjsonArray.put(str2);
					}else{
						break;
					}
				}
			}
			requestType="2";
			getICConfig(requestType, dataType, content, userAccount);
			FileServer.getInstance(context).saveICPublicCertificates(pjsonArray, cjsonArray);
			// the result is taken from the last data response, not from the closing request
			response = parseResponse(returnBack3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
  /**
   * <p>下载工作秘钥</p>
   */
  Response downWorkingKey(String userAccount){
    // Runs only the dataType "0" pass and saves the collected backData strings as the working key
    // through FileServer.saveWorkingKey. Returns null on any exception. Otherwise it returns the
    // status of the last entry reply, or of the list reply when no pair was found.
    Response response = null;
    try{
      String requestType = "0";
      String dataType = "0";
      String content = "";
      String responseStr = getICConfig(requestType, dataType, content, userAccount);
      JSONObject jsonResponseObj = new JSONObject(responseStr);

      Response responseTmp = parseResponse(responseStr);
      if(responseTmp.flag == 0){
        throw new PayException(responseTmp.errorMsg);
      }

      String backData = jsonResponseObj.optString("backData");
      List<TLV> tlvList = TLVUtil.parseTLVTLList(backData);
      JSONArray arrays = new JSONArray();
     
      
      if(null !=tlvList){
        // pair each 9F06 tag with the next 9F22 tag and fetch the data for that pair
        for(int i=0;i<tlvList.size();){
          int index = i;
          TLV appIndex = null;
          TLV keyIndex = null;
          // Each inner loop leaves i one past the tag it matched, so the next round starts after
          // the last 9F22 used. The outer for has no step of its own.
          for(i = index;i<tlvList.size();i++){
            TLV tmp = tlvList.get(i);
            if(tmp.tag.equals("9F06")){
              appIndex = tmp;
              i++;
              break;
            }
          }
          if(null != appIndex){
            for(;i<tlvList.size();i++){
              TLV tmp = tlvList.get(i);
              if(tmp.tag.equals("9F22")){
                keyIndex = tmp;
                i++;
                break;
              }
            }
            if(null != keyIndex){
              // Same "9F06|9F22" content as in downICData, sent with requestType 1 and dataType 0.
              content = appIndex.value + "|" + keyIndex.value;
              requestType = "1";
              responseStr = getICConfig(requestType, dataType, content, userAccount);
              responseTmp = parseResponse(responseStr);
              if(responseTmp.flag == 0){
                throw new PayException(responseTmp.errorMsg);
              }
              JSONObject jsonObj = new JSONObject(responseStr);
              backData = jsonObj.optString("backData");              
              arrays.put(backData);
            }else{
              break;
            }
          }else{
            break;
          }
        }
      }
      
      // content here is the last pair sent, or "" when none was found.
      requestType = "2";
      getICConfig(requestType, dataType, content, userAccount);
      FileServer.getInstance(context).saveWorkingKey(arrays);
      response = parseResponse(responseStr);
      
    }catch(Exception e){
      e.printStackTrace();
    }
    
    return response;
  }
  /**
   * 
   * <p>存储签到信息</p>
   * 
   * @param res
   */
  void saveWorkingKey(Context context ,Response res,String CustomerID){
    // Only a successful sign reply is stored. data must be the JSONObject built by
    // parseSignResponse, because it is cast here.
    if(res.flag == 1){
      boolean needLoadICConfig = FileServer.getInstance(context).dealSignInfo((JSONObject)res.data,CustomerID);
      String needSynICData =  ((JSONObject)res.data).optString("NeedSynICData");
      // IC data is fetched when dealSignInfo reports a change, or when NeedSynICData is anything
      // but "1". For example, false with "1" skips the download, while a missing NeedSynICData (""
      // from optString) always downloads. The boolean from downICData is not checked.
      if(needLoadICConfig||!needSynICData.equals("1")){
       downICData(CustomerID);
      }
    }    
  }

  /**
   * Sends one iccarddatadownload step. A PayException from doRequest, such as the offline 9000
   * check, is printed and replaced by "". Callers only notice the failure when parsing "" as JSON
   * throws.
   */
  String getICConfig(String requestType,String dataType,String content,String userAccount){
    String responseStr =  "";
    try{
      String url = baseUrl;//设置请求的地址
      Map<String,Object> params = new HashMap<String,Object>();//添加参数      
      params.put("action", "iccarddatadownload");
      params.put("CustomerID", userAccount);
      params.put("requestType", requestType);
      params.put("dataType", dataType);
      params.put("content", content);

     responseStr = doRequest(url, params);
      
    }catch (PayException e) {
      e.printStackTrace();
      responseStr = "";
    }

    return responseStr;
  }
  
  /**
   * <p>签到</p>
   * 
   * @param userAccount
   * @throws PayException
   */
  void sign(Context context ,String userAccount) throws PayException {

    // Checks the passed account, not the field; the field is replaced only after a successful sign
    // reply.
    if(StringUtil.isEmpty(userAccount)){
      String errMsg = "签到时,用户名不能为空";
      LogUtil.log("Pay",errMsg+userAccount);
      throw new PayException(errMsg);
    }

    String responseStr = null;
    // The DEBUG reply uses the server's key names, so parseSignResponse maps it exactly like a
    // real reply.
    if(DEBUG){
      try {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("MacKey", "0123456789ABCDEF");
        jsonObj.put("PinKey", "0123456789ABCDEF");
        jsonObj.put("EncKey", "0123456789ABCDEF");
        jsonObj.put("PayKey", "0123456789ABCDEF");
        jsonObj.put("DataKey", "0123456789ABCDEF");
        responseStr = createResponse(jsonObj);
      } catch (Exception e) {
      }

    }else{
      String url = baseUrl;
      Map<String,Object> params = new HashMap<String,Object>();
      params.put("action", "signin");
      params.put("CustomerID", userAccount);
      responseStr = doRequest(url, params);
    }
    // parseSignResponse also stores CanBindWX through FileServer using the context field, so
    // this.context must be set before signing.
    Response response = parseSignResponse(responseStr,userAccount);
    // Any failed sign-in ends in one generic PayException; the server's failInfo is not passed on.
    if(response == null||response.flag!=1){
      throw new PayException("签到失败");
    }
    // Set only after success, so a failed sign-in leaves the previous account in place.
    this.userAccount = userAccount;
    // Storing the keys may start the IC data download, so sign can make several more requests
    // before it returns.
    saveWorkingKey(context,response,userAccount);//保存工作秘钥
  }
  /**
   * <p>登录</p>
   * 
   * @param userAccount
   * @param password
   * @throws PayException 
   */
  Response login(Context context , String userAccount,String password) throws PayException{
    // Both checks run before any request; the thrown message is also logged.
    if(StringUtil.isEmpty(userAccount)){
      String errMsg = "登录时,用户名不能为空";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    if(StringUtil.isEmpty(password)){
      String errMsg = "登录时,登录密码不能为空!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    String url = "";
    String responseStr = null;    
    if(DEBUG){
     responseStr = "{\"failInfo\":\"\","
         + "\"msgCode\":\"1001\","
         + "\"userNum\":\"13800000000\","
         + "\"userName\":\"demo_user\","
         + "\"userId\":\"\","
         + "\"userStatus\":3,"
         + "\"money\":\"112695.980\","
         + "\"Email\":\"demo_user@mail.example\","
         + "\"SNID\":\"0A13110410000001\"}";
    }else{
      url = baseUrl;//设置请求的地址
      Map<String,Object> params = new HashMap<String,Object>();//添加参数
      params.put("action", "login");
      params.put("CustomerID", userAccount);
      // The password goes as EncrptUtil's MD5 string rather than as typed.
      params.put("password", EncrptUtil.getMd5String(password));
      responseStr = doRequest(url, params);
    }    
    // The login reply doubles as the sign reply. On success its key fields are read through
    // parseSignResponse and stored, so no separate signin request is made.
    Response response = parseLoginResponse(responseStr);
    if(response!=null&&response.flag == 1){
      Response signRes = parseSignResponse(responseStr,userAccount);
      // If the key part fails, the whole call throws even though the login itself succeeded, and
      // userAccount stays unchanged.
      if(signRes == null||signRes.flag!=1){
        throw new PayException("签到失败");
      }
      
      this.userAccount = userAccount;
      saveWorkingKey(context,signRes,userAccount);
    }
    
    // A failed login returns its flag 0 Response instead of throwing; only the key step and input
    // checks throw.
    return response;

  }
  /**
   * <p> 免密登录</p>
   * @param userAccount
   * @param password
   * @throws PayException 
   */
  Response noPwdLogin(Context context , String userAccount,String password,String IsNoPassword) throws PayException{
    // Only the account is checked. The password argument is never sent; IsNoPassword goes as
    // given.
    if(StringUtil.isEmpty(userAccount)){
      String errMsg = "登录时,用户名不能为空";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    String url = "";
    String responseStr = null;    
    if(DEBUG){
      responseStr = "{\"failInfo\":\"\"," +
          "\"msgCode\":\"1001\","
          + "\"userNum\":\"13800000000\","
          + "\"userName\":\"demo_user\","
          + "\"userId\":\"\","
          + "\"userStatus\":3," 
          + "\"money\":\"112695.980\"," 
          + "\"Email\":\"demo_user@mail.example\","
          + "\"SNID\":\"0A13110410000001\"}";
    }else{
      url = baseUrl;//设置请求的地址
      Map<String,Object> params = new HashMap<String,Object>();//添加参数
      params.put("action", "login");
      params.put("CustomerID", userAccount);
      params.put("IsNoPassword", IsNoPassword);
      responseStr = doRequest(url, params);
    }    
    Response response = parseLoginResponse(responseStr);
    if(response!=null&&response.flag == 1){
      // Unlike login, success here triggers a separate signin request to fetch and store the keys.
      sign(context, userAccount);
    }    
    return response;
  
  }
  /**
   * 刷大POS刷卡
   * @param posSer
   */
  Response loginBigPos(String posSer) throws PayException{
    // No DEBUG branch, so this always goes to the network.
    String url = baseUrl;//设置请求的地址
    Map<String,Object> params = new HashMap<String,Object>();//添加参数
    params.put("action", "loginbyposser");
    params.put("PosSer", posSer);
    // The map passes through addParams here and again inside doRequest. The second pass puts the
    // same keys, so the flowId and RequestFlow sent are the ones generated last.
    String responseStr = doRequest(url,addParams(params));
    // parseLoginResponse maps the reply, but nothing is signed or stored and userAccount is not
    // changed.
    Response response = parseLoginResponse(responseStr);
    return  response;
    
  }

  /**
   * Marks a canned DEBUG reply as successful for parseResponse by adding msgCode "1001" and an
   * empty failInfo, then serialises it. It adds no flag key, so parseMallResponse, which reads
   * only flag, reports these replies as flag 0 with errorCode 9000.
   */
  private String createResponse(JSONObject json) throws JSONException{
    json.put("failInfo", "");
    json.put("msgCode", "1001");
    return  json.toString();
  }
  /**
   * Adds the same two fields as createResponse; getAgreement's DEBUG branch uses it.
   */
  private String agreement(JSONObject json) throws JSONException{
    json.put("failInfo", "");
    json.put("msgCode", "1001");
    return  json.toString();
  }
  /**
   * <p>修改登录密码</p>
   * 
   * @param oldPassword
   * @param newPassword
   * @throws PayException
   */
  Response modifyLoginPasswd(String oldPassword,String newPassword) throws PayException {
    // The account checked and sent is the userAccount field, so the instance must have been given
    // an account or have signed in.
    if(StringUtil.isEmpty(userAccount)){
      String errMsg = "修改密码,用户名不能为空";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    if(StringUtil.isEmpty(oldPassword)){
      String errMsg = "旧密码不正确!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    if(StringUtil.isEmpty(newPassword)){
      String errMsg = "新密码不正确!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }

    String responseStr = null;
    if(DEBUG){
      try {
        JSONObject jsonObject = new JSONObject();
        responseStr = createResponse(jsonObject);
      } catch (Exception e) {
      }
    }else{
      HashMap<String,Object> params = new HashMap<String,Object>();
      params.put("action", "changepwd");
      params.put("CustomerID", userAccount);
      // Both passwords are MD5-hashed by EncrptUtil before sending.
      params.put("oldLoginPassword", EncrptUtil.getMd5String(oldPassword));
      params.put("loginPassword", EncrptUtil.getMd5String(newPassword));
      String url = baseUrl;//设置请求的地址
      responseStr = doRequest(url, params);
    }     
    return parseResponse(responseStr);
  }
  /**
   * <p>修改支付密码</p>
   * 
   * @param oldPassword
   * @param newPassword
   * @throws PayException
   */
  Response modifyPayPasswd(String oldPassword,String newPassword) throws PayException {
    // Same checks as modifyLoginPasswd, against the userAccount field.
    if(StringUtil.isEmpty(userAccount)){
      String errMsg = "修改密码,用户名不能为空";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    if(StringUtil.isEmpty(oldPassword)){
      String errMsg = "旧密码不正确!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    if(StringUtil.isEmpty(newPassword)){
      String errMsg = "新密码不正确!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    String responseStr = null;
    if(DEBUG){
      try {
        JSONObject jsonObject = new JSONObject();
        responseStr = createResponse(jsonObject);
      } catch (Exception e) {
      }
    }else{
      HashMap<String,Object> params = new HashMap<String,Object>();
      params.put("action", "changepaypwd");
      params.put("CustomerID", userAccount);
      // Unlike changepwd, both passwords go as given, under the same oldLoginPassword and
      // loginPassword names.
      params.put("oldLoginPassword", oldPassword);
      params.put("loginPassword", newPassword);
      String url = baseUrl;//设置请求的地址
      responseStr = doRequest(url, params);
    }     
    return parseResponse(responseStr);
  }
  /**
   * <p>查询帐号余额</p>
   * @throws PayException 
   */
  Response queryAccountBalance() throws PayException{
    // Needs userAccount; an empty account throws before any request.
    if(StringUtil.isEmpty(userAccount)){
      String errMsg = "用户名不能为空!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    String responseStr = null;
    if(DEBUG){
      try {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("money", 920.20);
        responseStr = createResponse(jsonObj);
      } catch (JSONException e) {
        e.printStackTrace();
      } 
    }else{
      HashMap<String,Object> params = new HashMap<String,Object>();
      params.put("action", "validquery");
      params.put("CustomerID", userAccount);
      String url = baseUrl;//设置请求的地址
      responseStr = doRequest(url, params);
    }
    // parseAccountBalance renames money to balance and keeps BusinessAreaMoney; the rest of the
    // reply is dropped.
    return parseAccountBalance(responseStr);
  }
  /**
   * 
   * @param pid
   * @throws PayException
   */
  Response queryCardInfo(String pid) throws PayException{
    // pid is not checked; only the account is.
    if(StringUtil.isEmpty(userAccount)){
      String errMsg = "用户名不能为空!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    String responseStr = null;
    if(DEBUG){
      try {
        JSONObject jsonObj = new JSONObject();
        // The canned reply has only money, which parseCardInfo does not read, so its four fields
        // come out as "".
        jsonObj.put("money", 920.20);
        responseStr = createResponse(jsonObj);
      } catch (JSONException e) {
        e.printStackTrace();
      } 
    }else{
      HashMap<String,Object> params = new HashMap<String,Object>();
      params.put("action", "getdepositproductinfo");
      params.put("CustomerID", userAccount);
      params.put("PID", pid);
      String url = baseUrl;//设置请求的地址
      responseStr = doRequest(url, params);
    }
    // parseCardInfo keeps AccountBanlance, BankCardNumber, DepositAbleMoney and SettleTime under
    // lower-camel names.
    return parseCardInfo(responseStr);
  }
  /**
   * <p>查询银行卡余额</p>
   * @throws PayException 
   */
  Response queryBankCardBalance(String passwd,String PID,Bundle bundle) throws PayException{
    // Needs userAccount, a product ID and a non-null bundle; passwd is sent as given.
    if(StringUtil.isEmpty(userAccount)){
      String errMsg = "账户不能为空!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    // An empty PID is reported as a feature not open to this account, not as a missing argument.
    if(StringUtil.isEmpty(PID)){
      String errMsg = "该功能未开放!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
   
    String responseStr = null;
    if(DEBUG){
      JSONObject jsonObject = new JSONObject();
      try{
        jsonObject.put("money", 920.20);
        responseStr = createResponse(jsonObject);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }else{
      String url = baseUrl;//设置请求的地址
      Map<String,Object> params = new HashMap<String,Object>();//添加参数
      params.put("action", "bankcardquery");
      params.put("CustomerID", userAccount);
      params.put("PID", PID);

      params.put("password", passwd);
      // Adds the swiped card's track, IC and device fields from the Bundle; a null bundle throws
      // inside dealCardParams.
      dealCardParams(params, bundle);
      responseStr = doRequest(url, params);      
    }
    // cardNumber in the result is always ""; the balance comes from money and the IC reply from
    // BackICData.
    return parseCardBalance(responseStr);
  }
  /**
   * <p>获取产品列表</p>
   *  
   * @param productcode 产品类型编号
   * @param menuCode     分类编码
   * @throws PayException 
   */
  com.teltalio.model.response.Response getProductList(String productcode,String menuCode) throws PayException {
    // Returns the model Response type parsed by PayResponse, not the local Response used by most
    // methods here.
    if(StringUtil.isEmpty(userAccount)){
      String errMsg = "账户不能为空!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    String responseStr = null;

    if(DEBUG){
      try {
        JSONObject o = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for(int i = 0;i <5;i++){
          JSONObject json = new JSONObject();
          json.put("PID", "P00000"+i);
          json.put("paName", "产品充值"+(i+1)*10);
          json.put("Price", (i+1)*10);
          
          jsonArray.put(json);
        }
        o.put("retLt", jsonArray);
        // The canned list has five products in retLt, in the shape parsePhoneProductsResponse
        // reads.
        responseStr = createResponse(o);
      } catch (JSONException e) {
        e.printStackTrace();
      } 
    }else{
      Map<String,Object> params = new HashMap<String,Object>();
      params.put("action", "getproductdetail");
      params.put("PType", productcode);
      params.put("MenuCode", menuCode);
      params.put("CustomerID", userAccount);
      String url = baseUrl;//设置请求的地址
      responseStr = doRequest(url, params);

    }
    // The PayResponse path does not go through parseResponse, so its 9001 sign-in step does not
    // apply here.
    return parsePhoneProductsResponse(responseStr);
  }

  /**
   * 游戏点卡
   * 
   * @param pid
   * @param orderId
   * @param payPasswd
   * @param money
   * @throws PayException 
   */
  Response GamePayOrder(String pid,String orderId,String payPasswd,String money) throws PayException {
    // Checks pid, order, password and money but not userAccount, which goes as CustomerID even
    // when empty. It posts the same publicservicepayorder action as getLifePayOrder.
    if(StringUtil.isEmpty(pid)){
      String errMsg = "产品ID不能为空!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    if(StringUtil.isEmpty(orderId)){
      String errMsg = "订单编号不能为空!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    if(StringUtil.isEmpty(payPasswd)){
      String errMsg = " 缴费密码不能为空!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    if(StringUtil.isEmpty(money)){
      String errMsg = "缴费金额不能为空!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    String responseStr = null;
    
    if(DEBUG){
      JSONObject dataJSONObject = new JSONObject();
      JSONArray dataJSONArray = new JSONArray();

      // Each pass re-serialises the growing array, so the final canned reply holds ten entries. A
      // JSON error stops the loop, keeping the reply from the last good pass.
      for(int i = 0;i<10;i++){  
        try {
          JSONObject json = new JSONObject();
          json.put("companyCode", "0000001");
          json.put("target", "AD00001");
          dataJSONArray.put(json);
          dataJSONObject.put("companys", dataJSONArray);
          responseStr = createResponse(dataJSONObject);
        } catch (Exception ex) {
          ex.printStackTrace();
          break;

        }

      }
    }else{
      Map<String,Object> params = new HashMap<String,Object>();
      params.put("action", "publicservicepayorder");
      params.put("CustomerID", userAccount);
      params.put("pid", pid);
      params.put("orderId", orderId);
      params.put("payPasswd", payPasswd);
      params.put("money", money);

      String url = baseUrl;//设置请求的地址
      responseStr = doRequest(url, params);
    }
    // parseResponse alone handles the reply, so data is the raw reply object.
    return parseResponse(responseStr);
  }
  /**
   * <p>掉接口,购买产品</p>
   * @param payPasswd       支付密码
   * @param target          充值号码 
   * @param PID             产品id
   * @param amount          购买数量
   * @throws PayException 
   */
  Response buyProduct(String payPasswd,String target,String PID,int amount) throws PayException{
   
    // All four checks throw before any request; target is the number being topped up.
    if(StringUtil.isEmpty(userAccount)){
      String errMsg = "账户不能为空!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    if(StringUtil.isEmpty(payPasswd)){
      String errMsg = "支付密码不能为空!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    if(StringUtil.isEmpty(PID)){
      String errMsg = "产品错误!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    if(StringUtil.isEmpty(target)){
      String errMsg = "充值号码不能为空";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
    String responseStr = null;
    if(DEBUG){
      try {
        JSONObject json = new JSONObject();
        json.put("customerID", "C0000001");
        json.put("customerName", "demo_user");
        json.put("consumeType", "消费");
        json.put("orderNum", "0000002");
        json.put("date", "2013/1/6 16:38:00");
        json.put("realMoney", "2599.00");
        json.put("target", "13800000001");
        responseStr = createResponse(json);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }else{
      Map<String,Object> params = new HashMap<String,Object>();
      params.put("action", "productrecharge");
      // MAC is getMac's fixed value, not something computed from this request.
      params.put("MAC", getMac());
      params.put("CustomerID", userAccount);
      params.put("payPassword", payPasswd);
      params.put("Target", target);
      params.put("PID", PID);
      // amount goes as its decimal text; for example, 2 becomes "2".
      params.put("amount", String.valueOf(amount));

      String url = baseUrl;//设置请求的地址
      responseStr = doRequest(url, params);

    }
    // parseBuyProductResponse renames orderNum to flowId, date to createTime and realMoney to
    // money.
    Response response = parseBuyProductResponse(responseStr);
    return response;
  }
	



		/**
		 * 充正
		 * @throws PayException
		 */
		Response querydealresult(String pid, String passwd ,String amount,Bundle bundle,String DealFlowID) throws PayException {
			// 如果冲正次数达到3次，则跳出程序
			if (querydealCount == 3) {
				throw new PayException("冲正失败,请联系运营商!");
			}
			// The counter rises before the input checks, so a call rejected for bad input still
			// uses one of the three attempts. It returns to 0 only in querydealResponse on msgCode
			// 1001. After three calls without that reply, every later call throws at the cap.
			LogUtil.log(Pay.class.getSimpleName(), "querydealresult第" + querydealCount
					+ "次");

			querydealCount++;
			
			// 检查登陆帐号
			if (StringUtil.isEmpty(userAccount)) {
				String errorMsg = "账户不能为空!";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
			if (StringUtil.isEmpty(pid)) {
				String errorMsg = "当前账户不支持该功能";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
			if (StringUtil.isEmpty(amount)) {
				String errorMsg = "充值金额不能为空";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
			String res = null;
				
			if (DEBUG) {
			
				try {
					// The canned reply has the same fields as a real recharge reply, with msgCode
					// 1001, so querydealResponse resets the counter.
					String str="{\"flowid\":\"1411642382197\",\"failInfo\":\"\",\"msgCode\":\"1001\",\"BackICData\":\"910A782E0D954091F7C230309F36020121\",\"orderId\":\"080A21200006\",\"orderNum\":\"000036\",\"customerID\":\"826100048140002\",\"terminalID\":\"91000083\",\"cardNo\":\"6212260200009085230\",\"consumeType\":\"000000\",\"date\":\"2014/9/25 18:52:05\",\"money\":\"53.0\",\"assignNo\":\"411569\",\"banNo\":\"000001\",\"customerName\":\"测试商户(刷卡器)\",\"productContent\":\"消费\",\"acquirer\":\"00000000000\",\"cardIssuers\":\"00000000000\",\"refNo\":\"979818      \",\"internalCustomerID\":\"C041408260000D\"}";

					JSONObject json = new JSONObject(str);
			    	res = createResponse(json);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("action", "querydealresult");
						params.put("MAC", getMac());
						params.put("CustomerID", userAccount);
						params.put("password", passwd);
						params.put("PID", pid);
						params.put("rechargeSum", amount);
						// DealFlowID carries the flow ID the caller passed in; the recursive 506
						// path passes FLOWID instead.
						params.put("DealFlowID",DealFlowID);
						// rechargeAccountByBankCard, activecustomer and rechargeAccountByBindCard
						// pass their card Bundle through to here, so the query carries the same
						// card fields.
						dealCardParams(params, bundle);
				 String url = baseUrl;
					try {
						res = doRequest(url, params);
					} catch (PayException ex) {
						// Another 506 reloads reverseFlowID from FLOWID, the flow ID generated for
						// the request that just failed, and queries again. The querydealCount cap
						// limits this to three calls in total.
						if (ex != null && ex.getStatus() == 506) {
							reverseFlowID=FLOWID;
						 Response retry = querydealresult( pid,  passwd , amount,bundle, reverseFlowID);
							LogUtil.log(Pay.class.getSimpleName(), "querydealresult超时第"
									+ querydealCount + "次");
							return retry;
						}
						throw ex;

					}
			}
			// The reply's status is read first; querydealResponse may then call querydealresult
			// again with the reverseFlowID field.
			return querydealResponse(parseResponse(res),  pid,  passwd ,  amount, bundle, reverseFlowID);
		}
		
		
		/**
		 * 根据msgCode处理充正结果，返回码33时再次查询
		 * @throws PayException 
		 */
		private Response querydealResponse(Response response, String pid, String passwd, String amount,Bundle bundle,String reverseFlowID) throws PayException {
			
					// data is the raw reply object from parseResponse, so msgCode is the server
					// code itself. "1001" clears the attempt counter, "33" asks again with the
					// same inputs, and any other code returns the response unchanged.
					LogUtil.log(Pay.class.getSimpleName(), "response:" + response);

					JSONObject json = (JSONObject) response.data;

					String msgCode = (String) json.opt("msgCode");
					LogUtil.log(Pay.class.getSimpleName(), "msgCode:" + msgCode);
					if(msgCode.equals("1001")){
						querydealCount = 0;
					}
					else if(msgCode.equals("33")){
					LogUtil.log(Pay.class.getSimpleName(),
								"再次进入querydealresult:"+pid+","+amount+","+bundle+","+reverseFlowID);
						
						// This recursive call counts toward the querydealCount cap, so repeated
						// "33" replies end in the cap's PayException.
						response = querydealresult(pid, passwd, amount, bundle, reverseFlowID);
					}

				
				return response;
		}
		
		
		
		/** 
		 * 银行卡充值
		 * 
		 * @throws PayException
		 */
		Response rechargeAccountByBankCard(String pid, String passwd ,String amount,Bundle bundle) throws PayException {

			// 检查登陆帐号
			if (StringUtil.isEmpty(userAccount)) {
				// Needs userAccount, pid and amount; passwd and the Bundle contents are not
				// checked here.
				String errorMsg = "账户不能为空!";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
			if (StringUtil.isEmpty(pid)) {
				String errorMsg = "当前账户不支持该功能";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
			if (StringUtil.isEmpty(amount)) {
				String errorMsg = "充值金额不能为空";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
			String res = null;
				
			if (DEBUG) {
			
				try {
					// The canned reply matches what parserRechargeAcountByBankCardResponse reads,
					// so a DEBUG run returns a fully filled result.
					String str="{\"flowid\":\"1411642382197\",\"failInfo\":\"\",\"msgCode\":\"1001\",\"BackICData\":\"910A782E0D954091F7C230309F36020121\",\"orderId\":\"080A21200006\",\"orderNum\":\"000036\",\"customerID\":\"826100048140002\",\"terminalID\":\"91000083\",\"cardNo\":\"6212260200009085230\",\"consumeType\":\"000000\",\"date\":\"2014/9/25 18:52:05\",\"money\":\"53.0\",\"assignNo\":\"411569\",\"banNo\":\"000001\",\"customerName\":\"测试商户(刷卡器)\",\"productContent\":\"消费\",\"acquirer\":\"00000000000\",\"cardIssuers\":\"00000000000\",\"refNo\":\"979818      \",\"internalCustomerID\":\"C041408260000D\"}";

					JSONObject json = new JSONObject(str);
			    	res = createResponse(json);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "recharge");
			params.put("MAC", getMac());
			params.put("CustomerID", userAccount);
			params.put("password", passwd);
			params.put("PID", pid);
			params.put("rechargeSum", amount);
			
			dealCardParams(params, bundle);
		 String url = baseUrl;
			try {
				// Sets the shared Http timeout to 5000 for this and all later requests of this
				// instance.
				setTimeOut(5000);
				res = doRequest(url, params);
				// After a normal reply, reverseFlowID records the flow ID this request was sent
				// with, for a later reverse or result query.
				reverseFlowID=FLOWID;
			} catch (PayException ex) {
				// A 506 status hands over to querydealresult with the same card data, and its
				// result is returned instead of this reply.
				if (ex != null && ex.getStatus() == 506) {
					
				return querydealresult( pid,  passwd , amount,bundle, reverseFlowID);
				}
				throw ex;
			}
			}
			
	
			// parserRechargeAcountByBankCardResponse renames the server fields, e.g.
			// internalCustomerID to customerID and customerID to customerNumber.
			return parserRechargeAcountByBankCardResponse(res);
		}
		/** 
		 *激活
		 */
		Response activecustomer(String passwd ,String amount,Bundle bundle) throws PayException {

			// 检查登陆帐号
			if (StringUtil.isEmpty(userAccount)) {
				// Only the account and amount are checked; there is no product ID in this action.
				String errorMsg = "账户不能为空!";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
			if (StringUtil.isEmpty(amount)) {
				String errorMsg = "充值金额不能为空";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
			String res = null;
				
			if (DEBUG) {
			
				try {
					String str="{\"flowid\":\"1411642382197\",\"failInfo\":\"\",\"msgCode\":\"1001\",\"BackICData\":\"910A782E0D954091F7C230309F36020121\",\"orderId\":\"080A21200006\",\"orderNum\":\"000036\",\"customerID\":\"826100048140002\",\"terminalID\":\"91000083\",\"cardNo\":\"6212260200009085230\",\"consumeType\":\"000000\",\"date\":\"2014/9/25 18:52:05\",\"money\":\"53.0\",\"assignNo\":\"411569\",\"banNo\":\"000001\",\"customerName\":\"测试商户(刷卡器)\",\"productContent\":\"消费\",\"acquirer\":\"00000000000\",\"cardIssuers\":\"00000000000\",\"refNo\":\"979818      \",\"internalCustomerID\":\"C041408260000D\"}";

					JSONObject json = new JSONObject(str);
			    	res = createResponse(json);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else {
			Map<String, Object> params = new HashMap<String, Object>();
			
			
			// Like a bank-card recharge but with no PID; amount goes as rechargeSum, and the card
			// fields come from the Bundle.
			params.put("action", "activecustomer");
			params.put("MAC", getMac());
			params.put("CustomerID", userAccount);
			params.put("password", passwd);
			params.put("rechargeSum", amount);
			
			dealCardParams(params, bundle);
			
		 String url = baseUrl;
		 LogUtil.log(Pay.class.getSimpleName(), "请求activecustomer。。。");
			try {
				res = doRequest(url, params);
				LogUtil.log(Pay.class.getSimpleName(), "响应 activecustomer。。。");
			} catch (PayException ex) {
				LogUtil.log(Pay.class.getSimpleName(), "响应   "+ex.getMessage());
				// On 506, reverseFlowID is set from FLOWID before the result query.
				// rechargeAccountByBankCard sets it only after a normal reply.
				if (ex != null && ex.getStatus() == 506) {
					reverseFlowID=FLOWID;
					
					 return querydealresult( null,  passwd ,amount,bundle,reverseFlowID);
				}
				throw ex;
			}
			}
				
		
			// Same reply mapping as a bank-card recharge.
			return parserRechargeAcountByBankCardResponse(res);
		}
		
		/**
		 * Needs userAccount, payPasswd and amount; an empty amount is reported with the
		 * not-supported message. pid is sent unchecked.
		 */
		Response deposit(String pid, String payPasswd, String amount)
				throws PayException {
			// 检查登陆帐号
			if (StringUtil.isEmpty(userAccount)) {
				String errorMsg = "账户不能为空!";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
			if (StringUtil.isEmpty(payPasswd)) {
				String errorMsg = "支付密码不能为空";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
			if (StringUtil.isEmpty(amount)) {
				String errorMsg = "当前账户不支持该功能";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}

			String res=null;
			if (DEBUG) {
				try {
					JSONObject json=new JSONObject();
					json.put("customerID", "22222222222");
					json.put("customerName", "tester");
					json.put("cardNumber", "6228480010713509619");
					json.put("consumeType", "消费");
					json.put("orderNum", "0000002");
					json.put("date", "2013/1/6 16:38:00");
					json.put("realMoney", "2599.00");
					res=createResponse(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("action", "deposit");
					params.put("MAC", getMac());
					params.put("CustomerID", userAccount);
					params.put("password", payPasswd);
					params.put("PID", pid);
					// parseDepositResponse reads orderNums (plural) for flowId and ShouXu for the
					// free field.
					params.put("money", amount);
					String url = baseUrl;
					res = doRequest(url, params);
			}
			return parseDepositResponse(res);
		}
		
		/**
		 * Same as deposit but without a password, so only the account and amount are checked.
		 */
		Response AutoDeposit(String pid, String amount)
				throws PayException {
			// 检查登陆帐号
			if (StringUtil.isEmpty(userAccount)) {
				String errorMsg = "账户不能为空!";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
			
			if (StringUtil.isEmpty(amount)) {
				String errorMsg = "当前账户不支持该功能";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}

			String res=null;
			if (DEBUG) {
				try {
					JSONObject json=new JSONObject();
					json.put("customerID", "22222222222");
					json.put("customerName", "tester");
					json.put("cardNumber", "6228480010713509619");
					json.put("consumeType", "消费");
					json.put("orderNum", "0000002");
					json.put("date", "2013/1/6 16:38:00");
					json.put("realMoney", "2599.00");
					res=createResponse(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("action", "AutoDeposit");
					params.put("MAC", getMac());
					params.put("CustomerID", userAccount);
					params.put("PID", pid);
					params.put("money", amount);
					String url = baseUrl;
					res = doRequest(url, params);
			}
			return parseDepositResponse(res);
		}
		/**
		 * page counts from 1; both page and pageCount must be positive or the call throws before
		 * any request.
		 */
		Response getOrderList(String type, String startTime, String endTime,int page,int pageCount, String CosumeType)
				throws PayException {
		
			if (page <= 0) {
				String errorMsg = "订单查询,需要查询页数";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
			
			if (pageCount <= 0) {
				String errorMsg = "订单查询,每页订单数不能小于0";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
		
			String res=null;
			if (DEBUG) {
				try {
					JSONObject dataJSON=new JSONObject();
					JSONArray jsonArray=new JSONArray();
					for(int i=0;i<pageCount;i++)
					{
						JSONObject json=new JSONObject();
						json.put("orderNum", "22222222222"+i);
						json.put("orderState", "1");
						json.put("statusName", "处理成功");
						json.put("State", "0");
						json.put("ToCardNumber", "62284800107135096191");
						json.put("pCode", "P10000011");
						json.put("paName", "手机充值1");
						json.put("money", "20.00");
						json.put("orderTime", "2014-03-06 11:25:00");
						jsonArray.put(json);
					}
					dataJSON.put("retLt", jsonArray);
					// The canned total is pageCount*2+1, e.g. 21 for pageCount 10, so callers see
					// more than one page of data.
					dataJSON.put("total", pageCount*2+1);
				
					res=createResponse(dataJSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("action", "orderquery");
					params.put("CustomerID", userAccount);
					params.put("oType", type);
					params.put("startTime", startTime);
					params.put("endTime", endTime);
					params.put("CosumeType", CosumeType);
					// Paging values go as decimal text; for example, page 3 becomes "3".
					params.put("orderPage", page+"");
					params.put("pageCount", pageCount+"");
					String url = baseUrl;
					res = doRequest(url, params);
			}
			// The result's data is an object with total and list, built by parseOrderListResponse.
			return parseOrderListResponse(res);
		}
		
		/**
		 * Same as getOrderList with an extra code filter; the same page checks apply.
		 */
		Response getOrderRecordList(String type, String startTime, String endTime,int page,int pageCount, String CosumeType,String code)
				throws PayException {
		
			if (page <= 0) {
				String errorMsg = "订单查询,需要查询页数";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
			
			if (pageCount <= 0) {
				String errorMsg = "订单查询,每页订单数不能小于0";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
		
			String res=null;
			if (DEBUG) {
				try {
					JSONObject dataJSON=new JSONObject();
					JSONArray jsonArray=new JSONArray();
					for(int i=0;i<pageCount;i++)
					{
						JSONObject json=new JSONObject();
						json.put("orderNum", "22222222222"+i);
						json.put("orderState", "1");
						json.put("statusName", "处理成功");
						json.put("State", "0");
						json.put("ToCardNumber", "62284800107135096191");
						json.put("pCode", "P10000011");
						json.put("paName", "手机充值1");
						json.put("money", "20.00");
						json.put("orderTime", "2014-03-06 11:25:00");
						jsonArray.put(json);
					}
					dataJSON.put("retLt", jsonArray);
					dataJSON.put("total", pageCount*2+1);
				
					res=createResponse(dataJSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("action", "orderquery");
					params.put("CustomerID", userAccount);
					params.put("oType", type);
					params.put("startTime", startTime);
					params.put("endTime", endTime);
					params.put("code", code);
					params.put("CosumeType", CosumeType);
					params.put("orderPage", page+"");
					params.put("pageCount", pageCount+"");
					String url = baseUrl;
					res = doRequest(url, params);
			}
			return parseOrderListResponse(res);
		}
		
		
		
		/**
		 * Same page checks as getOrderList; the order type is fixed rather than taken from the
		 * caller.
		 */
		Response getTicketOrderList( String code, String startTime, String endTime,int page,int pageCount)
				throws PayException {
		
			if (page <= 0) {
				String errorMsg = "订单查询,需要查询页数";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
			
			if (pageCount <= 0) {
				String errorMsg = "订单查询,每页订单数不能小于0";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
		
			String res=null;
			if (DEBUG) {
				try {
					JSONObject dataJSON=new JSONObject();
					JSONArray jsonArray=new JSONArray();
					for(int i=0;i<pageCount;i++)
					{
						JSONObject json=new JSONObject();
						json.put("orderNum", "22222222222"+i);
						json.put("orderState", "1");
						json.put("statusName", "处理成功");
						json.put("State", "0");
						json.put("ToCardNumber", "62284800107135096191");
						json.put("pCode", "P10000011");
						json.put("paName", "手机充值1");
						json.put("money", "20.00");
						json.put("orderTime", "2014-03-06 11:25:00");
						jsonArray.put(json);
					}
					dataJSON.put("retLt", jsonArray);
					dataJSON.put("total", pageCount*2+1);
				
					res=createResponse(dataJSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("action", "orderquery");
					params.put("CustomerID", userAccount);
					params.put("code", code);
					// oType is always "1" here, and no CosumeType is sent.
					params.put("oType", "1");
					params.put("startTime", startTime);
					params.put("endTime", endTime);
					params.put("orderPage", page+"");
					params.put("pageCount", pageCount+"");
					String url = baseUrl;
					res = doRequest(url, params);
			}
			return parseOrderListResponse(res);
		}
		/**
		 * Same positive page and pageCount rules as the order lists.
		 */
		Response getAccountFlowList(String type ,int page,int pageCount)
				throws PayException {
	
			if (page <= 0) {
				String errorMsg = "账户收支明细查询,需要查询页数";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
			
			if (pageCount <= 0) {
				String errorMsg = "账户收支明细查询,每页订单数不能小于0";
				LogUtil.log(Pay.class.getSimpleName(), errorMsg);
				throw new PayException(errorMsg);
			}
		
			String res=null;
			if (DEBUG) {
				try {
					JSONObject dataJSON=new JSONObject();
					JSONArray jsonArray=new JSONArray();
					for(int i=0;i<pageCount;i++)
					{
						JSONObject json=new JSONObject();
						json.put("OrderID", "22222222222"+i);
						json.put("paName", "手机充值");
						// Canned rows alternate between due on even rows and receive on odd rows,
						// so parseFlowResponse sees both directions.
						if(i%2==0)
						{
							json.put("due", "20.00");
						}
						else
						{
							json.put("receive", "20.00");
						}
						json.put("orderTime", "2014-03-06 11:25:00");
						jsonArray.put(json);
					}
					dataJSON.put("retLt", jsonArray);
					dataJSON.put("total", pageCount*2+1);
				
					res=createResponse(dataJSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("action", "tradeDetail");
					params.put("CustomerID", userAccount);
					params.put("oType", type);
					params.put("orderPage", page+"");
					params.put("pageCount", pageCount+"");
					String url = baseUrl;
					res = doRequest(url, params);
			}
			// parseFlowResponse turns receive/due into one money value plus a type flag.
			return parseFlowResponse(res);
		}

    /**
     * 获取充值账户银行卡信息
     *
     * @throws com.teltalio.pay.http.PayException
     */
    Response getDepositBankcard() throws PayException {
        // Needs userAccount; nothing else is sent besides the common fields.
        if (StringUtil.isEmpty(userAccount)) {
            String errorMsg = "账户不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }

        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                json.put("bankName", "中国农业银行");
                json.put("bankcard1", "6228******9619");
                res = createResponse(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "bankcard");
            params.put("CustomerID", userAccount);

            String url = baseUrl;
            res = doRequest(url, params);
        }
        // parseDepositBankcard keeps only bankcard1 as cardNumber and always returns bankName as
        // "", even for the canned DEBUG reply that has one.
        return parseDepositBankcard(res);
    }

    /*
     * 查询通知消息
     */
    Response getMessage(String type, String lastestTime, int page,
                               int count) throws PayException {
        // type goes as pType; cType is fixed at "1", and lastestTime goes as lastMessageTime.
        if (StringUtil.isEmpty(userAccount)) {
            String errorMsg = "账户不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < 10; i++) {
                    JSONObject dataJSON = new JSONObject();
                    dataJSON.put("title", "忘记密码,肿么办？");
                    dataJSON.put("content",
                            "凉拌吧,放点醋,放点辣椒,味道倍儿棒");
                    dataJSON.put("releaseTime", "2014-03-08 17:32:00");
                    jsonArray.put(dataJSON);
                }
                json.put("retLt", jsonArray);
                res = createResponse(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "messagequery");
            params.put("CustomerID", userAccount);
            params.put("lastMessageTime", lastestTime);
            params.put("orderPage", String.valueOf(page));
            params.put("pageCount", String.valueOf(count));
            params.put("pType", type);
            params.put("cType", "1");

            String url = baseUrl;
            res = doRequest(url, params);
        }
        // parseMessageResponse renames releaseTime to createDate and passes total through in
        // whatever form the server sent.
        return parseMessageResponse(res);
    }

    /**
     * 获取订单详情
     *
     * @throws PayException
     */
    Response getOrderDetail(String orderId) throws PayException {
        if (StringUtil.isEmpty(userAccount)) {
            String errorMsg = "账户不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(orderId)) {
            String errorMsg = "订单号不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        String res = null;
        // Written as Pay.DEBUG, but it is the same static flag as everywhere else.
        if (Pay.DEBUG) {
            try {
                JSONObject json = new JSONObject();
                json.put("paName", "消费");
                json.put("orderNum", orderId);
                json.put("orderTime", "2013/1/6 16:38:00");
                json.put("money", "2599.00");
                json.put("target", "13800000000");
                json.put("statusName", "处理成功");
                json.put("ToCardNumber", "22222******2222");
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "orderstatequery");
            params.put("orderId", orderId);
            params.put("CustomerID", userAccount);
            String url = baseUrl;
            res = doRequest(url, params);
        }
        // parseOrderDetailResponse adds extra fields chosen by the reply's pCode.
        return parseOrderDetailResponse(res);
    }

    /**
     * 航班查询
     *
     * @param pid         产品pid
     * @param fromCity    出发三字码
     * @param toCity      到达三字码
     * @param date        出发日期
     * @param cabinType   舱位代码
     * @throws PayException
     */
    Response getFlights(String pid, String fromCity, String toCity,
                               String date, String cabinType) throws PayException {
        // Needs the account, both airports, the date and pid; the date is sent as the caller's
        // string.
        if (StringUtil.isEmpty(userAccount)) {
            String errorMsg = "账户不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(fromCity)) {
            String errorMsg = "出发机场不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(toCity)) {
            String errorMsg = "到达机场不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(date)) {
            String errorMsg = "出发日期不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }

        if (StringUtil.isEmpty(pid)) {
            String errorMsg = "产品ID不能为空！";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }

        // 舱位类型为空时只记录日志，不中断查询
        if (StringUtil.isEmpty(cabinType)) {
            String errorMsg = "舱位类型不能为空!";
            LogUtil.log("Pay", errorMsg);
        }

        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < 10; i++) {
                    JSONObject dataJSON = new JSONObject();
                    dataJSON.put("ArrTerm", "T2");
                    dataJSON.put("DptTerm", "T3");
                    dataJSON.put("YPrice", "1130.00");
                    dataJSON.put("Mileage", "");
                    dataJSON.put("Oil", "120.00");
                    dataJSON.put("PlanType", "320");
                    dataJSON.put("Meal", "");
                    dataJSON.put("Aircraft", "");
                    dataJSON.put("direct", "");
                    dataJSON.put("AirportFee", "50.00");
                    dataJSON.put("ArrTime", "0905");
                    dataJSON.put("DptTime", "0650");
                    dataJSON.put("DptAirport", "PEKS");
                    dataJSON.put("ArrAirport", "SHA");
                    dataJSON.put("Carrier", "HO");
                    dataJSON.put("Code", "HO1252");
                    JSONArray ja = new JSONArray();
                    JSONObject jo = new JSONObject();
                    jo.put("Code", "F");
                    jo.put("Status", "5");
                    jo.put("Price", "3050.00");
                    ja.put(jo);
                    JSONObject jo1 = new JSONObject();
                    jo1.put("Code", "A");
                    jo1.put("Status", "A");
                    jo1.put("Price", "1020.00");
                    ja.put(jo1);
                    JSONObject jo2 = new JSONObject();
                    jo2.put("Code", "B");
                    jo2.put("Status", "9");
                    jo2.put("Price", "960.00");
                    ja.put(jo2);
                    dataJSON.put("Cabins", ja);
                    jsonArray.put(dataJSON);
                }
                json.put("retLt", jsonArray);
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "queryticketflights");
            params.put("CustomerID", userAccount);
            params.put("pid", pid);
            // toCity goes as ArrAirport and fromCity as DptAirport.
            params.put("ArrAirport", toCity);
            params.put("DptAirport", fromCity);
            params.put("time", date);
            params.put("cabintype", cabinType);

            String url = baseUrl;
            res = doRequest(url, params);
        }
        // The flights list is passed through untouched under data's "flights" key.
        return parseFlightsResponse(res);

    }

    /**
     * 机票申请
     *
     * @param pid             产品pid
     * @param flightNo      航班号
     * @param cabin            舱位
     * @param arrAipPort      到达机场三字码
     * @param arrTerm      到达航站楼
     * @param arrTime      到达时间
     * @param dptAirport      出发机场三字码
     * @param dptTerm      出发航站楼
     * @param dptTime      起飞时间
     * @param date      出发日期
     * @param oilFee      燃油费
     * @param osiMobile   旅客手机号
     * @param policyContent 政策
     * @param airportFee   机建费
     * @param routes      航程
     * @param passengers   旅客姓名
     * @param officeId        officeId
     * @param policyId      policyId
     * @param price         价格
     * @param isChild    是否儿童票
     * @param yprice 舱位原价
     * @param companycode 航司三字码
     * @param companynamebref 航司名称
     * @param mileage 积分
     * @param planetype 机型
     * @param planetypename 机型
     * @param isneedrt 是否需要行程单
     * @param proxyfee 手续费
     * @param pricesource 价格来源
     * @param deliverprice 配送费用
     * @param policytext 政策详情
     * @throws PayException
     */
    Response fligtTicketMakeOrder(String pid, String flightNo, String cabin,
                                         String arrAipPort, String arrTerm, Date arrTime,
                                         String dptAirport, String dptTerm, Date dptTime,
                                         Date date, String oilFee, String osiMobile, String policyContent, String airportFee,
                                         String routes, String passengers, String officeId, String policyId,
                                         String price, String isChild, String yprice, String companycode, String companynamebref,
                                         String mileage, String discount, String planetype, String planetypename,
                                         String dptcode, String arrcode, String isneedrt, String proxyfee,
                                         String pricesource, String deliverprice, String policytext) throws PayException {

        // Only account and pid are checked. arrTime, dptTime and date are formatted without null
        // checks, so each must be non-null.
        if (StringUtil.isEmpty(userAccount)) {
            String errorMsg = "账户不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(pid)) {
            String errorMsg = "产品ID不能为空！";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        String res = null;
        if (DEBUG) {
            try {
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("orderNum", "F0000001");
                dataJSON.put("money", "2800.00");
                dataJSON.put("orderTime", "2014-07-04 11:25:00");
                res = createResponse(dataJSON);
            } catch (Exception e) {

            }
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "ticketmakeorder");
            params.put("CustomerID", userAccount);
            // dptTime is sent twice, as time and as dpttime, both as "yyyy-MM-dd HH:mm"; date
            // alone goes as "yyyy-MM-dd".
            params.put("time", timeFormat.format(dptTime));
            params.put("pid", pid);
            params.put("flightno", flightNo);
            params.put("cabincode", cabin);
            params.put("arrairport", arrAipPort);
            params.put("arrterm", arrTerm);
            params.put("arrtime", timeFormat.format(arrTime));
            params.put("dptairport", dptAirport);   //出发机场三字码
            params.put("dptterm", dptTerm);
            params.put("dpttime", timeFormat.format(dptTime));

            params.put("date", dateFormat.format(date));    //     日期，yyyy-MM-dd
            params.put("oilfee", oilFee);
            params.put("osimobile", osiMobile);
            params.put("policycontent", policyContent);
            params.put("airportfee", airportFee);
            params.put("routes", routes);
            params.put("passengers", passengers);
            params.put("officeid", officeId);
            params.put("policyid", policyId);
            params.put("price", price);
            params.put("ischild", isChild);
            params.put("yprice", yprice);
            params.put("companycode", companycode);
            params.put("companynamebref", companynamebref);
            params.put("mileage", mileage);
            params.put("discount", discount);
            params.put("planetype", planetype);
            params.put("planetypename", planetypename);
            params.put("dptcode", dptcode);
            params.put("arrcode", arrcode);
            params.put("isneedrt", isneedrt);
            params.put("proxyfee", proxyfee);
            params.put("pricesource", pricesource);
            params.put("deliverprice", deliverprice);
            params.put("policytext", policytext);

            String url = baseUrl;
            res = doRequest(url, params);
        }
        // The order result keeps FanRun alongside the usual order fields.
        return parseFlightTicketMakeOrderResponse(res);
    }

    /**
     * 机票支付
     *
     * @param pid       产品pid
     * @param orderId   订单ID
     * @param payPasswd 支付密码
     * @throws PayException
     */
    Response fligtTicketPayOrder(String pid, String orderId, String payPasswd) throws PayException {
        // All four inputs must be non-empty; pid is checked but not sent.
        if (StringUtil.isEmpty(userAccount)) {
            String errorMsg = "账户不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(pid)) {
            String errorMsg = "产品ID不能为空！";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(orderId)) {
            String errorMsg = "订单ID不能为空！";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(payPasswd)) {
            String errorMsg = "支付密码不能为空！";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        String res = null;
        if (DEBUG) {
            try {
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("orderNum", "F0000001");
                dataJSON.put("money", "2800.00");
                dataJSON.put("orderTime", "2014-07-04 11:25:00");
                res = createResponse(dataJSON);
            } catch (Exception e) {

            }
        } else {
            new SimpleDateFormat("HH:mm");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "ticketpayorder");
            params.put("CustomerID", userAccount);
            params.put("orderId", orderId);
            params.put("payPasswd", payPasswd);
            String url = baseUrl;
            res = doRequest(url, params);
        }
        // parseResponse alone handles the reply, so data is the raw reply object.
        return parseResponse(res);
    }
    /**
     * 获取车次列表
     *
     * @param fromStation 出发站点
     * @param toStation   到达站点
     * @param date        日期
     * @throws PayException
     */
    Response getTrainTickets(String pid, String fromStation, String toStation, Date date)
        throws PayException{
        // Needs the account, both stations, a non-null date and pid; date is sent as "yyyy-MM-dd".
        if (StringUtil.isEmpty(userAccount)) {
            String errorMsg = "账户不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(fromStation)) {
            String errorMsg = "出发车站不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(toStation)) {
            String errorMsg = "到达车站不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (date == null) {
            String errorMsg = "出发日期不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }

        if (StringUtil.isEmpty(pid)) {
            String errorMsg = "产品ID不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < 10; i++) {
                    JSONObject dataJSON = new JSONObject();
                    dataJSON.put("TrainCode", "T8");
                    dataJSON.put("StartStation", "成都");
                    dataJSON.put("StartTime", "07:00");
                    dataJSON.put("EndStation", "北京西");
                    dataJSON.put("EndTime", "15:00");

                    dataJSON.put("DstStation", "成都");
                    dataJSON.put("DstTime", "07:00");
                    dataJSON.put("ArriveStation", "北京西");
                    dataJSON.put("ArriveTime", "15:00");
                    dataJSON.put("CostTime", "160");
                    JSONArray ja = new JSONArray();
                    for (int j = 0; j < 3; j++) {
                        JSONObject jo = new JSONObject();
                        jo.put("SeatType", String.valueOf(j + 1));
                        jo.put("Prices", String.valueOf(j + 1));
                        jo.put("MoreTicket", j);
                        ja.put(jo);
                    }
                    dataJSON.put("Seats", ja);
                    jsonArray.put(dataJSON);
                }
                json.put("retLt", jsonArray);
                res = createResponse(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "querytrainnums");
            params.put("CustomerID", userAccount);
            params.put("DptStation", fromStation);
            params.put("ArrStation", toStation);
            params.put("time", dateFormat.format(date));
            params.put("PID", pid);

            String url = baseUrl;
            res = doRequest(url, params);
        }
        // Each train in retLt is mapped by parseTrainTicketsResponse, including its seat list.
        return parseTrainTicketsResponse(res);
    }

    /**
     * 获取车次详情
     *
     * @param fromStation 出发站点
     * @param toStation   到达站点
     * @param date        日期
     * @param trainCode   车次号
     * @throws PayException
     */
    Response getTrainTicket(String pid, String fromStation, String toStation, Date date, String trainCode)
            throws PayException{
        // Same checks as getTrainTickets plus a train code.
        if (StringUtil.isEmpty(userAccount)) {
            String errorMsg = "账户不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(fromStation)) {
            String errorMsg = "出发车站不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(toStation)) {
            String errorMsg = "到达车站不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (date == null) {
            String errorMsg = "出发日期不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(pid)) {
            String errorMsg = "产品ID不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(trainCode)) {
            String errorMsg = "车次不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        String res = null;
        if (DEBUG) {
            try {
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("TrainCode", "T8");
                dataJSON.put("StartStation", "成都");
                dataJSON.put("StartTime", "07:00");
                dataJSON.put("EndStation", "北京西");
                dataJSON.put("EndTime", "15:00");

                dataJSON.put("FromStation", "成都");
                dataJSON.put("FromTime", "07:00");
                dataJSON.put("CostTime", "160");

                dataJSON.put("ArriveStation", "北京西");
                dataJSON.put("ArriveTime", "15:00");

                JSONArray ja = new JSONArray();
                for (int j = 0; j < 3; j++) {
                    JSONObject jo = new JSONObject();
                    jo.put("Type", String.valueOf(j + 1));
                    jo.put("Price", String.valueOf(j + 1));
                    jo.put("MoreTicket", j);
                    ja.put(jo);
                }
                dataJSON.put("Seats", ja);

                JSONArray stationsJsonArray = new JSONArray();
                for (int j = 0; j < 20; j++) {
                    JSONObject stationJsonObject = new JSONObject();
                    stationJsonObject.put("Arrtime", "08:00");
                    stationJsonObject.put("CostTime", "当日");
                    stationJsonObject.put("Name", "绵阳");
                    stationJsonObject.put("Distance", "200");
                    stationJsonObject.put("Interval", "5");
                    stationJsonObject.put("No", String.valueOf(j));
                    stationJsonObject.put("StartTime", "08:05");
                    stationsJsonArray.put(stationJsonObject);
                }
                dataJSON.put("Stations", stationsJsonArray);
                res = createResponse(dataJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "querytrainnum");
            params.put("CustomerID", userAccount);
            params.put("DptStation", fromStation);
            params.put("ArrStation", toStation);
            params.put("time", dateFormat.format(date));
            params.put("PID", pid);
            params.put("TrainCode", trainCode);

            String url = baseUrl;
            res = doRequest(url, params);
        }
        // parseTrainTicketResponse also maps the Stations list, which the list query does not
        // have.
        return parseTrainTicketResponse(res);
    }

    // 火车票-创建订单
    Response trainTicketMakeOrder(String pid,
                                          String fromStation, Date fromTime, String toStation, Date toTime,
                                          Date date, String trainCode, String passengers,
                                          String contactName, String contactMobile, String contactAddress,
                                          String contactMail, String seatType, String ticketPrice, String money) throws PayException {
        // fromTime and toTime are not checked but are formatted as HH:mm, so both must be
        // non-null.
        if (StringUtil.isEmpty(userAccount)) {
            String msg = "账户不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (StringUtil.isEmpty(fromStation)) {
            String msg = "出发车站不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (StringUtil.isEmpty(toStation)) {
            String msg = "到达车站不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (date == null) {
            String msg = "出发日期不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (StringUtil.isEmpty(pid)) {
            String msg = "产品ID不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (StringUtil.isEmpty(trainCode)) {
            String msg = "车次不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }

        String res = null;
        if (DEBUG) {
            try {
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("orderNum", "F0000001");
                dataJSON.put("money", "2800.00");
                dataJSON.put("orderTime", "2014-07-04 11:25:00");
                res = createResponse(dataJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "trainticketmakeorder");
            params.put("CustomerID", userAccount);
            params.put("StartStation", fromStation);
            params.put("StartTime", stf.format(fromTime));
            params.put("ArriveStation", toStation);
            params.put("ArriveTime", stf.format(toTime));
            params.put("time", sdf.format(date));
            params.put("PID", pid);
            params.put("TrainCode", trainCode);
            // passengers is URL-encoded with the platform default charset and must not be null.
            params.put("Passengers", URLEncoder.encode(passengers));
            // Optional contact fields become "" when empty; only the address is URL-encoded.
            params.put("ContactAddress", StringUtil.isEmpty(contactAddress) ? "" : URLEncoder.encode(contactAddress));
            params.put("ContactMail", StringUtil.isEmpty(contactMail) ? "" : contactMail);
            params.put("ContactName", StringUtil.isEmpty(contactName) ? "" : contactName);
            params.put("ContactMobile", StringUtil.isEmpty(contactMobile) ? "" : contactMobile);
            params.put("SeatType", seatType);
            params.put("Money", money);
            params.put("TicketPrice", ticketPrice);
            String url = baseUrl;
            res = doRequest(url, params);
        }
        return parseTrainTicketMakeOrderResponse(res);
    }

    // 火车票-创建订单
    private Response parseTrainTicketMakeOrderResponse(String response) throws PayException {
        // 先解析通用JSON数据，然后继续解析组装成新的data
        Response res = parseResponse(response);
        // On success data is replaced by the order fields; on failure it keeps the raw reply from
        // parseResponse.
        if (res.flag == 1) {
            // 成功
            try {
                JSONObject dataJSON = new JSONObject();
                JSONObject json = new JSONObject(response);
                dataJSON.put("customerName", json.optString("customerName"));
                dataJSON.put("customerID", json.optString("customerID"));
                dataJSON.put("orderTime", json.optString("orderTime"));
                // orderNum is renamed orderId, the same rename the flight order parser uses.
                dataJSON.put("orderId", json.optString("orderNum"));
                dataJSON.put("orderName", json.optString("orderName"));
                dataJSON.put("money", json.optString("money"));
                dataJSON.put("fee", json.optString("fee"));
                res.data = dataJSON;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    // 火车票-支付订单
    Response trainTicketPayOrder(String orderId, String payPasswd) throws PayException {
        // All three inputs must be non-empty before any request.
        if (StringUtil.isEmpty(userAccount)) {
            String msg = "账户不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (StringUtil.isEmpty(orderId)) {
            String msg = "订单ID不能为空！";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (StringUtil.isEmpty(payPasswd)) {
            String msg = "支付密码不能为空！";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        String res = null;
        if (DEBUG) {
            try {
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("orderNum", "F0000001");
                dataJSON.put("money", "2800.00");
                dataJSON.put("orderTime", "2014-07-04 11:25:00");
                res = createResponse(dataJSON);
            } catch (Exception ignored) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "trainticketpayorder");
            params.put("CustomerID", userAccount);
            params.put("orderId", orderId);
            params.put("payPasswd", payPasswd);

            String url = baseUrl;
            res = doRequest(url, params);
        }
        // parseResponse alone handles the reply, so data is the raw reply object.
        return parseResponse(res);
    }

    // 退款
    Response refundOrder(String orderId, String payPasswd)
            throws PayException {
        // Same checks and reply handling as trainTicketPayOrder, with the refundorder action.
        if (StringUtil.isEmpty(userAccount)) {
            String msg = "账户不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (StringUtil.isEmpty(orderId)) {
            String msg = "订单ID不能为空！";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (StringUtil.isEmpty(payPasswd)) {
            String msg = "支付密码不能为空！";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        String res = null;
        if (DEBUG) {
            try {
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("orderNum", "F0000001");
                dataJSON.put("money", "2800.00");
                dataJSON.put("orderTime", "2014-07-04 11:25:00");
                res = createResponse(dataJSON);
            } catch (Exception ignored) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "refundorder");
            params.put("CustomerID", userAccount);
            params.put("orderId", orderId);
            params.put("payPasswd", payPasswd);

            String url = baseUrl;
            res = doRequest(url, params);
        }

        return parseResponse(res);
    }

    // 公共事业缴费-获取省份列表
    Response getProvinces(String pid) throws PayException {
        // Only pid is checked; userAccount goes as CustomerID even when empty.
        if (StringUtil.isEmpty(pid)) {
            String msg = "产品ID不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        String res = null;
        if (DEBUG) {
            JSONObject dataJSONObject = new JSONObject();
            JSONArray dataJSONArray = new JSONArray();
            for (int i = 0; i < 10; i++) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("pid", "0");
                    dataJSONArray.put(json);
                    dataJSONObject.put("companys", dataJSONArray);
                    res = createResponse(dataJSONObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "publicservicequerycitys");
            params.put("CustomerID", userAccount);
            params.put("pid", pid);

            String url = baseUrl;
            res = doRequest(url, params);
        }

        // parseProvincesResponse reads the list from reLt and passes each province's cities
        // through untouched.
        return parseProvincesResponse(res);
    }

    // 公共事业缴费-获取缴费单位列表
    Response getLifeCompanys(String pid, String province, String city)
            throws PayException {
        // pid, province and city must be non-empty; userAccount is not checked.
        if (StringUtil.isEmpty(pid)) {
            String msg = "产品ID不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (StringUtil.isEmpty(province)) {
            String msg = " 省 不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (StringUtil.isEmpty(city)) {
            String msg = "城市名不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        String res = null;
        if (DEBUG) {
            JSONObject dataJSONObject = new JSONObject();
            JSONArray dataJSONArray = new JSONArray();
            for (int i = 0; i < 10; i++) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("CustomerID", userAccount);
                    json.put("province", "北京");
                    json.put("city", "北京");

                    dataJSONArray.put(json);
                    dataJSONObject.put("companys", dataJSONArray);
                    res = createResponse(dataJSONObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "publicservicequerycompanys");
            params.put("CustomerID", userAccount);
            // province and city are URL-encoded with the platform default charset before they go
            // into the map.
            params.put("province", URLEncoder.encode(province));
            params.put("city", URLEncoder.encode(city));
            params.put("pid", pid);

            String url = baseUrl;
            res = doRequest(url, params);
        }

        return parseLifeCompanysResponse(res);
    }

    // 公共事业缴费-查询账单
    Response getLifeQueryBills(String pid, String companyCode, String target)
            throws PayException {
        // The bill is looked up by company code and customer number (target).
        if (StringUtil.isEmpty(pid)) {
            String msg = "产品ID不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (StringUtil.isEmpty(companyCode)) {
            String msg = " 缴费单位不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (StringUtil.isEmpty(target)) {
            String msg = "客户编号不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        String res = null;
        if (DEBUG) {
            JSONObject dataJSONObject = new JSONObject();
            JSONArray dataJSONArray = new JSONArray();
            for (int i = 0; i < 10; i++) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("companyCode", "0000001");
                    json.put("target", "AD00001");
                    dataJSONArray.put(json);
                    dataJSONObject.put("companys", dataJSONArray);
                    res = createResponse(dataJSONObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "publicservicequerybills");
            params.put("companyCode", companyCode);
            // Only target is URL-encoded; companyCode is sent as given.
            params.put("target", URLEncoder.encode(target));
            params.put("CustomerID", userAccount);
            params.put("pid", pid);

            String url = baseUrl;
            res = doRequest(url, params);
        }

        return parseQueryBillsResponse(res);
    }

    // 公共事业缴费-支付订单
    Response getLifePayOrder(String pid, String orderId, String payPasswd,
                         String money) throws PayException {
        // Same checks as GamePayOrder, with the same publicservicepayorder action.
        if (StringUtil.isEmpty(pid)) {
            String msg = "产品ID不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (StringUtil.isEmpty(orderId)) {
            String msg = "订单编号不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (StringUtil.isEmpty(payPasswd)) {
            String msg = " 缴费密码不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (StringUtil.isEmpty(money)) {
            String msg = "缴费金额不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }

        String res = null;
        if (DEBUG) {
            JSONObject dataJSONObject = new JSONObject();
            JSONArray dataJSONArray = new JSONArray();
            for (int i = 0; i < 10; i++) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("companyCode", "0000001");
                    json.put("target", "AD00001");
                    dataJSONArray.put(json);
                    dataJSONObject.put("companys", dataJSONArray);
                    res = createResponse(dataJSONObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "publicservicepayorder");
            params.put("CustomerID", userAccount);
            params.put("pid", pid);
            params.put("orderId", orderId);
            params.put("payPasswd", payPasswd);
            params.put("money", money);

            String url = baseUrl;
            res = doRequest(url, params);
        }

        return parseResponse(res);
    }

    // 签名
    com.teltalio.model.response.Response uploadSignData(String orderId, byte[] datas) throws PayException {
        // orderId and the signature bytes must be present; the bytes go under data for Http to
        // send.
        if (StringUtil.isEmpty(orderId)) {
            String msg = "订单ID不能为空!";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }
        if (datas == null) {
            String msg = "签名数据不能为空！";
            LogUtil.log("Pay", msg);
            throw new PayException(msg);
        }

        String res = null;
        if (DEBUG) {
            try {
                JSONObject dataJSON = new JSONObject();
                res = createResponse(dataJSON);
            } catch (Exception ignored) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "uploadsigndata");
            params.put("CustomerID", userAccount);
            params.put("orderId", orderId);
            params.put("data", datas);

            String url = baseUrl;
            res = doRequest(url, params);
        }

        // The reply is parsed by PayResponse and does not go through parseResponse.
        PayResponse response = new PayResponse();
        response.onParse(res);
        return response;

    }

    // 获取系统参数
    Response getSystemConfig() throws PayException {
        String res = null;
        if (DEBUG) {
            try {
                JSONObject dataJSON = new JSONObject();
                res = createResponse(dataJSON);
            } catch (Exception ignored) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "getSystemConfig");
            // Sends a fixed CustomerID string instead of userAccount.
            params.put("CustomerID", "useraccount");

            String url = baseUrl;
            res = doRequest(url, params);
        }

        return parseSystemConfigResponse(res);
    }

    // 快速充值-创建订单
    Response fastPaymentMakeOrder(String pid, String money) throws PayException {
        // No input checks; pid and money go as given.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject dataJSON = new JSONObject();
                res = createResponse(dataJSON);

            } catch (Exception ignored) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "fastpaymentrecharge");
            params.put("CustomerID", userAccount);
            params.put("pid", pid);
            params.put("money", money);
            String url = baseUrl;
            res = doRequest(url, params);
        }
        // parseFastPaymentRechargeResponse builds on the order-detail fields and adds the payment
        // channel fields.
        return parseFastPaymentRechargeResponse(res);
    }

    // reverse
    Response reverse(String reverseFlowID) throws PayException {
        // Stores the flow ID to reverse before the shared reverse step runs.
        this.reverseFlowID = reverseFlowID;
        return reverse();
    }

    Response reverse() throws PayException {
        String res = null;
        // Clears any fixed flow ID, so the reverse request gets a fresh timestamp flow ID.
        setFlowId("");
        // Up to three attempts. Calls one to three send requests and bring reverseCount to 3; a
        // fourth call resets it to 0 and throws.
        if (reverseCount == 3) {
            reverseCount = 0;
            throw new PayException("冲正失败,请联系运营商!");
        }
        reverseCount++;
        if (DEBUG) {
            try {
                JSONObject dataJSON = new JSONObject();
                res = createResponse(dataJSON);
            } catch (Exception ignored) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "reverse");
            params.put("CustomerID", userAccount);
            params.put("oldflowid", reverseFlowID);
            String url = baseUrl;
            LogUtil.log("Pay", "请求reverse。。。");
            try {
                res = doRequest(url, params);
            } catch (PayException e) {
                if (e != null) {
                    // A 506 recurses into another attempt; any other failure resets the counter
                    // and rethrows.
                    if (e.getStatus() == 506) {
                        return reverse();
                    }
                }
                reverseCount = 0;
                throw e;
            }
        }
        Response response = parseResponse(res);
        if (response.flag == 0) {
            response.errorMsg = "交易失败,冲正失败!" + response.errorMsg;
        } else {
            response.errorMsg = "交易失败,冲正成功!";
        }
        // flag is forced to 0 whatever the reversal outcome; errorMsg tells the two apart and, on
        // a failed reversal, appends the server's failInfo.
        response.flag = 0;
        reverseCount = 0;
        return response;
    }

    /**
     * Every MAC parameter gets this same fixed value; nothing is computed from the request.
     */
    private String getMac() {
        return "ceshimac";
    }

    /**
     * Adds the fields every request carries, and doRequest calls it for each request, so the
     * methods need not add them. A null map becomes a new one.
     */
    private Map<String, Object> addParams(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        params.put("PosType", "4");
        // Without a fixed flowid, each generateFlowID call reads the clock again. flowId and
        // RequestFlow can then differ by a millisecond, and FLOWID keeps the second value.
        params.put("flowId", generateFlowID());
        params.put("RequestFlow", generateFlowID());
        params.put("MAC", getMac());
        params.put("Version", "3.0");
        lastDealParam(params);
        return params;
    }

    /**
     * bundle must not be null. Missing track strings become "", while SN, ICCardSerial and Random
     * are put as returned, possibly null.
     */
    private Map<String, Object> dealCardParams(Map<String, Object> params,
                                               Bundle bundle) {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        String T1 = bundle.getString("Track1");
        T1 = T1 == null ? "" : T1;
        String T2 = bundle.getString("Track2");
        T2 = T2 == null ? "" : T2;
        String T3 = bundle.getString("Track3");
        T3 = T3 == null ? "" : T3;
        // The Track entry is sent as ICData, and SN as POSSerial.
        String Track = bundle.getString("Track");
        Track = Track == null ? "" : Track;
        String KSN = bundle.getString("SN");
        boolean isIscard = bundle.getBoolean("IsICCard");
        String ICCardSerial = bundle.getString("ICCardSerial");
        String Random = bundle.getString("Random");

        params.put("T1", T1);
        params.put("T2", T2);
        params.put("T3", T3);
        params.put("ICData", Track);
        // A missing IsICCard reads as false, so it is sent as "0".
        params.put("ISIC", isIscard ? "1" : "0");
        params.put("POSSerial", KSN);
        params.put("ICCardSerial", ICCardSerial);
        params.put("Random", Random);

        return params;
    }

    /**
     * Without a context, LastTimeDeal is simply left out; its value is whatever
     * FileServer.usedLastDealData returns.
     */
    private void lastDealParam(Map<String, Object> params) {
        if (context != null) {
            params.put("LastTimeDeal",
                    FileServer.getInstance(context).usedLastDealData());
        }
    }

    /**
     * Returns the fixed flowid when one is set. Otherwise it returns the current time in
     * milliseconds as decimal text and stores it in the static FLOWID. Because FLOWID is static, a
     * flow ID generated by any instance replaces it. The value read after a 506 is therefore the
     * most recent generated one.
     */
    private String generateFlowID() {
        if (!StringUtil.isEmpty(flowid)) {
            return flowid;
        }
        Date date = new Date();
        FLOWID = date.getTime() + "";
        return FLOWID;
    }

    /**
     * On success data is replaced by the key set under new names: MacKey becomes MAC, PinKey PIN,
     * EncKey TRACK, PayKey PAY, DataKey DATA and EKCV TKCV. MainKey, the check values and the
     * flags keep their names.
     */
    Response parseSignResponse(String response, String customerID) throws PayException {
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                JSONObject dataJSON = new JSONObject();
                // 操作的数据
                JSONObject json = new JSONObject(response);
                dataJSON.put("MAC", json.optString("MacKey"));
                dataJSON.put("MainKey", json.optString("MainKey"));
                dataJSON.put("MainKeyCV", json.optString("MainKeyCV"));
                dataJSON.put("PIN", json.optString("PinKey"));
                dataJSON.put("TRACK", json.optString("EncKey"));
                dataJSON.put("PAY", json.optString("PayKey"));
                dataJSON.put("DATA", json.optString("DataKey"));
                dataJSON.put("MainKey", json.optString("MainKey"));
                dataJSON.put("PKCV", json.optString("PKCV"));
                dataJSON.put("MKCV", json.optString("MKCV"));
                dataJSON.put("TKCV", json.optString("EKCV"));
                dataJSON.put("ProductVersion", json.optString("ProductVersion"));
                dataJSON.put("MainKeyCV", json.optString("MainKeyCV"));
                dataJSON.put("NeedSynICData", json.optString("NeedSynICData"));
                dataJSON.put("CanBindWX", json.optString("CanBindWX"));
                res.data = dataJSON;

                // 保存是否可绑定微信接口
                FileServer.getInstance(context).saveCanBindWX(dataJSON, customerID);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * 解析登录接口返回的数据
     * 
     * @param response 返回的数据
     * @return 解析之后的数据
     * @throws PayException
     */
    private Response parseLoginResponse(String response) throws PayException {
        // Renames userId to customerID, userName to customerName, userNum to mobilePhone, money to
        // balance and ActiveStatu to ActiveStatus. userStatus is read as an int, so a missing or
        // non-numeric value becomes "0".
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {

                JSONObject dataJSON = new JSONObject();
                // 操作的数据
                JSONObject json = new JSONObject(response);
                dataJSON.put("DeviceModel", json.optString("DeviceModel"));
                dataJSON.put("Email", json.optString("Email"));
                dataJSON.put("IsPromotion", json.optString("IsPromotion"));
                dataJSON.put("P2PAccountID", json.optString("P2PAccountID"));
                dataJSON.put("PromotionID", json.optString("PromotionID"));
                dataJSON.put("SNID", json.optString("SNID"));
                dataJSON.put("Type", json.optString("Type"));
                dataJSON.put("balance", json.optString("money"));
                dataJSON.put("customerID", json.optString("userId"));
                dataJSON.put("customerName", json.optString("userName"));
                dataJSON.put("mobilePhone", json.optString("userNum"));
                dataJSON.put("status", json.optInt("userStatus") + "");
                dataJSON.put("IsOpenMall", json.optString("IsOpenMall") + "");
                dataJSON.put("BusinessAreaID", json.optString("BusinessAreaID") + "");
                dataJSON.put("AccountID", json.optString("AccountID"));
                dataJSON.put("PosType", json.optString("PosType"));
                dataJSON.put("CanBindWX", json.optString("CanBindWX"));
                dataJSON.put("ActiveStatus", json.optString("ActiveStatu"));
                dataJSON.put("ResginTime", json.optString("ResginTime"));

                res.data = dataJSON;

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * 解析商品信息列表接口返回的数据
     * 
     * @param response 返回的数据
     * @return 解析之后的数据
     * @throws PayException
     */
    private Response parseProductsResponse(String response) throws PayException {
        // Keeps only PID and paName of each retLt entry as pid and pName. Non-object entries are
        // skipped, and a missing retLt gives an empty array.
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                // 操作的数据
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.optJSONArray("retLt");
                JSONArray dataJSONArray = new JSONArray();
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    if (item != null) {
                        JSONObject dataJSON = new JSONObject();
                        dataJSON.put("pid", item.optString("PID"));
                        dataJSON.put("pName", item.optString("paName"));
                        dataJSONArray.put(dataJSON);
                    }
                }
                res.data = dataJSONArray;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * 解析银行卡充值接口返回的数据
     * 
     * @param response 返回的数据
     * @return 解析之后的数据
     * @throws PayException
     */
    private Response parserRechargeAcountByBankCardResponse(String response) throws PayException {
        // On success data becomes the receipt fields. The server's customerID is kept as
        // customerNumber, and internalCustomerID takes the customerID key.
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("customerID", json.optString("internalCustomerID") + "");
                dataJSON.put("customerName", json.optString("customerName"));
                dataJSON.put("customerNumber", json.optString("customerID"));
                dataJSON.put("terminalNumber", json.optString("terminalID"));
                dataJSON.put("cardNumber", json.optString("cardNo"));
                dataJSON.put("dealType", json.optString("productContent"));
                dataJSON.put("flowId", json.optString("orderNum"));
                dataJSON.put("orderId", json.optString("orderId"));
                dataJSON.put("singleInstitution", json.optString("acquirer"));
                dataJSON.put("issueCardInstitution", json.optString("cardIssuers"));
                dataJSON.put("createTime", json.optString("date"));
                dataJSON.put("money", json.optString("money"));
                dataJSON.put("batchNumber", json.optString("banNo"));
                dataJSON.put("grantNumber", json.optString("assignNo"));
                dataJSON.put("referenceNumber", json.optString("refNo"));
                dataJSON.put("backICData", json.optString("BackICData"));
                dataJSON.put("CardDate", json.optString("CardDate"));
                dataJSON.put("DepositPID", json.optString("DepositPID"));
                dataJSON.put("DepositMoney", json.optString("DepositMoney"));
                dataJSON.put("UCashCredit", json.optString("UCashCredit"));
                dataJSON.put("USoloCredit", json.optString("USoloCredit"));
                dataJSON.put("RCashCredit", json.optString("RCashCredit"));
                dataJSON.put("RSoloCredit", json.optString("RSoloCredit"));
                res.data = dataJSON;

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * 解析话费充值的商品列表返回的数据
     * 
     * @param response 返回的数据
     * @return 解析之后的数据
     * @throws PayException
     */
    private com.teltalio.model.response.Response parsePhoneProductsResponse(String response)
            throws PayException {
        // Status comes from PayResponse.onParse, and data is cast to JSONObject here, so on
        // success onParse must leave the reply object in data.
        com.teltalio.model.response.Response res = new PayResponse();
        res.onParse(response);
        boolean equals = res.flag.equals(com.teltalio.model.response.Response.FLAG.SUCCESS);
        if (equals) {
            try {
                // 操作的数据
                JSONObject json = (JSONObject) res.data;
                JSONArray jsonArray = json.optJSONArray("retLt");
                JSONArray dataJSONArray = new JSONArray();
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject j = jsonArray.optJSONObject(i);
                    if (j != null) {
                        JSONObject dataJSON = new JSONObject();
                        dataJSON.put("pid", j.optString("PID"));
                        dataJSON.put("pName", j.optString("paName"));
                        dataJSON.put("ApplyID", j.optString("ApplyID"));
                        // Price is read with optDouble, so a missing or non-numeric price becomes
                        // NaN, which put rejects. The whole reply is then reported as malformed.
                        dataJSON.put("price", j.optDouble("Price"));
                        dataJSON.put("code", j.optString("Code"));
                        dataJSONArray.put(dataJSON);
                    }
                }
                res.data = dataJSONArray;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * 解析购买商品返回的数据
     * 
     * @param response 返回的数据
     * @return 解析之后的数据
     * @throws PayException
     */
    private Response parseBuyProductResponse(String response) throws PayException {
        // Same receipt shape as the deposit parser but with orderNum, not orderNums, for flowId,
        // plus target.
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                // 操作的数据
                JSONObject json = new JSONObject(response);
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("customerID", json.optString("customerID"));
                dataJSON.put("customerName", json.optString("customerName"));
                dataJSON.put("dealType", json.optString("consumeType"));
                dataJSON.put("flowId", json.optString("orderNum"));
                dataJSON.put("createTime", json.optString("date"));
                dataJSON.put("money", json.optString("realMoney"));
                dataJSON.put("target", json.optString("target"));
                res.data = dataJSON;

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * 解析账户余额返回的数据
     * 
     * @param response 返回的数据
     * @return 解析之后的数据
     * @throws PayException
     */
    private Response parseAccountBalance(String response) throws PayException {
        // money comes back as the string balance; BusinessAreaMoney is "" when absent.
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {

                JSONObject dataJSON = new JSONObject();
                // 操作的数据
                JSONObject json = new JSONObject(response);
                dataJSON.put("balance", json.optString("money"));
                dataJSON.put("BusinessAreaMoney", json.optString("BusinessAreaMoney"));

                res.data = dataJSON;

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * 解析卡信息返回的数据
     * 
     * @param response 返回的数据
     * @return 解析之后的数据
     * @throws PayException
     */
    private Response parseCardInfo(String response) throws PayException {
        // Every field is read with optString, so missing ones come back as "".
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {

                JSONObject dataJSON = new JSONObject();
                // 操作的数据
                JSONObject json = new JSONObject(response);
                dataJSON.put("accountBanlance", json.optString("AccountBanlance"));
                dataJSON.put("bankCardNumber", json.optString("BankCardNumber"));
                dataJSON.put("depositAbleMoney", json.optString("DepositAbleMoney"));
                dataJSON.put("settleTime", json.optString("SettleTime"));
                res.data = dataJSON;

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * 解析卡内余额返回的数据
     * 
     * @param response 返回的数据
     * @return 解析之后的数据
     * @throws PayException
     */
    private Response parseCardBalance(String response) throws PayException {
        // cardNumber is always set to "", whatever the reply contains.
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                JSONObject dataJSON = new JSONObject();
                // 操作的数据
                JSONObject json = new JSONObject(response);
                dataJSON.put("cardNumber", "");
                dataJSON.put("cardBalance", json.optString("money"));
                dataJSON.put("backICData", json.optString("BackICData"));
                res.data = dataJSON;

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * 解析存款接口返回的数据
     * 
     * @param response 返回的数据
     * @return 解析之后的数据
     * @throws PayException
     */
    private Response parseDepositResponse(String response) throws PayException {
        // flowId comes from orderNums, and the fee field is named free in the result.
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                // 操作的数据
                JSONObject json = new JSONObject(response);
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("customerID", json.optString("customerID"));
                dataJSON.put("customerName", json.optString("customerName"));
                dataJSON.put("dealType", json.optString("consumeType"));
                dataJSON.put("flowId", json.optString("orderNums"));
                dataJSON.put("createTime", json.optString("date"));
                dataJSON.put("money", json.optString("realMoney"));
                dataJSON.put("free", json.optString("ShouXu"));
                dataJSON.put("cardNumber", json.optString("ToCardNumber"));
                res.data = dataJSON;

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * 解析订单查询列表返回的结果
     * 
     * @param response 返回的数据
     * @return 解析之后的数据
     * @throws PayException
     */
    private Response parseOrderListResponse(String response) throws PayException {
        // data becomes an object with total (0 when missing) and list. Each retLt entry is
        // renamed, e.g. orderNum to orderId, State to status, pCode to code and paName to
        // orderName.
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                // 操作的数据
                JSONObject json = new JSONObject(response);
                JSONObject jsondata = new JSONObject();
                int jsonTotal = json.optInt("total");
                JSONArray jsonArray = json.optJSONArray("retLt");
                JSONArray dataJSONArray = new JSONArray();
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject j = jsonArray.optJSONObject(i);
                    if (j != null) {
                        JSONObject dataJSON = new JSONObject();
                        // The entry key read here is customerId, with a lower-case d.
                        dataJSON.put("customerID", j.optString("customerId"));
                        dataJSON.put("customerName", j.optString("customerName"));
                        dataJSON.put("orderId", j.optString("orderNum"));
                        dataJSON.put("statusName", j.optString("statusName"));
                        dataJSON.put("status", j.optString("State"));
                        dataJSON.put("cardNumber", j.optString("ToCardNumber"));
                        dataJSON.put("target", j.optString("Target"));
                        dataJSON.put("code", j.optString("pCode"));
                        dataJSON.put("orderName", j.optString("paName"));
                        dataJSON.put("money", j.optString("money"));
                        dataJSON.put("orderTime", j.optString("orderTime"));
                        dataJSON.put("signUrl", j.optString("signUrl"));
                        dataJSONArray.put(dataJSON);
                    }
                }
                jsondata.put("total", jsonTotal);
                jsondata.put("list", dataJSONArray);
                res.data = jsondata;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * 解析提现银行卡返回的结果
     * 
     * @param response 返回的数据
     * @return 解析之后的数据
     * @throws PayException
     */
    private Response parseDepositBankcard(String response) throws PayException {
        // bankName is always "", and only bankcard1 is read.
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                // 操作的数据
                JSONObject json = new JSONObject(response);
                JSONObject dataJSON = new JSONObject();

                dataJSON.put("bankName", "");
                dataJSON.put("cardNumber", json.optString("bankcard1"));
                res.data = dataJSON;

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * 解析流水查询接口返回的数据
     * 
     * @param response 返回的数据
     * @return 解析之后的数据
     * @throws PayException
     */
    private Response parseFlowResponse(String response) throws PayException {
        // data becomes {total, list}; each entry gets one money value and a type computed from
        // receive and due.
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                // 操作的数据
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.optJSONArray("retLt");
                JSONObject jsondata = new JSONObject();
                int jsonTotal = json.optInt("total");
                JSONArray dataJSONArray = new JSONArray();
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject j = jsonArray.optJSONObject(i);
                    if (j != null) {
                        JSONObject dataJSON = new JSONObject();
                        dataJSON.put("flowId", j.optString("OrderID"));
                        dataJSON.put("flowName", j.optString("paName"));
                        String receiveStr = j.optString("receive");
                        String dueStr = j.optString("due");
                        double money = 0;
                        double receive = 0;
                        double due = 0;
                        if (!StringUtil.isEmpty(receiveStr)) {
                            try {
                                receive = Double.parseDouble(receiveStr);
                            } catch (Exception e) {

                            }
                        }
                        if (!StringUtil.isEmpty(dueStr)) {
                            try {
                                due = Double.parseDouble(dueStr);
                            } catch (Exception e) {

                            }
                        }
                        // receive wins when positive. For example, receive "20.00" gives money
                        // "20.0" and type "1", and due "20.00" alone gives money "20.0" and type
                        // "0". A blank or unparsable value counts as 0, giving "0.0" and type "0".
                        money = receive > 0 ? receive : due;
                        dataJSON.put("money", money + "");
                        dataJSON.put("type", (receive > 0 ? 1 : 0) + "");
                        dataJSON.put("orderTime", j.optString("orderTime"));
                        dataJSONArray.put(dataJSON);
                    }
                }
                jsondata.put("total", jsonTotal);
                jsondata.put("list", dataJSONArray);
                res.data = jsondata;

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * 解析预付卡公司列表返回的数据
     * 
     * @param response 返回的数据
     * @return 解析之后的数据
     * @throws PayException
     */
    private Response parsePrepaymentCardCompany(String response) throws PayException {
        // Reads the list from "list" rather than retLt and keeps only Name and Code; data becomes
        // {list}.
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {

                // 操作的数据
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.optJSONArray("list");
                JSONObject dataJson = new JSONObject();
                JSONArray dataJSONArray = new JSONArray();
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject j = jsonArray.optJSONObject(i);
                    if (j != null) {
                        JSONObject dataJSON = new JSONObject();
                        dataJSON.put("Name", j.optString("Name"));
                        dataJSON.put("Code", j.optString("Code"));
                        dataJSONArray.put(dataJSON);
                    }
                }
                dataJson.put("list", dataJSONArray);
                res.data = dataJson;

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * 解析信息列表返回的数据
     * 
     * @param response 返回的数据
     * @return 解析之后的数据
     * @throws PayException
     */
    private Response parseMessageResponse(String response) throws PayException {
        // Non-object entries are skipped; total is copied as whatever type the reply holds, and a
        // missing total leaves the key out.
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {

                // 操作的数据
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.optJSONArray("retLt");
                JSONObject dataJson = new JSONObject();
                JSONArray dataJSONArray = new JSONArray();
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject j = jsonArray.optJSONObject(i);
                    if (j != null) {
                        JSONObject dataJSON = new JSONObject();
                        dataJSON.put("title", j.optString("title"));
                        dataJSON.put("content", j.optString("content"));
                        dataJSON.put("createDate", j.optString("releaseTime"));
                        dataJSONArray.put(dataJSON);
                    }
                }
                dataJson.put("total", json.opt("total"));
                dataJson.put("list", dataJSONArray);
                res.data = dataJson;

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * 解析协议返回的数据
     * 
     * @param response 返回的数据
     * @return 解析之后的数据
     * @throws PayException
     */
    private Response AgreementResponse(String response) throws PayException {
        // data becomes the content string itself, or "" when absent, rather than a JSON object.
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                // 操作的数据
                JSONObject json = new JSONObject(response);
                res.data = json.optString("content");
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

        /**
         * Parses the msgCode/failInfo reply format shared by most actions and keeps the whole
         * reply object in data. Malformed JSON becomes a PayException carrying the raw text.
         */
        private Response parseResponse(String response) throws PayException {
                Response res = new Response();
                try {
                        JSONObject resultJson = new JSONObject(response);
                        // flag key wins over msgCode when both are present. {"msgCode":"1001"}
                        // gives flag 1, but {"msgCode":"1001","flag":"0001"} gives flag 0 with
                        // errorCode "1001". With neither key, flag keeps the value a new Response
                        // starts with.
                        if (resultJson.has("msgCode")) {
                                res.flag = "1001".equals(resultJson.getString("msgCode")) ? 1 : 0;
                        }
                        if (resultJson.has("flag")) {
                                res.flag = "0000".equals(resultJson.getString("flag")) ? 1 : 0;
                        }
                        if (resultJson.has("failInfo")) {
                                res.errorMsg = resultJson.getString("failInfo");
                        }
                        // A failed reply must carry msgCode. For {"flag":"0001"}, getString
                        // throws, and the reply is reported as malformed instead of as a failure.
                        // An empty msgCode becomes 9000.
                        if (res.flag != 1) {
                                res.errorCode = resultJson.getString("msgCode");
                                if (res.errorCode == null || res.errorCode.length() == 0) {
                                        // 无错误代码，无法解析了。
                                        res.errorCode = "9000";
                                }
                        }
                        if (resultJson.has("flowid")) {
                                res.flowId = resultJson.getString("flowid");
                        }
                        if (resultJson.has("ProductVersion")) {
                                res.productVersion = resultJson.getString("ProductVersion");
                        }
                        // 设置原始返回数据
                        res.data = resultJson;
                } catch (JSONException e) {
                        LogUtil.log("Pay", "返回数据格式有误!" + response);
                        throw new PayException("返回数据格式有误!" + response);
                }
                // 9001 signs in again with the userAccount field and then throws, so the caller
                // must repeat its request. With userAccount still "", sign throws its
                // empty-account exception instead.
                if ("9001".equals(res.errorCode)) {
                        this.sign(context, userAccount);
                        // 需要重新签到，为了使调用者再次发起上次的请求，抛出异常。异常信息：签到完成请重新操作。
                        throw new PayException("签到完成请重新操作");
                }
                return res;
        }

        /**
         * Builds on parseOrderDetailResponse. On success it adds the channel fields to that same
         * data object in place, e.g. angencyId as AngencyID and verify as Verfify.
         */
        private Response parseFastPaymentRechargeResponse(String response) throws PayException {
                Response res = this.parseOrderDetailResponse(response);
                if (res.flag == 1) {
                        try {
                                JSONObject dataJSON = (JSONObject) res.data;
                                JSONObject json = new JSONObject(response);
                                dataJSON.put("Tag", json.optString("channelName"));
                                dataJSON.put("AngencyID", json.optString("angencyId"));
                                dataJSON.put("AngencyName", json.optString("angencyName"));
                                dataJSON.put("AngencyKey", json.optString("angencyKey"));
                                dataJSON.put("BackUrl", json.optString("backUrl"));
                                dataJSON.put("Verfify", json.optString("verify"));
                                dataJSON.put("BackOrderID", json.optString("backOrderId"));
                                dataJSON.put("PlatID", json.optString("platId"));
                                dataJSON.put("PostUrl", json.optString("PostUrl"));
                                dataJSON.put("PostData", json.optString("PostData"));
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + response);
                                throw new PayException("返回数据格式有误!" + response);
                        }
                }
                return res;
        }

        /**
         * Keeps only the six listed configuration values, each "" when absent.
         */
        private Response parseSystemConfigResponse(String response) throws PayException {
                Response res = this.parseResponse(response);
                if (res.flag == 1) {
                        try {
                                JSONObject dataJSON = new JSONObject();
                                JSONObject json = new JSONObject(response);
                                dataJSON.put("Name", json.optString("Name"));
                                dataJSON.put("About", json.optString("About"));
                                dataJSON.put("Android", json.optString("Android"));
                                dataJSON.put("IOS", json.optString("IOS"));
                                dataJSON.put("YuEBao", json.optString("YuEBao"));
                                dataJSON.put("OPCURL", json.optString("OPCURL"));
                                res.data = dataJSON;
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + response);
                                throw new PayException("返回数据格式有误!" + response);
                        }
                }
                return res;
        }

        /**
         * Same mapping as parseQueryBillsResponse: orderId, RechargeTargetName, BillDate and
         * BillMoney.
         */
        private Response parsePayOrderResponse(String response) throws PayException {
                Response res = this.parseResponse(response);
                if (res.flag == 1) {
                        try {
                                JSONObject dataJSON = new JSONObject();
                                JSONObject json = new JSONObject(response);
                                dataJSON.put("orderId", json.optString("orderId"));
                                dataJSON.put("RechargeTargetName", json.optString("RechargeTargetName"));
                                dataJSON.put("BillDate", json.optString("BillDate"));
                                dataJSON.put("BillMoney", json.optString("BillMoney"));
                                res.data = dataJSON;
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + response);
                                throw new PayException("返回数据格式有误!" + response);
                        }
                }
                return res;
        }

        /**
         * On success data holds the bill's order ID, target name, date and amount, each "" when
         * absent.
         */
        private Response parseQueryBillsResponse(String response) throws PayException {
                Response res = this.parseResponse(response);
                if (res.flag == 1) {
                        try {
                                JSONObject dataJSON = new JSONObject();
                                JSONObject json = new JSONObject(response);
                                dataJSON.put("orderId", json.optString("orderId"));
                                dataJSON.put("RechargeTargetName", json.optString("RechargeTargetName"));
                                dataJSON.put("BillDate", json.optString("BillDate"));
                                dataJSON.put("BillMoney", json.optString("BillMoney"));
                                res.data = dataJSON;
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + response);
                                throw new PayException("返回数据格式有误!" + response);
                        }
                }
                return res;
        }

        /**
         * Reads the list from reLt; a missing list gives an empty array, and non-object entries
         * are skipped.
         */
        private Response parseLifeCompanysResponse(String serverResult) throws PayException {
                Response res = this.parseResponse(serverResult);
                if (res.flag == 1) {
                        try {
                                JSONObject json = new JSONObject(serverResult);
                                JSONArray jsonArray = json.optJSONArray("reLt");
                                JSONArray dataJSONArray = new JSONArray();
                                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                        JSONObject dataJSON = new JSONObject();
                                        JSONObject j = jsonArray.optJSONObject(i);
                                        if (j != null) {
                                                dataJSON.put("code", j.optString("code"));
                                                dataJSON.put("name", j.optString("name"));
                                                dataJSONArray.put(dataJSON);
                                        }
                                }
                                res.data = dataJSONArray;
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + serverResult);
                                throw new PayException("返回数据格式有误!" + serverResult);
                        }
                }
                return res;
        }

        /**
         * cities is copied as whatever value the reply holds, with no mapping.
         */
        private Response parseProvincesResponse(String serverResult) throws PayException {
                Response res = this.parseResponse(serverResult);
                if (res.flag == 1) {
                        try {
                                JSONObject json = new JSONObject(serverResult);
                                JSONArray jsonArray = json.optJSONArray("reLt");
                                JSONArray dataJSONArray = new JSONArray();
                                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                        JSONObject j = jsonArray.optJSONObject(i);
                                        if (j != null) {
                                                JSONObject jo = new JSONObject();
                                                jo.put("name", j.optString("name"));
                                                jo.put("cities", j.opt("cities"));
                                                dataJSONArray.put(jo);
                                        }
                                }
                                res.data = dataJSONArray;
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + serverResult);
                                throw new PayException("返回数据格式有误!" + serverResult);
                        }
                }
                return res;
        }

        /**
         * DstStation and DstTime become FromStation and FromTime. Each seat maps SeatType to Type
         * and MoreTicket to More. Stations keep their names.
         */
        private Response parseTrainTicketResponse(String serverResult) throws PayException {
                Response res = this.parseResponse(serverResult);
                if (res.flag == 1) {
                        try {
                                JSONObject j = new JSONObject(serverResult);
                                JSONObject dataJSON = new JSONObject();
                                dataJSON.put("Code", j.optString("TrainCode"));
                                dataJSON.put("StartStation", j.optString("StartStation"));
                                dataJSON.put("EndStation", j.optString("EndStation"));
                                dataJSON.put("StartTime", j.optString("StartTime"));
                                dataJSON.put("EndTime", j.optString("EndTime"));
                                dataJSON.put("FromStation", j.optString("DstStation"));
                                dataJSON.put("FromTime", j.optString("DstTime"));
                                dataJSON.put("ArriveStation", j.optString("ArriveStation"));
                                dataJSON.put("ArriveTime", j.optString("ArriveTime"));
                                dataJSON.put("CostTime", j.optString("CostTime"));
                                JSONArray seatJSONArray = new JSONArray();
                                JSONArray cj = j.optJSONArray("Seats");
                                if (cj != null && cj.length() >= 0) {
                                        for (int m = 0; m < cj.length(); m++) {
                                                // Every seat and station entry must be a JSON
                                                // object; the loop reads from each one without a
                                                // null check.
                                                JSONObject jo = cj.optJSONObject(m);
                                                JSONObject c = new JSONObject();
                                                c.put("Type", jo.optString("SeatType"));
                                                c.put("More", jo.optString("MoreTicket"));
                                                c.put("Prices", jo.opt("Prices"));
                                                seatJSONArray.put(c);
                                        }
                                }
                                dataJSON.put("Seats", seatJSONArray);
                                // 以下为经过的车站
                                JSONArray stationJSONArray = new JSONArray();
                                JSONArray station = j.optJSONArray("Stations");
                                if (station != null && station.length() >= 0) {
                                        for (int m = 0; m < station.length(); m++) {
                                                JSONObject jo = station.optJSONObject(m);
                                                JSONObject c = new JSONObject();
                                                c.put("Arrtime", jo.optString("Arrtime"));
                                                c.put("CostTime", jo.optString("CostTime"));
                                                c.put("Name", jo.optString("Name"));
                                                c.put("Distance", jo.optString("Distance"));
                                                c.put("Interval", jo.optString("Interval"));
                                                c.put("No", jo.optString("No"));
                                                c.put("StartTime", jo.optString("StartTime"));
                                                stationJSONArray.put(c);
                                        }
                                }
                                dataJSON.put("Stations", stationJSONArray);

                                res.data = dataJSON;
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + serverResult);
                                throw new PayException("返回数据格式有误!" + serverResult);
                        }
                }
                return res;
        }

        /**
         * Same per-train mapping as parseTrainTicketResponse, for every entry of retLt, without
         * the Stations list.
         */
        private Response parseTrainTicketsResponse(String serverResult) throws PayException {
                Response res = this.parseResponse(serverResult);
                if (res.flag == 1) {
                        try {
                                JSONObject json = new JSONObject(serverResult);
                                JSONArray jsonArray = json.optJSONArray("retLt");
                                JSONArray dataJSONArray = new JSONArray();
                                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                        JSONObject dataJSON = new JSONObject();
                                        JSONObject j = jsonArray.optJSONObject(i);
                                        if (j != null) {
                                                dataJSON.put("Code", j.optString("TrainCode"));
                                                dataJSON.put("StartStation", j.optString("StartStation"));
                                                dataJSON.put("EndStation", j.optString("EndStation"));
                                                dataJSON.put("StartTime", j.optString("StartTime"));
                                                dataJSON.put("EndTime", j.optString("EndTime"));
                                                dataJSON.put("FromStation", j.optString("DstStation"));
                                                dataJSON.put("FromTime", j.optString("DstTime"));
                                                dataJSON.put("ArriveStation", j.optString("ArriveStation"));
                                                dataJSON.put("ArriveTime", j.optString("ArriveTime"));
                                                dataJSON.put("CostTime", j.optString("CostTime"));
                                                JSONArray seatJSONArray = new JSONArray();
                                                JSONArray cj = j.optJSONArray("Seats");
                                                if (cj != null && cj.length() >= 0) {
                                                        for (int m = 0; m < cj.length(); m++) {
                                                                JSONObject jo = cj.optJSONObject(m);
                                                                JSONObject c = new JSONObject();
                                                                c.put("Type", jo.optString("SeatType"));
                                                                c.put("More", jo.optString("MoreTicket"));
                                                                c.put("Prices", jo.opt("Prices"));
                                                                seatJSONArray.put(c);
                                                        }
                                                }
                                                dataJSON.put("Seats", seatJSONArray);
                                                dataJSONArray.put(dataJSON);
                                        }
                                }
                                res.data = dataJSONArray;
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + serverResult);
                                throw new PayException("返回数据格式有误!" + serverResult);
                        }
                }
                return res;
        }

        /**
         * Same order fields as the train order parser, with FanRun instead of fee.
         */
        private Response parseFlightTicketMakeOrderResponse(String serverResult) throws PayException {
                Response res = this.parseResponse(serverResult);
                if (res.flag == 1) {
                        try {
                                JSONObject dataJSON = new JSONObject();
                                JSONObject json = new JSONObject(serverResult);
                                dataJSON.put("customerName", json.optString("customerName"));
                                dataJSON.put("customerID", json.optString("customerID"));
                                dataJSON.put("orderTime", json.optString("orderTime"));
                                dataJSON.put("orderId", json.optString("orderNum"));
                                dataJSON.put("orderName", json.optString("orderName"));
                                dataJSON.put("money", json.optString("money"));
                                dataJSON.put("FanRun", json.optString("FanRun"));
                                res.data = dataJSON;
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + serverResult);
                                throw new PayException("返回数据格式有误!" + serverResult);
                        }
                }
                return res;
        }

        private Response parseFlightsResponse(String serverResult) throws PayException {
                Response res = this.parseResponse(serverResult);
                if (res.flag == 1) {
                        try {
                                JSONObject json = new JSONObject(serverResult);
                                // getString throws when msgCode is absent, so a success signalled
                                // only by flag "0000" is reported as malformed here.
                                json.getString("msgCode");
                                JSONArray jsonArray = json.optJSONArray("retLt");
                                JSONObject dataJSON = new JSONObject();
                                dataJSON.put("flights", jsonArray);
                                res.data = dataJSON;
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + serverResult);
                                throw new PayException("返回数据格式有误!" + serverResult);
                        }
                }
                return res;
        }

        /**
         * Keeps exactly the four binding values, each "" when absent.
         */
        private Response getWeiXinBindResponse(String response) throws PayException {
                Response res = this.parseResponse(response);
                if (res.flag == 1) {
                        try {
                                JSONObject json = new JSONObject(response);
                                JSONObject dataJSON = new JSONObject();
                                dataJSON.put("APPID", json.optString("APPID"));
                                dataJSON.put("APPKey", json.optString("APPKey"));
                                dataJSON.put("MID", json.optString("MID"));
                                dataJSON.put("MKEY", json.optString("MKEY"));

                                res.data = dataJSON;
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + response);
                                throw new PayException("返回数据格式有误!" + response);
                        }
                }
                return res;
        }

        /**
         * Adds train fields to dst in place. JSONObject.put with a null value removes the key, so
         * when passengers is missing, dst has no passengers entry.
         */
        private void ParseTrainTicketOrderDetail(JSONObject dstJson, JSONObject sourceJson) throws JSONException {
                dstJson.put("trainCode", sourceJson.optString("trainCode"));
                dstJson.put("date", sourceJson.optString("date"));
                dstJson.put("seatType", sourceJson.optString("seatType"));
                dstJson.put("dptStation", sourceJson.optString("dptStation"));
                dstJson.put("arrStation", sourceJson.optString("arrStation"));
                dstJson.put("dptTime", sourceJson.optString("dptTime"));
                dstJson.put("arrTime", sourceJson.optString("arrTime"));
                dstJson.put("ticketStatus", sourceJson.optString("ticketStatus"));
                dstJson.put("contactMobile", sourceJson.optString("contactMobile"));

                JSONArray passengersJSONArray = sourceJson.optJSONArray("passengers");
                dstJson.put("passengers", passengersJSONArray);
        }

        /**
         * Same in-place copy for flight orders; passengers is shared as the same array object, not
         * copied.
         */
        private void ParseFlightTicketOrderDetail(JSONObject dstJson, JSONObject sourceJson) throws JSONException {
                dstJson.put("flightNo", sourceJson.optString("flightNo"));
                dstJson.put("companyNameBref", sourceJson.optString("companyNameBref"));
                dstJson.put("planeType", sourceJson.optString("planeType"));
                dstJson.put("flightNo", sourceJson.optString("flightNo"));
                dstJson.put("dptTime", sourceJson.optString("dptTime"));
                dstJson.put("arrTime", sourceJson.optString("arrTime"));
                dstJson.put("ticketStatus", sourceJson.optString("ticketStatus"));
                dstJson.put("contactMobile", sourceJson.optString("contactMobile"));

                JSONArray passengersJSONArray = sourceJson.optJSONArray("passengers");
                dstJson.put("passengers", passengersJSONArray);
        }

        /**
         * pCode picks the extra fields: "15" adds the train fields, "14" the flight fields, "13"
         * credit and SoloCredit, and "2147483647" orderType and description. Any other code gets
         * the common set only.
         */
        private Response parseOrderDetailResponse(String serverResult) throws PayException {
                Response res = this.parseResponse(serverResult);
                int flag = res.flag;
                try {
                        if (flag == 1) {
                                JSONObject json = new JSONObject(serverResult);
                                JSONObject dataJSON = new JSONObject();
                                dataJSON.put("orderName", json.optString("paName"));
                                dataJSON.put("orderId", json.optString("orderNum"));
                                dataJSON.put("orderTime", json.optString("orderTime"));
                                dataJSON.put("money", json.optString("money"));
                                dataJSON.put("cardNumber", json.optString("ToCardNumber"));
                                dataJSON.put("target", json.optString("Target"));
                                dataJSON.put("status", json.optString("State"));
                                dataJSON.put("state", json.optString("orderState"));
                                dataJSON.put("statusName", json.optString("statusName"));
                                dataJSON.put("fee", json.optString("fee"));
                                dataJSON.put("credit", json.optString("credit"));
                                dataJSON.put("signUrl", json.optString("signUrl"));
                                String code = json.optString("pCode");
                                dataJSON.put("code", code);
                                if (code.equals("15")) {// 火车票订单
                                        this.ParseTrainTicketOrderDetail(dataJSON, json);
                                } else if (code.equals("14")) {// 机票订单
                                        this.ParseFlightTicketOrderDetail(dataJSON, json);
                                } else if (code.equals("13")) {
                                        // 加积分
                                        dataJSON.put("credit", json.optString("credit"));
                                        dataJSON.put("SoloCredit", json.optString("SoloCredit"));
                                } else if (code.equals("2147483647")) {
                                        dataJSON.put("orderType", json.optString("orderType"));
                                        dataJSON.put("description", json.optString("description"));
                                }
                                res.data = dataJSON;
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.log("Pay", "返回数据格式有误!" + serverResult);
                        throw new PayException("返回数据格式有误!" + serverResult);
                }
                return res;
        }

        /**
         * Same pCode switch as parseOrderDetailResponse, but the common fields keep the server's
         * capitalised names.
         */
        private Response hisenceParseOrderDetailResponse(String serverResult) throws PayException {
                Response res = this.parseResponse(serverResult);
                int flag = res.flag;
                try {
                        if (flag == 1) {
                                JSONObject json = new JSONObject(serverResult);
                                JSONObject dataJSON = new JSONObject();
                                dataJSON.put("OrderName", json.optString("OrderName"));
                                dataJSON.put("OrderID", json.optString("OrderID"));
                                dataJSON.put("PayTime", json.optString("PayTime"));
                                dataJSON.put("Money", json.optString("Money"));
                                dataJSON.put("BankNumber", json.optString("BankNumber"));
                                dataJSON.put("SettlementTime", json.optString("SettlementTime"));
                                dataJSON.put("FinancelStatus", json.optString("FinancelStatus"));
                                dataJSON.put("CustomerName", json.optString("CustomerName"));
                                dataJSON.put("CustomerID", json.optString("CustomerID"));
                                dataJSON.put("flowid", json.optString("flowid"));
                                dataJSON.put("TerminalFlowID", json.optString("TerminalFlowID"));
                                dataJSON.put("PosSerial", json.optString("PosSerial"));
                                dataJSON.put("PosType", json.optString("PosType"));
                                dataJSON.put("Code", json.optString("Code"));

                                String code = json.optString("pCode");
                                dataJSON.put("code", code);
                                if (code.equals("15")) {// 火车票订单
                                        this.ParseTrainTicketOrderDetail(dataJSON, json);
                                } else if (code.equals("14")) {// 机票订单
                                        this.ParseFlightTicketOrderDetail(dataJSON, json);
                                } else if (code.equals("13")) {
                                        // 加积分
                                        dataJSON.put("credit", json.optString("credit"));
                                        dataJSON.put("SoloCredit", json.optString("SoloCredit"));
                                } else if (code.equals("2147483647")) {
                                        dataJSON.put("orderType", json.optString("orderType"));
                                        dataJSON.put("description", json.optString("description"));
                                }
                                res.data = dataJSON;
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.log("Pay", "返回数据格式有误!" + serverResult);
                        throw new PayException("返回数据格式有误!" + serverResult);
                }
                return res;
        }

	/**
	 * 绑卡充值
	 */
	Response rechargeAccountByBindCard(String pid,String KSN,String track2, String track3, String passwd,
			String amount) throws PayException {
		// Needs userAccount, track2, pid and amount; KSN, track3 and passwd are sent unchecked.
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(track2)) {
			String errorMsg = "刷卡错误";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(pid)) {
			String errorMsg = "当前账户不支持该功能";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(amount)) {
			String errorMsg = "充值金额不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		
		String res = null;
		if(DEBUG){
	        try {
				JSONObject json = new JSONObject();
		        json.put("internalCustomerID","C0000001");
		        json.put("customerName","demo");
		        json.put("customerID","22222222222");
		        json.put("terminalID","222222222");
		        json.put("cardNo","6200000000000000000");
		        json.put("productContent","消费");
		        json.put("orderNum","0000002");
		        json.put("acquirer","0000002");
		        json.put("cardIssuers","0000002");
		        json.put("banNo","0000002");
		        json.put("assignNo","0000002");
		        json.put("refNo","0000002");
		        json.put("date","2013/1/6 16:38:00");
		        json.put("money","2599.00");
		        res = createResponse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        
		}else{
		    Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "recharge");
		    params.put("MAC", getMac());
		    params.put("CustomerID", userAccount);
		    params.put("password", passwd);
		    params.put("PID", pid);
		    params.put("rechargeSum", amount);
		    // Track data and the device serial go directly, without dealCardParams.
		    params.put("T2", track2);
		    params.put("T3",track3);
		    params.put("POSSerial", KSN);
			String url = baseUrl;
			
			try {
				res = doRequest(url, params);
			} catch(PayException ex) {
				//状态为506时,查询此前的充值交易结果
				if(ex != null && ex.getStatus() == 506){
					//需要查询的交易流水
					reverseFlowID = FLOWID;
					
					// Only Track2, Track3 and SN are known here, so the other Bundle fields read
					// by dealCardParams are empty or absent in the follow-up query.
					Bundle bundle = new Bundle();
					bundle.putString("Track2", track2);
					bundle.putString("Track3", track3);
					bundle.putString("SN", KSN);
					return querydealresult(pid,passwd,amount,bundle,reverseFlowID);
				}
				throw ex;
			}
		}
		
		// Same reply mapping as rechargeAccountByBankCard.
		return parserRechargeAcountByBankCardResponse(res);
	}
	
	 /**
     * 上传图片
     * @param type 图片类型
     * @param data 图片数据
     * @param tag 上传任务标识
     */
     Response uploadPhoto(String type,byte[] data,String tag, PayFileUpLoadListener Listener) throws PayException {
    	// Returns null on both paths; the result arrives later through the listener's onCompelete.
    	if(data == null || data.length<=0)
		{
    		String errorMsg = "不能上传空数据";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
    	if(DEBUG){
    		try {
				JSONObject dataJSON = new JSONObject();
				// The DEBUG branch builds a canned reply and drops it; no listener is set, so no
				// callback fires in DEBUG mode.
				createResponse(dataJSON);
			} catch (Exception e) {
			}
    	}else{
			FileUploadControler fc = FileUploadControler.getInstance(context);
			// Setting the listener replaces the one installed by any earlier upload call on the
			// controller.
			fc.setUploadListener(uploadListener);
			mPayFileUpLoadListener = Listener;
		    Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "uploadphoto");
			// CustomerID is a fixed value here, not userAccount.
			params.put("CustomerID", "1111");
		    params.put("type", type);
			params.put("data", data);
	
			String url = baseUrl;
			
		    // The url is baseUrl as is, without doRequest's Deal.ashx suffix or network check;
		    // addParams still adds the common fields.
		    fc.uploadFile(url, tag, addParams(params));
    	}
		
		return null;
	}
	
	
	/**
	 * Goes through parseResponse, so it reads msgCode and failInfo. The face and head-photo
	 * parsers read flag and errorMessage instead. On success data keeps only name.
	 */
	Response parseUploadPhotoResponse(String response) throws PayException{
		Response res = parseResponse(response);
		
		if(res.flag == 1){
			try {
				JSONObject dataJSON = new JSONObject();
				
				JSONObject json = new JSONObject(response);
				
				dataJSON.put("name",json.optString("name"));
				
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException( "返回数据格式有误!" + response);
			}
		}
		return res;
	}
	
	/**
     * 查询银行接口
     */
	Response queryBankName(String bankName) throws PayException {
		// Only the search keyword is checked; CustomerID is a fixed value, not userAccount.
		if(StringUtil.isEmpty(bankName)){
			String errorMsg = "搜索关键字不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		
		String res = null;
		
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		}else{
		    Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "searchbank");
			params.put("CustomerID", "1111");
			params.put("bankName", bankName);
			String url = baseUrl;
			
			res = doRequest(url, params);
		}
		
		// parseQueryBankNameResponse renames TogetherLineNumber to UnionNumber for each bank
		// found.
		return parseQueryBankNameResponse(res);
	}
	
	/**
	 * Status comes from parseOrderDetailResponse, whose mapped data is then replaced by the array
	 * under the reply's "data" key.
	 */
	Response parseQRCodeQuery(String response) throws PayException{
		Response res = parseOrderDetailResponse(response);
		
		try {
			if(res.flag == 1){
				JSONObject json = new JSONObject(response);
				
				JSONArray jsonArray = json.optJSONArray("data");
				
				JSONArray dataJSONArray = new JSONArray();
				
				for(int i=0;jsonArray!=null && i<jsonArray.length();i++){
					JSONObject dataJSON = new JSONObject();
					
					JSONObject j = jsonArray.optJSONObject(i);
					if(j != null){
						dataJSON.put("State",j.optString("State"));
						dataJSON.put("RechTarget",j.optString("RechTarget"));
						dataJSON.put("customerId",j.optString("customerId"));
						dataJSON.put("customerName",j.optString("customerName"));
						dataJSON.put("OrderID",j.optString("OrderID"));
						dataJSON.put("paName",j.optString("paName"));
						dataJSON.put("ShouXu",j.optString("ShouXu"));
						dataJSON.put("Money",j.optString("Money"));
						dataJSON.put("orderTime",j.optString("orderTime"));
						dataJSONArray.put(dataJSON);
					}
				}
				
				res.data = dataJSONArray; 
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException( "返回数据格式有误!" + response);
		}
		
		return res;
	}
	
	
	/**
	 * The order-detail step only supplies the status; on success its mapped data is replaced by
	 * the bank list.
	 */
	Response parseQueryBankNameResponse(String response) throws PayException{
		Response res = parseOrderDetailResponse(response);
		
		try {
			if(res.flag == 1){
				JSONObject json = new JSONObject(response);
				
				JSONArray jsonArray = json.optJSONArray("retLt");
				
				JSONArray dataJSONArray = new JSONArray();
				
				for(int i=0;jsonArray!=null && i<jsonArray.length();i++){
					JSONObject dataJSON = new JSONObject();
					
					JSONObject j = jsonArray.optJSONObject(i);
					if(j != null){
						dataJSON.put("BankName",j.optString("BankName"));
						dataJSON.put("UnionNumber",j.optString("TogetherLineNumber"));
						dataJSONArray.put(dataJSON);
					}
				}
				
				res.data = dataJSONArray; 
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException( "返回数据格式有误!" + response);
		}
		
		return res;
	}

	/**
	 * 提交订单
	 */
	Response memberConsumeMakeOrder(String money) throws PayException {
		// Only money is checked; userAccount is sent unchecked.
		if(StringUtil.isEmpty(money)){
			String errorMsg = "订单金额不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		
		String res = null;
		
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		}else{
		    Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "joinmemberconsumemakeorder");
			params.put("CustomerID", userAccount);
			params.put("money", money);
			String url = baseUrl;
			
			res = doRequest(url, params);
		}
		
		return parseMemberConsumeMakeOrderResponse(res);
	}
	
	/**
	 * Status from parseOrderDetailResponse; on success data holds the order's ID, amounts, status
	 * and entry time.
	 */
	Response parseMemberConsumeMakeOrderResponse(String response) throws PayException{
		Response res = parseOrderDetailResponse(response);
		
		if(res.flag == 1){
			try {
				JSONObject dataJSON = new JSONObject();
				
				JSONObject json = new JSONObject(response);
				
				dataJSON.put("OrderID",json.optString("OrderID"));
				dataJSON.put("DueMoney",json.optString("DueMoney"));
				dataJSON.put("PaidMoney",json.optString("PaidMoney"));
				dataJSON.put("Status",json.optString("Status"));
				dataJSON.put("EntryTime",json.optString("EntryTime"));
				
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException( "返回数据格式有误!" + response);
			}
		}
		return res;
	}
	
	/**
	 * 查询联合会员消费系统的订单
	 */
	Response queryMemberConsumeOrder(String orderID) throws PayException {
		// Shares the reply mapping with memberConsumeMakeOrder.
		if(StringUtil.isEmpty(orderID)){
			String errorMsg = "订单编号不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		
		String res = null;
		
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		}else{
		    Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "queryjoinmemberconsumeorder");
			params.put("CustomerID", userAccount);
			params.put("OrderID", orderID);
			String url = baseUrl;
			
			res = doRequest(url, params);
		}
		
		return parseMemberConsumeMakeOrderResponse(res);
	}

	/**
	 * 更新联合会员消费系统订单的状态
	 */
	Response updateMemberConsumeOrderStatus(String orderID,String Status) throws PayException {
		// Status is sent as given; only orderID is checked.
		if(StringUtil.isEmpty(orderID)){
			String errorMsg = "订单编号不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		
		String res = null;
		
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		}else{
		    Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "joinmemberconsumeupdatestatus");
			params.put("CustomerID", userAccount);
			params.put("OrderID", orderID);
			params.put("Status", Status);
			String url = baseUrl;
			
			res = doRequest(url, params);
		}
		
		return parseMemberConsumeMakeOrderResponse(res);
	}

	/**
	 * 注册账户，联系电话作为账户编号
	 */
	Response regist(String POSSerial,
			String customerName,
			String loginPasswd,
			String contactPhone,
			String ids,
			String promotionMobilePhone,
			String holdCardPhoto,
			String idFontPhoto,
			String idBackPhoto,
			String salesmamPhoto,
			String legalName,
			String legalIDsStartDate,
			String legalIDsEndDate,
			String legalAdress,
			String checkCode,
			String dCode) throws PayException {
		// No checks. contactPhone is sent both as CustomerID and contactPhone, loginPasswd as MD5,
		// and salesmamPhoto under TogetherPhoto.
		String res = null;
		
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		}else{
		    Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "regist2");
			params.put("POSSerial", POSSerial);
			params.put("CustomerID", contactPhone);
			params.put("customerName", customerName);
			params.put("loginPasswd", EncrptUtil.getMd5String(loginPasswd));
			params.put("contactPhone", contactPhone);
			params.put("ids", ids);
			params.put("promotionMobilePhone", promotionMobilePhone);
			params.put("holdCardPhoto", holdCardPhoto);
			params.put("idFontPhoto", idFontPhoto);
			params.put("idBackPhoto", idBackPhoto);
			params.put("TogetherPhoto", salesmamPhoto);
			params.put("legalName", legalName);
			params.put("LegalContactAddress", legalAdress);
			params.put("StartDate", legalIDsStartDate);
			params.put("EndDate", legalIDsEndDate);
			params.put("CheckCode", checkCode);
			params.put("DCode", dCode);
			String url = baseUrl;
			
			res = doRequest(url, params);
		}
		
		// parseCustomerInfoResponse keeps the customer's ID, name, phone, ID number, status and
		// photo names.
		return parseCustomerInfoResponse(res);
	}
	
	/**
	 * On success data holds eight customer fields, each "" when absent.
	 */
	private Response parseCustomerInfoResponse(String response) throws PayException{
		Response res = parseResponse(response);
		
		if(res.flag == 1){
			try {
				JSONObject dataJSON = new JSONObject();
				
				JSONObject json = new JSONObject(response);
				
				dataJSON.put("CustomerID",json.optString("CustomerID"));
				dataJSON.put("CustomerName",json.optString("CustomerName"));
				dataJSON.put("MobilePhone",json.optString("MobilePhone"));
				dataJSON.put("IDs",json.optString("IDs"));
				dataJSON.put("Status",json.optString("Status"));
				dataJSON.put("HoldIDsPhoto",json.optString("HoldIDsPhoto"));
				dataJSON.put("IDsFontPhoto",json.optString("IDsFontPhoto"));
				dataJSON.put("IDsBackPhoto",json.optString("IDsBackPhoto"));
				
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException( "返回数据格式有误!" + response);
			}
		}
		return res;
	}
	
		/**
		 * 绑定银行卡信息
		 */
		Response bindBankCard(String CustomerID,
				  String BankCardNumber,
				  String CardHolderName,
				  String HolderIDs,
				  String AccountType,
				  String CardHolderMobilePhone,
				  String Province,
				  String City,
				  String BankName,
				  String BankAllName,
				  String FenHangName,
				  String ZhiHangName,
				  String TogetherLineNumber,
				  String BankCardFontPhoto,
				  String BankCardBackPhoto,
				  String HoldBankPhoto) throws PayException {
					// Card number, holder name, holder ID and phone are encrypted with the data
					// key stored for this CustomerID. An empty value is sent unencrypted.
					String res = null;
					
					if(DEBUG){
						try {
							JSONObject dataJSON = new JSONObject();
							
							res = createResponse(dataJSON);
						} catch (Exception e) {
						}
					}else{
					    Map<String, Object> params = new HashMap<String, Object>();
						params.put("action", "bindbankcard");
						params.put("CustomerID", CustomerID);
						params.put("BankCardNumber", onEncrptData(context,BankCardNumber,CustomerID));
						params.put("CardHolderName", onEncrptData(context,CardHolderName,CustomerID));
						params.put("CardHolderIDs", onEncrptData(context,HolderIDs,CustomerID));
						params.put("CardHolderMobilePhone", onEncrptData(context,CardHolderMobilePhone,CustomerID));
						params.put("Province", Province);
						params.put("City", City);
						params.put("BankName", BankName);
						params.put("BankAllName", BankAllName);
						params.put("FenHangName", FenHangName);
						params.put("ZhiHangName", ZhiHangName);
						params.put("AccountType", AccountType);
						params.put("TogetherLineNumber", TogetherLineNumber);
						params.put("BankCardFontPhoto", BankCardFontPhoto);
						params.put("BankCardBackPhoto", BankCardBackPhoto);
						params.put("HoldBankCardPhoto", HoldBankPhoto);
						String url = baseUrl;
						
						res = doRequest(url, params);
					}
					
					
					return parseResponse(res);
				}
		
		
		/**
		 * 查询个人信息
		 */
		Response getCreditInfo(String CustomerID) throws PayException {
			String res = null;
			
			if(DEBUG){
				try {
					JSONObject dataJSON = new JSONObject();
					
					res = createResponse(dataJSON);
				} catch (Exception e) {
				}
			}else{
			    Map<String, Object> params = new HashMap<String, Object>();
				params.put("action", "getcreditinfo");
				params.put("CustomerID", userAccount);
				// CustomerID is put twice, and the second put replaces the first, so the argument,
				// not userAccount, is sent.
				params.put("CustomerID", CustomerID);
				String url = baseUrl;
				
				res = doRequest(url, params);
			}
			
			return parseCreditInfoResponse(res);
		}
		
		/**
		 * data becomes a two-element array of the Customer and BankCard objects; either element is
		 * null when its key is missing.
		 */
		private Response parseCreditInfoResponse(String response) throws PayException{
			Response res = parseResponse(response);
			
			if(res.flag == 1){
				try {
					JSONObject dataCustomerJSON = new JSONObject();
					JSONObject json = new JSONObject(response);
					dataCustomerJSON = json.optJSONObject("Customer");
					
					JSONObject dataBankCardJSON = new JSONObject();
					dataBankCardJSON = json.optJSONObject("BankCard");
					
					res.data = new JSONObject[]{dataCustomerJSON,dataBankCardJSON};
					
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.log("Pay", "返回数据格式有误!" + response);
					throw new PayException( "返回数据格式有误!" + response);
				}
			}
			return res;
		}
		
		Response updateCreditInfo(String CustomerID,
				   String customerName,
				   String legalName,
				   String contactPhone,
				   String ids,
				   String legalIDsStart,
				   String legalIDsEnd,
				   String legalAddress,
				   String holdCardPhoto,
				   String idFontPhoto,
				   String idBackPhoto,
				   String idSamlesmanPhoto,
				   String BankCardNumber,
				   String CardHolderName,
				   String HolderIDs,
				   String AccountType,
				   String CardHolderMobilePhone,
				   String Province,
				   String City,
				   String BankName,
				   String BankAllName,
				   String FenHangName,
				   String ZhiHangName,
				   String TogetherLineNumber,
				   String BankCardFontPhoto,
				   String BankCardBackPhoto,
				   String BankCardHoldPhoto
				   ) throws PayException {
					String res = null;
					
					if(DEBUG){
						try {
							JSONObject dataJSON = new JSONObject();
							
							res = createResponse(dataJSON);
						} catch (Exception e) {
						}
					}else{
					    Map<String, Object> params = new HashMap<String, Object>();
						params.put("action", "updatecreditinfo");
						// Here too the second CustomerID put wins, so the argument is sent and
						// contactPhone goes only as contactPhone.
						params.put("CustomerID", contactPhone);
						params.put("CustomerID", CustomerID);
						params.put("customerName", customerName);
						params.put("contactPhone", contactPhone);
						params.put("ids", ids);
						params.put("holdCardPhoto",holdCardPhoto);
						params.put("idFontPhoto",idFontPhoto);
						params.put("idBackPhoto",idBackPhoto);
						// The same four card fields as in bindBankCard are encrypted with the data
						// key of the given CustomerID.
						params.put("BankCardNumber", onEncrptData(context,BankCardNumber,CustomerID));
						params.put("CardHolderName", onEncrptData(context,CardHolderName,CustomerID));
						params.put("CardHolderIDs", onEncrptData(context,HolderIDs,CustomerID));
						params.put("CardHolderMobilePhone", onEncrptData(context,CardHolderMobilePhone,CustomerID));
						params.put("Province", Province);
						params.put("City", City);
						params.put("BankName", BankName);
						params.put("BankAllName", BankAllName);
						params.put("FenHangName", FenHangName);
						params.put("ZhiHangName", ZhiHangName);
						params.put("AccountType", AccountType);
						params.put("TogetherLineNumber", TogetherLineNumber);
						params.put("BankCardFontPhoto", BankCardFontPhoto);
						params.put("BankCardBackPhoto", BankCardBackPhoto);
						params.put("togetherPhoto", idSamlesmanPhoto);
						params.put("LegalName", legalName);
						params.put("StartDate", legalIDsStart);
						params.put("EndDate",legalIDsEnd);
						params.put("LegalContactAddress", legalAddress);
						params.put("HoldBankCardPhoto", BankCardHoldPhoto);
						String url = baseUrl;
						
						res = doRequest(url, params);
					}
					
					return parseResponse(res);
				}
		
		
		
		/**
		 * 查询所有银行信息
		 */
		Response getBanks() throws PayException {
			String res = null;
			
			if(DEBUG){
				try {
					JSONObject dataJSON = new JSONObject();
					
					res = createResponse(dataJSON);
				} catch (Exception e) {
				}
			}else{
			    // No CustomerID is added; only the common fields go with the action.
			    Map<String, Object> params = new HashMap<String, Object>();
				params.put("action", "getbanks");
				String url = baseUrl;
				
				res = doRequest(url, params);
			}
			
			return parsegetBanksResponse(res);
		}

		
		Response parsegetBanksResponse(String response) throws PayException
        {
			// Status comes from parseOrderDetailResponse; on success data becomes an array of Name
			// and Code pairs.
			Response res = parseOrderDetailResponse(response);
			
			try {
				if(res.flag == 1){
					JSONObject json = new JSONObject(response);
					
					JSONArray jsonArray = json.optJSONArray("retLt");
					
					JSONArray dataJSONArray = new JSONArray();
					
					for(int i=0;jsonArray!=null && i<jsonArray.length();i++){
						JSONObject dataJSON = new JSONObject();
						
						JSONObject j = jsonArray.optJSONObject(i);
						if(j != null){
							dataJSON.put("Name",j.optString("Name"));
							dataJSON.put("Code",j.optString("Code"));
							dataJSONArray.put(dataJSON);
						}
					}
					
					res.data = dataJSONArray; 
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException( "返回数据格式有误!" + response);
			}
			
			return res;
        }

    /**
     * Same getallcustomertypes action as getallcustomertypes, but parsed with parseResponse, so
     * success means msgCode 1001 there.
     */
    Response getalljoincustomertype() throws PayException {
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("action", "getallcustomertypes");
            res = doRequest(baseUrl, params);
        }
        return parseResponse(res);
    }

    /**
     * Looks customers up by phone; no account is sent.
     */
    Response getCustomers(String mobilePhone) throws PayException {
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "getcustomers");
            params.put("MobilePhone", mobilePhone);
            res = doRequest(baseUrl, params);
        }
        return parseGetCustomersResponse(res);
    }

    /**
     * 解析客户列表
     */
    Response parseGetCustomersResponse(String response) throws PayException {
        // On success data becomes an array of CustomerID and CustomerName pairs; non-object
        // entries are skipped.
        Response res = parseOrderDetailResponse(response);
        int flag = res.flag;
        try {
            if (flag == 1) {
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.optJSONArray("retLt");
                JSONArray dataJSONArray = new JSONArray();
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject dataJSON = new JSONObject();
                    JSONObject j = jsonArray.optJSONObject(i);
                    if (j != null) {
                        dataJSON.put("CustomerID", j.optString("CustomerID"));
                        dataJSON.put("CustomerName",
                                j.optString("CustomerName"));
                        dataJSONArray.put(dataJSON);
                    }
                }
                res.data = dataJSONArray;
            }
            return res;
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.log("Pay", "返回数据格式有误!" + response);
            throw new PayException("返回数据格式有误!" + response);
        }
    }

    /**
     * 激活账户
     */
    Response activeCustomer() throws PayException {
        // Sends activiecustomer with only the account; unlike activecustomer it carries no card
        // data and no amount.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "activiecustomer");
            params.put("CustomerID", userAccount);
            res = doRequest(baseUrl, params);
        }
        return parseCustomerInfoResponse(res);
    }

    /**
     * 查询快捷支付支持银行列表
     */
    Response getFastPayMentSupportBanks(String AccountID, String OrderID)
            throws PayException {
        // Sent with AccountID and OrderID instead of CustomerID.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "fastpaymentquerysupportbanks");
            params.put("AccountID", AccountID);
            params.put("OrderID", OrderID);
            res = doRequest(baseUrl, params);
        }

        return parseGetFastPayMentSupportBankResponse(res);
    }

    /**
     * On success data becomes an array of Code, Name and Type for each supported bank.
     */
    private Response parseGetFastPayMentSupportBankResponse(String response)
            throws PayException {
        Response res = parseResponse(response);
        int flag = res.flag;
        try {
            if (flag == 1) {
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.optJSONArray("retLt");
                JSONArray dataJSONArray = new JSONArray();
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject dataJSON = new JSONObject();
                    JSONObject j = jsonArray.optJSONObject(i);
                    if (j != null) {
                        dataJSON.put("Code", j.optString("Code"));
                        dataJSON.put("Name", j.optString("Name"));
                        dataJSON.put("Type", j.optString("Type"));
                        dataJSONArray.put(dataJSON);
                    }
                }
                res.data = dataJSONArray;
            }
            return res;
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.log("Pay", "返回数据格式有误!" + response);
            throw new PayException("返回数据格式有误!" + response);
        }
    }

    /**
     * 查询用户快捷支付绑定的银行卡
     */
    Response getFastPayMentUserBindBankCards(String AccountID, String OrderID)
            throws PayException {
        // The canned DEBUG list has three bound cards in the shape the parser reads.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject o = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < 3; i++) {
                    JSONObject json = new JSONObject();
                    json.put("ID", i);
                    json.put("BankName", "中国银行");
                    json.put("CardNumber", "622848******981" + i);
                    jsonArray.put(json);
                }
                o.put("retLt", jsonArray);
                res = createResponse(o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "fastpaymentqueryuserbindbanks");
            params.put("AccountID", AccountID);
            params.put("OrderID", OrderID);
            res = doRequest(baseUrl, params);
        }
        return parseGetFastPayMentUserBindBankCards(res);
    }

    /**
     * Renames BankName, CardNumber and ID to lower-camel keys; data is the resulting array.
     */
    private Response parseGetFastPayMentUserBindBankCards(String response)
            throws PayException {
        Response res = parseResponse(response);
        int flag = res.flag;
        try {
            if (flag == 1) {
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.optJSONArray("retLt");
                JSONArray dataJSONArray = new JSONArray();
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject dataJSON = new JSONObject();
                    JSONObject j = jsonArray.optJSONObject(i);
                    if (j != null) {
                        dataJSON.put("bankName", j.optString("BankName"));
                        dataJSON.put("cardNumber", j.optString("CardNumber"));
                        dataJSON.put("id", j.optString("ID"));
                        dataJSONArray.put(dataJSON);
                    }
                }
                res.data = dataJSONArray;
            }
            return res;
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.log("Pay", "返回数据格式有误!" + response);
            throw new PayException("返回数据格式有误!" + response);
        }
    }

    /**
     * 银行卡快捷支付下预订单
     */
    Response fastPayMentRechargPrePayOrder(String AccountID, String OrderID,
                                           String bindId, String bankCode, String cardNumber,
                                           String cardHolder, String cvv2, String validate, String ids,
                                           String accountType, String cardType, String mobile)
            throws PayException {
        // The card details are first flattened by Http.dealParams, then encrypted as one string
        // with userAccount's data key. The map is cleared and sent with only the action, the IDs
        // and that RequestParam.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("BankCode", bankCode);
            params.put("CardNumber", cardNumber);
            params.put("CardHolder", cardHolder);
            params.put("BindID", bindId);
            params.put("AccountType", accountType);
            params.put("CardType", cardType);
            params.put("Mobile", mobile);
            params.put("IDs", ids);
            params.put("Cvv2", cvv2);
            params.put("Validate", validate);
            String requestParam = Http.dealParams(params);
            // Clearing here keeps the card details out of the plain request; only their encrypted
            // form is sent.
            params.clear();
            params.put("action", "fastpaymentchannelmakeorder");
            params.put("AccountID", AccountID);
            params.put("OrderID", OrderID);
            params.put("RequestParam",
                    onEncrptData(context, requestParam, userAccount));
            res = doRequest(baseUrl, params);
        }
        return parseResponse(res);
    }

    /**
     * 银行卡快捷支付支付订单
     */
    Response fastPayMentRechargPayOrder(String AccountID, String OrderID,
                                        String bindId, String bankCode, String cardNumber,
                                        String cardHolder, String cvv2, String validate, String ids,
                                        String accountType, String cardType, String mobile,
                                        String verifyCode) throws PayException {
        // Same pattern as the pre-order, with VerifyCode added to the encrypted part; the reply is
        // read as an order detail.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("BankCode", bankCode);
            params.put("CardNumber", cardNumber);
            params.put("CardHolder", cardHolder);
            params.put("BindID", bindId);
            params.put("AccountType", accountType);
            params.put("CardType", cardType);
            params.put("Mobile", mobile);
            params.put("IDs", ids);
            params.put("Cvv2", cvv2);
            params.put("VerifyCode", verifyCode);
            params.put("Validate", validate);
            String requestParam = Http.dealParams(params);
            params.clear();
            params.put("action", "fastPaymentpayorder");
            params.put("AccountID", AccountID);
            params.put("OrderID", OrderID);
            params.put("RequestParam",
                    onEncrptData(context, requestParam, userAccount));
            res = doRequest(baseUrl, params);
        }
        return parseOrderDetailResponse(res);
    }

    /**
     * 快捷支付发送短信
     */
    Response fastPaymentSendSms(String AccountID, String OrderID)
            throws PayException {
        // Only the account and order IDs are sent; the reply is parsed by parseResponse.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "fastpaymentsendsms");
            params.put("AccountID", AccountID);
            params.put("OrderID", OrderID);
            res = doRequest(baseUrl, params);
        }
        return parseResponse(res);
    }

    /**
     * fastPaymentUnBindBankCard 用户解绑定银行卡
     */
    Response fastPaymentUnBindBankCard(String AccountID, String orderId,
                                       String bindId) throws PayException {
        // bindId goes as given; the reply's raw object stays in data.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "fastpaymentunbindbankcard");
            params.put("AccountID", AccountID);
            params.put("OrderID", orderId);
            params.put("bindId", bindId);
            res = doRequest(baseUrl, params);
        }
        return parseResponse(res);
    }

    /**
     * 快捷支付查询订单
     */
    Response fastPaymentQueryOrder(String AccountID, String orderId)
            throws PayException {
        // The reply is read as an order detail, so pCode decides the extra fields.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "fastpaymentqueryorder");
            params.put("AccountID", AccountID);
            params.put("OrderID", orderId);
            res = doRequest(baseUrl, params);
        }
        return parseOrderDetailResponse(res);
    }

    /**
     * 获取协议
     */
    Response getAgreement() throws PayException {
        // The reply's content string becomes data through AgreementResponse.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = agreement(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "getprotocol");
            res = doRequest(baseUrl, params);
        }
        return AgreementResponse(res);
    }

    /**
     * 解析协议
     */
    private Response Agreement(String response) throws PayException {
        // Keeps only paName, renamed orderName.
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("orderName", json.optString("paName"));
                res.data = dataJSON;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }

    /**
     * Encrypts with the PAY key stored for the customer. The "sign in again" PayException thrown
     * for an empty key is caught by the catch below, so callers only ever see the
     * encryption-failed message, after clearConfig has already run.
     */
    static String EncriptPayPasswd(Context context, String passwd,
                                   String customerID) throws PayException {
        // 密码加密
        try {
            WorkingKey wk = new WorkingKey(FileServer.getInstance(context)
                    .getWorkingKey(customerID));
            String pinKey = wk.getPay();

            if (pinKey == null || pinKey.length() <= 0) {
                FileServer.getInstance(context).clearConfig();
                throw new PayException("请重新签到");
            }
            return EncrptUtil.onThreeDESedeEcode(passwd, pinKey);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PayException("支付密码加密失败");
        }
    }

    /**
     * Same as EncriptPayPasswd but with the PIN key.
     */
    static String EncriptBankPasswd(Context context, String passwd,
                                    String customerID) throws PayException {
        // 密码加密
        try {
            WorkingKey wk = new WorkingKey(FileServer.getInstance(context)
                    .getWorkingKey(customerID));
            String pinKey = wk.getPin();

            if (pinKey == null || pinKey.length() <= 0) {
                FileServer.getInstance(context).clearConfig();
                throw new PayException("请重新签到");
            }
            return EncrptUtil.onThreeDESedeEcode(passwd, pinKey);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PayException("支付密码加密失败");
        }
    }

    /**
     * Empty data is returned unchanged. Otherwise data is RSA-encoded with the stored DATA key. A
     * missing key clears the stored config, and the caller sees "data encryption failed".
     */
    static String onEncrptData(Context context, String data, String customerID)
            throws PayException {
        if (!StringUtil.isEmpty(data)) {
            // 数据加密
            try {
                WorkingKey wk = new WorkingKey(FileServer.getInstance(context)
                        .getWorkingKey(customerID));
                String dataKey = wk.getData();
                if (!StringUtil.isEmpty(dataKey)) {
                    String dst = EncrptUtil.RSAEncode(data, dataKey);
                    data = dst;
                } else {
                    FileServer.getInstance(context).clearConfig();
                    throw new PayException("请重新签到");
                }
            } catch (Exception e) {
                throw new PayException("数据加密失败");
            }
        }
        return data;
    }

    /**
     * Closes this instance's Http; later requests go through the same closed object.
     */
    public void cancel() {
        if (http != null) {
            http.close();
        }
    }

    /**
     * 获得广告列表
     */
    com.teltalio.model.response.Response getAds(String type, String businessAreaId) throws PayException {
        // The reply is parsed by AdvertisementResponse, not parseResponse.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "GetADList");
            params.put("CustomerID", userAccount);
            params.put("AdType", type);
            params.put("BusinessAreaID", businessAreaId);
            res = doRequest(baseUrl, params);
        }
        com.teltalio.model.response.Response response = new AdvertisementResponse();
        response.onParse(res);
        return response;
    }

    // -----------------商城------------------------------
    /**
     * 商家开店注册
     */
    Response mallRegist(String shopsName, String typeID, String prov,
                        String city, String area, String street, String detailedAddress,
                        String Longitude, String Latitude, byte[] data) throws PayException {
        // Sent with customerID in lower case and the shop image bytes under data; the reply is
        // read on the mall convention.
        String res = null;

        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "openmall");
            params.put("customerID", userAccount);
            params.put("name", shopsName);
            params.put("typeID", typeID);
            params.put("prov", prov);
            params.put("city", city);
            params.put("area", area);
            params.put("street", street);
            params.put("Longitude", Longitude);
            params.put("DetailedAddress", detailedAddress);
            params.put("Latitude", Latitude);
            params.put("data", data);

            res = doRequest(baseUrl, params);
        }

        return parseMallResponse(res);
    }

    /**
     * 添加商品
     */
    Response addmallproduct(String productName, String pType, String Price,
                            String StorageCount, String ShowPhotoesNames, String IntroPhotoesNames,
                            String FacePhoto, String Description, String Details,
                            String param, String publish, String pAddr) throws PayException {
        // Product fields go as given; Publish and ProductAddress are the last two.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "addmallproduct");
            params.put("CustomerID", userAccount);
            params.put("PName", productName);
            params.put("PType", pType);
            params.put("Price", Price);
            params.put("StorageCount", StorageCount);
            params.put("ShowPhotoesNames", ShowPhotoesNames);
            params.put("IntroPhotoesNames", IntroPhotoesNames);
            params.put("FacePhoto", FacePhoto);
            params.put("Description", Description);
            params.put("Details", Details);
            params.put("params", param);
            params.put("Publish", publish);
            params.put("ProductAddress", pAddr);
            res = doRequest(baseUrl, params);
        }
        return parseMallResponse(res);
    }

    /**
     * 修改商品
     */
    Response Updatemallproduct(String productName, String pType,
                               String ExpressCost, String ExpressAmount, String Price, String Unit,
                               String StorageCount, String ShowPhotoesNames, String IntroPhotoesNames,
                               String FacePhoto, String Description) throws PayException {
        // Sends PTypeID rather than PType, and customerID in lower case.
        String res = null;

        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "Updatemallproduct");
            params.put("customerID", userAccount);
            params.put("PName", productName);
            params.put("PTypeID", pType);
            params.put("Price", Price);
            params.put("ExpressCost", ExpressCost);
            params.put("ExpressAmount", ExpressAmount);
            params.put("Unit", Unit);
            params.put("StorageCount", StorageCount);

            params.put("ShowPhotoesNames", ShowPhotoesNames);
            params.put("IntroPhotoesNames", IntroPhotoesNames);
            params.put("FacePhoto", FacePhoto);
            params.put("Description", Description);

            res = doRequest(baseUrl, params);
        }

        return parseMallResponse(res);
    }

    /**
     * 进行商品审核
     */
    Response sentreview(String productID) throws PayException {
        // The product is named by PID; parseMallResponse reads the reply.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "sentreview");
            params.put("CustomerID", userAccount);
            params.put("PID", productID);
            res = doRequest(baseUrl, params);
        }
        return parseMallResponse(res);
    }

    /**
     * 商品上架
     */
    Response productshelves(String productID) throws PayException {
        // Same shape as sentreview with the productshelves action.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "productshelves");
            params.put("CustomerID", userAccount);
            params.put("PID", productID);
            res = doRequest(baseUrl, params);
        }
        return parseMallResponse(res);
    }

    /**
     * 进行商品下架
     */
    Response producttakeshelves(String productID) throws PayException {
        // Same shape as productshelves with the producttakeshelves action.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "producttakeshelves");
            params.put("CustomerID", userAccount);
            params.put("PID", productID);
            res = doRequest(baseUrl, params);
        }
        return parseMallResponse(res);
    }

    /**
     * 获取商家商品详细信息
     */
    Response productdetial2customer(String productID) throws PayException {
        // Returns the mall reply object as data, with no field mapping.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "productdetial2customer");
            params.put("CustomerID", userAccount);
            params.put("PID", productID);
            res = doRequest(baseUrl, params);
        }
        return parseMallResponse(res);
    }

    /**
     * 添加商品规格
     */
    Response addproductstorage(String productID, String DetailPID,
                               String Count, String Status) throws PayException {
        // Count and Status go as given for the product's DetailPID.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "addproductstorage");
            params.put("CustomerID", userAccount);
            params.put("PID", productID);
            params.put("DetailPID", DetailPID);
            params.put("Count", Count);
            params.put("Status", Status);
            res = doRequest(baseUrl, params);
        }
        return parseMallResponse(res);
    }

    /**
     * 获取商品分类信息
     */
    Response getProductClassity() throws PayException {
        // Sends only the short action "pt" and the common fields.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();

                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "pt");
            res = doRequest(baseUrl, params);
        }
        return parseMallResponse(res);
    }

/**获取客户规格模版 */
Response getcustomerspectemplate() throws PayException {
	// Lists the account's spec templates; data is the raw reply.
	String res = null;
	if (DEBUG) {
		try {
			JSONObject dataJSON = new JSONObject();
			res = createResponse(dataJSON);
		} catch (Exception e) {
		}
	} else {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getcustomerspectemplate");
		params.put("CustomerID", userAccount);
		String url = baseUrl;
		res = doRequest(url, params);
	}
	return parseMallResponse(res);
}

	/**
	 *修改规格模板
	 */
    Response updatespectemplate(String TemplateID ,String TemplateName,String Speces) throws PayException{
        // TemplateID names the template to change; Speces goes as given.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject dataJSON = new JSONObject();
                res = createResponse(dataJSON);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "updatespectemplate");
            params.put("CustomerID", userAccount);
            params.put("TemplateID", TemplateID);
            params.put("TemplateName", TemplateName);
            params.put("Speces", Speces);
            String url = baseUrl;
            res = doRequest(url, params);  
        }
        return parseMallResponse(res);
	}
	/**
	 *添加模版
	 */
    Response addspectemplate(String TemplateName,String Speces) throws PayException{
        // Same as updatespectemplate without a TemplateID.
        String res = null;
        if (DEBUG) {
            try {
                JSONObject dataJSON = new JSONObject();
                res = createResponse(dataJSON);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "addspectemplate");
            params.put("CustomerID", userAccount);
            params.put("TemplateName", TemplateName);
            params.put("Speces", Speces);
            String url = baseUrl;
            res = doRequest(url, params);
        }
        return parseMallResponse(res);
	}
	/**
	 *修改运费规定
	 */
	Response updatecustomerpostage(String money,String amount) throws PayException{
		// money goes as ExpressMoney and amount as ExpressAmount.
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "updatecustomerpostage");
			params.put("CustomerID", userAccount);
			params.put("ExpressMoney", money);
			params.put("ExpressAmount", amount);
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseMallResponse(res);
	}
/**获取所有商家类型 */
	Response getallcustomertypes() throws PayException{
		// Parsed on the mall convention; getalljoincustomertype sends the same action through
		// parseResponse.
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getallcustomertypes");
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseMallResponse(res);
	}

	/**
	 * Returns the account's full mall record as the raw reply object.
	 */
	Response getcustomerinfo() throws PayException {
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getcustomerinfo");
			params.put("CustomerID", userAccount);
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseMallResponse(res);
	}
/**商品列表 */
	Response cproductlist(String status, String PageSize, String PageIndex, String SortType) throws PayException {
		// Paging and sort values go as the caller's strings.
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "cproductlist");
			params.put("CustomerID", userAccount);
			params.put("status", status);
			params.put("PageSize", PageSize);
			params.put("PageIndex", PageIndex);
			params.put("SortType", SortType);
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseMallResponse(res);
	}
/**离线模式--上传数据 */
	Response UploadFile(byte[] data, String tag, PayFileUpLoadListener Listener)
			throws PayException {
		// Rejects empty data; the upload answers through uploadListener, like uploadPhoto.
		if (data == null || data.length <= 0) {
			String errorMsg = "不能上传空数据";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			FileUploadControler fc = FileUploadControler.getInstance(context);
			fc.setUploadListener(uploadListener);
			mPayFileUpLoadListener = Listener;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "uploadphoto");
			params.put("CustomerID", userAccount);
			// Type is fixed at "OfflineProduct" and sent under the capitalised key.
			params.put("Type", "OfflineProduct");
			params.put("data", data);
			String url = baseUrl;
			fc.uploadFile(url, tag,addParams(params));
		}
		return null;
}

	/**上传商家照片文件 */
	Response UploadFacePhotoFile(byte[] data, String tag, PayFileUpLoadListener Listener)
			throws PayException {
		// No empty-data check here, unlike UploadFile; completion goes through faceUploadListener.
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			FileUploadControler fc = FileUploadControler.getInstance(context);
			fc.setUploadListener(faceUploadListener);
			mPayFileUpLoadListener = Listener;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "updatecustomerfacephoto");
			params.put("CustomerID", userAccount);
			params.put("data", data);
			String url = baseUrl;
			fc.uploadFile(url, tag,addParams(params));
		}
		return null;
	}
	Response UploadimgPhotoFile(byte[] data, String tag, PayFileUpLoadListener Listener)
			throws PayException {
		// Sends UserAccount rather than CustomerID; completion goes through IcoImgUploadListener.
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			FileUploadControler fc = FileUploadControler.getInstance(context);
			fc.setUploadListener(IcoImgUploadListener);
			mPayFileUpLoadListener = Listener;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "updateuserheadphoto");
			params.put("UserAccount", userAccount);
			params.put("data", data);
			String url = baseUrl;
			fc.uploadFile(url, tag,addParams(params));
		}
		return null;
	}
	Response parseIcoImagUploadPhotoResponse(String response) throws PayException {
		// Both flag and errorMessage must be present, since getString throws otherwise. data is
		// kept as a string, "" when absent.
		Response res = new Response();
		JSONObject resultJson;
		try {
			resultJson = new JSONObject(response);
			res.flag = "0000".equals(resultJson.getString("flag")) ? 1:0;
			res.errorMsg = resultJson.getString("errorMessage");
			res.data = resultJson.optString("data");
			return res;
		} catch (JSONException e1) {
			e1.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
	}
	Response parsefaceUploadPhotoResponse(String response) throws PayException {
		// Same as the head-photo parser but data is a JSON object, or null when absent or not an
		// object.
		Response res = new Response();
		JSONObject resultJson;
		try {
			resultJson = new JSONObject(response);
			res.flag = "0000".equals(resultJson.getString("flag")) ? 1:0;
			res.errorMsg = resultJson.getString("errorMessage");
			res.data = resultJson.optJSONObject("data");
			return res;
		} catch (JSONException e1) {
			e1.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
	}
/**商户地址 */
	Response updateCustomerAddress(String prove,String city,String area,String street,String customerAddress,String Longitude,String Latitude) throws PayException{
		// UpdateType 5 with the full address set and coordinates.
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "updatecustomerinfo");
			params.put("CustomerID", userAccount);
			params.put("UpdateType", "5");
			params.put("customerAddress", customerAddress);
			params.put("prove", prove);
			params.put("city", city);
			params.put("area", area);
			params.put("street", street);
			params.put("Longitude", Longitude);
			params.put("Latitude", Latitude);
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseMallResponse(res);
	}
/**营业时间 */
	Response UpdateBusinessHourCustomerID (String StartTime,String EndTime) throws PayException{
		// UpdateType 4 with the opening and closing times under their own names.
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "updatecustomerinfo");
			params.put("CustomerID", userAccount);
			params.put("UpdateType", "4");
			params.put("CommercialStartTime", StartTime);
			params.put("CommercialEndTime", EndTime);
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseMallResponse(res);
	}
/**更改商家信息 */
Response updatecustomerinfo(int key,String content) throws PayException{
	// key is sent as UpdateType, and getKeyStr picks the parameter name for content. For keys 4, 6
	// and any key outside 1 to 7, that name is "".
	String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			String keyStr = getKeyStr(key);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "updatecustomerinfo");
			params.put("CustomerID", userAccount);
			params.put("UpdateType", key + "");
			params.put(keyStr, content);
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseMallResponse(res);
	}

	/**
	 * Maps 1 CustomerName, 2 CustomerType, 3 MobilePhone, 5 customerAddress, 7 ReturnAddress; 4, 6
	 * and all other values give "".
	 */
	private String getKeyStr(int key) {
		String str = "";
		switch (key) {
			case 1:
				str = "CustomerName";
				break;
			case 2:
				str = "CustomerType";
				break;
			case 3:
				str = "MobilePhone";
				break;
			case 4:
				str = "";
				break;
			case 5:
				str = "customerAddress";
				break;
			case 6:
				str = "";
				break;
			case 7:
				str = "ReturnAddress";
				break;
			default:
				break;
		}
		return str;
	}

	/**
	 * Reads the flag/errorMessage reply format. flag "0000" means success, and any other flag
	 * becomes the errorCode. A missing flag gives flag 0 and errorCode 9000. There is no 9001
	 * sign-in step, and data is the whole reply.
	 */
	private Response parseMallResponse(String res) throws PayException {
		Response response = new Response();
		JSONObject json = null;
		try {
			json = new JSONObject(res);
			response.errorCode = json.optString("flag");
			if ("0000".equals(response.errorCode)) {
				response.flag = 1;
			} else {
				response.flag = 0;
				if (StringUtil.isEmpty(response.errorCode))
					response.errorCode = "9000";
			}
			response.errorMsg = json.optString("errorMessage");
			response.data = json;
			return response;
		} catch (JSONException e) {
			LogUtil.log("Pay", "返回数据格式有误!" + res);
			throw new PayException("返回数据格式有误!" + res);
		}
	}
/**校验验证码 */
	Response CheckActCode(String phoneNumber,String dCode)
			throws PayException {
		// Only the phone number is checked; there is no DEBUG branch.
		if (StringUtil.isEmpty(phoneNumber)) {
			String errorMsg = "手机号不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "CheckActCode");
			params.put("PhoneNumber", phoneNumber);
			params.put("DCode", dCode);
			String url = baseUrl;
			String res = doRequest(url, params);
			return parseResponse(res);
		}
/**获取驳回原因 */
	Response GetRejectReas(String customerID)
			throws PayException {
			// No checks and no DEBUG branch; the customer comes from the argument.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "GetRejectReas");
			params.put("CustomerID", customerID);
			String url = baseUrl;
			String res = doRequest(url, params);
			return parseResponse(res);
}

	Response micropay(String customerID, String pid, String money, String authcode)throws PayException {
		// Writes the reply into the res field rather than a local, so it stays there after the
		// call.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "micropay");
		params.put("CustomerID", customerID);
		params.put("pid",pid);
		params.put("money",money);
		params.put("authcode",authcode);
		String url = baseUrl;
		res = doRequest(url, params);
		return parseResponse(res);
	}
	Response queryMicropay(String customerID, String orderid)throws PayException {
		// No DEBUG branch; the order is looked up by orderid.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "querymicropay");
		params.put("CustomerID", customerID);
		params.put("orderid",orderid);
		String url = baseUrl;
		String res = doRequest(url, params);
		return parseResponse(res);
	}

	protected String doRequest(String url, Map<String, Object> params)
			throws PayException {
		// With a context and no live network, this throws PayException(9000) before anything is
		// sent.
		if(context != null && !ApplicationUtil.NetWorkIsAlive(context)){
			throw new PayException(9000);
		}
		// For example, a baseUrl of "base" is posted to "base/Deal.ashx?", while one already
		// containing "ashx" is used unchanged.
		if (!url.contains("ashx"))
			url += "/" + ashx + "?";
		// Every request is a POST carrying the common fields that addParams adds.
		return http.doRequest("POST", url,addParams( params));
	}
/**存钱*/
	com.teltalio.model.response.Response yuebaoaccountin(String CustomerID, String Pwd, String Money)throws PayException {
		// All three inputs must be non-empty; there is no DEBUG branch, and the reply is parsed by
		// PayResponse.
		if (StringUtil.isEmpty(CustomerID)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(Pwd)) {
			String errorMsg = "支付密码不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(Money)) {
			String errorMsg = "金额不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		PayResponse response;
			Map<String, Object> params = new HashMap<>();
			params.put("MAC", getMac());
			params.put("CustomerID", CustomerID);
			params.put("Pwd", Pwd);
			params.put("Money", Money);
			params.put("action", "yuebaoaccountin");
			String url = baseUrl;
			String res = doRequest(url, params);
			response = new PayResponse();
			response.onParse(res);
		return response;
	}
/**取钱*/
	com.teltalio.model.response.Response yuebaoaccountout(String CustomerID, String Pwd, String Money) throws PayException {

		// Same checks and parsing as yuebaoaccountin, with the yuebaoaccountout action.
		if (StringUtil.isEmpty(CustomerID)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(Pwd)) {
			String errorMsg = "支付密码不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(Money)) {
			String errorMsg = "金额不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		PayResponse response = null;
		Map<String, Object> params = new HashMap<>();
		params.put("MAC", getMac());
		params.put("CustomerID", CustomerID);
		params.put("Pwd", Pwd);
		params.put("Money", Money);
		params.put("action", "yuebaoaccountout");
		String url = baseUrl;
		String res = doRequest(url, params);
		response = new PayResponse();
		response.onParse(res);
		return response;
	}
/**获取余额记录*/
	com.teltalio.model.response.Response getyuebaoaccountdetails(String CustomerID, String Count, String type, String Day, String HistoryDay) throws PayException {

		// No checks and no DEBUG branch; the filters go as given.
		PayResponse response;
		Map<String, Object> params = new HashMap<>();
		params.put("MAC", getMac());
		params.put("CustomerID", CustomerID);
		params.put("Count", Count);
		params.put("type", type);
		params.put("Day", Day);
		params.put("HistoryDay", HistoryDay);
		params.put("action", "getyuebaoaccountdetails");
		String url = baseUrl;
		String res = doRequest(url, params);
		response = new PayResponse();
		response.onParse(res);
		return response;

	}
/**   * 获取理财收益   历史收益  */
	com.teltalio.model.response.Response getyuebaoratehistory(String customerID, String Day) throws PayException{

		// Day goes as given; parsed by PayResponse.
		PayResponse response;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("MAC", getMac());
			params.put("CustomerID", customerID);
			params.put("Day", Day);
			params.put("action", "getyuebaoratehistory");
			String url = baseUrl;
			String res = doRequest(url, params);
			response = new PayResponse();
			response.onParse(res);
		return response;
	}
	/*  *   获取余额宝
	 *       */
	com.teltalio.model.response.Response yuebaoaccountinfo(String customerID) throws PayException {
		// Only the customer is sent besides MAC and the common fields.
		PayResponse response;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("MAC", getMac());
			params.put("CustomerID", customerID);
			params.put("action", "yuebaoaccountinfo");
			String url = baseUrl;
			String res = doRequest(url, params);
			response = new PayResponse();
			response.onParse(res);
		return response;
	}
	// 获取商家激活状态
	com.teltalio.model.response.Response getcustomeractiveinfo(String customerID) throws PayException {
		// Same shape as yuebaoaccountinfo with the getcustomeractiveinfo action.
		PayResponse response;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("MAC", getMac());
			params.put("CustomerID", customerID);
			params.put("action", "getcustomeractiveinfo");

			String url = baseUrl;
			String res = doRequest(url, params);
			response = new PayResponse();
			response.onParse(res);
		return response;
	}

	com.teltalio.model.response.Response getactivecustomercheck(String customerID, String CVV2, String MobilePhone, String OrderID,
															String VerfyCode, String BankCardFontPhoto, String BankCardBackPhoto, String BankCardNumber, String CardDate) throws PayException{
		// All card and verification values go in plain form, with no encryption step.
		PayResponse response;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MAC", getMac());
		params.put("CVV2", CVV2);
		params.put("VerfyCode", VerfyCode);
		params.put("MobilePhone", MobilePhone);
		params.put("OrderID", OrderID);
		params.put("CustomerID", customerID);
		params.put("BankCardFontPhoto", BankCardFontPhoto);
		params.put("BankCardBackPhoto", BankCardBackPhoto);
		params.put("BankCardNumber", BankCardNumber);
		params.put("CardDate", CardDate);
		params.put("action", "activecustomercheck");
		String url = baseUrl;
		String res = doRequest(url, params);
		response = new PayResponse();
		response.onParse(res);
		return response;
	}

	com.teltalio.model.response.Response getbankcardauthentication(String customerID, String CVV2, String MobilePhone, String OrderID,
															   String UserName, String UserIDs, String BankCardNumber, String CardDate, String VerfyCode, String BankCardFontPhoto, String BankCardBackPhoto) throws PayException{
		// Same plain-form sending as getactivecustomercheck, plus the holder's name and ID.
		PayResponse response;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MAC", getMac());
		params.put("CVV2", CVV2);
		params.put("MobilePhone", MobilePhone);
		params.put("OrderID", OrderID);
		params.put("CustomerID", customerID);
		params.put("UserName", UserName);
		params.put("UserIDs", UserIDs);
		params.put("BankCardNumber", BankCardNumber);
		params.put("CardDate", CardDate);
		params.put("VerfyCode", VerfyCode);
		params.put("BankCardFontPhoto", BankCardFontPhoto);
		params.put("BankCardBackPhoto", BankCardBackPhoto);
		params.put("action", "bankcardauthentication");
		String url = baseUrl;
		String res = doRequest(url, params);
		response = new PayResponse();
		response.onParse(res);
		return response;
	}
/**获取银行卡**/

	Response getBankcardAuthenticationList(String customerID, String pageIndex, String pageCount)
			throws PayException {
		// pageIndex goes as Page and pageCount as Count; the reply's raw object stays in data.
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getauthenticatedbankcards");
			params.put("CustomerID", customerID);
			params.put("Page", pageIndex);
			params.put("Count", pageCount);
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseResponse(res);
	}


	/**
	 * 获取验证码
	 */
	com.teltalio.model.response.Response getverfycode(String customerID,String MobilePhone) throws PayException{
		// SMSType is fixed at "3".
		PayResponse response;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MAC", getMac());
		params.put("MobilePhone", MobilePhone);
		params.put("CustomerID", customerID);
		params.put("SMSType", "3");
		params.put("action", "getverfycode");
		String url = baseUrl;
		String res = doRequest(url, params);
		response = new PayResponse();
		response.onParse(res);
		return response;
	}

	//流程监控
	com.teltalio.model.response.Response requestProcess(String customerID, String pid, String processString) throws PayException{
		// The map carries no action key, so the request holds only these three values plus the
		// common fields.
		Map<String, Object> params = new HashMap<>();
		params.put("CustomerID", customerID);
		params.put("pid", pid);
		params.put("Process", processString);
		String res = doRequest(baseUrl, params);
		PayResponse response = new PayResponse();
		response.onParse(res);
		return response;
	}
}
