/*
 * Shows a pending fast-payment order, takes the SMS verification code and submits the payment,
 * then ends the screen through Global.exit with the outcome. Order data comes from Global.mGlobal
 * in initView. Each network call goes through the fast-payment bean with this activity as
 * listener, so onStart, onCompelete and onError branch on the request tag. A 60-second countdown
 * keeps the resend button disabled after each send; tip dialogs end the screen and confirm dialogs
 * retry.
 */
package com.teltalio.yjfastpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.FastPaymentMakeOrderParam;
import com.teltalio.model.order.BaseOrder;
import com.teltalio.util.StringUtil;
import com.teltalio.yjfastpayment.ui.DialogLinstener;

import org.json.JSONObject;

public class YJPayOrder extends BaseActivity implements View.OnClickListener, BeanListener {

	/** 重新获取短信验证码定时值 */
	private final int REGETCODE_TIMER = 60;
	/** 重新获取短信验证码倒计时值 */
	private int reTime = REGETCODE_TIMER;

	private TextView tvVerifyCode;// 短信验证码
	private TextView tvCardNumebr;// 支付卡号
	private TextView tvOrderNumber;// 订单号
	private TextView tvCustomerName;// 客户名称
	private TextView tvGoodsName;// 缴费类型
	private TextView tvOrderMoney;// 订单金额
	private TextView tvOrderTime;// 下单时间
	private Button btnGetCode;// 获取短信验证码
	FastPaymentMakeOrderParam makeOrderParams = null;
	private final String GetCodeTag = "GetCodeTag";// 获取短信验证码
	private final String PayOrderTag = "PayOrderTag";// 订单支付
	private final String QueryOrderTag = "QueryOrder";// 订单查询
	private MyTimer timer;
	/**
	 * Kept from the last pay error so the tip dialog's OK can pass them to Global.exit; giving up
	 * on a query overwrites only errorMsg.
	 */
	private String errorCode, errorMsg;

	public static void lanuch(Activity context) {
		Intent intent = new Intent(context, YJPayOrder.class);
		context.startActivityForResult(intent, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Relies on initView having run, since the timer is only created there.
		timer.cancel();
	}

	@Override
	protected void initView() {
		super.initView();
		setLeft(R.drawable.yj_icon_header_back);
		tvVerifyCode = (TextView) findViewById(R.id.verifyCode);
		tvCardNumebr = (TextView) findViewById(R.id.cardnumber);
		tvOrderNumber = (TextView) findViewById(R.id.orderNum);
		tvCustomerName = (TextView) findViewById(R.id.customerName);
		tvGoodsName = (TextView) findViewById(R.id.goodsName);
		tvOrderMoney = (TextView) findViewById(R.id.money);
		tvOrderTime = (TextView) findViewById(R.id.orderTime);
		btnGetCode = (Button) findViewById(R.id.reget);

		btnGetCode.setOnClickListener(this);
		findViewById(R.id.payOrder).setOnClickListener(this);

		// Must be read before putOrderInfo, which dereferences it for the card number; pay later
		// writes the SMS code into this same shared object so the payment request carries it.
		makeOrderParams = Global.mGlobal.getMakeOrderParams();

		putOrderInfo();
		// The timer has to exist before startTimer, which cancels it first; one 60000 ms run ticks
		// about once a second.
		timer = new MyTimer(60 * 1000, 1000);
		startTimer();
	}

	private void startTimer() {
		// Starts one below the full value so the label reads 59S immediately.
		reTime = REGETCODE_TIMER - 1;
		setReGetBtn();
		// Cancelling first makes a resend restart the countdown from the full 60 s instead of
		// running two timers.
		timer.cancel();
		timer.start();
	}

	private void setReGetBtn() {
		if (reTime <= 0) {
			btnGetCode.setEnabled(true);
			btnGetCode.setText("重新获取");
		} else {
			btnGetCode.setEnabled(false);
			btnGetCode.setText(reTime + "S重新获取");
		}
	}

	/**
	 * 设置订单信息
	 */
	public void putOrderInfo() {
		this.tvCardNumebr.setText(makeOrderParams.cardNumber);// 支付卡号
		this.tvOrderNumber.setText(Global.mGlobal.getOrderID());// 订单id
		this.tvCustomerName.setText(Global.mGlobal.getCustomerName());// 客户名称
		this.tvGoodsName.setText(Global.mGlobal.getGoodsName());// 业务类型
		this.tvOrderMoney.setText(Global.mGlobal.getAmount());// 充值金额
		this.tvOrderTime.setText(Global.mGlobal.getOrderTime());// 下单时间
	}

	@Override
	protected int getLayoutId() {

		return R.layout.yj_payorder;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.payOrder) {
			pay();// 支付订单
		} else if (id == R.id.reget) {
			getCode();// 获取短信验证码
		}
	}

