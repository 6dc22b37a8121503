/*
 * Card wallet screen with two entries: one opens UserCardsActivity for physical cards and the
 * other opens MCouponActivity for coupons, while any other click goes to BaseActivity's handler.
 */
package com.teltalio.union.address;

import android.content.Intent;
import android.view.View;

import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.ui.MCouponActivity;
import com.teltalio.union.ui.UserCardsActivity;
import com.teltalio.union.yt.R;

public class Cards  extends BaseActivity implements View.OnClickListener{

	@Override
	protected int getLayoutId() {
		return R.layout.cards;
		
	}
	@Override
	protected void initView() {
		initViews();//初始化    实体卡   优惠券
		setTitle("卡劵包");
		
	}
	
	/**
	 * 初始化实体卡   优惠券
	 */
	private void initViews(){
		findViewById(R.id.profile_card_s).setOnClickListener(this);
		findViewById(R.id.profile_coupons_s).setOnClickListener(this);

	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_card_s:
			startActivity(new Intent(this,UserCardsActivity.class));
			break;
			  
		case R.id.profile_coupons_s:
			startActivity(new Intent(this,MCouponActivity.class));
			break;
			
		default:
			// Ids not matched above are handled by BaseActivity.
			super.onClick(v);
			break;
		}
		
	}
}
