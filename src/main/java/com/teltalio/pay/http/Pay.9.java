package com.teltalio.pay.http;

import android.content.Context;
import com.teltalio.model.WorkingKey;
import com.teltalio.model.response.AdvertisementResponse;
import com.teltalio.util.EncrptUtil;
import com.teltalio.util.FileServer;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Pay {

    /**
     * When true, each request method builds a local response instead of calling the server.
     * Because the flag is static, it switches every instance at once.
     */
    protected static boolean DEBUG = false;

    private Http http;
    protected Context context;
    
    /**
     * The customer ID is sent with many actions and also used to look up the working key for
     * encryption. It stays "" until it is set.
     */
    protected String userAccount = "";

    protected String baseUrl = "";

    Response getalljoincustomertype() throws PayException {
        String res = null;
        // Exceptions in the debug branch are swallowed. A failure there leaves res null, and null
        // is what the parser receives.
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
        // The flag comes from the order-detail parser. Data is replaced only when the flag is 1;
        // otherwise the parsed result is returned untouched.
        Response res = parseOrderDetailResponse(response);
        int flag = res.flag;
        try {
            if (flag == 1) {
                JSONObject json = new JSONObject(response);
                // A missing "retLt" produces an empty list rather than an error. Entries that are
                // not JSON objects are skipped.
                JSONArray jsonArray = json.optJSONArray("retLt");
                JSONArray dataJSONArray = new JSONArray();
                // The null check sits in the loop condition, so a missing array simply ends the
                // loop with nothing added.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject dataJSON = new JSONObject();
                    JSONObject j = jsonArray.optJSONObject(i);
                    if (j != null) {
                        // optString turns a missing field into "" instead of throwing, so every
                        // kept entry has both keys.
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

    private Response parseGetFastPayMentSupportBankResponse(String response)
            throws PayException {
        Response res = parseResponse(response);
        int flag = res.flag;
        try {
            if (flag == 1) {
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.optJSONArray("retLt");
                JSONArray dataJSONArray = new JSONArray();
                // Same tolerant walk as the customer list: a missing array or non-object entries
                // yield fewer items, never an exception.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject dataJSON = new JSONObject();
                    JSONObject j = jsonArray.optJSONObject(i);
                    if (j != null) {
                        // Code, Name and Type keep the server's own names. Any other fields on an
                        // entry are dropped.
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
        String res = null;
        if (DEBUG) {
            try {
                JSONObject o = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                // The debug data is three made-up cards with IDs 0 to 2, each card number ending
                // in its ID; for example, ID 0 gives "622848******9810".
                for (int i = 0; i < 3; i++) {
                    JSONObject json = new JSONObject();
                    json.put("ID", i);
                    json.put("BankName", "中国银行");
                    json.put("CardNumber", "622848******981" + i);
                    jsonArray.put(json);
                }
                // The fake cards go under "retLt" so that the same parser handles debug and live
                // data.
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
                        // Output keys are renamed to lower camel case: BankName becomes bankName,
                        // CardNumber becomes cardNumber and ID becomes id. The ID is read as a
                        // string, so a numeric 2 becomes "2". Callers read these names, not the
                        // server's.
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
            // The card fields are serialized into a single string before the map is cleared and
            // reused. Keep dealParams ahead of clear, or the card fields are lost before they can
            // be encrypted.
            String requestParam = Http.dealParams(params);
            params.clear();
            params.put("action", "fastpaymentchannelmakeorder");
            params.put("AccountID", AccountID);
            params.put("OrderID", OrderID);
            // Only the serialized card block is encrypted, using the data key stored for
            // userAccount. The action, AccountID and OrderID travel unencrypted next to it.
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
            // This uses the same two-stage build as the pre-order call, with VerifyCode added to
            // the encrypted block. dealParams must still run before clear.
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
            // This key is sent as "bindId", while the order calls send "BindID". Each spelling
            // belongs to its own action, so keep each as it is.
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
        Response res = parseResponse(response);
        // Data is filled only when the flag is 1. The server's "paName" is exposed to callers as
        // "orderName".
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
     * Encrypts the pay password with 3DES under the pay part of the customer's working key.
     * EncriptBankPasswd is identical except that it uses the pin part.
     */
    static String EncriptPayPasswd(Context context, String passwd,
                                   String customerID) throws PayException {
        // 密码加密
        try {
            WorkingKey wk = new WorkingKey(FileServer.getInstance(context)
                    .getWorkingKey(customerID));
            String pinKey = wk.getPay();

            // An empty key part means there is no usable sign-in. Clearing the config forces a new
            // one before any retry.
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
     * Same flow as EncriptPayPasswd, but keyed by the pin part of the working key instead of the
     * pay part.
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
     * Encrypts data with RSA under the data part of the working key saved for customerID. Empty
     * data is returned as is, without any key lookup. When the saved key has no data part, the
     * stored config is cleared so the user has to sign in again.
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

    public void cancel() {
        // http may never have been created, in which case cancel does nothing.
        if (http != null) {
            http.close();
        }
    }

    /**
     * 获得广告列表
     */
    com.teltalio.model.response.Response getAds(String type, String businessAreaId) throws PayException {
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
        // Ads are parsed into a separate Response type through AdvertisementResponse, not through
        // the parse helpers in this class.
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
            // This action sends lower-case "customerID", unlike most other calls here. Keep the
            // spelling each action uses.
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
            // The map holds Object values, so the raw bytes go to doRequest as byte[] alongside
            // the string fields.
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
            // The caller's param string goes out under the plural key "params".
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
            // Lower-case "customerID" again, matching the registration call rather than the add
            // call.
            params.put("customerID", userAccount);
            params.put("PName", productName);
            // The update call sends the type as "PTypeID", whereas addmallproduct sends it as
            // "PType".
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

}
