/*
 * Wraps the mall actions of one ashx handler. Each public method puts an "action" name and its
 * arguments into a fresh map, with the caller's account under "AccountID", and returns what doPost
 * from Api makes of it. The constructor sets the context, base URL, handler name and a new Http
 * client; setTimeOut passes straight through to that client. The two overrides at the end make
 * each parsed reply, and each failure built here, a MallResponse.
 */
package com.teltalio.pay.http;

import android.content.Context;

import com.teltalio.model.response.MallResponse;
import com.teltalio.model.response.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 商城服务集合(BusinessPlatServiceHandel.ashx)
 * The reply is {"flag":"0000","errorMessage":"","data":...}: flag "0000" is success.
 */
public class MallApi extends Api {

	public MallApi(Context context, String url) {
		this.mContext = context;
		this.baseUrl = url;
		// All methods here share this handler name and differ only in their "action" value and the
		// other keys they put.
		ashx = "BusinessPlatServiceHandel.ashx";
		// Each instance gets its own Http client, so setTimeOut affects only the calls made
		// through this instance.
		http = new Http();
	}

	public void setTimeOut(int timeOut) {
		// The value is handed to Http unchanged.
		http.setTimeOut(timeOut);
	}

	/**
	 * 商城首页商品列表
	 */
	public Response getShoppingMain(String userAccount, String CustomerID, String QueryParam, String ProductType,
			String Prov, String City, String Area, String Street, String SortType, String ScreeningConditions,
			String Page, String Count, String Longitude, String Latitude, String BusinessAreaID) {
		// Sixteen keys in all; every argument is put as given, null included, and Page, Count,
		// Longitude and Latitude stay strings, so the caller formats the numbers.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getmallproducts");
		params.put("AccountID", userAccount);
		params.put("CustomerID", CustomerID);
		params.put("QueryParam", QueryParam);
		params.put("ProductType", ProductType);
		params.put("Prov", Prov);
		params.put("City", City);
		params.put("Area", Area);
		params.put("Street", Street);
		params.put("SortType", SortType);
		params.put("ScreeningConditions", ScreeningConditions);
		params.put("Page", Page);
		params.put("Count", Count);
		params.put("Longitude", Longitude);
		params.put("Latitude", Latitude);
		params.put("BusinessAreaID", BusinessAreaID);
		return doPost(params);
	}

	/**
	 * 商品分类
	 */
	public Response getCommodity_type(Context context, String AccountId) {
		// Only the action and the account go out.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getproducttypes");
		params.put("AccountID", AccountId);
		return doPost(params);
	}

	/**
	 * 省、市、区名称
	 */
	public Response getcityType(String AccountId, String ParentID, String Level, String SearchType) {
		// ParentID, Level and SearchType go out exactly as passed, with no checks here.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getcitytypes");
		params.put("AccountID", AccountId);
		params.put("ParentID", ParentID);
		params.put("Level", Level);
		params.put("SearchType", SearchType);
		return doPost(params);
	}

	/**
	 * 下单-----购物车
	 */
	public Response makeOrderFromShoppingCart(Context context, String userAccount, String carIds, String soloCredit,
			String expressMoneys, String couponCodes, String receivingMode, String receiveId, boolean setDefault,
			String liveMessage) {
		// CarIDs, SoloCredit, ExpressMoneys and CouponCodes are each sent as one string, exactly
		// as the caller built it.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "makeorderbycart");
		params.put("AccountID", userAccount);
		params.put("CarIDs", carIds);
		params.put("SoloCredit", soloCredit);
		params.put("ExpressMoneys", expressMoneys);
		params.put("CouponCodes", couponCodes);
		params.put("ReceivingMode", receivingMode);
		params.put("ReceiveID", receiveId);
		// The boolean is encoded as a string: true sends "1" and false sends "0", the same
		// encoding used by makeOrderFromProduct and saveAddress.
		params.put("SetDefault", setDefault ? "1" : "0");
		params.put("BuyersMessage", liveMessage);
		return doPost(params);
	}

