/*
 * Confirms a recharge order with an SMS verification code and a password. The order and the
 * bank-reserved mobile number come from the intent; initView shows them and starts a 60-second
 * countdown that keeps the resend button disabled. Paying sends member id, order id, code and
 * password, and a successful reply switches to the finish panel and stores the returned account
 * balance. Resending asks for a new code for the same order and restarts the countdown only on
 * success. Both network tasks are built once and re-run on later taps.
 */
package com.teltalio.p2p.yjfastpayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.enity.OrderEnity;
import com.teltalio.p2p.R;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.SharedPreferenceUtils;
import com.teltalio.yjfastpayment.BaseActivity;
import com.teltalio.yjfastpayment.Global;
import com.teltalio.yjfastpayment.ui.DialogLinstener;

import org.json.JSONObject;

public class YJPayOrder extends BaseActivity implements View.OnClickListener , View.OnFocusChangeListener{
	private TextView tvVerifyCode; // 动态验证码
	private TextView tvVerifyCodeDefineText; // 验证码提示信息
	private TextView tvCardNumebr;
	private TextView tvOrderNumber;
	private TextView tvCustomerName;
	private TextView tvGoodsName;
	private TextView tvOrderMoney;
	private TextView tvOrderTime;
	private RelativeLayout verifyInfo;
	private RelativeLayout passWordLayout;
	private RelativeLayout payOrderLayout;
	private RelativeLayout payFinishLayout;
	private TextView payFinishInformation;
	private Button payFinishButton; // 支付完成界面中的完成的按钮
	private EditText password;
	private Button btnGetCode; // 获取验证码的按钮
	private View line;
	/**
	 * MyTimer is built with 60000 ms and 1000 ms ticks to match this interval.
	 */
	private final int REGETCODE_TIMER = 60; //获取验证码间隔60s
	private int reTime = REGETCODE_TIMER;
	private final String GetCodeTag = "GetCodeTag";
	private final String PayOrderTag = "PayOrderTag";
	private OrderEnity order = null;
	private String mobilePhone = null;
	private ScrollView scrollView;
	private Handler mHandler = new Handler();
	private P2PAsyncTask mLoginTask = null;
	private P2PAsyncTask mGetCodeTask = null;
	
	private MyTimer timer;
	
