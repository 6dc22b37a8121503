/*
 * Builds and sends signed order-query requests for the situational payment service.
 * getOrderByFlowId fills a parameter map and hands it to doPost. doPost checks connectivity and
 * completes baseUrl. dealPostParams wraps the map as JSON {plugin, pluginData}, signs it with
 * generateToken and adds a request flow id. Http.doRequest then posts it, and HisenseResponse
 * parses the reply. FLOWID and baseUrl are instance state that calls change, so one instance
 * carries its flow id and completed URL across requests, and every returned response gets that
 * flowId.
 */
package com.teltalio.pay.http;

import android.content.Context;
import android.os.Parcelable;
import android.util.Base64;

import com.teltalio.model.response.HisenseResponse;
import com.teltalio.model.response.MallResponse;
import com.teltalio.model.response.Response;
import com.teltalio.model.response.ResponseCode;
import com.teltalio.util.ApplicationUtil;
import com.teltalio.util.EncrptUtil;
import com.teltalio.util.LogUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/****
 * @category 情景支付的Api
 *
 *
 *
 */
public class HisenseApi {

	private final String RequestTag = "Request";	// 请求标签 
	private static final String TAG = "Api";

	private Http http;
	
  	private Context mContext;
  	private String baseUrl;
  	private String ashx = "Hisense/deal.ashx";
	/**
	 * Secret prepended to the JSON request string before hashing in generateToken; the token only
	 * verifies against the same key.
	 */
	private String Key;		// Token 校验Key
	/**
	 * Flow id shared by every request from this instance; getOrderByFlowId sets it, and
	 * generateFlowID fills it with a timestamp when it is empty.
	 */
	private String FLOWID = "";
	public HisenseApi(Context context, String url, String key) {
		mContext = context;
		baseUrl = url;
		Key = key;
		http = new Http();
		
	}

	private static final int TIMEOUT = 20 * 1000;		// 超时时间设置
	private boolean DEBUG = false;			// 调试模式,打印信息
	
	/**
	 * @param TimeOut
	 * @category 设置请求超时时间
	 */
	public void setTimeOut(int TimeOut) {
		if (http != null) {
			// Http derives its read timeout as this value plus 30000 ms.
			http.setTimeOut(TimeOut);
		}
	}
	/**
	 * @param requestParam
	 * @return Token
	 * @category 根据请求参数,生成Token
	 */
	private String generateToken(String requestParam) {
		String Token = null;
		try {
			LogUtil.log(TAG, "Token requestParam:" + requestParam);

			// Token is built in three steps: MD5 of Key+requestParam, Base64 of that MD5 string's
			// UTF-8 bytes, then MD5 of the Base64 text. Base64.DEFAULT ends the output with a
			// newline, which becomes part of the second hash input.
			String md5str = EncrptUtil.getMd5String(Key + requestParam);
			LogUtil.log(TAG, "Token MD5:" + md5str);

			String Base64Str = Base64.encodeToString(md5str.getBytes("UTF-8"),
					Base64.DEFAULT);
			LogUtil.log(TAG, "Token Base64:" + Base64Str);

			String MD5Str = EncrptUtil.getMd5String(Base64Str);
			Token = MD5Str;
			LogUtil.log(TAG, "Token MD5:" + MD5Str);
		} catch (UnsupportedEncodingException e) {
			// On encoding failure the method returns null, and dealPostParams still puts that null
			// token into the post params.
			e.printStackTrace();
		}

		return Token;
	}
	private String generateFlowID() {
		// A null or empty id is replaced with the current time in epoch milliseconds. The value is
		// stored, so later calls reuse it until getOrderByFlowId overwrites it.
		if (null == FLOWID ||  FLOWID.length() <= 0) {
			Date time = new Date();
			FLOWID = "" + time.getTime();
		}
		return FLOWID;
	}

