/*
 * Wraps the server's HTTP actions behind one shared client, where each public method fills a
 * parameter map with an "action" key and its fields and hands it to doPost, or in one case runs a
 * blocking call. doPost checks the network flag, which getInstance refreshes, optionally signs in
 * first to get a working key, and then queues a Volley StringRequest built by getRequest. Replies
 * are parsed by onParseResponse into an ApiResponse (flag, errorMessage, data) and delivered
 * through ApiListener.onCompelete, while transport failures go to onError. Methods that send bank
 * details or pay passwords RSA-encode them with the working key stored by FileServer for the
 * current user, so a sign-in must have saved that key first.
 */
package com.teltalio.union.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teltalio.model.WorkingKey;
import com.teltalio.pay.http.Http;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayFileUpLoadListener;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.pay.InputPayPasswd;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.util.EncrptUtil;
import com.teltalio.util.FileServer;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {
	private static final String TAG = "Api";

	/**
	 * The single shared client, created on the first getInstance call and kept for the life of the
	 * process.
	 */
	private static Api instance;

	/**
	 * One Volley queue per client, created with the first context and used for every request.
	 */
	private RequestQueue mRequestQueue = null;
	/**
	 * Shared by every request: a 20 second timeout, no retries and a backoff multiplier of 1.0.
	 */
	private RetryPolicy mRetryPolicy = null;

	/**
	 * Static and overwritten on every getInstance call, so it holds the network state seen by the
	 * most recent caller; doPost fails at once while it is false.
	 */
	private static boolean netWorkisAlive = false;

	/**
	 * When true, getBank, getCustomerTypeList and getBrandTypeList answer with 100 generated rows
	 * and send nothing.
	 */
	private boolean DEBUG = false;

	/**
	 * Timeout in milliseconds that is passed to DefaultRetryPolicy.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * Tag set on each request that doPost queues.
	 */
	private final String RequestTag = "Request";

	/**
	 * Holds the requests that cancel() aborts; cancel() empties it after aborting them.
	 */
	private List<Request> mRequestCache = null;

	private Context mContext;

	/**
	 * When set, doPost may run a sign-in request before the real one (see doPost).
	 */
	private boolean checkSignIn = false;

	/**
	 * Private so that instances come only from getInstance; builds the queue, the retry policy and
	 * the empty request list once.
	 */
	private Api(Context context) {
		mContext = context;
		mRequestQueue = Volley.newRequestQueue(context);
		mRetryPolicy = new DefaultRetryPolicy(TIMEOUT,//
				0, 1.0f);
		mRequestCache = new ArrayList<Request>();
	}

	/**
	 * Later contexts are ignored for construction and serve only to refresh the static network
	 * flag, so a call made just before a request keeps doPost's offline check current.
	 */
	public static Api getInstance(Context context) {
		if (instance == null) {
			instance = new Api(context);
		}
		netWorkisAlive = UnionApplication.NetWorkIsAlive(context);
		return instance;
	}

	/**
	 * Turns the sign-in step in doPost on or off for every later request.
	 */
	public void setCheckSignIn(boolean b) {
		checkSignIn = b;
	}

	/**
	 * Fills in the caller's map in place with the member, account and business area IDs plus
	 * version "3.0"; callers always pass a non-null map and then add their own action and fields.
	 */
	public void addParams(Map<String, String> params, String MemberID,
			String AccountID, String bussinessID) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.put("BusinessAreaID", bussinessID);
		params.put("MemberID", MemberID);
		params.put("AccountID", AccountID);
		params.put("version", "3.0");
	}

	/**
	 * Runs synchronously through Http.doRequest rather than the Volley queue, and returns the
	 * parsed reply. When the network flag is false, data stays "" and onParseResponse fails to
	 * parse it, so the result has flag 0 and the parse error message instead of an exception.
	 */
	public ApiResponse getSystemConfig(Context context) throws PayException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "GetSystemConfig");
		// Only logs the map in debug builds and returns it unchanged.
		params = dealPostParams(params);
		String data = "";
		if (netWorkisAlive) {
			try {
				data = new Http().doRequest("POST",
						"http://api.example:1800/JoinCustomer.ashx?", new HashMap<String, Object>(params));
			} catch (PayException e) {
				e.printStackTrace();
				// Rethrown after logging so the caller sees the transport failure.
				throw e;
			}
		}
		return onParseResponse(data);
	}

	/**
	 * The password is MD5-hashed before it is sent, and only the hash goes into "Passwd".
	 */
	public void login(String userAccount, String passwd, String BusinessAreaID,
			ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "login");
		params.put("userAccount", userAccount);
		params.put("Passwd", EncrptUtil.getMd5String(passwd));
		params.put("BusinessAreaID", BusinessAreaID);
		params.put("version", "3.0");
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Registers a new account; as with login, the password is sent only as an MD5 hash.
	 */
	public void regist(String userAccount, String passwd, String code,
			String promotionUserAccount, ApiListener listener,
			String BusinessAreaID) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "regist");
		params.put("userAccount", userAccount);
		params.put("verfyCode", code);
		params.put("Passwd", EncrptUtil.getMd5String(passwd));
		params.put("PromotionID", promotionUserAccount);
		params.put("BusinessAreaID", BusinessAreaID);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Requests a verification code. SmsType and PromotionID are passed through unchanged, and
	 * doPost adds the version.
	 */
	public void getCode(String userAccount, String PromotionID,
			String SmsType, ApiListener listener, String BusinessAreaID) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getVerifCode");
		params.put("userAccount", userAccount);
		params.put("PromotionID", PromotionID);
		params.put("SmsType", SmsType);
		params.put("BusinessAreaID", BusinessAreaID);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Fire-and-forget sign-in: errors are ignored, and on a flag of 1 the reply object becomes the
	 * stored working key for AccountID.
	 */
	public void signIn(final String AccountID) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "signin");
		params.put("AccountID", AccountID);
		params.put("AccountID", AccountID);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, new ApiListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onError(Object error) {
			}

			@Override
			public void onCompelete(Object res) {
				ApiResponse response = (ApiResponse) res;
				if (response.flag == 1) {
					JSONObject json = (JSONObject) response.data;
					try {
						// WorkingKey is built from the JSON, and the server's "DataKey" value is
						// copied under "DATA" first; on a JSONException nothing is saved.
						json.put("DATA", json.optString("DataKey"));
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					WorkingKey mWorkingKey = new WorkingKey(json);
					// The sign time is stamped locally in epoch milliseconds at the moment the
					// reply arrives.
					mWorkingKey.setSignTime(new Date().getTime());
					FileServer.getInstance(mContext).saveWorkingKey(
							mWorkingKey, AccountID);
				}
			}
		});
	}

	/**
	 * Same endpoint with action "SignIn", but the reply is handed to the caller's listener and
	 * nothing is saved here.
	 */
	public void signIn(String AccountID, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "SignIn");
		params.put("AccountID", AccountID);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void getVerifCode(String userAccount, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getdealverfycode");
		params.put("UserAccount", userAccount);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void getProduct(String userAccount, String code, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "selectProduct");
		params.put("userAccount", userAccount);
		params.put("code", code);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void getPrepaymentCardCompany(String BusinessAreaID,
			ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "GetPrepaymentCardCompany");
		params.put("BusinessAreaID", BusinessAreaID);
		params.put("version", "3.0");
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void getRechargeOrder(String BusinessAreaID, String MemberID,
			String AccountID, String Money, String PayType,
			ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "memberrecharge");
		params.put("Money", Money);
		params.put("BusinessAreaID", BusinessAreaID);
		params.put("MemberID", MemberID);
		params.put("AccountID", AccountID);
		params.put("PayType", PayType);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void fastPaymentOrder(String userAccount, String customerID,
			String money, ApiListener listener) throws PayException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "fastpaymentrecharge");
		params.put("UserAccount", userAccount);
		params.put("customerID", customerID);
		params.put("money", money);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * The withdrawal details in RequestParam are RSA-encoded with the stored working key. With no
	 * key, the listener gets the error message and no request is sent.
	 */
	public void getWithdraw(String MemberID, String AccountID,
			String bussinessID, String RequestParam, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("action", "Withdrawals");
		String s;
		try {
			s = onEncrptBankInfo(RequestParam);
		} catch (Exception e) {
			if (listener != null)
				listener.onError(e.getMessage());
			return;
		}
		params.put("RequestParam", s);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void getMBank(String MemberID, String AccountID, String bussinessID,
			ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("action", "Querybankcard");
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Same encode-or-abort flow as getWithdraw, with action "Bindbankcard".
	 */
	public void bindBank(String MemberID, String AccountID, String bussinessID,
			String RequestParam, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "Bindbankcard");
		addParams(params, MemberID, AccountID, bussinessID);
		String s;
		try {
			s = onEncrptBankInfo(RequestParam);
		} catch (Exception e) {
			if (listener != null)
				listener.onError(e.getMessage());
			return;
		}
		params.put("RequestParam", s);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Same encode-or-abort flow as bindBank, with action "Updatebankcard".
	 */
	public void changeBank(String MemberID, String AccountID,
			String bussinessID, String RequestParam, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "Updatebankcard");
		addParams(params, MemberID, AccountID, bussinessID);
		String s;
		try {
			s = onEncrptBankInfo(RequestParam);
		} catch (Exception e) {
			if (listener != null)
				listener.onError(e.getMessage());
			return;
		}
		params.put("RequestParam", s);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Builds a query-style string of pay type, coupon and MD5-hashed pay password, and RSA-encodes
	 * all of it with the key passed in, not the stored one.
	 */
	public void buycoupon(String CouponID, String password, String PayType,
			WorkingKey key, String MemberID, String AccountID,
			String bussinessID, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "Updatebankcard");
		addParams(params, MemberID, AccountID, bussinessID);
		// The second put replaces the earlier "action" value, so "buycoupon" is what is sent.
		params.put("action", "buycoupon");
		String s = "PayType=" + PayType + "&CouponID=" + CouponID
				+ "&PayPassword=" + EncrptUtil.getMd5String(password);
		try {
			// A null key or an encoding failure ends up in the catch below, which reports to the
			// listener and skips the request.
			params.put("requestParam", EncrptUtil.RSAEncode(s, key.getData()));
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null)
				listener.onError(e.getMessage());
			return;
		}
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Paged order query; count, minID, maxID and date are passed through as strings with no
	 * checks.
	 */
	public void getOrders(String MemberID, String AccountID,
			String bussinessID, String CustomerID, String count, String minID,
			String maxID, String date, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("action", "Getorders");
		params.put("count", count);
		params.put("minID", minID);
		params.put("maxID", maxID);
		params.put("date", date);
		params.put("CustomerID", CustomerID);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void addBank(String MemberID, String AccountID, String bussinessID,
			String bankNum, String bankName, String CardType, String Code,
			String VerCode, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("action", "BindCard");
		params.put("CardNumber", bankNum);
		params.put("BankName", bankName);
		params.put("CardType", CardType);
		params.put("Code", Code);
		params.put("VerCode", VerCode);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * With DEBUG on, the listener receives, synchronously, a flag 1 response whose data is a
	 * JSONArray of 100 rows numbered 0 to 99. onStart is not called and the network is not
	 * touched.
	 */
	public void getBank(String userAccount, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getbanks");
		params.put("userAccount", userAccount);
		if (DEBUG) {
			ApiResponse res = new ApiResponse();
			res.flag = 1;
			res.data = new JSONArray();
			for (int i = 0; i < 100; i++) {
				JSONObject json = new JSONObject();
				try {
					json.put("Name", "中国银行" + i);
					json.put("CODE", "ZGBK" + i);
				} catch (Exception e) {
				}
				((JSONArray) res.data).put(json);
			}
			listener.onCompelete(res);
		} else {
			doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
		}
	}

	public void delBankCard(String MemberID, String AccountID,
			String bussinessID, String cardID, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "UnBindCard");
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("ID", cardID);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Coupon list filtered by location and paging; every value is forwarded as given.
	 */
	public void getCouponList(String MemberID, String AccountID,
			String bussinessID, String CustomerID, String Page, String Count,
			String Province, String City, String Longitude, String Latitude,
			ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "Getcoupons");
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("CustomerID", CustomerID);
		params.put("Page", Page);
		params.put("Count", Count);
		params.put("Province", Province);
		params.put("City", City);
		params.put("Longitude", Longitude);
		params.put("Latitude", Latitude);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void getMCoupons(String MemberID, String AccountID,
			String bussinessID, String CustomerID, String Page, String Count,
			String Status, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("action", "GetMemberCoupons");
		params.put("Page", Page);
		params.put("CustomerID", CustomerID);
		params.put("Count", Count);
		params.put("Status", Status);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void delMCoupon(String couponNum, String userAccount, String status,
			ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "delMemberCoupons");
		params.put("CouponNumber", couponNum);
		params.put("UserAccount", userAccount);
		params.put("Status", status);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Sends only the action plus the version that doPost adds.
	 */
	public void getOpenedCities(ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getOpenedCities");
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Nearby-merchant search; radius is optional and validated before sending.
	 */
	public void getNearbyCustomers(String userAccount, String longitude,
			String latitude, String radius, String typeID,
			ApiListener listener, String BusinessAreaID) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getNearByCustomers");
		params.put("UserAccount", userAccount);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("typeID", typeID);
		params.put("BusinessAreaID", BusinessAreaID);
		// An empty or null radius is simply left out. "500" passes and is sent, while "1.5" or
		// "-3" fails isDigitsOnly, so the listener gets an error and nothing is sent.
		if (!TextUtils.isEmpty(radius)) {
			if (!TextUtils.isDigitsOnly(radius)) {
				if (listener != null)
					listener.onError("radius参数错误!");
				return;
			} else {
				params.put("radius", radius);
			}
		}
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Sends the logged-in user's account, or an empty string when no one is logged in, so the call
	 * also works before login.
	 */
	public void getCustomerTypeList(ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getcustomertypes");
		params.put(
				"UserAccount",
				UnionApplication.isLogin() ? UnionApplication.getCurrentUser()
						.getUserAccount() : "");
		// Same DEBUG shortcut as getBank, with 100 generated type rows.
		if (DEBUG) {
			ApiResponse res = new ApiResponse();
			res.flag = 1;
			res.data = new JSONArray();
			for (int i = 0; i < 100; i++) {
				JSONObject json = new JSONObject();
				try {
					json.put("typeName", "餐饮" + i);
					json.put("typeID", "CT0114120400001" + i);
				} catch (Exception e) {
				}
				((JSONArray) res.data).put(json);
			}
			listener.onCompelete(res);
		} else {
			doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
		}
	}

	public void getCustomerPhotoes(String customerID, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "GetCustomerPhotos");
		params.put("CustomerID", customerID);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Unlike most calls this one sets MemberID and BusinessAreaID directly rather than through
	 * addParams, and sends no AccountID.
	 */
	public void getCustomerInfo(String MemberID, String bussinessID,
			String customerID, String longitude, String latitude,
			ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "GetCustomerInfo");
		params.put("MemberID", MemberID);
		params.put("BusinessAreaID", bussinessID);
		params.put("CustomerID", customerID);
		params.put("Longitude", longitude);
		params.put("latitude", latitude);
		params.put("version", "3.0");
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void cancelMemberRechargeOrder(String MemberID, String AccountID,
			String bussinessID, String OrderID, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("action", "CancelMemberRechargeOrder");
		params.put("OrderID", OrderID);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void getBrands(String userAccount, String typeID, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "GetBrands");
		params.put("UserAccount", userAccount);
		params.put("TypeID", typeID);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void updateUserInfo(String MemberID, String AccountID,
			String bussinessID, String name, String email, String IDs,
			String sex, String birth, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("action", "Updateuserinfo");
		params.put("Name", name);
		params.put("Email", email);
		params.put("IDs", IDs);
		params.put("Sex", sex);
		params.put("Birthday", birth);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Uploads raw bytes through PayInterface, tagged with the current user's member ID and the
	 * business area account ID. A PayException is only printed, and mUploadListener is not told
	 * about it here.
	 */
	public void sendbyte(String businessAreaID, byte[] data, String tag,
			PayFileUpLoadListener mUploadListener) {
		try {
			// Requires a logged-in user; getCurrentUser() is dereferenced directly.
			PayInterface.UploadImg(mContext,
					"http://api.example:1800/JoinCustomer.ashx?", data, tag,
					mUploadListener, UnionApplication.getCurrentUser()
							.getMemberID(),
					UnionApplication.getBusinessAreaAccountID(), businessAreaID);
		} catch (com.teltalio.pay.http.PayException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up a member either by MemberID or by a third-party user ID and source, as the server
	 * decides.
	 */
	public void getUserInfo(String MemberID, String ThirdUserID,
			String Source, String BusinessAreaID, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getMemberInfo");
		params.put("BusinessAreaID", BusinessAreaID);
		params.put("MemberID", MemberID);
		params.put("Source", Source);
		params.put("ThirdUserID", ThirdUserID);
		params.put("version", "3.0");
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void getCards(String MemberID, String AccountID,
			String bussinessID, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("action", "getCards");
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void getCommentes(String MemberID, String AccountID,
			String bussinessID, String customerID, String page, String Count,
			ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("action", "GetCommentes");
		params.put("CustomerID", customerID);
		params.put("Page", page);
		params.put("Count", Count);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * The comment text is URL-encoded as UTF-8 before it goes into the map. The try covers the
	 * whole build, but only an unsupported charset reaches the catch.
	 */
	public void sendComment(String MemberID, String AccountID,
			String bussinessID, String customerID, String content,
			ApiListener listener) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			addParams(params, MemberID, AccountID, bussinessID);
			params.put("action", "SendComment");
			params.put("CustomerID", customerID);
			params.put("Content", URLEncoder.encode(content, "utf8"));
			doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// The listener is used without a null check here, unlike the encode-failure paths
			// above.
			listener.onError("发送失败!" + e.getMessage());
		}
	}

	public void delComment(String MemberID, String AccountID,
			String bussinessID, String CustomerID, String CommentID, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("action", "DelComment");
		params.put("CustomerID", CustomerID);
		params.put("CommentID", CommentID);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Credit history query; the sort order travels under the key "Type" and the date range as
	 * StartDate and EndDate.
	 */
	public void getCreditRecorders(String MemberID, String AccountID,
			String bussinessID, String lastestFlowID, String minDate,
			String maxDate, String sortType, String size,
			String moneyFlowType, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("action", "Getcreditrecorders");
		params.put("LastestFlowID", lastestFlowID);
		params.put("Type", sortType);
		params.put("StartDate", minDate);
		params.put("EndDate", maxDate);
		params.put("Size", size);
		params.put("MoneyFlowType", moneyFlowType);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void getActivities(String MemberID, String AccountID,
			String bussinessID, String page, String count, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getActivities");
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("Page", page);
		params.put("Count", count);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void getAds(ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getads");
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	public void getFixPayOrder(String userAccount, String orderId,
			ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getOrder");
		params.put("userAccount", userAccount);
		params.put("orderId", orderId);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Pays a fixed order. The pay password is MD5-hashed and then RSA-encoded with the stored key;
	 * with no stored key the listener gets the error and nothing is sent.
	 */
	public void getFixPayment(String userAccount, String orderId,
			String payPassword, String CouponIDs, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "payOrder");
		params.put("orderId", orderId);
		params.put("userAccount", userAccount);
		String s;
		try {
			s = onEncrptPayPassword(payPassword);
		} catch (Exception e) {
			if (listener != null)
				listener.onError(e.getMessage());
			return;
		}
		params.put("payPassword", s);
		params.put("CouponIDs", CouponIDs);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Same shape as getCustomerTypeList, including the DEBUG shortcut, but with action
	 * "getbrandtypes".
	 */
	public void getBrandTypeList(ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getbrandtypes");
		params.put(
				"UserAccount",
				UnionApplication.isLogin() ? UnionApplication.getCurrentUser()
						.getUserAccount() : "");
		if (DEBUG) {
			ApiResponse res = new ApiResponse();
			res.flag = 1;
			res.data = new JSONArray();
			for (int i = 0; i < 100; i++) {
				JSONObject json = new JSONObject();
				try {
					json.put("typeName", "餐饮" + i);
					json.put("typeID", "CT0114120400001" + i);
				} catch (Exception e) {
				}
				((JSONArray) res.data).put(json);
			}
			listener.onCompelete(res);
		} else {
			doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
		}
	}

	/**
	 * Looks up the working key saved for UnionApplication.getUserAccount() and RSA-encodes the
	 * plaintext with its data. With no saved key it throws, and each caller turns that message
	 * into listener.onError.
	 */
	private String onEncrptBankInfo(String RequestParam) throws Exception {
		WorkingKey wk = FileServer.getInstance(mContext).getWorkingKeyModel(
				UnionApplication.getUserAccount());
		if (wk != null) {
			return EncrptUtil.RSAEncode(RequestParam, wk.getData());
		} else {
			throw new Exception("用户当前的密钥不正确，请重新签到");
		}
	}

	/**
	 * Hashes first, then encodes, so the server receives RSA(MD5(password)); it needs the same
	 * stored key as onEncrptBankInfo.
	 */
	private String onEncrptPayPassword(String payPassword) throws Exception {
		String md5String = EncrptUtil.getMd5String(payPassword);
		WorkingKey wk = FileServer.getInstance(mContext).getWorkingKeyModel(
				UnionApplication.getUserAccount());
		if (wk != null) {
			return EncrptUtil.RSAEncode(md5String, wk.getData());
		} else {
			throw new Exception("用户当前的密钥不正确，请重新签到");
		}
	}

	/**
	 * Both passwords are encoded with the same stored key, and if either step throws, neither is
	 * sent.
	 */
	public void modifyPayPasswd(Context context, String MemberID,
			String AccountID, String bussinessID, String pwdOld,
			String pwdNew, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("action", "modifypaypasswd");
		String s;
		String s1;
		try {
			s = onEncrptPayPassword(pwdOld);
			s1 = onEncrptPayPassword(pwdNew);
		} catch (Exception e) {
			if (listener != null)
				listener.onError(e.getMessage());
			return;
		}
		params.put("oldPasswd", s);
		params.put("newPasswd", s1);
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Login passwords are only MD5-hashed and need no working key, unlike the pay password change
	 * above.
	 */
	public void modifyLoginPasswd(Context context, String MemberID,
			String AccountID, String bussinessID, String pwdOld,
			String pwdNew, ApiListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		addParams(params, MemberID, AccountID, bussinessID);
		params.put("action", "modifyloginpasswd");
		params.put("oldPasswd", EncrptUtil.getMd5String(pwdOld));
		params.put("newPasswd", EncrptUtil.getMd5String(pwdNew));
		doPost("http://api.example:1800/JoinCustomer.ashx?", params, listener);
	}

	/**
	 * Aborts every request held in mRequestCache and then empties the list; the requests already
	 * in the Volley queue are not looked up by tag.
	 */
	public void cancel() {
		for (Request mRequest : mRequestCache) {
			mRequest.cancel();
		}
		mRequestCache.clear();
	}

	/**
	 * GET variant: onStart is called before queueing, and unlike doPost there is no network check
	 * and no tag.
	 */
	private void doGet(String url, Map<String, String> params,
			final ApiListener listener) {
		Request<String> mRequest = getRequest(Request.Method.GET, url, params,
				listener);
		listener.onStart();
		mRequestQueue.add(mRequest);
		LogUtil.log(TAG, mRequest.toString());
	}

	/**
	 * Shared POST path for every action. It always adds version "3.0" to the caller's map, so a
	 * caller's own version value is replaced. Offline, only onError is called; online, onStart
	 * runs first.
	 */
	private void doPost(final String url, final Map<String, String> params,
			final ApiListener listener) {
		params.put("version", "3.0");
		if (netWorkisAlive) {
			if (listener != null){
				listener.onStart();
			}
			// The sign-in step keys off lowercase "userAccount", so actions that send
			// "UserAccount" or no account skip it even when checkSignIn is true.
			final String userAccount = params.get("userAccount");
			if (checkSignIn) {
				if (!StringUtil.isEmpty(userAccount)) {
					// The stored-key check looks up UnionApplication.getUserAccount(), while the
					// new key below is saved under the request's userAccount. The sign-in is
					// triggered only when no key is stored at all, not when one is old.
					if (needUpdateWorkingKey(mContext)) {
						// No working key stored: sign in first, then send the request
						Map<String, String> signInparams = new HashMap<String, String>();
						signInparams.put("action", "signin");
						signInparams.put("userAccount", userAccount);
						Request<String> mRequest = getRequest(
								Request.Method.POST, url, signInparams,
								new ApiListener() {

									@Override
									public void onStart() {
									}

									@Override
									public void onError(Object error) {
										if (listener != null)
											listener.onError(error);
									}

									@Override
									public void onCompelete(Object res) {
										ApiResponse response = (ApiResponse) res;
										if (response.flag == 1) {
											JSONObject json = (JSONObject) response.data;
											try {
												// Copies "DataKey" into "DATA" before building
												// WorkingKey, the same as the one-argument signIn.
												json.put("DATA",
														json.optString("DataKey"));
											} catch (JSONException e) {
												e.printStackTrace();
												listener.onError(e.getMessage());
												return;
											}

											WorkingKey mWorkingKey = new WorkingKey(
													json);
											mWorkingKey
													.setSignTime(new Date()
															.getTime());
											FileServer
													.getInstance(
															mContext)
													.saveWorkingKey(
															mWorkingKey,
															userAccount);
											// The original params and listener are reused, so the
											// caller sees a single onStart and then the real
											// reply.
											Request mRequest = getRequest(
													Request.Method.POST, url,
													params, listener);
											mRequest.setTag(RequestTag);
											mRequestQueue.add(mRequest);
										} else {
											if (listener != null) {
												// A sign-in with a flag other than 1 hands the whole
												// ApiResponse to onError, not a string, so onError
												// receivers must accept both.
												listener.onError(response);
											}
										}
									}
								});
						mRequest.setTag(RequestTag);
						mRequestQueue.add(mRequest);
					} else {
						// 密钥正常情况下发送
						Request<String> mRequest = getRequest(
								Request.Method.POST, url, params, listener);
						mRequest.setTag(RequestTag);
						mRequestQueue.add(mRequest);
					}
				} else {
					Request<String> mRequest = getRequest(Request.Method.POST,
							url, params, listener);
					mRequest.setTag(RequestTag);
					mRequestQueue.add(mRequest);
				}

			} else {
				Request<String> mRequest = getRequest(Request.Method.POST, url,
						params, listener);
				mRequest.setTag(RequestTag);
				mRequestQueue.add(mRequest);
			}
		} else {
			// The listener is required on this path; a null listener throws here.
			listener.onError("当前无网络，请检查网络设置!");
		}
	}

	/**
	 * Turns a reply body into an ApiResponse. A missing "flag" reads as 0. "data" is taken as an
	 * object when the key exists, so a non-object "data" gives null; otherwise "list" is read as
	 * an array. For {"flag":1,"list":[...]}, data becomes the array; for "" or other non-JSON,
	 * flag is 0 with a fixed error message.
	 */
	private static ApiResponse onParseResponse(String response) {
		ApiResponse mResponse = new ApiResponse();
		try {
			JSONObject jsonObject = new JSONObject(response);
			mResponse.flag = jsonObject.optInt("flag");
			mResponse.errorMessage = jsonObject.optString("errorMessage");
			if (jsonObject.has("data")) {
				mResponse.data = jsonObject.optJSONObject("data");
			} else {
				mResponse.data = jsonObject.optJSONArray("list");
			}
		} catch (Exception ex) {
			mResponse.flag = 0;
			LogUtil.log(TAG, "" + ex);
			mResponse.errorMessage = "服务器返回的数据错误!";
		}
		return mResponse;
	}

	/**
	 * In debug builds it logs the map as key=value pairs joined by "&", in HashMap iteration
	 * order: {action=getads, version=3.0} may log as "action=getads&version=3.0". It returns the
	 * same map, or a new empty one when given null.
	 */
	private static Map<String, String> dealPostParams(
			Map<String, String> params) {
		if (UnionApplication.DEBUG) {
			StringBuilder sb = new StringBuilder();
			if (!params.isEmpty()) {
				Set<String> keys = params.keySet();
				int index = 0;
				for (String key : keys) {
					if (index == 0) {
						sb.append(key + "=" + params.get(key));
					} else {
						sb.append("&" + key + "=" + params.get(key));
					}
					index++;
				}
			}
			LogUtil.log(TAG, sb.toString());
		}
		return params == null ? new HashMap<String, String>() : params;
	}

	/**
	 * Builds the query string without a leading separator; the URLs here end with "?", so
	 * concatenation yields a valid query. Values are not URL-encoded, and the map must be
	 * non-null.
	 */
	private static String dealGetParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (!params.isEmpty()) {
			Set<String> keys = params.keySet();
			int index = 0;
			for (String key : keys) {
				if (index == 0) {
					sb.append(key + "=" + params.get(key));
				} else {
					sb.append("&" + key + "=" + params.get(key));
				}
				index++;
			}
		}
		LogUtil.log(TAG, sb.toString());
		return sb.toString();
	}

	/**
	 * Builds a StringRequest whose success path parses the body and calls onCompelete, and whose
	 * error path cleans the message and calls onError. The shared retry policy is attached to both
	 * GET and POST.
	 */
	private Request<String> getRequest(int method, String url,
			final Map<String, String> params, final ApiListener listener) {
		Request<String> request;
		if (method == Request.Method.POST) {
			request = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							LogUtil.log(TAG, response.toString());
							ApiResponse res = onParseResponse(response);
							if (listener != null) {
								listener.onCompelete(res);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							String err = dealErrorMsg(error.getMessage());
							if (listener != null) {
								listener.onError(err);
							}
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// Volley asks for the body parameters when it sends the request, so the map is
					// read then, not when the request is built.
					return dealPostParams(params);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Every POST carries the client_tag header with the value "4"; the local name
					// shadows the outer params only inside this method.
					Map<String, String> params = new HashMap<String, String>();
					params.put("client_tag", "4");
					return params;
				}
			};

		} else {
			// The GET callbacks below call the listener without null checks, unlike the POST
			// branch.
			String s = url + dealGetParams(params);
			request = new StringRequest(Request.Method.GET, s,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							LogUtil.log(TAG, response.toString());
							ApiResponse res = onParseResponse(response);
							listener.onCompelete(res);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							String err = dealErrorMsg(error.getMessage());
							listener.onError(err);
						}
					});
		}
		request.setRetryPolicy(mRetryPolicy);
		return request;
	}

	/**
	 * An empty message, such as a timeout whose getMessage() is null, or any message mentioning
	 * SocketException, is replaced by a generic server error; other messages pass through
	 * unchanged.
	 */
	private String dealErrorMsg(String error) {
		LogUtil.log(TAG, error);
		if (TextUtils.isEmpty(error) || error.contains("SocketException")) {
			return "服务器错误!";
		} else {
			return error;
		}
	}

	/**
	 * True only when no working key is stored for the current user account; the sign time saved
	 * with the key is not checked.
	 */
	private boolean needUpdateWorkingKey(Context context) {
		WorkingKey wk = FileServer.getInstance(context).getWorkingKeyModel(
				UnionApplication.getUserAccount());
		return wk == null;
	}

	/**
	 * Builds the pay-password input view, attaching the listener before init() runs; it does not
	 * touch the network.
	 */
	public BaseView getInputPayPasswd(Context context,
			BaseViewListener listener) {
		InputPayPasswd mBaseView = new InputPayPasswd(context);
		mBaseView.setBaseViewListener(listener);
		mBaseView.init();
		return mBaseView;
	}
}
