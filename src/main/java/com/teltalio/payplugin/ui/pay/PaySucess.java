/*
 * Shows a payment result screen by appending each field of an AccountRechargeOrder to the label
 * text already in its layout's TextViews. setOrder must come before init, because init reads the
 * order's fields directly and a null order would throw a NullPointerException. Pressing confirm
 * reports completion to the attached listener with an empty string.
 */
package com.teltalio.payplugin.ui.pay;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;

public class PaySucess extends BaseView implements View.OnClickListener {

	private AccountRechargeOrder order;

	public PaySucess(Context context) {
		super(context);
	}

	@Override
	public void init() {
		getContentView().findViewById(R.id.confirm).setOnClickListener(this);
		setContent(R.id.pay_result_customerID, order.customerID);
		setContent(R.id.pay_result_customerName, order.customerName);
		setContent(R.id.pay_result_custoneNumber, order.customerNumber);
		setContent(R.id.pay_result_terminalNumber, order.terminalNumber);
		setContent(R.id.pay_result_cardNumber, order.cardNumber);
		setContent(R.id.pay_result_dealType, order.dealType);
		setContent(R.id.pay_result_flowId, order.flowId);
		setContent(R.id.pay_result_singleInstitution, order.singleInstitution);
		setContent(R.id.pay_result_issueCardInstitution, order.issueCardInstitution);
		setContent(R.id.pay_result_createTime, order.createTime);
		setContent(R.id.pay_result_money, order.money);
		setContent(R.id.pay_result_batchNumber, order.batchNumber);
		setContent(R.id.pay_result_grantNumber, order.grantNumber);
		setContent(R.id.pay_result_referenceNumber, order.referenceNumber);
	}

	/**
	 * Appends rather than replaces, so the layout's label stays as a prefix: a label "Card:" with
	 * content "6222" becomes "Card:6222". A null value leaves the label untouched, and calling
	 * init twice would append every value a second time.
	 */
	private void setContent(int id, String content) {
		if (content != null) {
			TextView textView = (TextView) getContentView().findViewById(id);
			String title = textView.getText().toString();
			textView.setText(title + content);
		}
	}

	public void setOrder(AccountRechargeOrder order) {
		this.order = order;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.plugin_pay_sucess;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.confirm) {
			if (mBaseViewListener != null) {
				mBaseViewListener.onCompelete("");
			}
		}
	}

}
