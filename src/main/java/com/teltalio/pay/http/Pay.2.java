package com.teltalio.pay.http;

import android.content.Context;
import android.os.Bundle;
import com.teltalio.model.TLV;
import com.teltalio.util.EncrptUtil;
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

class Pay {
  protected Context context;
  protected String userAccount = "";
  protected static boolean DEBUG = false;//调试
  protected String baseUrl = "";
  /**
   * <p>下载工作秘钥</p>
   */
  Response downWorkingKey(String userAccount){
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
    if(res.flag == 1){
      boolean needLoadICConfig = FileServer.getInstance(context).dealSignInfo((JSONObject)res.data,CustomerID);
      String needSynICData =  ((JSONObject)res.data).optString("NeedSynICData");
      if(needLoadICConfig||!needSynICData.equals("1")){
       downICData(CustomerID);
      }
    }    
  }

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

    if(StringUtil.isEmpty(userAccount)){
      String errMsg = "签到时,用户名不能为空";
      LogUtil.log("Pay",errMsg+userAccount);
      throw new PayException(errMsg);
    }

    String responseStr = null;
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
    Response response = parseSignResponse(responseStr,userAccount);
    if(response == null||response.flag!=1){
      throw new PayException("签到失败");
    }
    this.userAccount = userAccount;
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
      params.put("password", EncrptUtil.getMd5String(password));
      responseStr = doRequest(url, params);
    }    
    Response response = parseLoginResponse(responseStr);
    if(response!=null&&response.flag == 1){
      Response signRes = parseSignResponse(responseStr,userAccount);
      if(signRes == null||signRes.flag!=1){
        throw new PayException("签到失败");
      }
      
      this.userAccount = userAccount;
      saveWorkingKey(context,signRes,userAccount);
    }
    
    return response;

  }
  /**
   * <p> 免密登录</p>
   * @param userAccount
   * @param password
   * @throws PayException 
   */
  Response noPwdLogin(Context context , String userAccount,String password,String IsNoPassword) throws PayException{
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
      sign(context, userAccount);
    }    
    return response;
  
  }
  /**
   * 刷大POS刷卡
   * @param posSer
   */
  Response loginBigPos(String posSer) throws PayException{
    String url = baseUrl;//设置请求的地址
    Map<String,Object> params = new HashMap<String,Object>();//添加参数
    params.put("action", "loginbyposser");
    params.put("PosSer", posSer);
    String responseStr = doRequest(url,addParams(params));
    Response response = parseLoginResponse(responseStr);
    return  response;
    
  }

  private String createResponse(JSONObject json) throws JSONException{
    json.put("failInfo", "");
    json.put("msgCode", "1001");
    return  json.toString();
  }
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
    return parseAccountBalance(responseStr);
  }
  /**
   * 
   * @param pid
   * @throws PayException
   */
  Response queryCardInfo(String pid) throws PayException{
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
      params.put("action", "getdepositproductinfo");
      params.put("CustomerID", userAccount);
      params.put("PID", pid);
      String url = baseUrl;//设置请求的地址
      responseStr = doRequest(url, params);
    }
    return parseCardInfo(responseStr);
  }
  /**
   * <p>查询银行卡余额</p>
   * @throws PayException 
   */
  Response queryBankCardBalance(String passwd,String PID,Bundle bundle) throws PayException{
    if(StringUtil.isEmpty(userAccount)){
      String errMsg = "账户不能为空!";
      LogUtil.log("Pay",errMsg);
      throw new PayException(errMsg);
    }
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
      dealCardParams(params, bundle);
      responseStr = doRequest(url, params);      
    }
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
      params.put("MAC", getMac());
      params.put("CustomerID", userAccount);
      params.put("payPassword", payPasswd);
      params.put("Target", target);
      params.put("PID", PID);
      params.put("amount", String.valueOf(amount));

      String url = baseUrl;//设置请求的地址
      responseStr = doRequest(url, params);

    }
    Response response = parseBuyProductResponse(responseStr);
    return response;
  }
}
