package com.teltalio.pay.http;

import android.content.Context;
import android.os.Bundle;
import com.teltalio.model.response.PayResponse;
import com.teltalio.util.FileServer;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Pay {

    protected static boolean DEBUG = false;
    private static String FLOWID = "";
    protected Context context;
    protected String userAccount = "";
    private int reverseCount = 0;
    private String reverseFlowID = "";
    protected String baseUrl = "";
    private String flowid = "";

    // 火车票-创建订单
    Response trainTicketMakeOrder(String pid,
                                          String fromStation, Date fromTime, String toStation, Date toTime,
                                          Date date, String trainCode, String passengers,
                                          String contactName, String contactMobile, String contactAddress,
                                          String contactMail, String seatType, String ticketPrice, String money) throws PayException {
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
            params.put("Passengers", URLEncoder.encode(passengers));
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
        if (res.flag == 1) {
            // 成功
            try {
                JSONObject dataJSON = new JSONObject();
                JSONObject json = new JSONObject(response);
                dataJSON.put("customerName", json.optString("customerName"));
                dataJSON.put("customerID", json.optString("customerID"));
                dataJSON.put("orderTime", json.optString("orderTime"));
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
        return parseResponse(res);
    }

    // 退款
    Response refundOrder(String orderId, String payPasswd)
            throws PayException {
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

        return parseProvincesResponse(res);
    }

    // 公共事业缴费-获取缴费单位列表
    Response getLifeCompanys(String pid, String province, String city)
            throws PayException {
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
            params.put("CustomerID", "useraccount");

            String url = baseUrl;
            res = doRequest(url, params);
        }

        return parseSystemConfigResponse(res);
    }

    // 快速充值-创建订单
    Response fastPaymentMakeOrder(String pid, String money) throws PayException {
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
        return parseFastPaymentRechargeResponse(res);
    }

    // reverse
    Response reverse(String reverseFlowID) throws PayException {
        this.reverseFlowID = reverseFlowID;
        return reverse();
    }

    Response reverse() throws PayException {
        String res = null;
        setFlowId("");
        if (reverseCount == 3) {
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
                    if (e.getStatus() == 506) {
                        reverse();
                    }
                }
            }
        }
        Response response = parseResponse(res);
        if (response.flag == 0) {
            response.errorMsg = "交易失败,冲正失败!" + response.errorMsg;
        } else {
            response.errorMsg = "交易失败,冲正成功!";
        }
        response.flag = 0;
        reverseCount = 0;
        return response;
    }

    private String getMac() {
        return "ceshimac";
    }

    private Map<String, Object> addParams(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        params.put("PosType", "4");
        params.put("flowId", generateFlowID());
        params.put("RequestFlow", generateFlowID());
        params.put("MAC", getMac());
        params.put("Version", "3.0");
        lastDealParam(params);
        return params;
    }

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
        params.put("ISIC", isIscard ? "1" : "0");
        params.put("POSSerial", KSN);
        params.put("ICCardSerial", ICCardSerial);
        params.put("Random", Random);

        return params;
    }

    private void lastDealParam(Map<String, Object> params) {
        if (context != null) {
            params.put("LastTimeDeal",
                    FileServer.getInstance(context).usedLastDealData());
        }
    }

    private String generateFlowID() {
        if (!StringUtil.isEmpty(flowid)) {
            return flowid;
        }
        Date date = new Date();
        FLOWID = date.getTime() + "";
        return FLOWID;
    }
}
