package com.teltalio.pay.http;

import android.content.Context;
import android.text.format.DateUtils;

import com.teltalio.lshq.file.upload.FileUploadControler;
import com.teltalio.model.TLV;
import com.teltalio.model.WorkingKey;
import com.teltalio.util.FileServer;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import com.teltalio.util.TLVUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds action-based requests against baseUrl and parses each reply into a Response. A
 * JSON-building error in DEBUG mode leaves res null before parsing.
 */
class Pay {
	protected static boolean DEBUG = false;
	private Http http;
	
	
	private static final String TAG = "Pay";
	
	protected String userAccount = "";
	
	private PayFileUpLoadListener mPayFileUpLoadListener;
	
	private static String FLOWID = "";
	
	private int reverseCount = 0;
	private int querydealCount = 0;
	
	private String reverseFlowID = "";
	
	protected Context context;
	protected String baseUrl = "";
	
	protected String ashx = "Deal.ashx";
	
	private String flowid = "";

	/**
	 * Progress and error events pass straight through. On completion the body is parsed into a
	 * Response, and a parse failure becomes a Response with flag 0 and the exception message. The
	 * listener always receives a Response rather than an exception. Events are dropped while no
	 * listener is set.
	 */
	private FileUploadControler.UploadListener uploadListener = new FileUploadControler.UploadListener() {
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
	 * Same as uploadListener except that completion bodies go through
	 * parsefaceUploadPhotoResponse.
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
	 * Same as uploadListener except that completion bodies go through
	 * parseIcoImagUploadPhotoResponse.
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

	String res = null;

	/**
	 * Every public path comes through here, so http is never null after construction.
	 */
	private Pay(String baseUrl) {
		this.baseUrl = baseUrl;
		http = new Http();
	}
	
	Pay(Context context, String baseUrl) { 
		this(baseUrl);
		this.context = context;
	}
	
	
	/**
	 * Returns this so it can be chained after a constructor.
	 */
	Pay setFlowId(String flowid) {
		this.flowid = flowid;
		return this;
	}
	
	/**
	 * An empty account skips init entirely, so no working key is checked or fetched.
	 */
	Pay(Context context, String baseUrl, String userAccount)
			throws PayException {
		this(context, baseUrl);
		if (!StringUtil.isEmpty(userAccount)) {
			init(context, userAccount);
		}
	}

	/**
	 * Unlike the three-argument constructor, this one stores the account without checking the
	 * working key or signing.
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
	 * http is set by every constructor, so the null check only guards against later clearing.
	 */
	public void setTimeOut(int TimeOut) {
		if (this.http != null) {
			http.setTimeOut(TimeOut);
		}
	}

	/**
	 * Signs at most once per local day per account. A key already signed today is reused without a
	 * network call.
	 */
	private void init(Context context, String userAccount) throws PayException {
		this.userAccount = userAccount;
		this.context = context;
		LogUtil.log("PAY", "userAccount init....");
		if(needUpdateWorkingKey(context, userAccount)){
			sign(context, userAccount);
		}
	}
	
	/**
	 * Returns null when no key is stored for the customer or the stored JSON cannot be parsed.
	 * Parse errors are swallowed.
	 */
	public static String getCustomerProductVersion(Context context, String CustomerID){
		String result = null;
		String str = FileServer.getInstance(context).getWorkingKey(CustomerID);
		LogUtil.log("PAY", "getCustomerProductVersion WorkingKey:"+str);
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
	 * In DEBUG mode no request is sent; an empty data object is wrapped locally. The same DEBUG
	 * pattern is used by the request methods below.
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
			// SecKey is encrypted for this customer through PayInterface before sending; the other
			// keys go as given.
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
			// As in setWeiXinBind, SecKey is encrypted per customer and version 2 is sent.
			params.put("SecKey", PayInterface.onEncryptData(context, CustomerID, SecKey));
			params.put("version", "2");
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return getWeiXinBindResponse(res);
	}
	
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
	 * Defaults to true, so a missing, empty or unparsable stored key forces a new sign. It is
	 * false only when the stored sign time falls on today in the device's local time zone.
	 */
	public static boolean needUpdateWorkingKey(Context context, String CustomerID) {
		boolean result = true;
		String str = FileServer.getInstance(context).getWorkingKey(CustomerID);
		LogUtil.log("PAY", "needUpdateWorkingKey WorkingKey:"+str);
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
	 * The DEBUG response includes an empty retLt array, so the order list parses as empty.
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
	 * Downloads the IC config in two passes: dataType 0 fills cjsonArray and dataType 1 fills
	 * pjsonArray. Each pass uses request type 0 to list, 1 for each item and 2 to close. A flag 0
	 * on any list or item response aborts the whole download.
	 */
	boolean downICData(String userAccount) {
		boolean result = true;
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
			// The closing request carries whatever content was set last: the final pair, or the
			// empty string if no pair was found. Its response is not checked.
			requestType="2";
			getICConfig(requestType, dataType, content, userAccount);
			requestType="0";
			dataType = "1";
			// The second listing also sends the leftover content from the first pass, not an empty
			// string.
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
				// In this pass each 9F06 is sent alone, with no 9F22 pairing. The loop ends when
				// no 9F06 remains after the cursor.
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
						pjsonArray.put(str2);
					}else{
						break;
					}
				}
			}
			requestType="2";
			getICConfig(requestType, dataType, content, userAccount);
			// This is reached only when every checked response has flag 1. Any failure or JSON
			// error skips the save and makes the method return false.
			FileServer.getInstance(context).saveICPublicCertificates(pjsonArray, cjsonArray);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}  
	
	/**
	 * Runs the same two passes as downICData but returns a Response. It returns null if any step
	 * throws, so callers must check for null.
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
						// returnBack3 is overwritten here, so after the loop it holds the last
						// item response. If the second list had no 9F06, it still holds the list
						// response.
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
}
