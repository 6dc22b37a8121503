package com.teltalio.pay.http;

import android.content.Context;

import com.teltalio.lshq.file.upload.FileUploadControler;
import com.teltalio.model.response.PayResponse;
import com.teltalio.util.ApplicationUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request wrapper for the Deal.ashx actions. Most calls send userAccount as CustomerID, go through
 * doRequest and return a parsed Response. Some calls take the customer ID as an argument instead.
 */
class Pay {
	protected String userAccount = "";
	protected String ashx = "Deal.ashx";
	protected String baseUrl = "";
	protected Context context;
	private Http http;
	protected static boolean DEBUG = false;
	private PayFileUpLoadListener mPayFileUpLoadListener;
	String res = null;

/**获取客户规格模版 */
Response getcustomerspectemplate() throws PayException {
	String res = null;
	// DEBUG is static, so it switches every Pay instance at once. In DEBUG no request is made, and
	// the reply is built from an empty JSON object. If building it throws, the exception is
	// dropped and res stays null.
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
		// Empty or null data is rejected before the DEBUG check, so it fails in both modes.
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
			// mPayFileUpLoadListener is one field shared by all three upload methods. A later
			// upload call replaces the listener passed to an earlier one.
			mPayFileUpLoadListener = Listener;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "uploadphoto");
			params.put("CustomerID", userAccount);
			params.put("Type", "OfflineProduct");
			params.put("data", data);
			String url = baseUrl;
			// The upload result is not returned from this call. This method always returns null,
			// so callers must wait for the listener.
			fc.uploadFile(url, tag,addParams(params));
		}
		return null;
}

	/**上传商家照片文件 */
	Response UploadFacePhotoFile(byte[] data, String tag, PayFileUpLoadListener Listener)
			throws PayException {
		// Unlike UploadFile, this method does not check data. Null or empty data goes to the
		// uploader as it is.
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
			// This is the only upload that sends the account as UserAccount rather than
			// CustomerID.
			params.put("UserAccount", userAccount);
			params.put("data", data);
			String url = baseUrl;
			fc.uploadFile(url, tag,addParams(params));
		}
		return null;
	}
	/**
	 * Reply parser for head-photo uploads. A missing flag or errorMessage throws PayException. A
	 * missing data field gives an empty string.
	 */
	Response parseIcoImagUploadPhotoResponse(String response) throws PayException {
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
	/**
	 * Reply parser for face-photo uploads. It is like the head-photo parser, but data becomes a
	 * JSONObject, or null when the field is absent or not an object.
	 */
	Response parsefaceUploadPhotoResponse(String response) throws PayException {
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
			// UpdateType "5" sends the full address together with the region parts and coordinates
			// in one request.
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
			// UpdateType "4" carries the start and end times as two fields, which is why getKeyStr
			// gives no single name for it.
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
			// UpdateType is the key as decimal text. For example, key 3 sends UpdateType "3" and
			// puts content under MobilePhone.
			params.put("UpdateType", key + "");
			params.put(keyStr, content);
			String url = baseUrl;
			res = doRequest(url, params);
		}
		return parseMallResponse(res);
	}

	/**
	 * Gives the parameter name that carries content for each UpdateType. Keys 4, 6 and any value
	 * outside 1 to 7 give an empty string. Addresses and business hours have their own methods,
	 * which send several fields.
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
	 * Maps a reply to Response. A flag of "0000" gives flag 1, and any other flag gives 0. data
	 * holds the whole reply object, not just its "data" field. A body that is not JSON throws
	 * PayException, with the raw body in the message.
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
				// A failed reply with no flag still carries a code, "9000", so callers never see
				// an empty errorCode on failure.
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
		// Only the phone number is checked. dCode is sent even when it is empty. This call ignores
		// DEBUG and always hits the network.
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
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "GetRejectReas");
			params.put("CustomerID", customerID);
			String url = baseUrl;
			String res = doRequest(url, params);
			return parseResponse(res);
}

	Response micropay(String customerID, String pid, String money, String authcode)throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "micropay");
		params.put("CustomerID", customerID);
		params.put("pid",pid);
		params.put("money",money);
		params.put("authcode",authcode);
		String url = baseUrl;
		// The body is stored in the field res rather than in a local variable.
		res = doRequest(url, params);
		return parseResponse(res);
	}
	Response queryMicropay(String customerID, String orderid)throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "querymicropay");
		params.put("CustomerID", customerID);
		params.put("orderid",orderid);
		String url = baseUrl;
		String res = doRequest(url, params);
		return parseResponse(res);
	}

	/**
	 * Every request goes through here. If context is set and the network is down, it throws
	 * PayException(9000) without calling http. With a null context, the network check is skipped.
	 */
	protected String doRequest(String url, Map<String, Object> params)
			throws PayException {
		if(context != null && !ApplicationUtil.NetWorkIsAlive(context)){
			throw new PayException(9000);
		}
		// Appends the handler only when the URL does not already name an ashx page. For example, a
		// baseUrl of "x" becomes "x/Deal.ashx?". A URL that already contains "ashx" is sent
		// unchanged.
		if (!url.contains("ashx"))
			url += "/" + ashx + "?";
		return http.doRequest("POST", url,addParams( params));
	}
/**存钱*/
	com.teltalio.model.response.Response yuebaoaccountin(String CustomerID, String Pwd, String Money)throws PayException {
		// The checks run in order: account, then password, then amount. Only the first empty value
		// is reported, and nothing is sent until all three are present.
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
		// Unlike the mall calls, these calls send MAC and are parsed by PayResponse, so the return
		// type is the model Response.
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

		// Same checks and order as the deposit call, with the action set to yuebaoaccountout.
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

		// No argument is checked here. Null values go into the map as they are.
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

	/**
	 * The card details and both photo values are sent as plain text parameters in one request. The
	 * action name drops the "get" prefix of the method name.
	 */
	com.teltalio.model.response.Response getactivecustomercheck(String customerID, String CVV2, String MobilePhone, String OrderID,
															String VerfyCode, String BankCardFontPhoto, String BankCardBackPhoto, String BankCardNumber, String CardDate) throws PayException{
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

	/**
	 * Like activecustomercheck, but it also sends the holder's name and UserIDs.
	 */
	com.teltalio.model.response.Response getbankcardauthentication(String customerID, String CVV2, String MobilePhone, String OrderID,
															   String UserName, String UserIDs, String BankCardNumber, String CardDate, String VerfyCode, String BankCardFontPhoto, String BankCardBackPhoto) throws PayException{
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
		PayResponse response;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MAC", getMac());
		params.put("MobilePhone", MobilePhone);
		params.put("CustomerID", customerID);
		// The SMS type is fixed at "3" for every code sent through this call.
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
