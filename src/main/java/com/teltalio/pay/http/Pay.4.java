package com.teltalio.pay.http;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for one payment service. Every method sends its request to the same baseUrl, and the
 * "action" parameter picks the server operation. Each method checks its inputs first and then
 * fetches a reply, either canned or from the network, and passes the raw string to a matching
 * parse method.
 */
class Pay {
    /**
     * The request target for every action. The methods here never change it, so whatever value it
     * holds when a call is made is where doRequest sends it.
     */
    protected String baseUrl = "";

    /**
     * The flag is static, so switching it affects every Pay instance at once. When true, no method
     * makes a network call; each builds a fixed JSON reply through createResponse instead.
     */
    protected static boolean DEBUG = false;
    protected String userAccount = "";

    /**
     * 获取充值账户银行卡信息
     *
     * @throws com.teltalio.pay.http.PayException
     */
    Response getDepositBankcard() throws PayException {
        // The account check always comes first, so an empty account fails before any other
        // argument is looked at. A PayException with the logged message is thrown, and nothing is
        // sent.
        if (StringUtil.isEmpty(userAccount)) {
            String errorMsg = "账户不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }

        String res = null;
        // The canned reply goes through the same parse method as a real one, so the parsing code
        // runs in debug mode too.
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                json.put("bankName", "中国农业银行");
                json.put("bankcard1", "6228******9619");
                res = createResponse(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            // The server tells operations apart by this key alone, because the URL is the same for
            // every call.
            params.put("action", "bankcard");
            params.put("CustomerID", userAccount);

            String url = baseUrl;
            res = doRequest(url, params);
        }
        return parseDepositBankcard(res);
    }

    /*
     * 查询通知消息
     */
    Response getMessage(String type, String lastestTime, int page,
                               int count) throws PayException {
        if (StringUtil.isEmpty(userAccount)) {
            String errorMsg = "账户不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < 10; i++) {
                    JSONObject dataJSON = new JSONObject();
                    dataJSON.put("title", "忘记密码,肿么办？");
                    dataJSON.put("content",
                            "凉拌吧,放点醋,放点辣椒,味道倍儿棒");
                    dataJSON.put("releaseTime", "2014-03-08 17:32:00");
                    jsonArray.put(dataJSON);
                }
                json.put("retLt", jsonArray);
                res = createResponse(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "messagequery");
            params.put("CustomerID", userAccount);
            params.put("lastMessageTime", lastestTime);
            // Paging numbers go over as strings, so page 2 with 20 per page is sent as "2" and
            // "20". Nothing here checks them for zero or negative values.
            params.put("orderPage", String.valueOf(page));
            params.put("pageCount", String.valueOf(count));
            params.put("pType", type);
            // This value is always "1". No caller can change it.
            params.put("cType", "1");

            String url = baseUrl;
            res = doRequest(url, params);
        }
        return parseMessageResponse(res);
    }

