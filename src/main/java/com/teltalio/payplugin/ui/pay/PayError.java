/*
 * Transaction failure screen that keeps QueryCardError behaviour and changes only the layout it
 * inflates.
 */
package com.teltalio.payplugin.ui.pay;

import android.content.Context;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.querycardbalance.QueryCardError;

/**
 * 交易失败界面
 */
public class PayError extends QueryCardError {

	public PayError(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.plugin_pay_error;
	}
}
