/*
 * Shows the current order's details and submits the payment with the SMS code the user types in.
 * The order data comes from the shared Global instance. Each request to FastPaymentBean carries a
 * tag, and the bean reports back through onStart, onCompelete and onError. Those callbacks switch
 * between the progress, confirm and tip dialogs. A confirmed query sends a new request and the
 * same callbacks run again. The flow ends when the tip dialog's ok handler calls Global.exit,
 * which finishes the registered activities and returns the result.
 */
package com.teltalio.chinabankfastpayment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.FastPaymentBean;
import com.teltalio.bean.FastPaymentMakeOrderParam;
import com.teltalio.chinabankfastpayment.ui.DialogLinstener;
import com.teltalio.model.order.BaseOrder;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

public class ChinaBankPayOrder extends BaseActivity implements View.OnClickListener, BeanListener {
	private TextView tvCustomerName;
	private TextView tvOrderNumber;
	private TextView tvOrderMoney;
	private TextView tvGoodsName;
	private TextView tvVerifyCode;
	private TextView tvCardNumebr;
	private TextView tvOrderTime;
	/**
	 * Read from Global in initView, and onClick writes the verification code into this same
	 * object. It is used without a null check, so Global must already hold the params.
	 */
	FastPaymentMakeOrderParam makeOrderParams = null;
	/**
	 * Request code 0. The caller's result is set by Global.exit, and only on the earliest
	 * registered activity.
	 */
	public static void lanuch(Activity context) {
		Intent intent = new Intent(context, ChinaBankPayOrder.class);
		context.startActivityForResult(intent, 0);
	}

	@Override
	protected void initView() {
		super.initView();
		setLeft(R.drawable.chinabank_icon_header_back);
		tvVerifyCode = (TextView) findViewById(R.id.verifyCode);

		tvCardNumebr = (TextView) findViewById(R.id.cardnumber);
		tvOrderNumber = (TextView) findViewById(R.id.orderNum);
		tvCustomerName = (TextView) findViewById(R.id.customerName);
		tvGoodsName = (TextView) findViewById(R.id.goodsName);
		tvOrderMoney = (TextView) findViewById(R.id.money);
		tvOrderTime =  (TextView) findViewById(R.id.orderTime);
		findViewById(R.id.payOrder).setOnClickListener(this);

		// Must be read before putOrderInfo, because putOrderInfo reads cardNumber from it.
		makeOrderParams = Global.mGlobal.getMakeOrderParams();

		putOrderInfo();
	}

	public void putOrderInfo(){
		tvCardNumebr.setText(makeOrderParams.cardNumber);
		tvOrderNumber.setText(Global.mGlobal.getOrderID());
		tvCustomerName.setText(Global.mGlobal.getCustomerName());
		tvGoodsName.setText( Global.mGlobal.getGoodsName());
		tvOrderMoney.setText( Global.mGlobal.getAmount());
		tvOrderTime.setText(Global.mGlobal.getOrderTime());
	}
	@Override
	protected int getLayoutId() {
		return R.layout.chinabank_payorder;
	}

	@Override
	public void onClick(View arg0) {
		String verifyCode = tvVerifyCode.getText().toString();
		// An empty code stops here with an error message and sends no request.
		if (StringUtil.isEmpty(verifyCode)) {
			showErrorMsg("请输入短信验证码");
		} else {
			
			makeOrderParams.verfyCode = verifyCode;
			// The bean is created once and reused. queryOrder is only reachable from callbacks of
			// this bean, so it is non-null by then.
			if (mFastPaymentBean == null) {
				mFastPaymentBean = new FastPaymentBean(ChinaBankPayOrder.this,
						ChinaBankPayOrder.this,
						Global.mGlobal.getUserAccountID(),
						Global.mGlobal.getUrl());
			}
			mFastPaymentBean.payOrder(PayOrderTag, Global.mGlobal.getOrderID(),
					makeOrderParams);
		}
	}

	private FastPaymentBean mFastPaymentBean;

	/**
	 * The tag is passed with each request and handed back to the callbacks. onStart and onError
	 * only compare against PayOrderTag, so any other tag is handled as a query.
	 */
	private final String PayOrderTag = "PayOrder";
	private final String QueryOrderTag = "QueryOrder";

	private void queryOrder() {
		mFastPaymentBean.queryOrder(QueryOrderTag, Global.mGlobal.getOrderID());
	}

	@Override
	public void onCompelete(String arg0, Object arg1) {
		cancelProgressDialog();
		// The tag is ignored here, so pay and query results are handled the same way.
		BaseOrder order = new BaseOrder((JSONObject) arg1);
		// state 2: the payment is still being processed
		if (order.getState() == 2) {
			// Confirming runs queryOrder, which ends up back here or in onError. The user can keep
			// polling until the state is no longer 2.
			showConfirmDialog(
					"",
					"该笔支付系统正在处理,是否需要查询交易的状态？",
					mConfirmDialogLinstener);
		} else
		{
			// Every state other than 2, for either tag, is shown as success.
			setTipDialogListener(mDialogLinstener);
			showTipDialog("OK","支付成功");
		}
	}

	@Override
	public void onError(String arg0, String errorCode, String arg1) {
		cancelProgressDialog();
		if (PayOrderTag.equals(arg0)) {
			setTipDialogListener(mDialogLinstener);
			// Stored so that the tip dialog's ok handler can pass them to Global.exit.
			this.errorCode = errorCode;
			errorMsg = arg1;
			showTipDialog("FAIL", errorMsg);
		} else {
			// A failed query does not end the flow. It offers a retry through the same confirm
			// listener.
			showConfirmDialog("", "查询失败，是否再次查询？", mConfirmDialogLinstener);
		}
	}

	@Override
	public void onStart(String arg0) {
		if (PayOrderTag.equals(arg0)) {
			showProgressDialog("正在支付，请稍等...");
		} else {
			showProgressDialog("正在查询，请稍等...");
		}
	}

	private DialogLinstener mDialogLinstener = new DialogLinstener() {

		@Override
		public void ok(String tag) {
			cancelTipDialog();
			
			// An "OK" tag ends the flow as successful. Any other tag exits with the code and
			// message stored by onError.
			if( tag.equals("OK"))
			{
				Global.exit(true);
			}
			else
				Global.exit(false, errorCode, errorMsg);
		}

		@Override
		public void cancel(String tag) {
		}

	};

	private DialogLinstener mConfirmDialogLinstener = new DialogLinstener() {

		@Override
		public void ok(String tag) {
			cancelConfirmDialog();
			queryOrder();
		}

		@Override
		public void cancel(String tag) {
			cancelConfirmDialog();

			setTipDialogListener(mDialogLinstener);
			// Uses the "OK" tag, so dismissing this dialog ends the flow through
			// Global.exit(true).
			showTipDialog("OK", "订单正在处理,请到到平台确定订单状态,确认交易是否完成");
		}
	};
	/**
	 * Set only in onError when the pay request fails.
	 */
	private String errorMsg;
	private String errorCode;
}