	public static void lanuch(Activity context){
		Intent intent = new Intent(context, YJPayOrder.class);
		context.startActivityForResult(intent, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so ticks no longer update the button after the screen is destroyed.
		timer.cancel();
	}
	
	@Override
	protected void initView() {
		super.initView();
		setLeft(R.drawable.p2p_yj_icon_header_back);
		
		setCenter("充值");
		
		scrollView = (ScrollView) findViewById(R.id.yj_payorder_scrollView);
		
		tvVerifyCode = (TextView)findViewById(R.id.verifyCode);
		tvVerifyCodeDefineText = (TextView)findViewById(R.id.verifyCode_tip_tip);
		tvCardNumebr = (TextView) findViewById(R.id.cardnumber);
		tvOrderNumber = (TextView) findViewById(R.id.orderNum);
		tvCustomerName = (TextView) findViewById(R.id.customerName);
		tvGoodsName = (TextView) findViewById(R.id.goodsName);
		tvOrderMoney = (TextView) findViewById(R.id.money);
		tvOrderTime = (TextView) findViewById(R.id.orderTime);
		verifyInfo = (RelativeLayout) findViewById(R.id.verifyInfo);
		
		passWordLayout = (RelativeLayout) findViewById(R.id.passWordLayout);
		payOrderLayout = (RelativeLayout) findViewById(R.id.payOrderLayout);
		
		payFinishLayout = (RelativeLayout) findViewById(R.id.payFinishLayout);
		payFinishInformation = (TextView) findViewById(R.id.payFinishInformation);
		payFinishButton = (Button) findViewById(R.id.payFinishButton);
		
		password = (EditText)findViewById(R.id.yj_payorderPasswordText);
		password.setOnFocusChangeListener(this);
		password.setOnClickListener(this);
		btnGetCode = (Button)findViewById(R.id.reget);
		line = findViewById(R.id.yj_payorderLine);
		
		btnGetCode.setOnClickListener(this);
		payFinishButton.setOnClickListener(this);
		
		findViewById(R.id.payOrder).setOnClickListener(this);
		timer  = new MyTimer(60000,1000);
		
		//订单
		Intent intent = getIntent();
		// order may be null, in which case refresh leaves the order fields as laid out.
		order = (OrderEnity) intent.getSerializableExtra("order");
		mobilePhone = intent.getStringExtra("mobileNumber");
		startTimer();
		refresh();
	}
	
	private void refresh(){
		if(order != null){
			tvVerifyCodeDefineText.setText("系统已经向您银行卡预留手机号"+ mobilePhone + "发送了一个安全的数字验证码，请不要想他人透露.");
			tvCardNumebr.setText(order.getBankNum());
			tvOrderNumber.setText(order.getOrderID());
			tvOrderMoney.setText(order.getMoney());
			tvOrderTime.setText(order.getDateTime());

		}
	}
	
	/**
	 * 开始计时
	 */
	private void startTimer(){
		// The label starts at 59s and each onTick lowers it by one until onFinish forces zero.
		reTime = 59;
		setReGetBtn();
		// Cancelling first means a restart after a resend runs a single countdown from the full 60
		// seconds.
		timer.cancel();
		timer.start();
	}
	
	/**
	 * 根据剩余时间更新重新获取按钮
	 */
	private void setReGetBtn(){
		// For example, reTime 12 gives a disabled button reading "12s重新获取"; zero or less
		// re-enables it with the plain label.
		if (reTime <= 0) {
			btnGetCode.setEnabled(true);
			btnGetCode.setText("重新获取");
		} else {
			btnGetCode.setEnabled(false);
			btnGetCode.setText(reTime+"s重新获取");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.p2p_yj_payorder;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.payOrder) {
			recoverKeyboard();
			pay();
		} else if(id == R.id.reget){
			getCode();
		} else if (id == R.id.payFinishButton) {
			finish();
		} else if (id == R.id.yj_payorderPasswordText){
			// A click also handles taps on a field that already has focus, where onFocusChange
			// does not fire; the scroll to the bottom is posted 100 ms later on the main-thread
			// handler.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 100);
		}
	}

	protected void recoverKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is hidden only when a view has focus and is attached to a window token.
		if (imm.isActive() && this.getCurrentFocus() != null) {
			if (this.getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	
	/**
	 * Reads the code and password text in doInBack and submits the payment; the reply decides
	 * between staying on the form, closing, or showing the finish panel.
	 */
	private void pay() {
		if (mLoginTask == null) {
			mLoginTask = new P2PAsyncTask(this) {
				Response res = null;
				@Override
				public void doInBack() {
					try {
						LoginEnity loginEnity = new LoginEnity();
						loginEnity = P2PApplication.getCurrentUser();
						String verifyCode = tvVerifyCode.getText().toString();
						res = P2PNetworkInterface.P2PPay(YJPayOrder.this,
								P2PApplication.baseUrl, loginEnity.getMemberId(),
								order.getOrderID(),verifyCode,password.getText().toString());
						
					} catch (Exception e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						// Status 506 from a PayException is kept as flag 506 so onPosExcute only
						// shows a toast; every other exception becomes flag 0.
						if(e instanceof PayException && 506 == ((PayException) e).getStatus()){
							res.flag = 506 ;
						}
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if (res.flag == 0) {
						// A failure with error code "0007" only shows a toast and leaves the form
						// open; any other flag-0 failure shows the error and closes the screen.
						if("0007".equals(res.errorCode)){
							Toast.makeText(YJPayOrder.this, res.errorMsg, Toast.LENGTH_LONG).show();
						}else{
							showErrorMsg(res.errorMsg);
							finish();
						}

					} else {
						if(506 == res.flag){
							Toast.makeText(YJPayOrder.this, res.errorMsg, Toast.LENGTH_LONG).show();
						}else{
							JSONObject json = (JSONObject)res.data;
							String state = json.optString("OrderStatus");
							handleView(state);
							Toast.makeText(YJPayOrder.this, "支付完成", Toast.LENGTH_LONG).show();
							// The returned "AccountMoney" is saved under the current member's id.
							SharedPreferenceUtils.saveCurrentMoney(YJPayOrder.this, json.optString("AccountMoney"), P2PApplication.getCurrentUser().getMemberId());
						}

					}
				}

			};
			mLoginTask.setMessage("正在提交");
		}
		mLoginTask.excute();

	}
	
	private void handleView(String state){
		// OrderStatus 1, 2 and 3 map to processing, success and failure labels; any other number
		// leaves the label empty, and the input panels are hidden while the finish panel is shown
		// either way.
		int status = Integer.valueOf(state);
		String text = "";
		switch (status) {
		case 1:
			text = "处理中";
			break;
		case 2:
			text = "订单成功";
			break;
		case 3:
			text = "处理失败";
			break;
		}
		payFinishLayout.setVisibility(View.VISIBLE);
		verifyInfo.setVisibility(View.GONE);
		tvVerifyCodeDefineText.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		passWordLayout.setVisibility(View.GONE);
		payOrderLayout.setVisibility(View.GONE);
		payFinishInformation.setText(text);
	}
	
	/**
	 * The button is disabled at once so further taps cannot start another request while one is in
	 * flight.
	 */
	private void getCode() {
		btnGetCode.setEnabled(false);
		btnGetCode.setText("重新获取");
		code();
	}

	private void code() {
		if (mGetCodeTask == null) {
			mGetCodeTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						LoginEnity loginEnity = P2PApplication.getCurrentUser();
						res = P2PNetworkInterface.P2PGetCode(YJPayOrder.this,
								P2PApplication.baseUrl,loginEnity.getMemberId(),order.getOrderID());
					} catch (Exception e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if (res.flag == 0) {
						showErrorMsg(res.errorMsg);
						// On failure the button is re-enabled at once instead of waiting out a
						// countdown.
						btnGetCode.setEnabled(true);
						btnGetCode.setText("重新获取");
					} else {	
						startTimer();
					}
				}

			};

			mGetCodeTask.setMessage("正在发送验证码");
		}
		mGetCodeTask.excute();
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Scrolls to the bottom as soon as the password field gains focus.
		if (hasFocus) {
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}  		
	}
	
	/**
	 * Counts down the resend delay, updating reTime and the button on each tick and at the end.
	 */
	private class MyTimer extends CountDownTimer {
		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The countdown is over, so the button is re-enabled even if ticks were skipped.
			reTime = 0;
			setReGetBtn();
			timer.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			reTime--;
			setReGetBtn();
		}

	}

	
	/**
	 * An ok with tag "OK" calls Global.exit(true), any other tag calls Global.exit(false); cancel
	 * does nothing.
	 */
	private DialogLinstener mDialogLinstener = new DialogLinstener() {
		@Override
		public void ok(String tag) {
			if(tag.equals("OK")){
				Global.exit(true);
			}else{
				Global.exit(false);
			}
		}
		
		@Override
		public void cancel(String tag) {

		}
	};

}
