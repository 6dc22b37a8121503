/*
 * Builds one POST per server action for the P2P lending and wallet service and turns the JSON
 * reply into a Response. Each public method fills a fresh HashMap with its own keys, hashes any
 * password argument, and hands the map to doPost. doPost checks connectivity when a Context is
 * given, adds the action key, sends the map through Http and passes the body to parseResponse.
 * Nothing is kept between calls, so the methods can be called in any order. An offline device or a
 * reply that is not JSON surfaces as PayException, while a server-side failure comes back as a
 * Response with flag 0.
 */
package com.teltalio.pay.http;

import android.content.Context;

import com.teltalio.application.P2PApplication;
import com.teltalio.util.EncrptUtil;
import com.teltalio.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * P2P服务集合(P2PServiceHandel.ashx)
 * Every call posts its parameters with "action" set to the method's name to the url it is given
 * (P2PApplication.baseUrl). The reply is {"flag":"0000","errorMessage":"","data":{...}}: flag
 * "0000" is success; any other flag is kept as errorCode. Paged lists answer
 * data = {"PageCount":n,"List":[...]}. Pay passwords are sent as their MD5.
 */
public class P2PNetworkInterface {

	/**
	 * Used only to label the log entry written when a reply cannot be parsed as JSON.
	 */
	private static final String TAG = "P2PNetworkInterface";

	/**
	 * The send path shared by every action. It writes into params, so the map passed in also holds
	 * the action key afterwards. It returns whatever parseResponse builds: a non-success flag is
	 * returned as flag 0, not thrown.
	 */
	private static Response doPost(Context context, String url, String action,
			Map<String, Object> params) throws PayException {
		// A null Context skips the connectivity check and goes straight to the request. With a
		// Context and no network, PayException(9000) is thrown before anything is sent, and its
		// getStatus() returns 9000.
		if (context != null && !P2PApplication.NetWorkIsAlive(context)) {
			throw new PayException(9000);
		}
		// Put last, so it replaces any "action" entry already in params.
		params.put("action", action);
		// A new Http object is made for each request, so this class holds nothing between calls.
		String result = new Http().doRequest("POST", url, params);
		return parseResponse(result);
	}

	/**
	 * Package-private, so other classes in this package can reuse the same reply parsing. Example:
	 * {"flag":"0000","data":{"PageCount":3,"List":[]}} gives flag 1, errorCode "0000", errorMsg ""
	 * and data set to that inner object. {"flag":"2001","errorMessage":"x"} gives flag 0,
	 * errorCode "2001", errorMsg "x" and data null.
	 */
	static Response parseResponse(String result) throws PayException {
		Response res = new Response();
		try {
			JSONObject json = new JSONObject(result);
			// optString returns "" when flag is missing, so such a reply counts as a failure with
			// an empty errorCode rather than throwing.
			String flag = json.optString("flag");
			res.flag = "0000".equals(flag) ? 1 : 0;
			res.errorCode = flag;
			res.errorMsg = json.optString("errorMessage");
			// optJSONObject gives null when data is absent or is not an object, such as an array
			// or a plain string. Callers must null-check before casting this Object field to
			// JSONObject. flowId and productVersion are never set here and stay null.
			res.data = json.optJSONObject("data");
		} catch (JSONException e) {
			// Only a body that is not valid JSON reaches this point. The raw body is both logged
			// and put into the message, and the exception's status stays 0 because the String
			// constructor is used.
			LogUtil.log(TAG, "返回数据格式有误!" + result);
			throw new PayException("返回数据格式有误!" + result);
		}
		return res;
	}

	/**
	 * 产品列表 (paged)
	 */
	public static Response P2PProductListV194(Context context, String url, String memberId, String page, String pageSize, String state, String grade, String type) throws PayException {
		// All six filters are strings sent as given; Page and PageSize get no range check here, so
		// a zero or empty page goes to the server unchanged.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberID", memberId);
		params.put("Page", page);
		params.put("PageSize", pageSize);
		params.put("State", state);
		params.put("Grade", grade);
		params.put("Type", type);
		return doPost(context, url, "P2PProductListV194", params);
	}

