package com.teltalio.pay.http;

import android.content.Context;
import com.teltalio.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's JSON replies into Response objects. Every parser first goes through
 * parseResponse, so all of them share its success test, its error-code rules and the sign-in
 * retry. On success each parser then replaces data with a reduced object, and callers read that
 * object by the key names used here.
 */
class Pay {

        /**
         * Used only to pass to sign() when a reply carries error code 9001.
         */
        protected Context context;
        /**
         * Starts empty, so a 9001 reply that arrives before this is set signs in with an empty
         * account.
         */
        protected String userAccount = "";

        /**
         * Shared first step for every reply. Success is flag == 1; any other value is a failure
         * and fills errorCode. data holds the whole parsed object here. It stays that way on
         * failure, because the callers replace it only on success. Text that is not a JSON object
         * becomes a PayException carrying the raw text.
         */
        private Response parseResponse(String response) throws PayException {
                Response res = new Response();
                try {
                        JSONObject resultJson = new JSONObject(response);
                        // msgCode "1001" counts as success. If the reply also has "flag", the
                        // check below overwrites this one, so "flag" wins when both are present.
                        // With neither key, flag keeps whatever value Response starts with.
                        if (resultJson.has("msgCode")) {
                                res.flag = "1001".equals(resultJson.getString("msgCode")) ? 1 : 0;
                        }
                        if (resultJson.has("flag")) {
                                res.flag = "0000".equals(resultJson.getString("flag")) ? 1 : 0;
                        }
                        if (resultJson.has("failInfo")) {
                                res.errorMsg = resultJson.getString("failInfo");
                        }
                        // getString throws when msgCode is absent, so a failed reply without
                        // msgCode ends as the format-error PayException rather than with an error
                        // code. The "9000" fallback below covers only a msgCode that is present
                        // but empty.
                        if (res.flag != 1) {
                                res.errorCode = resultJson.getString("msgCode");
                                if (res.errorCode == null || res.errorCode.length() == 0) {
                                        // 无错误代码，无法解析了。
                                        res.errorCode = "9000";
                                }
                        }
                        if (resultJson.has("flowid")) {
                                res.flowId = resultJson.getString("flowid");
                        }
                        if (resultJson.has("ProductVersion")) {
                                res.productVersion = resultJson.getString("ProductVersion");
                        }
                        // 设置原始返回数据
                        res.data = resultJson;
                } catch (JSONException e) {
                        // Both the log line and the exception carry the full raw reply text.
                        LogUtil.log("Pay", "返回数据格式有误!" + response);
                        throw new PayException("返回数据格式有误!" + response);
                }
                // This runs after the try, so only a reply that parsed reaches it. errorCode is
                // set only on failure, so a successful reply never triggers it. sign() runs before
                // the throw, and the caller is expected to send the same request again.
                if ("9001".equals(res.errorCode)) {
                        this.sign(context, userAccount);
                        // 需要重新签到，为了使调用者再次发起上次的请求，抛出异常。异常信息：签到完成请重新操作。
                        throw new PayException("签到完成请重新操作");
                }
                return res;
        }