    /**
     * 获取订单详情
     *
     * @throws PayException
     */
    Response getOrderDetail(String orderId) throws PayException {
        if (StringUtil.isEmpty(userAccount)) {
            String errorMsg = "账户不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(orderId)) {
            String errorMsg = "订单号不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        String res = null;
        if (Pay.DEBUG) {
            try {
                JSONObject json = new JSONObject();
                json.put("paName", "消费");
                // The canned order detail echoes the requested orderId, so in debug mode the
                // returned order number always matches the input.
                json.put("orderNum", orderId);
                json.put("orderTime", "2013/1/6 16:38:00");
                json.put("money", "2599.00");
                json.put("target", "13800000000");
                json.put("statusName", "处理成功");
                json.put("ToCardNumber", "22222******2222");
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "orderstatequery");
            params.put("orderId", orderId);
            params.put("CustomerID", userAccount);
            String url = baseUrl;
            res = doRequest(url, params);
        }
        return parseOrderDetailResponse(res);
    }

    /**
     * 航班查询
     *
     * @param pid         产品pid
     * @param fromCity    出发三字码
     * @param toCity      到达三字码
     * @param date        出发日期
     * @param cabinType   舱位代码
     * @throws PayException
     */
    Response getFlights(String pid, String fromCity, String toCity,
                               String date, String cabinType) throws PayException {
        if (StringUtil.isEmpty(userAccount)) {
            String errorMsg = "账户不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(fromCity)) {
            String errorMsg = "出发机场不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(toCity)) {
            String errorMsg = "到达机场不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(date)) {
            String errorMsg = "出发日期不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }

        // The product ID is checked after the route and date. When several inputs are empty, the
        // error reports the first one in this order.
        if (StringUtil.isEmpty(pid)) {
            String errorMsg = "产品ID不能为空！";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }

        // 舱位类型为空时只记录日志，不中断查询
        if (StringUtil.isEmpty(cabinType)) {
            String errorMsg = "舱位类型不能为空!";
            LogUtil.log("Pay", errorMsg);
        }

        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < 10; i++) {
                    JSONObject dataJSON = new JSONObject();
                    dataJSON.put("ArrTerm", "T2");
                    dataJSON.put("DptTerm", "T3");
                    dataJSON.put("YPrice", "1130.00");
                    dataJSON.put("Mileage", "");
                    dataJSON.put("Oil", "120.00");
                    dataJSON.put("PlanType", "320");
                    dataJSON.put("Meal", "");
                    dataJSON.put("Aircraft", "");
                    dataJSON.put("direct", "");
                    dataJSON.put("AirportFee", "50.00");
                    dataJSON.put("ArrTime", "0905");
                    dataJSON.put("DptTime", "0650");
                    dataJSON.put("DptAirport", "PEKS");
                    dataJSON.put("ArrAirport", "SHA");
                    dataJSON.put("Carrier", "HO");
                    dataJSON.put("Code", "HO1252");
                    JSONArray ja = new JSONArray();
                    JSONObject jo = new JSONObject();
                    jo.put("Code", "F");
                    jo.put("Status", "5");
                    jo.put("Price", "3050.00");
                    ja.put(jo);
                    JSONObject jo1 = new JSONObject();
                    jo1.put("Code", "A");
                    jo1.put("Status", "A");
                    jo1.put("Price", "1020.00");
                    ja.put(jo1);
                    JSONObject jo2 = new JSONObject();
                    jo2.put("Code", "B");
                    jo2.put("Status", "9");
                    jo2.put("Price", "960.00");
                    ja.put(jo2);
                    dataJSON.put("Cabins", ja);
                    jsonArray.put(dataJSON);
                }
                json.put("retLt", jsonArray);
                res = createResponse(json);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "queryticketflights");
            params.put("CustomerID", userAccount);
            params.put("pid", pid);
            // The server keys are named by airport, so toCity fills "ArrAirport" and fromCity
            // fills "DptAirport".
            params.put("ArrAirport", toCity);
            params.put("DptAirport", fromCity);
            params.put("time", date);
            params.put("cabintype", cabinType);

            String url = baseUrl;
            res = doRequest(url, params);
        }
        return parseFlightsResponse(res);

    }

    /**
     * 机票申请
     *
     * @param pid             产品pid
     * @param flightNo      航班号
     * @param cabin            舱位
     * @param arrAipPort      到达机场三字码
     * @param arrTerm      到达航站楼
     * @param arrTime      到达时间
     * @param dptAirport      出发机场三字码
     * @param dptTerm      出发航站楼
     * @param dptTime      起飞时间
     * @param date      出发日期
     * @param oilFee      燃油费
     * @param osiMobile   旅客手机号
     * @param policyContent 政策
     * @param airportFee   机建费
     * @param routes      航程
     * @param passengers   旅客姓名
     * @param officeId        officeId
     * @param policyId      policyId
     * @param price         价格
     * @param isChild    是否儿童票
     * @param yprice 舱位原价
     * @param companycode 航司三字码
     * @param companynamebref 航司名称
     * @param mileage 积分
     * @param planetype 机型
     * @param planetypename 机型
     * @param isneedrt 是否需要行程单
     * @param proxyfee 手续费
     * @param pricesource 价格来源
     * @param deliverprice 配送费用
     * @param policytext 政策详情
     * @throws PayException
     */
    Response fligtTicketMakeOrder(String pid, String flightNo, String cabin,
                                         String arrAipPort, String arrTerm, Date arrTime,
                                         String dptAirport, String dptTerm, Date dptTime,
                                         Date date, String oilFee, String osiMobile, String policyContent, String airportFee,
                                         String routes, String passengers, String officeId, String policyId,
                                         String price, String isChild, String yprice, String companycode, String companynamebref,
                                         String mileage, String discount, String planetype, String planetypename,
                                         String dptcode, String arrcode, String isneedrt, String proxyfee,
                                         String pricesource, String deliverprice, String policytext) throws PayException {

        if (StringUtil.isEmpty(userAccount)) {
            String errorMsg = "账户不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        // Only the account and pid are checked. Every other booking field, including empty
        // strings, is passed to the server as given.
        if (StringUtil.isEmpty(pid)) {
            String errorMsg = "产品ID不能为空！";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        String res = null;
        // The debug branch never formats the Date arguments, so null dates are only caught in the
        // network branch.
        if (DEBUG) {
            try {
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("orderNum", "F0000001");
                dataJSON.put("money", "2800.00");
                dataJSON.put("orderTime", "2014-07-04 11:25:00");
                res = createResponse(dataJSON);
            } catch (Exception e) {

            }
        } else {
            // New formatters are made on every call because SimpleDateFormat keeps mutable state
            // and should not be shared between threads.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // HH is the 24-hour clock: a departure at 3 pm gives "15:00" after the date, and 6:50
            // am gives "06:50".
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "ticketmakeorder");
            params.put("CustomerID", userAccount);
            // "time" and "dpttime" are both taken from dptTime, so they always carry the same
            // string. arrTime, dptTime and date must be non-null here, or format throws.
            params.put("time", timeFormat.format(dptTime));
            params.put("pid", pid);
            params.put("flightno", flightNo);
            params.put("cabincode", cabin);
            params.put("arrairport", arrAipPort);
            params.put("arrterm", arrTerm);
            params.put("arrtime", timeFormat.format(arrTime));
            params.put("dptairport", dptAirport);   //出发机场三字码
            params.put("dptterm", dptTerm);
            params.put("dpttime", timeFormat.format(dptTime));

            // Only the day part of date is sent. Any time of day it carries is dropped.
            params.put("date", dateFormat.format(date));    //     日期，yyyy-MM-dd
            params.put("oilfee", oilFee);
            params.put("osimobile", osiMobile);
            params.put("policycontent", policyContent);
            params.put("airportfee", airportFee);
            params.put("routes", routes);
            params.put("passengers", passengers);
            params.put("officeid", officeId);
            params.put("policyid", policyId);
            params.put("price", price);
            params.put("ischild", isChild);
            params.put("yprice", yprice);
            params.put("companycode", companycode);
            params.put("companynamebref", companynamebref);
            params.put("mileage", mileage);
            params.put("discount", discount);
            params.put("planetype", planetype);
            params.put("planetypename", planetypename);
            params.put("dptcode", dptcode);
            params.put("arrcode", arrcode);
            params.put("isneedrt", isneedrt);
            params.put("proxyfee", proxyfee);
            params.put("pricesource", pricesource);
            params.put("deliverprice", deliverprice);
            params.put("policytext", policytext);

            String url = baseUrl;
            res = doRequest(url, params);
        }
        return parseFlightTicketMakeOrderResponse(res);
    }

    /**
     * 机票支付
     *
     * @param pid       产品pid
     * @param orderId   订单ID
     * @param payPasswd 支付密码
     * @throws PayException
     */
    Response fligtTicketPayOrder(String pid, String orderId, String payPasswd) throws PayException {
        if (StringUtil.isEmpty(userAccount)) {
            String errorMsg = "账户不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(pid)) {
            String errorMsg = "产品ID不能为空！";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(orderId)) {
            String errorMsg = "订单ID不能为空！";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        // All four inputs are required. An empty payment password stops the call before anything
        // is sent.
        if (StringUtil.isEmpty(payPasswd)) {
            String errorMsg = "支付密码不能为空！";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        String res = null;
        if (DEBUG) {
            try {
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("orderNum", "F0000001");
                dataJSON.put("money", "2800.00");
                dataJSON.put("orderTime", "2014-07-04 11:25:00");
                res = createResponse(dataJSON);
            } catch (Exception e) {

            }
        } else {
            new SimpleDateFormat("HH:mm");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "ticketpayorder");
            params.put("CustomerID", userAccount);
            params.put("orderId", orderId);
            // The password goes into the request map as given, the same way as the other fields.
            params.put("payPasswd", payPasswd);
            String url = baseUrl;
            res = doRequest(url, params);
        }
        // Paying uses the generic parseResponse rather than a parser specific to this action.
        return parseResponse(res);
    }
    /**
     * 获取车次列表
     *
     * @param fromStation 出发站点
     * @param toStation   到达站点
     * @param date        日期
     * @throws PayException
     */
    Response getTrainTickets(String pid, String fromStation, String toStation, Date date)
        throws PayException{
        if (StringUtil.isEmpty(userAccount)) {
            String errorMsg = "账户不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(fromStation)) {
            String errorMsg = "出发车站不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(toStation)) {
            String errorMsg = "到达车站不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        // The date arrives as a Date object rather than a string, so the check is for null. It is
        // formatted as yyyy-MM-dd below.
        if (date == null) {
            String errorMsg = "出发日期不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }

        if (StringUtil.isEmpty(pid)) {
            String errorMsg = "产品ID不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        String res = null;
        if (DEBUG) {
            try {
                JSONObject json = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < 10; i++) {
                    JSONObject dataJSON = new JSONObject();
                    dataJSON.put("TrainCode", "T8");
                    dataJSON.put("StartStation", "成都");
                    dataJSON.put("StartTime", "07:00");
                    dataJSON.put("EndStation", "北京西");
                    dataJSON.put("EndTime", "15:00");

                    dataJSON.put("DstStation", "成都");
                    dataJSON.put("DstTime", "07:00");
                    dataJSON.put("ArriveStation", "北京西");
                    dataJSON.put("ArriveTime", "15:00");
                    dataJSON.put("CostTime", "160");
                    JSONArray ja = new JSONArray();
                    for (int j = 0; j < 3; j++) {
                        JSONObject jo = new JSONObject();
                        jo.put("SeatType", String.valueOf(j + 1));
                        jo.put("Prices", String.valueOf(j + 1));
                        jo.put("MoreTicket", j);
                        ja.put(jo);
                    }
                    dataJSON.put("Seats", ja);
                    jsonArray.put(dataJSON);
                }
                json.put("retLt", jsonArray);
                res = createResponse(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "querytrainnums");
            params.put("CustomerID", userAccount);
            params.put("DptStation", fromStation);
            params.put("ArrStation", toStation);
            params.put("time", dateFormat.format(date));
            // The train actions use the upper-case key "PID", while the flight actions use "pid".
            // The keys must keep the exact spelling the server expects.
            params.put("PID", pid);

            String url = baseUrl;
            res = doRequest(url, params);
        }
        return parseTrainTicketsResponse(res);
    }

    /**
     * 获取车次详情
     *
     * @param fromStation 出发站点
     * @param toStation   到达站点
     * @param date        日期
     * @param trainCode   车次号
     * @throws PayException
     */
    Response getTrainTicket(String pid, String fromStation, String toStation, Date date, String trainCode)
            throws PayException{
        // The checks run in the same order as in the train list query, with the train code checked
        // last.
        if (StringUtil.isEmpty(userAccount)) {
            String errorMsg = "账户不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(fromStation)) {
            String errorMsg = "出发车站不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(toStation)) {
            String errorMsg = "到达车站不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (date == null) {
            String errorMsg = "出发日期不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(pid)) {
            String errorMsg = "产品ID不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        if (StringUtil.isEmpty(trainCode)) {
            String errorMsg = "车次不能为空!";
            LogUtil.log("Pay", errorMsg);
            throw new PayException(errorMsg);
        }
        String res = null;
        if (DEBUG) {
            try {
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("TrainCode", "T8");
                dataJSON.put("StartStation", "成都");
                dataJSON.put("StartTime", "07:00");
                dataJSON.put("EndStation", "北京西");
                dataJSON.put("EndTime", "15:00");

                dataJSON.put("FromStation", "成都");
                dataJSON.put("FromTime", "07:00");
                dataJSON.put("CostTime", "160");

                dataJSON.put("ArriveStation", "北京西");
                dataJSON.put("ArriveTime", "15:00");

                JSONArray ja = new JSONArray();
                for (int j = 0; j < 3; j++) {
                    JSONObject jo = new JSONObject();
                    jo.put("Type", String.valueOf(j + 1));
                    jo.put("Price", String.valueOf(j + 1));
                    jo.put("MoreTicket", j);
                    ja.put(jo);
                }
                dataJSON.put("Seats", ja);

                JSONArray stationsJsonArray = new JSONArray();
                // The canned reply lists 20 stops, each numbered by its index from "0" to "19".
                for (int j = 0; j < 20; j++) {
                    JSONObject stationJsonObject = new JSONObject();
                    stationJsonObject.put("Arrtime", "08:00");
                    stationJsonObject.put("CostTime", "当日");
                    stationJsonObject.put("Name", "绵阳");
                    stationJsonObject.put("Distance", "200");
                    stationJsonObject.put("Interval", "5");
                    stationJsonObject.put("No", String.valueOf(j));
                    stationJsonObject.put("StartTime", "08:05");
                    stationsJsonArray.put(stationJsonObject);
                }
                dataJSON.put("Stations", stationsJsonArray);
                res = createResponse(dataJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // As in the list query, only the calendar day of date is sent.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "querytrainnum");
            params.put("CustomerID", userAccount);
            params.put("DptStation", fromStation);
            params.put("ArrStation", toStation);
            params.put("time", dateFormat.format(date));
            params.put("PID", pid);
            params.put("TrainCode", trainCode);

            String url = baseUrl;
            res = doRequest(url, params);
        }
        return parseTrainTicketResponse(res);
    }

}
