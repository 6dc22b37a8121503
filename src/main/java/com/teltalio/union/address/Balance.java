/*
 * Balance screen with two entries: recharge opens RechargeInputMoneyActivity and extraction opens
 * ProfileExtractionActivity, while any other click goes to BaseActivity's handler.
 */
package com.teltalio.union.address;

import android.content.Intent;
import android.view.View;

import com.teltalio.union.recharge.RechargeInputMoneyActivity;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.ui.ProfileExtractionActivity;
import com.teltalio.union.yt.R;

public class Balance  extends BaseActivity implements View.OnClickListener{
	@Override
	protected int getLayoutId() {
		return R.layout.balance;
		
	}
	@Override
	protected void initView() {
		init();//初始化 充值  提现 	
		setTitle("余额收益");
		
	}
	
	/**
	 * 余额收益
	 */
	private void init(){
		findViewById(R.id.recharge_s).setOnClickListener(this);
		findViewById(R.id.extraction_s).setOnClickListener(this);
	}
	
	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.recharge_s:
			startActivity(new Intent(this,RechargeInputMoneyActivity.class));
			break;
			
		case R.id.extraction_s:
			startActivity(new Intent(this,ProfileExtractionActivity.class));
			break;
		default:
			// Clicks on ids not handled here, such as views wired up by BaseActivity, go to the
			// parent handler.
			super.onClick(v);
			break;
		}
	}
}