	/**
	 * 下单-----商品
	 */
	public Response makeOrderFromProduct(Context context, String userAccount, String detailIds, String numbers,
			String soloCredit, String expressMoneys, String couponCodes, String receivingMode, String receiveId,
			boolean setDefault, String PlanID, String liveMessage) {
		// Same keys as the cart order, with DetailPIDs and Numbers in place of CarIDs plus an
		// extra PlanID; liveMessage goes out as BuyersMessage.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "makeorderbyproduct");
		params.put("AccountID", userAccount);
		params.put("DetailPIDs", detailIds);
		params.put("Numbers", numbers);
		params.put("SoloCredit", soloCredit);
		params.put("ExpressMoneys", expressMoneys);
		params.put("CouponCodes", couponCodes);
		params.put("ReceivingMode", receivingMode);
		params.put("ReceiveID", receiveId);
		params.put("SetDefault", setDefault ? "1" : "0");
		params.put("PlanID", PlanID);
		params.put("BuyersMessage", liveMessage);
		return doPost(params);
	}

	/**
	 * 订单付款,payPasswd 为已加密的支付密码
	 */
	public Response payOrder(Context context, String userAccount, String orderId, String payType, String payPasswd,
			String price) {
		// PayPasswd and Price are put in the map as received; nothing here formats or converts
		// them.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "paymallorder");
		params.put("AccountID", userAccount);
		params.put("OrderID", orderId);
		params.put("PayType", payType);
		params.put("PayPasswd", payPasswd);
		params.put("Price", price);
		return doPost(params);
	}

	/**
	 * 取消付款,订单回到待付款
	 */
	public Response cancelPayOrder(Context context, String userAccount, String orderId) {
		// Only the account and the order ID go with this action.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "cancelpaymallorder");
		params.put("AccountID", userAccount);
		params.put("OrderID", orderId);
		return doPost(params);
	}

	/**
	 * 商家全部商品
	 */
	public Response getCustomerProducts(Context context, String userAccount, String customerId, String page,
			String count) {
		// page and count go out as the caller's strings under Page and Count, the same paging pair
		// as in getCustomerNewProducts.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getcustomerproducts");
		params.put("AccountID", userAccount);
		params.put("CustomerID", customerId);
		params.put("Page", page);
		params.put("Count", count);
		return doPost(params);
	}

	/**
	 * 商家最新商品
	 */
	public Response getCustomerNewProducts(Context context, String userAccount, String customerId, String page,
			String count) {
		// Differs from getCustomerProducts only in the action name.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getcustomernewproducts");
		params.put("AccountID", userAccount);
		params.put("CustomerID", customerId);
		params.put("Page", page);
		params.put("Count", count);
		return doPost(params);
	}

	/**
	 * 商家商城首页信息
	 */
	public Response getCustomerIndexInfo(Context context, String userAccount, String customerId) {
		// No paging here; only the account and the customer ID are sent.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getcustomerindexinfo");
		params.put("AccountID", userAccount);
		params.put("CustomerID", customerId);
		return doPost(params);
	}

	/**
	 * 商家促销商品
	 */
	public Response getCustomerPromotionProducts(Context context, String userAccount, String customerId) {
		// Same two keys as getCustomerIndexInfo under a different action.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getcustomerpromotionproducts");
		params.put("AccountID", userAccount);
		params.put("CustomerID", customerId);
		return doPost(params);
	}

	/**
	 * 商品详情
	 */
	public Response getProductInfo(String userAccount, String pid) {
		// getDetailProducts and getProductRedList send these same two keys, AccountID and PID,
		// under their own actions.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getproductinfo");
		params.put("AccountID", userAccount);
		params.put("PID", pid);
		return doPost(params);
	}

	/**
	 * 商品的规格明细列表
	 */
	public Response getDetailProducts(String userAccount, String pid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getdetailproducts");
		params.put("AccountID", userAccount);
		params.put("PID", pid);
		return doPost(params);
	}

	/**
	 * 加入购物车
	 */
	public Response addShoppingCart(String userAccount, String detailPid, String num) {
		// num is sent under the key "Amount", the same key updateShoppingCart uses.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "addshoppingcart");
		params.put("AccountID", userAccount);
		params.put("DetailPID", detailPid);
		params.put("Amount", num);
		return doPost(params);
	}

