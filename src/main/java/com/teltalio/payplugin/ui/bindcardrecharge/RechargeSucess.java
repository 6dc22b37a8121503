/*
 * Shows the recharge success screen. init wires the confirm button to this view, and a click
 * reports completion with an empty string to the base view's listener, if one is set.
 */
package com.teltalio.payplugin.ui.bindcardrecharge;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;

/**
 * 支付成功显示界面
 * 
 */

public class RechargeSucess extends BaseView implements
		android.view.View.OnClickListener {
	private BindCardRechargeOrder order;

	public RechargeSucess(Context context) {
		super(context);
	}

	@Override
	public void init() {
		getContentView().findViewById(R.id.confirm).setOnClickListener(this);
	}

	/**
	 * Appends content after whatever text the TextView already holds, so a label from the layout
	 * stays as a prefix; null content leaves the view unchanged.
	 */
	private void setContent(int id, String content) {
		if (content != null) {
			TextView temp = (TextView) getContentView().findViewById(id);
			String text = temp.getText().toString();
			temp.setText(text + content);
		}
	}
	
	public void setOrder(BindCardRechargeOrder order){
		this.order = order;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.plugin_pay_sucess;
	}

	@Override
	public void onClick(View v) {
		if (mBaseViewListener != null) {
			mBaseViewListener.onCompelete("");
		}
	}
}
