package com.teltalio.pay.http;

import android.content.Context;
import com.teltalio.model.response.PayResponse;
import com.teltalio.util.FileServer;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each parser first lets parseResponse read the status. Only when flag is 1 is the raw text parsed
 * again and mapped from server field names to the keys the rest of the app reads. optString turns
 * missing fields into empty strings rather than errors, so in most parsers a JSONException means
 * the text is not a JSON object.
 */
class Pay {
    protected Context context;

    /**
     * Package-private, unlike the other parsers. context must be set before this is called,
     * because it is passed to FileServer after the mapping.
     */
    Response parseSignResponse(String response, String customerID) throws PayException {
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                JSONObject dataJSON = new JSONObject();
                // 操作的数据
                JSONObject json = new JSONObject(response);
                // Server keys are renamed here: MacKey to MAC, PinKey to PIN, EncKey to TRACK,
                // PayKey to PAY, DataKey to DATA, and EKCV below to TKCV.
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
                // Both the log and the exception message carry the entire raw response text.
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
                // money is exposed as balance, and userId, userName and userNum become customerID,
                // customerName and mobilePhone.
                dataJSON.put("balance", json.optString("money"));
                dataJSON.put("customerID", json.optString("userId"));
                dataJSON.put("customerName", json.optString("userName"));
                dataJSON.put("mobilePhone", json.optString("userNum"));
                // userStatus is read as an int, so a missing or non-numeric value becomes "0"
                // rather than "".
                dataJSON.put("status", json.optInt("userStatus") + "");
                dataJSON.put("IsOpenMall", json.optString("IsOpenMall") + "");
                dataJSON.put("BusinessAreaID", json.optString("BusinessAreaID") + "");
                dataJSON.put("AccountID", json.optString("AccountID"));
                dataJSON.put("PosType", json.optString("PosType"));
                dataJSON.put("CanBindWX", json.optString("CanBindWX"));
                // The server key is ActiveStatu; only the local key is ActiveStatus.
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
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                // 操作的数据
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.optJSONArray("retLt");
                JSONArray dataJSONArray = new JSONArray();
                // A missing retLt gives an empty list, and entries that are not objects are
                // skipped, so the output can be shorter than the input.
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
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject dataJSON = new JSONObject();
                // customerID here comes from internalCustomerID, while the server's own customerID
                // goes to customerNumber. Callers reading customerID get the internal value.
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
        com.teltalio.model.response.Response res = new PayResponse();
        res.onParse(response);
        // Success here means the FLAG.SUCCESS value, not the integer 1 that the other parsers
        // test.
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
                        // Price is read with optDouble, which gives NaN when the key is missing or
                        // not numeric. JSONObject.put rejects NaN with a JSONException, so one bad
                        // price turns the whole list into a PayException.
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
                // realMoney is stored as money, and consumeType as dealType.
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
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {

                JSONObject dataJSON = new JSONObject();
                // 操作的数据
                JSONObject json = new JSONObject(response);
                // money from the response is exposed as balance.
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
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                JSONObject dataJSON = new JSONObject();
                // 操作的数据
                JSONObject json = new JSONObject(response);
                // cardNumber is always an empty string here; only money and BackICData come from
                // the response.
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
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                // 操作的数据
                JSONObject json = new JSONObject(response);
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("customerID", json.optString("customerID"));
                dataJSON.put("customerName", json.optString("customerName"));
                dataJSON.put("dealType", json.optString("consumeType"));
                // This response carries the order number as orderNums, not orderNum as in the
                // purchase parser.
                dataJSON.put("flowId", json.optString("orderNums"));
                dataJSON.put("createTime", json.optString("date"));
                dataJSON.put("money", json.optString("realMoney"));
                // ShouXu is stored as free, and ToCardNumber as cardNumber.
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
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                // 操作的数据
                JSONObject json = new JSONObject(response);
                JSONObject jsondata = new JSONObject();
                // A missing or non-numeric total becomes 0.
                int jsonTotal = json.optInt("total");
                JSONArray jsonArray = json.optJSONArray("retLt");
                JSONArray dataJSONArray = new JSONArray();
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject j = jsonArray.optJSONObject(i);
                    if (j != null) {
                        JSONObject dataJSON = new JSONObject();
                        dataJSON.put("customerID", j.optString("customerId"));
                        dataJSON.put("customerName", j.optString("customerName"));
                        // Here orderNum is stored as orderId, whereas the purchase and recharge
                        // parsers store their order number as flowId.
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
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                // 操作的数据
                JSONObject json = new JSONObject(response);
                JSONObject dataJSON = new JSONObject();

                // bankName is always empty, and only bankcard1 is read as the card number.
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
                            // A blank or unparsable amount stays 0 instead of failing the whole
                            // list, and so it never counts as received.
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
                        // A positive receive wins over due and marks the row as type 1; otherwise
                        // due is shown with type 0. For example, receive "12.5" and due "3" give
                        // money "12.5" and type "1". Receive "" and due "3" give money "3.0" and
                        // type "0", because turning the double into text adds ".0".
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
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {

                // 操作的数据
                JSONObject json = new JSONObject(response);
                // This response keeps its entries under list instead of retLt, and the result
                // holds no total.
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
                // total is copied with opt, so it keeps the server's type. When it is absent, opt
                // gives null and put with null drops the key, so the result then holds only list.
                // The other list parsers use optInt and write 0 instead.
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
        Response res = parseResponse(response);
        if (res.flag == 1) {
            try {
                // 操作的数据
                JSONObject json = new JSONObject(response);
                // data becomes the plain content string, not a JSONObject, so callers have to read
                // it as text. A missing content gives "".
                res.data = json.optString("content");
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log("Pay", "返回数据格式有误!" + response);
                throw new PayException("返回数据格式有误!" + response);
            }
        }
        return res;
    }
}
