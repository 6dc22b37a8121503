/*
 * Lets the user choose how to pay, in one of two modes. In order mode, each click returns the
 * chosen pay type to the caller through setResult and closes the screen. In recharge mode
 * (IntoType "RechargeInputMoneyActivity"), the screen itself creates a recharge order through
 * getRechargeOrder. makeOrder stores the parsed order in the `order` field, and then starts either
 * WeChat pay or fast payment. cancelOrder, called from the WeChat cancel callback and from
 * onActivityResult, relies on that stored order's ID.
 */
package com.teltalio.union.Shopping.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.PayBean;
import com.teltalio.fastpayment.FastPaymentController;
import com.teltalio.fastpayment.FastPaymentParams;
import com.teltalio.model.UnionFastParamOrder;
import com.teltalio.systemdefine.MallDefine;
import com.teltalio.union.AnimationDelog;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.application.WXController;
import com.teltalio.union.control.ProcessController;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.ui.LocationActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class SelectPayTypeActivity extends BaseActivity implements
		View.OnClickListener, BeanListener {
	/**
	 * Order mode, started for a result. With no payType extra, the account-balance option is
	 * preselected.
	 */
	public static void lanuch(Context context, String orderId,String payMoney,int ruquestCode){
		Intent in=new Intent(context, SelectPayTypeActivity.class);
		in.putExtra("orderId",orderId);
		in.putExtra("payMoney", payMoney); 
		((Activity)context).startActivityForResult(in,ruquestCode);
	}

	/**
	 * Recharge mode, started without a result. The caller gets nothing back, and the outcome is
	 * only shown as toasts.
	 */
	public static void lanuch(Context context,String money,String intotype) {
		Intent in = new Intent(context, SelectPayTypeActivity.class);
		in.putExtra("payMoney", money);
		in.putExtra("IntoType", intotype);
		((Activity)context).startActivity(in);
		
	}
	
	/**
	 * Order mode with a preselected pay type, which initView checks in the matching radio button.
	 */
	public static void lanuch(Context context, String orderId,String payMoney,int ruquestCode,int payType){
		Intent in=new Intent(context, SelectPayTypeActivity.class);
		in.putExtra("orderId",orderId);
		in.putExtra("payMoney", payMoney);  
		in.putExtra("payType",payType);
		((Activity)context).startActivityForResult(in,ruquestCode);
	}

	private RadioButton btnAccountRadio, btnWeiXinRadio, btnFastPayRadio;

	private String orderId, payMoney;
	private String intoType;
	private TextView  tvUserAccount;

	/**
	 * A MallDefine.PayType value. onClick changes it, and it is either returned to the caller or
	 * passed to makeOrder.
	 */
	private int payType;

	PayBean mPayBean;

	@Override
	protected int getLayoutId() { 
		return R.layout.mall_paytype;
	}
	
	@Override
	protected void doBack() {
		super.doBack();
		
		// Runs after super.doBack. In recharge mode the activity was never added to "Buy", so this
		// removal has nothing to undo there.
		if (ProcessController.getController("Buy")!=null) {
			
		ProcessController.getController("Buy").removeCache(this);
		}
	}

	@Override
	protected void initView() {
		RadioGroup rg=(RadioGroup) findViewById(R.id.groups);
		// The radio buttons are taken by child index 0, 2 and 4 of the group, so the layout must
		// keep them at those positions.
		btnAccountRadio = (RadioButton) rg.getChildAt(0);
		btnWeiXinRadio = (RadioButton) rg.getChildAt(2);
		btnFastPayRadio = (RadioButton) rg.getChildAt(4);
		Intent intent = getIntent();
		intoType =  intent.getStringExtra("IntoType");
		if (isIntoType(intoType)) {
			payMoney = intent.getStringExtra("payMoney");
			// In recharge mode the balance option is hidden, so only WeChat and fast payment can
			// start an order.
			btnAccountRadio.setVisibility(View.GONE);
			btnFastPayRadio.setText("银联(快捷)");
		} else {
			if (ProcessController.getController("Buy") != null) {
				ProcessController.getController("Buy").addCache(this);
			}
			orderId = intent.getStringExtra("orderId");
			payMoney = intent.getStringExtra("payMoney");
			payType = intent.getIntExtra("payType", MallDefine.PayType.AccountBalance);

			btnAccountRadio = (RadioButton) rg.getChildAt(0);
			btnAccountRadio.setChecked(true);
			btnWeiXinRadio = (RadioButton) rg.getChildAt(2);
			btnFastPayRadio = (RadioButton) rg.getChildAt(4);

			// A payType that matches none of the three constants leaves the default account radio
			// checked.
			if (payType == MallDefine.PayType.AccountBalance) {
				payType = MallDefine.PayType.AccountBalance;
				btnAccountRadio.setChecked(true);
			} else if (payType == MallDefine.PayType.WeiXingApp) {
				payType = MallDefine.PayType.WeiXingApp;
				btnWeiXinRadio.setChecked(true);
			} else if (payType == MallDefine.PayType.FastPayment) {
				payType = MallDefine.PayType.FastPayment;
				btnFastPayRadio.setChecked(true);
			}
		}
		tvUserAccount = (TextView) findViewById(R.id.userAccount);

		// only the last four characters of the account are shown
		String userAccount = UnionApplication.getUserAccount();
		// Shows seven asterisks and then the last four characters, so "13812345678" becomes
		// "*******5678". This needs an account of at least four characters.
		tvUserAccount.setText("*******" + userAccount.subSequence((userAccount.length() - 4), userAccount.length()));

		btnAccountRadio.setOnClickListener(this);
		btnWeiXinRadio.setOnClickListener(this);
		btnFastPayRadio.setOnClickListener(this);
	}

	private boolean isIntoType(String intoType2) {
		if (intoType2 != null
				&& intoType2.equals("RechargeInputMoneyActivity")) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; then the pay type is chosen from which radio was
		// tapped.
		super.onClick(v);
		if (v.equals(btnWeiXinRadio)) {
			payType = MallDefine.PayType.WeiXingApp;
			if (isIntoType(intoType)) {
				makeOrder(payType);
			}
		} else if (v.equals(btnFastPayRadio)) {
			payType = MallDefine.PayType.FastPayment;
			if (isIntoType(intoType)) {  
				makeOrder(payType);
			}
		} else if (v.equals(btnAccountRadio)) {
			payType = MallDefine.PayType.AccountBalance;
		}
		// In order mode, any click that reaches here returns the current payType with RESULT_OK
		// and closes the screen, including clicks that are not on a radio button.
		if (!isIntoType(intoType)) {
			Intent intent = new Intent();
			intent.putExtra("payType", payType);
			setResult(RESULT_OK, intent);
			doBack();
		}
	}
	
	private void makeOrder(int payType) {
		String pt = String.valueOf(payType);
		// When not logged in, the location screen is started, but the method still goes on to the
		// amount check and the request.
		if (!UnionApplication.isLogin()) {
			startActivity(new Intent(SelectPayTypeActivity.this,
					LocationActivity.class));
		}
		if (StringUtil.isEmpty(payMoney)) {
			showToastMessage("金额不能为空");
		} else {
			// The pay type is sent as its decimal string, so WeChatApp and FastPayment orders
			// differ only in this argument.
			getApi().getRechargeOrder(UnionApplication.getBusinessAreaID(),
					UnionApplication.getCurrentUser().getMemberID(),
					UnionApplication.getBusinessAreaAccountID(), payMoney, pt,
					new ApiListener() {

						@Override
						public void onStart() {
							showProgress("正在生成订单...");
						}

						@Override
						public void onError(Object error) {
							cancelProgress();
							if (error != null) {
								LogUtil.log("RechargeInputMoneyActivity",
										"onError:" + error.toString());
								showToastMessage(error.toString());
							}
						}

						@Override
						public void onCompelete(Object response) {
							cancelProgress();
							LogUtil.log("RechargeInputMoneyActivity",
									"onCompelete");
							ApiResponse mResponse = (ApiResponse) response;
							// A nonzero flag means success: the "Order" object is parsed into
							// `order` before payment starts, because fast pay and cancelOrder both
							// read it.
							if (mResponse.flag != 0) {
								JSONObject json = (JSONObject) mResponse.data;
								order = UnionFastParamOrder.onParseResponse(json.optJSONObject("Order"));
								if (payType == MallDefine.PayType.WeiXingApp) {
									startWXPay(json);
								} else {
									startFastPay(json);
								}
							} else {
								showToastMessage(mResponse.errorMessage);
							}

						}
					});
		}
	}
	private FastPaymentParams wxFQ = null;
	UnionFastParamOrder order = null;

	/**
	 * Parses "PayParam" into a new parameter object and publishes its app id in the static appid.
	 * It registers mWxPayHandlerListener under that id, so the WeChat result comes back through
	 * it. Any exception only shows its message.
	 */
	private void startWXPay(JSONObject json) {
		FastPaymentParams wxFQ = new FastPaymentParams();
		wxFQ.setTag("WXPayMent");
		
		try {
			JSONObject wxJsonObject = json.optJSONObject("PayParam");
			wxFQ.onParseWXParam(wxJsonObject);
			wxFQ.setUserAccountID(UnionApplication.getBusinessAreaAccountID());
			appid = wxFQ.getAppId();
			LogUtil.log("Test", "appid:"+appid);
			LogUtil.log("Test", "wxJsonObject:"+wxJsonObject.toString());
			WXController.getWXController(appid).registCallBack(
					mWxPayHandlerListener);
			FastPaymentController.start(SelectPayTypeActivity.this, wxFQ);

		} catch (Exception e) {
			showToastMessage(e.getMessage()); 
		}
	}
	public static String appid="";
	/**
	 * Builds the fast-payment request by combining the server's "FastParam" block with the parsed
	 * order. The order's ID, money, name and time fill the order fields, and the agency values
	 * fill the merchant fields.
	 */
	private void startFastPay(JSONObject json) {

		try {
			SimpleDateFormat sf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			com.teltalio.union.util.fastpay.FastPaymentParams param = new com.teltalio.union.util.fastpay.FastPaymentParams(
					json.optJSONObject("FastParam"));
			FastPaymentParams fp = new FastPaymentParams();
			fp.setOrderId(order.getOrderID());
			fp.setUrl("http://api.pay-gateway.example:1800/Deal.ashx?");
			fp.setAngencyId(param.getAngencyId());
			fp.setAngencyKey(param.getAngencyKey());
			fp.setAngencyName(param.getAngencyName());
			fp.setMoney(order.getMoney());
			fp.setBackOrderID(param.getBackOrderID());
			
			fp.setBackUrl(param.getBackUrl());
			fp.setPlatID(param.getPlatID());
			// The order time must match the "yyyy-MM-dd HH:mm:ss" pattern. A parse failure is
			// caught below and shown as a toast, and payment does not start.
			fp.setOrderTime(sf.parse(order.getOrderTime()));
			fp.setAccountId(UnionApplication.getBusinessAreaAccountID());
			fp.setUserAccountID(UnionApplication.getUserAccount());
			fp.setCustomerName(param.getAngencyName());
			fp.setGoodsName(order.getOrderName());
			fp.setPlatID(param.getPlatID());
			fp.setShopeName(param.getAngencyName());
			fp.setVerify(param.getVerify());
			fp.setTag(param.getTag());
			fp.setPostUrl(param.getPostUrl());
			fp.setPostData(param.getPostData());
			FastPaymentController.start(SelectPayTypeActivity.this, fp);
		} catch (Exception e) {
			showToastMessage(e.getMessage());
		}
	}

	/**
	 * Asks the server to cancel the recharge order stored by makeOrder. A network error finishes
	 * the activity, while a completed response only shows whether the cancellation succeeded.
	 */
	private void cancelOrder() {
		getApi().cancelMemberRechargeOrder(
				UnionApplication.getCurrentUser().getMemberID(),
				UnionApplication.getBusinessAreaAccountID(),
				UnionApplication.getBusinessAreaID(),
				order.getOrderID(), 
				new ApiListener() {

					@Override
					public void onStart() {
						showProgress("正在取消订单");
					}

					@Override
					public void onError(Object error) {
						cancelProgress();
						if (error != null) {
							showToastMessage(error.toString());
						}
						finish();
					}

					@Override
					public void onCompelete(Object response) {
						cancelProgress();
						ApiResponse mResponse = (ApiResponse) response;
						if (mResponse.flag == 0) {
							showToastMessage("取消订单失败");
						} else {
							showToastMessage("取消订单成功");
						}
						
					}
				});
	}

	/**
	 * Handles WeChat results: success closes the screen, cancelling cancels the server order, and
	 * an error only shows a message and keeps the order.
	 */
	private WXController.WXPayHandlerListener mWxPayHandlerListener = new WXController.WXPayHandlerListener() {
		@Override
		public void onError(int errorCode, String msg) {
			finish_progress();
			showMsg("下单失败!");
		}

		@Override
		public void onCompelete() {
			finish_progress();
			finish();
		}

		@Override
		public void onCancel() {
			finish_progress();
			cancelOrder();
		}
	};

	@Override
	public void onCompelete(String tag, Object result) {
		finish_progress();
	}

	@Override
	public void onError(String tag, String code, String message) {
		if (animationDelog!=null&&animationDelog.isShowing()) {
			animationDelog.dismiss();
		}
			showToastMessage("生成支付信息失败，请选择其他支付方式");
	}

	@Override
	public void onStart(String tag) {
		showProgress("正在生成支付信息");
	}
 
	AnimationDelog animationDelog=null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.log("FastpaymentActivity", "arg0:" + resultCode + ",arg1:" + resultCode);
		// Default code and message, used when the payment screen returns no extras or only some of
		// them.
		String errorCode = "9000", errMessage = "用户取消充值";
		switch (resultCode) {
		case RESULT_OK: {
			if (data != null) {
				if (data.hasExtra("errCode"))
					errorCode = data.getStringExtra("errCode");
				if (data.hasExtra("errDesc"))
					errMessage = data.getStringExtra("errDesc");
				// The keys are read in order, so "errorMessage" overrides "errDesc" and
				// "errorCode" overrides "errCode" when both are present.
				if (data.hasExtra("errorMessage"))
					errMessage = data.getStringExtra("errorMessage");
				if (data.hasExtra("errorCode"))
					errorCode = data.getStringExtra("errorCode");
				// A RESULT_OK with error code "0" counts as success and does nothing more. Any
				// other code is shown and the server order is cancelled. A RESULT_OK with no data
				// also does nothing.
				if (!"0".equals(errorCode)) {
					String msg = "充值失败!";
					if (!StringUtil.isEmpty(errorCode)) {
						msg += "\n错误码:" + errorCode;
					}
					if (!StringUtil.isEmpty(errMessage)) {
						msg += "\n错误原因:" + errMessage;
					}
					showToastMessage(msg);
					cancelOrder();
				}
			}
		}
			break;
		// A cancelled result always shows the failure text and cancels the order, using the
		// defaults when data is null.
		case RESULT_CANCELED: {
			if (data != null) {
				if (data.hasExtra("errCode"))
					errorCode = data.getStringExtra("errCode");
				if (data.hasExtra("errDesc"))
					errMessage = data.getStringExtra("errDesc");
				if (data.hasExtra("errorMessage"))
					errMessage = data.getStringExtra("errorMessage");
				if (data.hasExtra("errorCode"))
					errorCode = data.getStringExtra("errorCode");
			}
			String msg = "充值失败!";
			if (!StringUtil.isEmpty(errorCode)) {
				msg += "\n错误码:" + errorCode;
			}
			if (!StringUtil.isEmpty(errMessage)) {
				msg += "\n错误原因:" + errMessage;
			}
			showToastMessage(msg);
			cancelOrder();
		}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
