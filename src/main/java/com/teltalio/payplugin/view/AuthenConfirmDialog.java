/*
 * Non-cancelable dialog fragment built entirely in code: a message text, a divider and a confirm
 * button that only dismisses it. The setters for message, order id and card number may be called
 * before or after the view exists. Each setter stores its value and calls showContent, which
 * writes text only once tvContent has been built. The content view is created once per fragment
 * instance and reused on later showings.
 */
package com.teltalio.payplugin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 银行卡未认证提示框，显示失败原因、订单号和银行卡号
 */
public class AuthenConfirmDialog extends DialogFragment implements View.OnClickListener {
	private Context mContext;
	private LinearLayout contentView;
	private TextView tvContent;
	private Button btnOk;
	private String content;
	private String orderId;
	private String cardNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the rounded white GradientDrawable show as the
		// dialog's shape.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Both touch-outside and the back key are blocked, so the button is the only way to close
		// the dialog.
		getDialog().setCanceledOnTouchOutside(false);
		setCancelable(false);
		if (contentView == null) {
			init();
		} else {
			// A reused view may still be attached to the previous dialog's window, and Android
			// refuses to add a view that already has a parent.
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
		}
		showContent();
		return contentView;
	}

	public void setContent(String content) {
		this.content = content;
		showContent();
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
		showContent();
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
		showContent();
	}

	private void showContent() {
		if (tvContent != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(content == null ? "" : content);
			// Null or empty order id and card number lines are left out; for example, content "x"
			// with orderId "7" and no card number gives two lines.
			if (orderId != null && orderId.length() > 0) {
				sb.append("\n订单号:").append(orderId);
			}
			if (cardNumber != null && cardNumber.length() > 0) {
				sb.append("\n银行卡号:").append(cardNumber);
			}
			tvContent.setText(sb.toString());
		}
	}

	private void init() {
		mContext = getActivity();
		// Width is two thirds of the screen: a 720 px screen gives 480, and the button below is a
		// sixth of that, 80 px high.
		int width = mContext.getResources().getDisplayMetrics().widthPixels * 2 / 3;
		contentView = new LinearLayout(mContext);
		contentView.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(19);
		contentView.setBackgroundDrawable(bg);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

		tvContent = new TextView(mContext);
		tvContent.setGravity(Gravity.CENTER);
		tvContent.setTextColor(Color.parseColor("#22222d"));
		tvContent.setTextSize(16);
		tvContent.setPadding(20, 30, 20, 30);
		contentView.addView(tvContent, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

		View line = new View(mContext);
		line.setBackgroundColor(Color.parseColor("#CDCDCD"));
		contentView.addView(line, new LinearLayout.LayoutParams(width, 2));

		btnOk = new Button(mContext);
		btnOk.setGravity(Gravity.CENTER);
		btnOk.setBackgroundColor(Color.TRANSPARENT);
		btnOk.setText("确定");
		btnOk.setTextColor(Color.parseColor("#676767"));
		btnOk.setTextSize(16);
		btnOk.setOnClickListener(this);
		contentView.addView(btnOk, new LinearLayout.LayoutParams(width, width / 6));
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
