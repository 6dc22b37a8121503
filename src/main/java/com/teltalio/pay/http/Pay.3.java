package com.teltalio.pay.http;

import android.os.Bundle;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each operation validates its inputs, then builds a parameter map keyed by "action" and sends it
 * to baseUrl. When DEBUG is set, it builds a fixed reply instead and makes no request. Failed
 * checks are logged and thrown as PayException with the same message.
 */
class Pay {

	/**
	 * Static, so one flag switches every instance between canned replies and real requests.
	 */
	protected static boolean DEBUG = false;
	/** 交易流水号 */
	private static String FLOWID = "";
	/** 用户编号 */
	protected String userAccount = "";
	/** 查询充正次数 */
	private int querydealCount = 0;
	/** 本次交易reverseFlowId */
	private String reverseFlowID = "";

	/**
	 * Every action goes to this same url. The "action" parameter decides the operation.
	 */
	protected String baseUrl = "";
	



		/**
		 * 充正
		 * @throws PayException
		 */
		Response querydealresult(String pid, String passwd ,String amount,Bundle bundle,String DealFlowID) throws PayException {
			// 如果冲正次数达到3次，则跳出程序
			if (querydealCount == 3) {
				// The limit is checked before querydealCount is incremented, so at most three
				// calls (counts 0, 1 and 2) reach the request step. The count is only reset to 0
				// when a reply carries msgCode 1001, so failed rounds still count against later
				// calls on this instance.
				throw new PayException("冲正失败,请联系运营商!");
			}
			LogUtil.log(Pay.class.getSimpleName(), "querydealresult第" + querydealCount
					+ "次");

			// Counted before validation, so a call rejected below for an empty account, pid or
			// amount still uses up one of the three attempts.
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
				
			// The canned reply ignores all arguments. If it fails to parse, res stays null.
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
						params.put("action", "querydealresult");
						params.put("MAC", getMac());
						params.put("CustomerID", userAccount);
						params.put("password", passwd);
						params.put("PID", pid);
						params.put("rechargeSum", amount);
						params.put("DealFlowID",DealFlowID);
						dealCardParams(params, bundle);
				 String url = baseUrl;
					try {
						res = doRequest(url, params);
					} catch (PayException ex) {
						// Status 506 reissues the query with the flow id currently held in FLOWID.
						// That nested call counts against the same three-attempt limit and ends
						// with the limit exception once it is reached.
						if (ex != null && ex.getStatus() == 506) {
							reverseFlowID=FLOWID;
						 querydealresult( pid,  passwd , amount,bundle, reverseFlowID);
							LogUtil.log(Pay.class.getSimpleName(), "querydealresult超时第"
									+ querydealCount + "次");
						}

					}
			}
			return querydealResponse(parseResponse(res),  pid,  passwd ,  amount, bundle, reverseFlowID);
		}
		
		
		/**
		 * 根据msgCode处理充正结果，返回码33时再次查询
		 * @throws PayException 
		 */
		private Response querydealResponse(Response response, String pid, String passwd, String amount,Bundle bundle,String reverseFlowID) throws PayException {
			
					LogUtil.log(Pay.class.getSimpleName(), "response:" + response);

					// Assumes the parsed response data is a JSONObject carrying msgCode as a
					// string.
					JSONObject json = (JSONObject) response.data;

					String msgCode = (String) json.opt("msgCode");
					LogUtil.log(Pay.class.getSimpleName(), "msgCode:" + msgCode);
					if(msgCode.equals("1001")){
						// A 1001 reply resets the counter, so the next call starts a fresh
						// three-attempt budget.
						querydealCount = 0;
					}
					else if(msgCode.equals("33")){
					// A 33 reply queries again with the same arguments. Each repeat goes through
					// querydealresult and increments querydealCount, so a run of 33 replies ends
					// with the limit exception.
					LogUtil.log(Pay.class.getSimpleName(),
								"再次进入querydealresult:"+pid+","+amount+","+bundle+","+reverseFlowID);
						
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
				// The 5000 timeout is set only on this path, before the request is sent.
				setTimeOut(5000);
				res = doRequest(url, params);
				// reverseFlowID is copied from FLOWID only after a request completes without an
				// exception. It stays on the instance for later calls.
				reverseFlowID=FLOWID;
			} catch (PayException ex) {
				if (ex != null && ex.getStatus() == 506) {
					
				// On 506 the query passes the reverseFlowID stored by the last completed recharge
				// on this instance. This may be the empty string if none has completed.
				return querydealresult( pid,  passwd , amount,bundle, reverseFlowID);
				}
			}
			}
			
	
			return parserRechargeAcountByBankCardResponse(res);
		}
		/** 
		 *激活
		 */
		Response activecustomer(String passwd ,String amount,Bundle bundle) throws PayException {

			// 检查登陆帐号
			if (StringUtil.isEmpty(userAccount)) {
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
				if (ex != null && ex.getStatus() == 506) {
					// Unlike the recharge path, this copies FLOWID just before the query.
					reverseFlowID=FLOWID;
					
					 // pid is passed as null here. querydealresult checks pid with
					 // StringUtil.isEmpty before it builds any request.
					 return querydealresult( null,  passwd ,amount,bundle,reverseFlowID);
				}
			}
			}
				
		
			return parserRechargeAcountByBankCardResponse(res);
		}
		
		/**
		 * Sends the amount under "money", while recharge and activation send it under
		 * "rechargeSum".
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
					params.put("money", amount);
					String url = baseUrl;
					res = doRequest(url, params);
			}
			return parseDepositResponse(res);
		}
		
		/**
		 * Same request as deposit but without a password. The "AutoDeposit" action is sent.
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
		Response getOrderList(String type, String startTime, String endTime,int page,int pageCount, String CosumeType)
				throws PayException {
		
			// Pages are numbered from 1, so 0 and negative values are rejected before any request.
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
					// The canned page has exactly pageCount rows. "total" is pageCount*2+1, so
					// pageCount 10 gives 10 rows and a total of 21.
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
					params.put("CosumeType", CosumeType);
					// Page numbers are sent as decimal strings, e.g. page 3 as "3".
					params.put("orderPage", page+"");
					params.put("pageCount", pageCount+"");
					String url = baseUrl;
					res = doRequest(url, params);
			}
			return parseOrderListResponse(res);
		}
		
		/**
		 * Same "orderquery" action as getOrderList, with an extra "code" filter.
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
					// Ticket queries always send oType "1", whatever the caller wants.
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
						// Even rows carry "due" and odd rows carry "receive", so one canned page
						// shows both directions.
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
			return parseFlowResponse(res);
		}

}
