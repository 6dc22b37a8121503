/*
 * Bill summary screen with two entries: one opens CreditLogActivity and the other opens
 * OrderLogActivity, while any other click goes to BaseActivity's handler.
 */
package com.teltalio.union.address;

import android.content.Intent;
import android.view.View;

import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.ui.CreditLogActivity;
import com.teltalio.union.ui.OrderLogActivity;
import com.teltalio.union.yt.R;

public class Bill extends BaseActivity implements View.OnClickListener{
	
	@Override
	protected int getLayoutId() {
		return R.layout.bill;
	}
	@Override
	protected void initView() {
		init();//初始化 信用明细  账单明细
		setTitle("账单汇总");
		
	}
	
	/**
	 * 账单汇总
	 */
	private void init(){
		findViewById(R.id.profile_og).setOnClickListener(this);
		findViewById(R.id.orderlog1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.profile_og:
			startActivity(new Intent(this,CreditLogActivity.class));
			break;
			
		case R.id.orderlog1:
			startActivity(new Intent(this,OrderLogActivity.class));
			break;
		default:
			// Ids not matched above are handled by BaseActivity.
			super.onClick(v);
			break;
		}
	}
}
