/*
 * A client for a payment handler that posts multipart forms through Http and parses JSON replies
 * in which flag "0000" means success. Every call goes through doRequest, which checks the network,
 * appends the handler path to baseUrl once, and adds common fields such as flow ids, version and
 * LastTimeDeal. parseResponse turns a reply into a Response; error code 9001 triggers sign() and
 * then an exception asking the caller to retry. sign stores the returned keys and may then call
 * downICData, which downloads IC card data in a fixed sequence of requests. With DEBUG set,
 * QRCodeQuery and sign parse canned replies and send nothing.
 */
package com.teltalio.pay.http;

import android.content.Context;

import com.teltalio.model.TLV;
import com.teltalio.util.ApplicationUtil;
import com.teltalio.util.FileServer;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import com.teltalio.util.TLVUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ScanCodePay {
	private static final String TAG = "Pay";
	protected static boolean DEBUG = false;
	/**
	 * Static, so the last generated flow id is shared by every instance.
	 */
	private static String FLOWID = "";
	private PayFileUpLoadListener mPayFileUpLoadListener;

	protected Context context;
	protected String userAccount = "";
	/**
	 * These two counters and reverseFlowID are declared here but are not read in this class.
	 */
	private int reverseCount = 0;
	private int querydealCount = 0;
	private String reverseFlowID = "";
	protected String ashx = "ScanCodePayHandle.ashx";
	private Http http;
	protected String baseUrl = "";
	private String flowid = "";

	private ScanCodePay(String baseUrl) {
		this.baseUrl = baseUrl;
		http = new Http();
	}

	ScanCodePay(Context context, String baseUrl) {
		this(baseUrl);
		this.context = context;
	}

	ScanCodePay setFlowId(String flowId) {
		this.flowid = flowId;
		return this;
	}

	ScanCodePay(Context context, String baseUrl, String userAccount, boolean isSign) throws PayException {
		this(context, baseUrl);
		if (!StringUtil.isEmpty(userAccount)) {
			this.userAccount = userAccount;
			this.context = context;
		}

	}

	/**
	 * 设置超时时间
	 * 
	 * @param timeOut
	 */
	public void setTimeOut(int timeOut) {
		if (http != null) {
			http.setTimeOut(timeOut);
		}
	}

	/**
	 * 二维码轮询接口
	 * 
	 * @param CustomerID
	 *            客户编号。
	 * @param AuthCode
	 *            商户生成二维码中包含的二维码信息。
	 * @return Response
	 * @throws PayException
	 */
	Response QRCodeQuery(String CustomerID, String AuthCode) throws PayException {

		String res = null;
		// In DEBUG mode no request is made, and a canned successful body with an empty data object
		// is parsed instead.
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
		return parseQRCodeQuery(res);
	}

	/**
	 * Overwrites any "data" already in json with an empty object. Other keys stay at the top
	 * level, which is where parseSignResponse reads the DEBUG keys from.
	 */
	private String createResponse(JSONObject json) throws JSONException {
		json.put("flag", "0000");
		json.put("errorMessage", "");
		json.put("data", new JSONObject());
		json.put("failInfo", "");
		json.put("msgCode", "1001");
		return json.toString();
	}

	/**
	 * The first call rewrites baseUrl permanently. For example, "srv" becomes
	 * "srv/ScanCodePayHandle.ashx?", and since the result contains "ashx", later calls skip this
	 * step. The url argument is swapped only when it was equal to the old baseUrl.
	 */
	protected String doRequest(String url, Map<String, Object> params) throws PayException {

		// 如果上下文不为null,则判断网络是否可用
		if (context != null && !ApplicationUtil.NetWorkIsAlive(context)) {
			throw new PayException(9000);
		}
		if (!baseUrl.contains("ashx")) {
			boolean sameUrl = baseUrl.equals(url);
			baseUrl = baseUrl + "/" + ashx + "?";
			if (sameUrl) {
				url = baseUrl;
			}
		}
		String res = http.doRequest("POST", url, addParams(params));
		return res;
	}

	private Map<String, Object> addParams(Map<String, Object> params) {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("PosType", "4");
		// flowId and RequestFlow come from two separate calls. Without a fixed flowid each uses
		// the current millisecond, so the two can differ by one.
		params.put("flowId", generateFlowID());
		params.put("RequestFlow", generateFlowID());
		params.put("MAC", getMac());
		params.put("Version", "3.0");
		lastDealParam(params);
		return params;
	}

	/**
	 * 生成流水号
	 * 
	 * @return
	 */
	private String generateFlowID() {
		// A flowid set through setFlowId is reused for every request. Otherwise the current time
		// in milliseconds, such as "1700000000000", is used.
		String flowid = "";
		if (!StringUtil.isEmpty(this.flowid)) {
			flowid = this.flowid;
		} else {
			Date date = new Date();
			FLOWID = new StringBuilder(String.valueOf(date.getTime())).toString();
			flowid = FLOWID;
		}
		return flowid;
	}

	private String getMac() {
		return "ceshimac";
	}

	private void lastDealParam(Map<String, Object> params) {
		if (context != null) {
			// Added only when a Context is present, because FileServer needs one.
			params.put("LastTimeDeal", FileServer.getInstance(this.context).usedLastDealData());
		}
	}

	/**
	 * 二维码轮询接口结果处理
	 * 
	 * @param response
	 * @return
	 * @throws PayException
	 */
	Response parseQRCodeQuery(String response) throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject dataJSON = new JSONObject(response).optJSONObject("data");
				// Rewrites each field through optString, so missing keys become "" and numbers
				// become text; for example, Money 12.5 becomes "12.5".
				dataJSON.put("State", dataJSON.optString("State"));
				dataJSON.put("RechTarget", dataJSON.optString("RechTarget"));
				dataJSON.put("customerId", dataJSON.optString("customerId"));
				dataJSON.put("customerName", dataJSON.optString("customerName"));
				dataJSON.put("OrderID", dataJSON.optString("OrderID"));
				dataJSON.put("paName", dataJSON.optString("paName"));
				dataJSON.put("ShouXu", dataJSON.optString("ShouXu"));
				dataJSON.put("Money", dataJSON.optString("Money"));
				dataJSON.put("orderTime", dataJSON.optString("orderTime"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log(TAG, "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}

	private Response parseResponse(String response) throws PayException {
		Response res = new Response();
		try {
			JSONObject resultJson = new JSONObject(response);
			if (resultJson.has("flag")) {
				// Only "0000" maps to flag 1, and every other value maps to 0.
				res.flag = "0000".equals(resultJson.getString("flag")) ? 1 : 0;
			}
			// getString throws when flag, errorMessage or data is missing. That JSONException
			// becomes the "bad format" PayException, so all three keys are required in practice.
			LogUtil.log(TAG, resultJson.getString("flag"));
			if (resultJson.has("errorMessage")) {
				res.errorMsg = resultJson.getString("errorMessage");
			}
			LogUtil.log(TAG, resultJson.getString("errorMessage"));
			if (res.flag != 1) {
				res.errorCode = resultJson.getString("flag");
				// An empty flag string on failure is reported as error code 9000.
				if (res.errorCode == null || res.errorCode.length() == 0) {
					res.errorCode = "9000";
				}
			}
			if (resultJson.has("flowid")) {
				res.flowId = resultJson.getString("flowid");
			}
			if (resultJson.has("ProductVersion")) {
				res.productVersion = resultJson.getString("ProductVersion");
			}
			res.data = resultJson.getJSONObject("data");
			LogUtil.log(TAG, resultJson.getJSONObject("data").toString());
		} catch (JSONException e) {
			LogUtil.log(TAG, "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
		// 重新签到
		if ("9001".equals(res.errorCode)) {
			sign(this.context, this.userAccount);
			throw new PayException("签到完成请重新操作");
		}
		return res;
	}

	/**
	 * 签到
	 * 
	 * @param context
	 * @param userAccount
	 *            用户名
	 */
	void sign(Context context, String userAccount) throws PayException {

		// Sign-in needs an account and fails before any request when it is empty.
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "签到时,用户名不能为空";
			LogUtil.log(TAG, new StringBuilder(errorMsg).append(userAccount).toString());
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			try {
				JSONObject json = new JSONObject();
				json.put("MacKey", "0123456789ABCDEF");
				json.put("PinKey", "0123456789ABCDEF");
				json.put("EncKey", "0123456789ABCDEF");
				json.put("PayKey", "0123456789ABCDEF");
				json.put("DataKey", "0123456789ABCDEF");

				res = createResponse(json);
			} catch (Exception e) {
			}
		} else {
			String url = baseUrl;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "signin");
			params.put("CustomerID", userAccount);
			res = doRequest(url, params);
		}
		Response response = parseSignResponse(res, userAccount);
		if (response == null || response.flag != 1) {
			throw new PayException("签到失败");
		}
		// The account is stored only after a successful response.
		this.userAccount = userAccount;
		saveWorkingKey(context, response, userAccount);

	}

	Response parseSignResponse(String response, String customerID) throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);

				// Keys are read from the top level of the reply, not from data, and renamed on the
				// way, for example EncKey to TRACK and EKCV to TKCV.
				dataJSON.put("MAC", json.optString("MacKey"));
				dataJSON.put("PIN", json.optString("PinKey"));
				dataJSON.put("TRACK", json.optString("EncKey"));
				dataJSON.put("PAY", json.optString("PayKey"));
				dataJSON.put("DATA", json.optString("DataKey"));
				dataJSON.put("PKCV", json.optString("PKCV"));
				dataJSON.put("MKCV", json.optString("MKCV"));
				dataJSON.put("TKCV", json.optString("EKCV"));
				dataJSON.put("ProductVersion", json.optString("ProductVersion"));
				dataJSON.put("NeedSynICData", json.optString("NeedSynICData"));
				dataJSON.put("CanBindWX", json.optString("CanBindWX"));

				res.data = dataJSON;
				FileServer.getInstance(context).saveCanBindWX(dataJSON, customerID);
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log(TAG, "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}

	void saveWorkingKey(Context context, Response res, String CustomerID) {
		boolean needLoadICConfig = false;
		if (res.flag == 1) {
			needLoadICConfig = FileServer.getInstance(context).dealSignInfo((JSONObject) res.data, CustomerID);
			String needSynICData = ((JSONObject) res.data).optString("NeedSynICData");

			// The IC data download runs when dealSignInfo asks for it or when NeedSynICData is
			// anything other than "1", including missing.
			if (needLoadICConfig || (!needSynICData.equals("1"))) {
				downICData(CustomerID);
			}
		}
	}

	/**
	 * Downloads IC card data in two passes: dataType 0 produces cJsonArray and dataType 1 produces
	 * pjsonArray. Each pass requests the list (requestType 0), fetches one entry per match (1) and
	 * then sends 2. Any failure, including an empty reply from getICConfig that fails JSON
	 * parsing, is caught and returns false with nothing saved.
	 */
	boolean downICData(String userAccount) {
		boolean result = false;
		try {
			String requestType = "0";
			String dataType = "0";
			String content = "";
			String response = getICConfig(requestType, dataType, content, userAccount);
			JSONObject json = new JSONObject(response);

			Response r = parseResponse(response);
			if (r.flag == 0) {
				throw new PayException(r.errorMsg);
			}

			String str = json.optString("backData");
			List<TLV> tlvs = TLVUtil.parseTLVTLList(str);

			JSONArray cJsonArray = new JSONArray();
			if (tlvs != null) {
				// 依次查找成对的 9F06 和 9F22 标签
				int i = 0;
				// Pairs each 9F06 with the next 9F22 after it. For example, tags [9F06 A, 9F22 01,
				// 9F06 B, 9F22 02] request "A|01" and then "B|02". The scan stops at the first
				// 9F06 that has no later 9F22.
				while (true) {
					TLV tlv9F06 = null;
					for (; i < tlvs.size(); i++) {
						if (tlvs.get(i).tag.equals("9F06")) {
							tlv9F06 = tlvs.get(i);
							i++;
							break;
						}
					}
					if (tlv9F06 == null) {
						break;
					}
					TLV tlv9F22 = null;
					for (; i < tlvs.size(); i++) {
						if (tlvs.get(i).tag.equals("9F22")) {
							tlv9F22 = tlvs.get(i);
							i++;
							break;
						}
					}
					if (tlv9F22 == null) {
						break;
					}
					content = new StringBuilder(String.valueOf(tlv9F06.value)).append("|").append(tlv9F22.value).toString();
					requestType = "1";
					response = getICConfig(requestType, dataType, content, userAccount);
					Response rr = parseResponse(response);
					if (rr.flag == 0) {
						throw new PayException(rr.errorMsg);
					}

					json = new JSONObject(response);
					str = json.optString("backData");
					cJsonArray.put(str);
				}
			}

			requestType = "2";
			// The requestType 2 reply is not checked, and it carries the last content sent, or ""
			// if there were no pairs.
			response = getICConfig(requestType, dataType, content, userAccount);

			requestType = "0";
			dataType = "1";
			response = getICConfig(requestType, dataType, content, userAccount);
			json = new JSONObject(response);

			r = parseResponse(response);
			if (r.flag == 0) {
				throw new PayException(r.errorMsg);
			}

			tlvs = TLVUtil.parseTLVTLList(json.optString("backData"));

			JSONArray pjsonArray = new JSONArray();
			if (tlvs != null) {

				int i = 0;
				while (true) {
					TLV tlv9F06 = null;
					// In this pass each 9F06 value is requested alone, with no 9F22 pairing.
					for (; i < tlvs.size(); i++) {
						if (tlvs.get(i).tag.equals("9F06")) {
							tlv9F06 = tlvs.get(i);
							i++;
							break;
						}
					}
					if (tlv9F06 == null) {
						break;
					}

					content = tlv9F06.value;
					requestType = "1";

					response = getICConfig(requestType, dataType, content, userAccount);
					Response rr = parseResponse(response);
					if (rr.flag == 0) {
						throw new PayException(rr.errorMsg);
					}

					json = new JSONObject(response);
					str = json.optString("backData");
					pjsonArray.put(str);
				}
			}

			requestType = "2";
			response = getICConfig(requestType, dataType, content, userAccount);

			FileServer.getInstance(context).saveICPublicCertificates(pjsonArray, cJsonArray);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Swallows PayException and returns "". Callers that parse the result then fail with a JSON
	 * error instead.
	 */
	String getICConfig(String requestType, String dataType, String content, String userAccount) {
		String result = "";
		try {
			String url = baseUrl;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "iccarddatadownload");
			params.put("CustomerID", userAccount);
			params.put("requestType", requestType);
			params.put("dataType", dataType);
			params.put("content", content);
			result = doRequest(url, params);

		} catch (PayException e) {
			e.printStackTrace();
		}
		return result;
	}

}