	/**
	 * 购物车列表
	 */
	public Response getShoppingCart(String userAccount) {
		// Only the account identifies whose cart is listed.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getshoppingcart");
		params.put("AccountID", userAccount);
		return doPost(params);
	}

	/**
	 * 修改购物车中商品数量
	 */
	public Response updateShoppingCart(String userAccount, String cartId, String num) {
		// The cart row goes out as "ID" and the count as "Amount", both as given.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "updateshoppingcart");
		params.put("AccountID", userAccount);
		params.put("ID", cartId);
		params.put("Amount", num);
		return doPost(params);
	}

	/**
	 * 删除购物车商品, ids 以","分隔
	 */
	public Response delShoppingCart(String userAccount, String ids) {
		// ids is sent as one string under IDs; nothing here splits or checks it.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "delshoppingcart");
		params.put("AccountID", userAccount);
		params.put("IDs", ids);
		return doPost(params);
	}

	/**
	 * 收货地址列表
	 */
	public Response getAddresses(String userAccount) {
		// Only the account is sent.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getaddresses");
		params.put("AccountID", userAccount);
		return doPost(params);
	}

	/**
	 * 新增(ID为空)或修改收货地址
	 */
	public Response saveAddress(String action, String userAccount, String id, String name, String contactName,
			String contactPhone, String area, String street, String address, String postCode, boolean isDefault) {
		// The action comes from the caller, so this one method serves both saving cases; for
		// example, isDefault true sends IsDefault "1".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", action);
		params.put("AccountID", userAccount);
		params.put("ID", id);
		params.put("Name", name);
		params.put("ContactName", contactName);
		params.put("ContactPhone", contactPhone);
		params.put("Area", area);
		params.put("Street", street);
		params.put("Address", address);
		params.put("PostCode", postCode);
		params.put("IsDefault", isDefault ? "1" : "0");
		return doPost(params);
	}

	/**
	 * 删除收货地址
	 */
	public Response delAddress(String userAccount, String id) {
		// The address to delete is sent as "ID".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "deladdress");
		params.put("AccountID", userAccount);
		params.put("ID", id);
		return doPost(params);
	}

	/**
	 * 订单列表
	 */
	public Response getOrderList(String userAccount, String queryParam, String status, String maxId, String minId,
			String count, String types) {
		// Seven keys: the six arguments after the account go out unchanged under QueryParam,
		// Status, MaxID, MinID, Count and Types.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getmallorders");
		params.put("AccountID", userAccount);
		params.put("QueryParam", queryParam);
		params.put("Status", status);
		params.put("MaxID", maxId);
		params.put("MinID", minId);
		params.put("Count", count);
		params.put("Types", types);
		return doPost(params);
	}

	/**
	 * 订单详情
	 */
	public Response getOrderDetail(String userAccount, String orderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getmallorderdetail");
		params.put("AccountID", userAccount);
		params.put("OrderID", orderId);
		return doPost(params);
	}

	/**
	 * 对订单的操作: cancelorder 取消, delorder 删除, returnorder 退货/退款, confirmorder 确认收货,
	 * getorderdelivery 物流信息
	 */
	public Response orderAction(String action, String userAccount, String orderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The caller's action is sent as given; nothing here checks it against the listed names,
		// so any name reaches the handler with just the account and order ID.
		params.put("action", action);
		params.put("AccountID", userAccount);
		params.put("OrderID", orderId);
		return doPost(params);
	}

	/**
	 * 红条商品的购物方案
	 */
	public Response getProductRedList(String userAccount, String pid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getproductredlist");
		params.put("AccountID", userAccount);
		params.put("PID", pid);
		return doPost(params);
	}

	@Override
	protected Response onParseResponse(String res) {
		// Every parsed reply, whatever its flag, comes back as a MallResponse; reading the flag
		// and data is left to its onParse.
		Response response = new MallResponse();
		response.onParse(res);
		return response;
	}

	@Override
	protected Response getFailResponse(String errormsg) {
		Response r = new MallResponse();
		// A failure built here always has FLAG.FAIL and errorCode "9000", with errormsg as its
		// message, and is a MallResponse like a parsed reply.
		r.flag = Response.FLAG.FAIL;
		r.errorCode = "9000";
		r.errorMessage = errormsg;
		return r;
	}
}