	/**
	 * 产品详情
	 */
	public static Response P2PProductDetail(Context context, String url, String loanId) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the loan id is sent. The same LoanID key is used by the bid-record, borrower-info
		// and rejection-reason calls.
		params.put("LoanID", loanId);
		return doPost(context, url, "P2PProductDetail", params);
	}

	/**
	 * 投标记录 (paged)
	 */
	public static Response P2PBidNotes(Context context, String url, String loanId, String page, String pageSize) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		// The same paging keys as the product list, scoped to a single loan instead of a member.
		params.put("LoanID", loanId);
		params.put("Page", page);
		params.put("PageSize", pageSize);
		return doPost(context, url, "P2PBidNotes", params);
	}

	/**
	 * 借款人信息
	 */
	public static Response P2PGetLoanMemberInfo(Context context, String url, String loanId) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("LoanID", loanId);
		return doPost(context, url, "P2PGetLoanMemberInfo", params);
	}

	/**
	 * 账户余额
	 */
	public static Response P2PAccountBalance(Context context, String url, String memberId) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Keyed only by MemberID; no password goes with a balance lookup.
		params.put("MemberID", memberId);
		return doPost(context, url, "P2PAccountBalance", params);
	}

	/**
	 * 确认投标
	 */
	public static Response P2PCertainBid(Context context, String url, String memberId, String loanId, String money, String payPwd) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberID", memberId);
		params.put("LoanID", loanId);
		params.put("Money", money);
		// The plain pay password never enters the map; only the digest from EncrptUtil is sent.
		// Money is passed as the caller's string, with no numeric conversion here.
		params.put("PayPwd", EncrptUtil.getMd5String(payPwd));
		return doPost(context, url, "P2PCertainBid", params);
	}

	/**
	 * 借款方案
	 */
	public static Response P2PGetSchemes(Context context, String url, String memberId) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberID", memberId);
		return doPost(context, url, "P2PGetSchemes", params);
	}

	/**
	 * 上传借款图片
	 */
	public static Response P2PUpdataPhoto(Context context, String url, byte[] photo) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		// The raw byte array goes into the map as an Object value, unlike the other calls, which
		// put only Strings. How it is encoded for sending is up to Http.
		params.put("Photo", photo);
		return doPost(context, url, "P2PUpdataPhoto", params);
	}

	/**
	 * 申请借款
	 */
	public static Response P2PApplyLoanV194(Context context, String url, String memberId, String aPass, String schemeId, String aMoney, String aPurpose, String aMatterType, String aProductCode, String houseDesc, String photoNames, String aBuyPrice, String aBuyDate, String houseType, String aPlotName, String aDrivingMileage) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberID", memberId);
		// APass is hashed the same way as PayPwd in the other calls. Fourteen keys are sent, and a
		// null argument becomes a null map value.
		params.put("APass", EncrptUtil.getMd5String(aPass));
		params.put("SchemeID", schemeId);
		params.put("AMoney", aMoney);
		params.put("APurpose", aPurpose);
		params.put("AMatterType", aMatterType);
		params.put("AProductCode", aProductCode);
		params.put("HouseDesc", houseDesc);
		params.put("PhotoNames", photoNames);
		params.put("ABuyPrice", aBuyPrice);
		params.put("ABuyDate", aBuyDate);
		params.put("HouseType", houseType);
		params.put("APlotName", aPlotName);
		params.put("ADrivingMileage", aDrivingMileage);
		return doPost(context, url, "P2PApplyLoanV194", params);
	}

	/**
	 * 借款记录 (paged)
	 */
	public static Response P2PLoanNotesV194(Context context, String url, String memberId, String page, String pageSize) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Paged like the other list calls, filtered by member only.
		params.put("MemberID", memberId);
		params.put("Page", page);
		params.put("PageSize", pageSize);
		return doPost(context, url, "P2PLoanNotesV194", params);
	}

	/**
	 * 绑定的银行卡
	 */
	public static Response P2PGetBankCard(Context context, String url, String memberId, String type) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberID", memberId);
		params.put("Type", type);
		return doPost(context, url, "P2PGetBankCard", params);
	}

	/**
	 * 删除银行卡
	 */
	public static Response P2PDelBankCard(Context context, String url, String memberId, String bankCardId) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Deletion sends only MemberID and BankCardID; no pay password is part of it, unlike
		// P2PAlterBankCardV194.
		params.put("MemberID", memberId);
		params.put("BankCardID", bankCardId);
		return doPost(context, url, "P2PDelBankCard", params);
	}

	/**
	 * 修改银行卡
	 */
	public static Response P2PAlterBankCardV194(Context context, String url, String memberId, String payPwd, String accountType, String bankCode, String bankCardNumber, String accountName, String accountUserID, String bankFenName, String bankSubName, String province, String city, String mobileNumber) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberID", memberId);
		// Changing a card sends the hashed pay password, while P2PBindingBankCard sends none. Here
		// bankFenName comes before bankSubName in the parameters, the reverse of
		// P2PBindingBankCard, so a caller moving between the two must swap those arguments.
		params.put("PayPwd", EncrptUtil.getMd5String(payPwd));
		params.put("AccountType", accountType);
		params.put("BankCode", bankCode);
		params.put("BankCardNumber", bankCardNumber);
		params.put("AccountName", accountName);
		params.put("AccountUserID", accountUserID);
		params.put("BankFenName", bankFenName);
		params.put("BankSubName", bankSubName);
		params.put("Province", province);
		params.put("City", city);
		params.put("MobileNumber", mobileNumber);
		return doPost(context, url, "P2PAlterBankCardV194", params);
	}

	/**
	 * 绑定银行卡
	 */
	public static Response P2PBindingBankCard(Context context, String url, String memberId, String accountType, String bankCode, String bankCardNumber, String accountName, String accountUserID, String bankSubName, String bankFenName, String province, String city, String mobileNumber) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		// In this signature bankSubName comes before bankFenName. Only which argument lands under
		// which key matters to the request, so a positional mix-up sends the two names swapped.
		params.put("MemberID", memberId);
		params.put("AccountType", accountType);
		params.put("BankCode", bankCode);
		params.put("BankCardNumber", bankCardNumber);
		params.put("AccountName", accountName);
		params.put("AccountUserID", accountUserID);
		params.put("BankSubName", bankSubName);
		params.put("BankFenName", bankFenName);
		params.put("Province", province);
		params.put("City", city);
		params.put("MobileNumber", mobileNumber);
		return doPost(context, url, "P2PBindingBankCard", params);
	}

	/**
	 * 充值下单
	 */
	public static Response P2PPlaceAnOrder(Context context, String url, String memberId, String bankCardId, String money) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		// This recharge step is the only one that takes the bank card and amount. P2PGetCode and
		// P2PPay identify the recharge by OrderID instead.
		params.put("MemberID", memberId);
		params.put("BankCardID", bankCardId);
		params.put("Money", money);
		return doPost(context, url, "P2PPlaceAnOrder", params);
	}

	/**
	 * 充值短信验证码
	 */
	public static Response P2PGetCode(Context context, String url, String memberId, String orderId) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberID", memberId);
		params.put("OrderID", orderId);
		return doPost(context, url, "P2PGetCode", params);
	}

	/**
	 * 充值支付
	 */
	public static Response P2PPay(Context context, String url, String memberId, String orderId, String verifyCode, String payPwd) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		// VerifyCode is sent as typed, while PayPwd is sent only as its digest.
		params.put("MemberID", memberId);
		params.put("OrderID", orderId);
		params.put("VerifyCode", verifyCode);
		params.put("PayPwd", EncrptUtil.getMd5String(payPwd));
		return doPost(context, url, "P2PPay", params);
	}

	/**
	 * 提现
	 */
	public static Response P2PGetMoney(Context context, String url, String memberId, String bankCardId, String money, String payPwd) throws PayException {
		// Same key set as P2PCertainBid, except that BankCardID takes the place of LoanID; the
		// password is hashed the same way.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberID", memberId);
		params.put("BankCardID", bankCardId);
		params.put("Money", money);
		params.put("PayPwd", EncrptUtil.getMd5String(payPwd));
		return doPost(context, url, "P2PGetMoney", params);
	}

	/**
	 * 交易记录 (paged)
	 */
	public static Response P2PTradeNotesList(Context context, String url, String memberId, String page, String pageSize, String orderType, String status) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		// OrderType and Status are sent as given, alongside the usual paging keys.
		params.put("MemberID", memberId);
		params.put("Page", page);
		params.put("PageSize", pageSize);
		params.put("OrderType", orderType);
		params.put("Status", status);
		return doPost(context, url, "P2PTradeNotesList", params);
	}

	/**
	 * 资金明细 (paged)
	 */
	public static Response P2PInvestDetail(Context context, String url, String memberId, String type, String page, String pageSize) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Here type comes before page, unlike most paged calls, so positional callers must keep
		// that order. P2PRepaymentNotesList uses the same layout.
		params.put("MemberID", memberId);
		params.put("Type", type);
		params.put("Page", page);
		params.put("PageSize", pageSize);
		return doPost(context, url, "P2PInvestDetail", params);
	}

	/**
	 * 投资记录 (paged)
	 */
	public static Response P2PInvestNotes(Context context, String url, String memberId, String page, String pageSize, String status) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberID", memberId);
		params.put("Page", page);
		params.put("PageSize", pageSize);
		params.put("Status", status);
		return doPost(context, url, "P2PInvestNotes", params);
	}

	/**
	 * 还款记录 (paged)
	 */
	public static Response P2PRepaymentNotesList(Context context, String url, String memberId, String type, String page, String pageSize) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberID", memberId);
		params.put("Type", type);
		params.put("Page", page);
		params.put("PageSize", pageSize);
		return doPost(context, url, "P2PRepaymentNotesList", params);
	}

	/**
	 * 还款
	 */
	public static Response P2PRepayment(Context context, String url, String memberId, String loanId, String term, String money) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Term and Money are both sent as given; no amount is computed here.
		params.put("MemberID", memberId);
		params.put("LoanID", loanId);
		params.put("Term", term);
		params.put("Money", money);
		return doPost(context, url, "P2PRepayment", params);
	}

	/**
	 * 会员信息
	 */
	public static Response P2PMemberInformation(Context context, String url, String memberId) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberID", memberId);
		return doPost(context, url, "P2PMemberInformation", params);
	}

	/**
	 * 修改支付密码短信验证码
	 */
	public static Response P2PVerfiCodeM(Context context, String url, String memberId) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberID", memberId);
		return doPost(context, url, "P2PVerfiCodeM", params);
	}

	/**
	 * 修改支付密码
	 */
	public static Response P2PRePayPWD(Context context, String url, String memberId, String verifyCode, String newPayPwd) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the new password is sent, as its digest, next to the plain VerifyCode; no old
		// password is part of this request.
		params.put("MemberID", memberId);
		params.put("VerifyCode", verifyCode);
		params.put("NewPayPwd", EncrptUtil.getMd5String(newPayPwd));
		return doPost(context, url, "P2PRePayPWD", params);
	}

	/**
	 * 平台统计
	 */
	public static Response P2PSiteStatistic(Context context, String url) throws PayException {
		// The map starts empty, so the request carries only the action key that doPost adds.
		Map<String, Object> params = new HashMap<String, Object>();
		return doPost(context, url, "P2PSiteStatistic", params);
	}

	/**
	 * 借款驳回原因
	 */
	public static Response P2PFailedInfo(Context context, String url, String loanId) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("LoanID", loanId);
		return doPost(context, url, "P2PFailedInfo", params);
	}

	/**
	 * 修改会员信息
	 */
	public static Response P2PAlterMemberInformation(Context context, String url, String memberId, String memberName, String age, String provice, String city, String isMarried, String industry, String incomeOfYear, String phoneNumber, String education, String originProvince) throws PayException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Eleven keys, all strings, Age and IncomeOfYear included. Keys are sent exactly as
		// written, including Provice, so renaming one changes what the server receives.
		params.put("MemberID", memberId);
		params.put("MemberName", memberName);
		params.put("Age", age);
		params.put("Provice", provice);
		params.put("City", city);
		params.put("IsMarried", isMarried);
		params.put("Industry", industry);
		params.put("IncomeOfYear", incomeOfYear);
		params.put("PhoneNumber", phoneNumber);
		params.put("Education", education);
		params.put("OriginProvince", originProvince);
		return doPost(context, url, "P2PAlterMemberInformation", params);
	}
}