        /**
         * Starts from the order-detail parse and adds the payment fields to that same data object.
         * On failure data is the raw reply and is returned as it is.
         */
        private Response parseFastPaymentRechargeResponse(String response) throws PayException {
                Response res = this.parseOrderDetailResponse(response);
                if (res.flag == 1) {
                        try {
                                // This cast holds only because parseOrderDetailResponse puts a new
                                // JSONObject in data whenever flag is 1.
                                JSONObject dataJSON = (JSONObject) res.data;
                                JSONObject json = new JSONObject(response);
                                // optString gives "" for a missing key, so every output key below
                                // is always present. Output names are spelled exactly as written,
                                // for example "AngencyID" and "Verfify". Readers of data look them
                                // up by these strings.
                                dataJSON.put("Tag", json.optString("channelName"));
                                dataJSON.put("AngencyID", json.optString("angencyId"));
                                dataJSON.put("AngencyName", json.optString("angencyName"));
                                dataJSON.put("AngencyKey", json.optString("angencyKey"));
                                dataJSON.put("BackUrl", json.optString("backUrl"));
                                dataJSON.put("Verfify", json.optString("verify"));
                                dataJSON.put("BackOrderID", json.optString("backOrderId"));
                                dataJSON.put("PlatID", json.optString("platId"));
                                dataJSON.put("PostUrl", json.optString("PostUrl"));
                                dataJSON.put("PostData", json.optString("PostData"));
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + response);
                                throw new PayException("返回数据格式有误!" + response);
                        }
                }
                return res;
        }

        /**
         * On success data keeps only these six keys, each a string that is "" when missing.
         */
        private Response parseSystemConfigResponse(String response) throws PayException {
                Response res = this.parseResponse(response);
                if (res.flag == 1) {
                        try {
                                JSONObject dataJSON = new JSONObject();
                                JSONObject json = new JSONObject(response);
                                dataJSON.put("Name", json.optString("Name"));
                                dataJSON.put("About", json.optString("About"));
                                dataJSON.put("Android", json.optString("Android"));
                                dataJSON.put("IOS", json.optString("IOS"));
                                dataJSON.put("YuEBao", json.optString("YuEBao"));
                                dataJSON.put("OPCURL", json.optString("OPCURL"));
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
         * On success data keeps only these four keys, each a string that is "" when missing.
         */
        private Response parsePayOrderResponse(String response) throws PayException {
                Response res = this.parseResponse(response);
                if (res.flag == 1) {
                        try {
                                JSONObject dataJSON = new JSONObject();
                                JSONObject json = new JSONObject(response);
                                dataJSON.put("orderId", json.optString("orderId"));
                                dataJSON.put("RechargeTargetName", json.optString("RechargeTargetName"));
                                dataJSON.put("BillDate", json.optString("BillDate"));
                                dataJSON.put("BillMoney", json.optString("BillMoney"));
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
         * Same fields and the same output shape as parsePayOrderResponse.
         */
        private Response parseQueryBillsResponse(String response) throws PayException {
                Response res = this.parseResponse(response);
                if (res.flag == 1) {
                        try {
                                JSONObject dataJSON = new JSONObject();
                                JSONObject json = new JSONObject(response);
                                dataJSON.put("orderId", json.optString("orderId"));
                                dataJSON.put("RechargeTargetName", json.optString("RechargeTargetName"));
                                dataJSON.put("BillDate", json.optString("BillDate"));
                                dataJSON.put("BillMoney", json.optString("BillMoney"));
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
         * The list is read from "reLt". A missing or non-array value gives an empty array. Entries
         * that are not objects are dropped, so output positions may not match input positions.
         */
        private Response parseLifeCompanysResponse(String serverResult) throws PayException {
                Response res = this.parseResponse(serverResult);
                if (res.flag == 1) {
                        try {
                                JSONObject json = new JSONObject(serverResult);
                                JSONArray jsonArray = json.optJSONArray("reLt");
                                JSONArray dataJSONArray = new JSONArray();
                                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                        JSONObject dataJSON = new JSONObject();
                                        JSONObject j = jsonArray.optJSONObject(i);
                                        if (j != null) {
                                                dataJSON.put("code", j.optString("code"));
                                                dataJSON.put("name", j.optString("name"));
                                                dataJSONArray.put(dataJSON);
                                        }
                                }
                                res.data = dataJSONArray;
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + serverResult);
                                throw new PayException("返回数据格式有误!" + serverResult);
                        }
                }
                return res;
        }

        /**
         * Also read from "reLt", with the same rules for a missing list and for entries that are
         * not objects.
         */
        private Response parseProvincesResponse(String serverResult) throws PayException {
                Response res = this.parseResponse(serverResult);
                if (res.flag == 1) {
                        try {
                                JSONObject json = new JSONObject(serverResult);
                                JSONArray jsonArray = json.optJSONArray("reLt");
                                JSONArray dataJSONArray = new JSONArray();
                                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                        JSONObject j = jsonArray.optJSONObject(i);
                                        if (j != null) {
                                                JSONObject jo = new JSONObject();
                                                jo.put("name", j.optString("name"));
                                                // opt copies "cities" as it stands, whether array,
                                                // object or string. When it is missing, put with
                                                // null removes the key, so that entry has no
                                                // "cities" at all.
                                                jo.put("cities", j.opt("cities"));
                                                dataJSONArray.put(jo);
                                        }
                                }
                                res.data = dataJSONArray;
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + serverResult);
                                throw new PayException("返回数据格式有误!" + serverResult);
                        }
                }
                return res;
        }

        /**
         * Single train. Server names are mapped: TrainCode becomes Code, and DstStation/DstTime
         * become FromStation/FromTime. Each listed field is a string, "" when missing.
         */
        private Response parseTrainTicketResponse(String serverResult) throws PayException {
                Response res = this.parseResponse(serverResult);
                if (res.flag == 1) {
                        try {
                                JSONObject j = new JSONObject(serverResult);
                                JSONObject dataJSON = new JSONObject();
                                dataJSON.put("Code", j.optString("TrainCode"));
                                dataJSON.put("StartStation", j.optString("StartStation"));
                                dataJSON.put("EndStation", j.optString("EndStation"));
                                dataJSON.put("StartTime", j.optString("StartTime"));
                                dataJSON.put("EndTime", j.optString("EndTime"));
                                dataJSON.put("FromStation", j.optString("DstStation"));
                                dataJSON.put("FromTime", j.optString("DstTime"));
                                dataJSON.put("ArriveStation", j.optString("ArriveStation"));
                                dataJSON.put("ArriveTime", j.optString("ArriveTime"));
                                dataJSON.put("CostTime", j.optString("CostTime"));
                                JSONArray seatJSONArray = new JSONArray();
                                // A missing "Seats" still yields an empty "Seats" array in the
                                // output. Each seat entry must be a JSON object. "Prices" is
                                // copied as it stands and is left out when missing.
                                JSONArray cj = j.optJSONArray("Seats");
                                if (cj != null && cj.length() >= 0) {
                                        for (int m = 0; m < cj.length(); m++) {
                                                JSONObject jo = cj.optJSONObject(m);
                                                JSONObject c = new JSONObject();
                                                c.put("Type", jo.optString("SeatType"));
                                                c.put("More", jo.optString("MoreTicket"));
                                                c.put("Prices", jo.opt("Prices"));
                                                seatJSONArray.put(c);
                                        }
                                }
                                dataJSON.put("Seats", seatJSONArray);
                                // 以下为经过的车站
                                JSONArray stationJSONArray = new JSONArray();
                                // Stations follow the same pattern: a missing list gives an empty
                                // array, and each field becomes a string, "" when absent.
                                JSONArray station = j.optJSONArray("Stations");
                                if (station != null && station.length() >= 0) {
                                        for (int m = 0; m < station.length(); m++) {
                                                JSONObject jo = station.optJSONObject(m);
                                                JSONObject c = new JSONObject();
                                                c.put("Arrtime", jo.optString("Arrtime"));
                                                c.put("CostTime", jo.optString("CostTime"));
                                                c.put("Name", jo.optString("Name"));
                                                c.put("Distance", jo.optString("Distance"));
                                                c.put("Interval", jo.optString("Interval"));
                                                c.put("No", jo.optString("No"));
                                                c.put("StartTime", jo.optString("StartTime"));
                                                stationJSONArray.put(c);
                                        }
                                }
                                dataJSON.put("Stations", stationJSONArray);

                                res.data = dataJSON;
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + serverResult);
                                throw new PayException("返回数据格式有误!" + serverResult);
                        }
                }
                return res;
        }

        /**
         * This list is under "retLt", not the "reLt" key used for companies and provinces. Each
         * entry has the same shape as in parseTrainTicketResponse but has no stations list.
         * Entries that are not objects are dropped.
         */
        private Response parseTrainTicketsResponse(String serverResult) throws PayException {
                Response res = this.parseResponse(serverResult);
                if (res.flag == 1) {
                        try {
                                JSONObject json = new JSONObject(serverResult);
                                JSONArray jsonArray = json.optJSONArray("retLt");
                                JSONArray dataJSONArray = new JSONArray();
                                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                        JSONObject dataJSON = new JSONObject();
                                        JSONObject j = jsonArray.optJSONObject(i);
                                        if (j != null) {
                                                dataJSON.put("Code", j.optString("TrainCode"));
                                                dataJSON.put("StartStation", j.optString("StartStation"));
                                                dataJSON.put("EndStation", j.optString("EndStation"));
                                                dataJSON.put("StartTime", j.optString("StartTime"));
                                                dataJSON.put("EndTime", j.optString("EndTime"));
                                                dataJSON.put("FromStation", j.optString("DstStation"));
                                                dataJSON.put("FromTime", j.optString("DstTime"));
                                                dataJSON.put("ArriveStation", j.optString("ArriveStation"));
                                                dataJSON.put("ArriveTime", j.optString("ArriveTime"));
                                                dataJSON.put("CostTime", j.optString("CostTime"));
                                                JSONArray seatJSONArray = new JSONArray();
                                                JSONArray cj = j.optJSONArray("Seats");
                                                if (cj != null && cj.length() >= 0) {
                                                        for (int m = 0; m < cj.length(); m++) {
                                                                JSONObject jo = cj.optJSONObject(m);
                                                                JSONObject c = new JSONObject();
                                                                c.put("Type", jo.optString("SeatType"));
                                                                c.put("More", jo.optString("MoreTicket"));
                                                                c.put("Prices", jo.opt("Prices"));
                                                                seatJSONArray.put(c);
                                                        }
                                                }
                                                dataJSON.put("Seats", seatJSONArray);
                                                dataJSONArray.put(dataJSON);
                                        }
                                }
                                res.data = dataJSONArray;
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + serverResult);
                                throw new PayException("返回数据格式有误!" + serverResult);
                        }
                }
                return res;
        }

        /**
         * Server "orderNum" is exposed as "orderId"; the other keys keep their names. Each is a
         * string, "" when missing.
         */
        private Response parseFlightTicketMakeOrderResponse(String serverResult) throws PayException {
                Response res = this.parseResponse(serverResult);
                if (res.flag == 1) {
                        try {
                                JSONObject dataJSON = new JSONObject();
                                JSONObject json = new JSONObject(serverResult);
                                dataJSON.put("customerName", json.optString("customerName"));
                                dataJSON.put("customerID", json.optString("customerID"));
                                dataJSON.put("orderTime", json.optString("orderTime"));
                                dataJSON.put("orderId", json.optString("orderNum"));
                                dataJSON.put("orderName", json.optString("orderName"));
                                dataJSON.put("money", json.optString("money"));
                                dataJSON.put("FanRun", json.optString("FanRun"));
                                res.data = dataJSON;
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + serverResult);
                                throw new PayException("返回数据格式有误!" + serverResult);
                        }
                }
                return res;
        }

        private Response parseFlightsResponse(String serverResult) throws PayException {
                Response res = this.parseResponse(serverResult);
                if (res.flag == 1) {
                        try {
                                JSONObject json = new JSONObject(serverResult);
                                // msgCode must be present even on success here. If the reply
                                // signals success only through "flag", this getString throws and
                                // the call fails with the format-error PayException.
                                json.getString("msgCode");
                                JSONArray jsonArray = json.optJSONArray("retLt");
                                JSONObject dataJSON = new JSONObject();
                                // The flight list is passed through unchanged. If "retLt" is
                                // missing, put with null leaves data as an empty object with no
                                // "flights" key.
                                dataJSON.put("flights", jsonArray);
                                res.data = dataJSON;
                        } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.log("Pay", "返回数据格式有误!" + serverResult);
                                throw new PayException("返回数据格式有误!" + serverResult);
                        }
                }
                return res;
        }

        /**
         * Copies four fields as strings, each "" when missing.
         */
        private Response getWeiXinBindResponse(String response) throws PayException {
                Response res = this.parseResponse(response);
                if (res.flag == 1) {
                        try {
                                JSONObject json = new JSONObject(response);
                                JSONObject dataJSON = new JSONObject();
                                dataJSON.put("APPID", json.optString("APPID"));
                                dataJSON.put("APPKey", json.optString("APPKey"));
                                dataJSON.put("MID", json.optString("MID"));
                                dataJSON.put("MKEY", json.optString("MKEY"));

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
         * Adds train-specific fields into dstJson and overwrites any key of the same name.
         * "passengers" is the server's own array; when it is missing, no "passengers" key is
         * added.
         */
        private void ParseTrainTicketOrderDetail(JSONObject dstJson, JSONObject sourceJson) throws JSONException {
                dstJson.put("trainCode", sourceJson.optString("trainCode"));
                dstJson.put("date", sourceJson.optString("date"));
                dstJson.put("seatType", sourceJson.optString("seatType"));
                dstJson.put("dptStation", sourceJson.optString("dptStation"));
                dstJson.put("arrStation", sourceJson.optString("arrStation"));
                dstJson.put("dptTime", sourceJson.optString("dptTime"));
                dstJson.put("arrTime", sourceJson.optString("arrTime"));
                dstJson.put("ticketStatus", sourceJson.optString("ticketStatus"));
                dstJson.put("contactMobile", sourceJson.optString("contactMobile"));

                JSONArray passengersJSONArray = sourceJson.optJSONArray("passengers");
                dstJson.put("passengers", passengersJSONArray);
        }

        /**
         * Flight counterpart of the train helper, with the same overwrite and "passengers" rules.
         */
        private void ParseFlightTicketOrderDetail(JSONObject dstJson, JSONObject sourceJson) throws JSONException {
                dstJson.put("flightNo", sourceJson.optString("flightNo"));
                dstJson.put("companyNameBref", sourceJson.optString("companyNameBref"));
                dstJson.put("planeType", sourceJson.optString("planeType"));
                dstJson.put("flightNo", sourceJson.optString("flightNo"));
                dstJson.put("dptTime", sourceJson.optString("dptTime"));
                dstJson.put("arrTime", sourceJson.optString("arrTime"));
                dstJson.put("ticketStatus", sourceJson.optString("ticketStatus"));
                dstJson.put("contactMobile", sourceJson.optString("contactMobile"));

                JSONArray passengersJSONArray = sourceJson.optJSONArray("passengers");
                dstJson.put("passengers", passengersJSONArray);
        }

        /**
         * Common order-detail shape. Watch the renames: "status" comes from server "State", while
         * "state" comes from "orderState". "orderName" comes from "paName", "orderId" from
         * "orderNum" and "cardNumber" from "ToCardNumber". On failure data stays the raw reply.
         */
        private Response parseOrderDetailResponse(String serverResult) throws PayException {
                Response res = this.parseResponse(serverResult);
                int flag = res.flag;
                try {
                        if (flag == 1) {
                                JSONObject json = new JSONObject(serverResult);
                                JSONObject dataJSON = new JSONObject();
                                dataJSON.put("orderName", json.optString("paName"));
                                dataJSON.put("orderId", json.optString("orderNum"));
                                dataJSON.put("orderTime", json.optString("orderTime"));
                                dataJSON.put("money", json.optString("money"));
                                dataJSON.put("cardNumber", json.optString("ToCardNumber"));
                                dataJSON.put("target", json.optString("Target"));
                                dataJSON.put("status", json.optString("State"));
                                dataJSON.put("state", json.optString("orderState"));
                                dataJSON.put("statusName", json.optString("statusName"));
                                dataJSON.put("fee", json.optString("fee"));
                                dataJSON.put("credit", json.optString("credit"));
                                dataJSON.put("signUrl", json.optString("signUrl"));
                                // optString returns "" when pCode is missing, so the equals calls
                                // below never see null. A code matching no branch keeps only the
                                // common fields.
                                String code = json.optString("pCode");
                                dataJSON.put("code", code);
                                if (code.equals("15")) {// 火车票订单
                                        this.ParseTrainTicketOrderDetail(dataJSON, json);
                                } else if (code.equals("14")) {// 机票订单
                                        this.ParseFlightTicketOrderDetail(dataJSON, json);
                                } else if (code.equals("13")) {
                                        // 加积分
                                        dataJSON.put("credit", json.optString("credit"));
                                        // For code 13, "credit" was already set above from the
                                        // same key; this branch adds "SoloCredit".
                                        dataJSON.put("SoloCredit", json.optString("SoloCredit"));
                                } else if (code.equals("2147483647")) {
                                        dataJSON.put("orderType", json.optString("orderType"));
                                        dataJSON.put("description", json.optString("description"));
                                }
                                res.data = dataJSON;
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.log("Pay", "返回数据格式有误!" + serverResult);
                        throw new PayException("返回数据格式有误!" + serverResult);
                }
                return res;
        }

        /**
         * Same pCode dispatch as parseOrderDetailResponse, but here the common fields keep the
         * server's own key names. "flowid" is also copied into data, in addition to the res.flowId
         * that parseResponse sets.
         */
        private Response hisenceParseOrderDetailResponse(String serverResult) throws PayException {
                Response res = this.parseResponse(serverResult);
                int flag = res.flag;
                try {
                        if (flag == 1) {
                                JSONObject json = new JSONObject(serverResult);
                                JSONObject dataJSON = new JSONObject();
                                dataJSON.put("OrderName", json.optString("OrderName"));
                                dataJSON.put("OrderID", json.optString("OrderID"));
                                dataJSON.put("PayTime", json.optString("PayTime"));
                                dataJSON.put("Money", json.optString("Money"));
                                dataJSON.put("BankNumber", json.optString("BankNumber"));
                                dataJSON.put("SettlementTime", json.optString("SettlementTime"));
                                dataJSON.put("FinancelStatus", json.optString("FinancelStatus"));
                                dataJSON.put("CustomerName", json.optString("CustomerName"));
                                dataJSON.put("CustomerID", json.optString("CustomerID"));
                                dataJSON.put("flowid", json.optString("flowid"));
                                dataJSON.put("TerminalFlowID", json.optString("TerminalFlowID"));
                                dataJSON.put("PosSerial", json.optString("PosSerial"));
                                dataJSON.put("PosType", json.optString("PosType"));
                                dataJSON.put("Code", json.optString("Code"));

                                String code = json.optString("pCode");
                                dataJSON.put("code", code);
                                if (code.equals("15")) {// 火车票订单
                                        this.ParseTrainTicketOrderDetail(dataJSON, json);
                                } else if (code.equals("14")) {// 机票订单
                                        this.ParseFlightTicketOrderDetail(dataJSON, json);
                                } else if (code.equals("13")) {
                                        // 加积分
                                        dataJSON.put("credit", json.optString("credit"));
                                        dataJSON.put("SoloCredit", json.optString("SoloCredit"));
                                } else if (code.equals("2147483647")) {
                                        dataJSON.put("orderType", json.optString("orderType"));
                                        dataJSON.put("description", json.optString("description"));
                                }
                                res.data = dataJSON;
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.log("Pay", "返回数据格式有误!" + serverResult);
                        throw new PayException("返回数据格式有误!" + serverResult);
                }
                return res;
        }
}