	/**
	 * @category 取消请求连接
	 */
	public void cancel() {
		http.close();
	}
	/**
	 * @category 根据流水号查询订单
	 */
	public Response getOrderByFlowId(Context context,String customerId,String orderFlowId,String dealTime, String queusetFlowId) {
		// Overwrites the shared flow id; passing null or "" makes generateFlowID create a
		// timestamp id for this request.
		this.FLOWID = queusetFlowId;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CustomerID", customerId);			// 客户编号[商户编号]
		params.put("FlowID", orderFlowId);					// 要查询的原充值流水号 
		params.put("DealTime", dealTime);				// 原充值交易时间
		return doPost("QueryOrderByFlowId", params);
	}
	// http 请求
	private Response doPost(String plugin, Map<String, Object> params) {

		Response mResponse = null;
		try {
			// When offline, nothing is sent and the result is a HisenseResponse carrying
			// NETWORK_NOTALIVE.
			if (ApplicationUtil.NetWorkIsAlive(mContext)) {
				Map<String, Object> postParams = dealPostParams(plugin,
						params);

				if (!baseUrl.contains("ashx")) {
					baseUrl+="/"+ashx+"?";
				}

				String res = http.doRequest("POST", baseUrl, postParams);
				mResponse = onParseResponse(res);

			} else {
				mResponse = new HisenseResponse();
				mResponse.errorCode = ResponseCode.NETWORK_NOTALIVE;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a PayException from Http, yields a MallResponse with FAIL
			// and the exception message rather than a HisenseResponse.
			mResponse = new MallResponse();
			mResponse.flag = Response.FLAG.FAIL;
			mResponse.errorMessage = e.getMessage();
		}finally{
			// Runs on every path, so each returned response can be matched to the flow id that was
			// sent.
			mResponse.flowId = FLOWID;
		}
		return mResponse;

	}

	/**
	 * @category 解析返回结果
	 */
	private Response onParseResponse(String res) {
		Response response = new HisenseResponse();
		response.onParse(res);
		return response;
	}

	private Map<String, Object> dealPostParams(String plugin,
			Map<String, Object> params) throws Exception {

		if (DEBUG) {
			StringBuilder data = new StringBuilder();
			if (!params.isEmpty()) {
				Set<String> set = params.keySet();
				int i = 0;
				for (String key : set) {
					if (i == 0) {
						data.append(key + "=" + params.get(key));
					} else {
						data.append("&" + key + "=" + params.get(key));
					}
					i++;
				}
			}

			LogUtil.log(TAG, data.toString());
		}

		Map<String, Object> postParams;
		String token;
		// Null params give an empty map with no requestParams, RequestFlow or token.
		if (params == null) {
			postParams = new HashMap<String, Object>();
		} else {
			JSONObject account = new JSONObject();
			account.put("plugin",plugin);
			JSONObject resquestData = mapToJson(params);
			account.put("pluginData", resquestData);

			// The token is computed over the exact JSON string sent as requestParams, so both must
			// come from this one string.
			String requestParam = account.toString();
			token = generateToken(requestParam);

			postParams = new HashMap<String, Object>();
			postParams.put("requestParams", requestParam);
			postParams.put("RequestFlow",generateFlowID());	//交易流水号 全局每一次交易的标识
			postParams.put("token",token);

		}
		return postParams;

	}
	/**
	 * @param paramMap
	 * @return JSONObject
	 * @category Map to JSON
	 */
	private JSONObject mapToJson(Map<String, Object> paramMap)
			throws Exception {
		JSONObject obj = new JSONObject();

		Set<String> set = paramMap.keySet();
		for (Iterator<String> iter = set.iterator(); iter.hasNext();) {
			String key = iter.next();
			Object element = paramMap.get(key);

			// Null values are sent as empty strings; a non-null value matching none of the
			// branches below is left out of the JSON.
			if (null == element) {
				obj.put(key, "");
			} else {
				if (element instanceof String) {
					obj.put(key, element.toString());
				} else if (element instanceof Integer) {
					obj.put(key, (Integer) element);
				} else if (element instanceof Float) {
					obj.put(key, (Float) element);
				} else if (element instanceof Double) {
					obj.put(key, (Double) element);
				} else if (element instanceof Serializable) {
					obj.put(key, (Serializable) element);
				} else if (element instanceof Parcelable) {
					obj.put(key, (Parcelable) element);
				}
			}
		}

		return obj;
	}

}
