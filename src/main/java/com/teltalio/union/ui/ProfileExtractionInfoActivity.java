/*
 * Shows a withdrawal receipt that open passes as the serializable "response" extra. initView fills
 * in the amount, formatted card number, fee, "T+" followed by the payment date and the order id.
 * It always shows the success label and hides the failure label, and the exinfo_end button closes
 * the screen.
 */
package com.teltalio.union.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teltalio.union.enity.ResponseDeposit;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

/**
 * @description 提现信息
 * 
 */
public class ProfileExtractionInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView exinfo_size, exinfo_bankno, exinfo_charge, exinfo_time,
			exinfo_orderid, exinfo_ok, exinfo_fail;

	private ResponseDeposit response;

	public static void open(Context context, ResponseDeposit response) {
		Intent intent = new Intent(context, ProfileExtractionInfoActivity.class);
		intent.putExtra("response", response);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.profile_extraction_info;
	}

	@Override
	protected void initView() {
		setTitle("订单详情");
		// Read before any field is filled; each following line reads this object.
		response = (ResponseDeposit) getIntent().getSerializableExtra("response");
		exinfo_size = (TextView) findViewById(R.id.exinfo_size);
		exinfo_bankno = (TextView) findViewById(R.id.exinfo_bankno);
		exinfo_charge = (TextView) findViewById(R.id.exinfo_charge);
		exinfo_time = (TextView) findViewById(R.id.exinfo_time);
		exinfo_orderid = (TextView) findViewById(R.id.exinfo_orderid);
		exinfo_ok = (TextView) findViewById(R.id.exinfo_ok);
		exinfo_fail = (TextView) findViewById(R.id.exinfo_fail);


		findViewById(R.id.exinfo_end).setOnClickListener(
				ProfileExtractionInfoActivity.this);


		exinfo_size.setText(response.getMoney() + "元");
		String cardNumber = response.getCardNumber();
		exinfo_bankno.setText(StringUtil.formatBankCardNumber(cardNumber));
		String fee = response.getFee();
		exinfo_charge.setText(fee + " 元");
		// A receipt built locally by ProfileExtractionActivity has an empty payment date, so this
		// line shows just "T+".
		exinfo_time.setText("T+"+response.getPaymentDate());
		exinfo_orderid.setText(response.getOrderID());
		exinfo_ok.setVisibility(View.VISIBLE);
		exinfo_fail.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
		if (v.getId() == R.id.exinfo_end) {
			finish();
		}

	}

}