	/**
	 * 订单查询
	 */
	private void queryOrder() {
		Global.mGlobal.getFastPaymentBean(this, this).queryOrder(QueryOrderTag, Global.mGlobal.getOrderID());
	}

	@Override
	public void onCompelete(String tag, Object obj) {
		cancelProgressDialog();
		// Only the send-code reply is handled on its own; every other tag, payment or query,
		// carries an order JSON whose state decides the outcome.
		if (GetCodeTag.equals(tag)) {
			setTipDialogListener(null);
			showTipDialog("OK", "发送成功");
		} else {
			int state;
			BaseOrder order = new BaseOrder((JSONObject) obj);
			state = order.getState();
			// States 2 and 4 count as paid and any other state reports failure; both tip dialogs
			// end the screen through mDialogLinstener.
			if (state == 2 || state == 4) {
				setTipDialogListener(mDialogLinstener);
				showTipDialog("OK", "支付成功");
			} else {
				setTipDialogListener(mDialogLinstener);
				showTipDialog("FAIL", "支付失败");
			}
		}
	}

	@Override
	public void onError(String tag, String errCode, String error) {
		cancelProgressDialog();
		// A payment error ends the flow with the server's code and message, while send and query
		// errors offer a retry through mConfirmDialogLinstener, keyed by the same tag.
		if (PayOrderTag.equals(tag)) {
			setTipDialogListener(mDialogLinstener);

			errorCode = errCode;
			errorMsg = error;
			showTipDialog("FAIL", errorMsg);
		} else {
			if (GetCodeTag.equals(tag)) {
				showConfirmDialog(tag, "发送失败，是否重新发送", mConfirmDialogLinstener);
			} else {
				showConfirmDialog(tag, "查询失败，是否再次查询？", mConfirmDialogLinstener);
			}
		}
	}

	private DialogLinstener mDialogLinstener = new DialogLinstener() {

		@Override
		public void ok(String tag) {
			cancelTipDialog();
			// "OK" exits as paid; anything else exits as failed with the stored errorCode and
			// errorMsg.
			if (tag.equals("OK"))
				Global.exit(true);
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
			// A retry after a payment tag queries the order rather than paying again; any other
			// tag resends the SMS code.
			if (QueryOrderTag.equals(tag) || PayOrderTag.equals(tag)) {
				queryOrder();
			} else {
				getCode();
			}
		}

		@Override
		public void cancel(String tag) {
			cancelConfirmDialog();
			// Only giving up on a query closes the screen, not as paid, with a hint to check the
			// order status. Cancelling a failed SMS send just closes the dialog.
			if (QueryOrderTag.equals(tag)) {
				setTipDialogListener(mDialogLinstener);
				errorMsg = "订单正在处理,请到到平台确定订单状态,确认交易是否完成";
				showTipDialog("FAIL", errorMsg);
			}
		}
	};

	@Override
	public void onStart(String tag) {
		if (PayOrderTag.equals(tag)) {
			showProgressDialog("正在支付，请稍等...");
		} else if (GetCodeTag.equals(tag)) {
			showProgressDialog("正在发送...");
		} else {
			showProgressDialog("正在查询，请稍等...");
		}
	}

	// 验证码支付
	private void pay() {
		String code = this.tvVerifyCode.getText().toString();
		// An empty code stops here with a message and sends no request.
		if (StringUtil.isEmpty(code)) {
			showErrorMsg("请输入短信验证码");
		} else {
			makeOrderParams.verfyCode = code;
			Global.mGlobal.getFastPaymentBean(this, this).payOrder(PayOrderTag, Global.mGlobal.getOrderID(),
					makeOrderParams);
		}
	}

	/**
	 * 从新发送短信验证码
	 */
	private void getCode() {
		// The countdown restarts before the request goes out, so the button stays disabled while
		// the send runs and after a retry.
		startTimer();
		Global.mGlobal.getFastPaymentBean(this, this).sendSms(this.GetCodeTag, Global.mGlobal.getOrderID());
	}

	private class MyTimer extends CountDownTimer {

		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Forces 0 so the button is re-enabled at the end even if fewer ticks arrived than
			// reTime expected.
			reTime = 0;
			setReGetBtn();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			reTime--;
			setReGetBtn();
		}

	}

}
