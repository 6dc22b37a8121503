/*
 * Pay-password dialog that adds two rows, the amount and the pay type, below the view with id 3 of
 * the base dialog. userAccount, orderId and payMoney come from the arguments bundle in
 * onCreateView or from setContent. setContent writes them back into the bundle so a later
 * onCreateView reads the same values. showContent refreshes the row texts and skips views not yet
 * built, so it can be called at any time. Tapping the pay-type row passes the current orderId and
 * payMoney to payTypeClick.
 */
package com.teltalio.union.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 商城订单输入支付密码的对话框: the pay password dialog with the order's amount and the pay
 * type, which can be changed (payTypeClick). Arguments: userAccount, orderId, payMoney.
 */
public class MallInputPasswordDialog extends InputPasswordDialog {

	private String userAccount, orderId, payMoney;
	private String payTypeText = "账户余额付款";
	private TextView tvMoney, tvPayType;
	private InputPayPasswdListener mallListener;

	public interface InputPayPasswdListener extends InputPasswordDialog.InputPayPasswdListener {
		/** 选择其他支付方式 */
		public void payTypeClick(String orderId, String payMoney);
	}

	public MallInputPasswordDialog() {

	}

	/**
	 * A typed copy of the listener is kept here for payTypeClick, while the base class gets the
	 * same object for its own callbacks.
	 */
	public void setListener(InputPayPasswdListener listener) {
		this.mallListener = listener;
		super.setListener(listener);
	}

	/**
	 * 更换订单信息
	 */
	public void setContent(String userAccount, String orderId, String payMoney) {
		this.userAccount = userAccount;
		this.orderId = orderId;
		this.payMoney = payMoney;
		Bundle bundle = getArguments();
		if (bundle != null) {
			bundle.putString("userAccount", userAccount);
			bundle.putString("orderId", orderId);
			bundle.putString("payMoney", payMoney);
		}
		showContent();
	}

	/**
	 * 设置显示的支付方式
	 */
	public void setPayType_tv(String payType) {
		this.payTypeText = payType;
		showContent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			userAccount = bundle.getString("userAccount");
			orderId = bundle.getString("orderId");
			payMoney = bundle.getString("payMoney");
		}
		View view = super.onCreateView(inflater, container, savedInstanceState);
		showContent();
		return view;
	}

	/**
	 * Adds the amount and the pay type rows under the buttons (id 3) of the password dialog.
	 */
	@Override
	void init() {
		// super.init runs first so the content view exists before rows are added to it.
		super.init();
		RelativeLayout contentView = (RelativeLayout) getContentView();
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		int width = params.width;
		// The content view's layout width is used as the pixel width. With width 640, each row is
		// 80 high, the block is 160 high and the dialog grows by 160.
		int rowHeight = width / 8;

		LinearLayout info = new LinearLayout(getActivity());
		info.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams infoParam = new RelativeLayout.LayoutParams(width, rowHeight * 2);
		// Placing the block below id 3 puts it under the base dialog's buttons.
		infoParam.addRule(RelativeLayout.BELOW, 3);
		info.setLayoutParams(infoParam);

		tvMoney = new TextView(getActivity());
		tvMoney.setLayoutParams(new LinearLayout.LayoutParams(width, rowHeight));
		tvMoney.setGravity(Gravity.CENTER);
		tvMoney.setTextColor(Color.parseColor("#22222d"));
		tvMoney.setTextSize(14);
		info.addView(tvMoney);

		tvPayType = new TextView(getActivity());
		tvPayType.setLayoutParams(new LinearLayout.LayoutParams(width, rowHeight));
		tvPayType.setGravity(Gravity.CENTER);
		tvPayType.setTextColor(Color.parseColor("#cd0000"));
		tvPayType.setTextSize(14);
		tvPayType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mallListener != null) {
					mallListener.payTypeClick(orderId, payMoney);
				}
			}
		});
		info.addView(tvPayType);

		contentView.addView(info);
		// The height is enlarged and the params set back so the dialog makes room for the two new
		// rows.
		params.height += rowHeight * 2;
		contentView.setLayoutParams(params);
	}

	private void showContent() {
		if (tvMoney != null) {
			// A null amount shows as an empty value rather than the text null.
			tvMoney.setText("支付金额：¥" + (payMoney == null ? "" : payMoney));
		}
		if (tvPayType != null) {
			tvPayType.setText("支付方式：" + payTypeText + "  >");
		}
	}
}
