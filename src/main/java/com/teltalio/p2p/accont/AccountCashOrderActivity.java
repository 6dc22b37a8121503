/*
 * Shows the withdrawal order just placed and closes when its OK button is pressed.
 */
package com.teltalio.p2p.accont;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltalio.enity.OrderEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;

/**
 * The withdraw order just placed (Serializable extra "order"): number, amount and time.
 */
public class AccountCashOrderActivity extends Base_Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_cash_order_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getString(R.string.title__tixan));
		OrderEnity order = (OrderEnity) getIntent().getSerializableExtra("order");
		// Without the extra, the three texts keep whatever the layout gives them.
		if (order != null) {
			((TextView) findViewById(R.id.accountCashOrderNumText)).setText(order.getOrderID());
			((TextView) findViewById(R.id.accountCashOrderMoneyText)).setText("¥ " + order.getMoney());
			((TextView) findViewById(R.id.accountCashOrderTimeText)).setText(order.getDateTime());
		}
		// The activity handles the button's clicks itself through onClick below.
		findViewById(R.id.accountCashOrderOKButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the OK button is handled here; every other click goes on to Base_Activity.
		if (v.getId() == R.id.accountCashOrderOKButton) {
			finish();
		} else {
			super.onClick(v);
		}
	}
}
