/*
 * Collects a recharge amount from an on-screen KeyBoard and passes it on to payment-type
 * selection. Key presses arrive in onKeyBoardClick, which copies the keyboard's full text into
 * money and the pay_money display. The delete button and cancel both clear the keyboard, the
 * display and money together. ok checks that money is a positive number, then launches
 * SelectPayTypeActivity with INTO_TYPE and closes this screen.
 */
package com.teltalio.union.recharge;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltalio.payplugin.view.KeyBoard;
import com.teltalio.union.Shopping.pay.SelectPayTypeActivity;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

/**
 * 充值缴费输入金额
 */
public class RechargeInputMoneyActivity extends BaseActivity implements
		KeyBoard.KeyBoradListener {
	/**
	 * Sent along with the amount to SelectPayTypeActivity as the entry-type value.
	 */
	public static final String INTO_TYPE = "RechargeInputMoneyActivity";
	private KeyBoard mKeyBorad = null;
	private TextView tvPayMoney;
	private String money;

	@Override
	protected int getLayoutId() {
		return R.layout.rechargeinput_activity;
	}

	@Override
	protected void initView() {
		setTitle("账户充值");
		mKeyBorad = (KeyBoard) findViewById(R.id.keyboard);
		mKeyBorad.setListener(this);
		tvPayMoney = (TextView) findViewById(com.teltalio.p2p.R.id.pay_money);
		tvPayMoney.setHintTextColor(getResources().getColor(com.teltalio.p2p.R.color.grey));

		findViewById(com.teltalio.p2p.R.id.pay_del).setOnClickListener(this);

	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		if (view.getId() == com.teltalio.p2p.R.id.pay_del) {
			reset();
		} 
	}

	/**
	 * All three holders of the amount are cleared together, so the display and money cannot
	 * disagree.
	 */
	private void reset() {
		mKeyBorad.reset();
		tvPayMoney.setText("");
		money = null;
	}

	@Override
	public void onKeyBoardClick(String clickStr, String allText) {
		// An empty clickStr clears both the display and money, so ok() sees no amount.
		if (TextUtils.isEmpty(clickStr)) {
			tvPayMoney.setText("");
			money = null;
		} else {
			money = allText;
			tvPayMoney.setText(money);
		}

	}

	@Override
	public void ok(Object arg1) {
		if (StringUtil.isEmpty(money)) {
			showToastMessage("付款金额不能为空");
		} else {
			double dMoney;
			try {
				// Validity depends only on parsing: "12.5" passes, while "1.2.3" throws and
				// reaches the error toast.
				dMoney = Double.parseDouble(money);
			} catch (Exception e) {
				showToastMessage("输入金额有误,请重新输入!");
				return;
			}
			// A value that parses but is not above zero is stopped here; for example, "0.00"
			// parses to 0.
			if (dMoney <= 0) {
				showToastMessage("付款金额必须大于0");
			} else {
				// 确定
				SelectPayTypeActivity.lanuch(this, money, INTO_TYPE);
				finish();
			}
		}
	}
	
	@Override
	public void cancel() {
		reset();
	}

	@Override
	public void showToast() {

	}

}
