package com.teltalio.pay.http;

import android.content.Context;

import com.teltalio.lshq.file.upload.FileUploadControler;
import com.teltalio.util.EncrptUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Pay {
	/**
	 * 是否测试模式
	 */
	protected static boolean DEBUG = false;
	
	private static String FLOWID = "";
	private PayFileUpLoadListener mPayFileUpLoadListener;
	protected Context context = null;
	
	protected String userAccount = "";

	private String reverseFlowID = "";

	protected String baseUrl = "";

	/**
	 * 绑卡充值
	 */
	Response rechargeAccountByBindCard(String pid,String KSN,String track2, String track3, String passwd,
			String amount) throws PayException {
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
					
					return querydealresult(pid,passwd,amount,null,reverseFlowID);
				}
			}
		}
		
		return parserRechargeAcountByBankCardResponse(res);
	}
	
	 /**
     * 上传图片
     * @param type 图片类型
     * @param data 图片数据
     * @param tag 上传任务标识
     */
     Response uploadPhoto(String type,byte[] data,String tag, PayFileUpLoadListener Listener) throws PayException {
    	if(data == null || data.length<=0)
		{
    		String errorMsg = "不能上传空数据";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
    	if(DEBUG){
    		try {
				JSONObject dataJSON = new JSONObject();
				createResponse(dataJSON);
			} catch (Exception e) {
			}
    	}else{
			FileUploadControler fc = FileUploadControler.getInstance(context);
			fc.setUploadListener(uploadListener);
			mPayFileUpLoadListener = Listener;
		    Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "uploadphoto");
			params.put("CustomerID", "1111");
		    params.put("type", type);
			params.put("data", data);
	
			String url = baseUrl;
			
		    fc.uploadFile(url, tag, addParams(params));
    	}
		
		return null;
	}
	
	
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
		
		return parseQueryBankNameResponse(res);
	}
	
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
		
		return parseCustomerInfoResponse(res);
	}
	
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
				params.put("CustomerID", CustomerID);
				String url = baseUrl;
				
				res = doRequest(url, params);
			}
			
			return parseCreditInfoResponse(res);
		}
		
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
						params.put("CustomerID", contactPhone);
						params.put("CustomerID", CustomerID);
						params.put("customerName", customerName);
						params.put("contactPhone", contactPhone);
						params.put("ids", ids);
						params.put("holdCardPhoto",holdCardPhoto);
						params.put("idFontPhoto",idFontPhoto);
						params.put("idBackPhoto",idBackPhoto);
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
			    Map<String, Object> params = new HashMap<String, Object>();
				params.put("action", "getbanks");
				String url = baseUrl;
				
				res = doRequest(url, params);
			}
			
			return parsegetBanksResponse(res);
		}

		
		Response parsegetBanksResponse(String response) throws PayException
        {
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
  
}
