/*
 * Purchase success screen with two exits. Viewing coupons opens MCouponActivity and going home
 * returns to MainActivity; both finish this screen, so Back does not return to it.
 */
package com.teltalio.union;

import android.content.Intent;
import android.view.View;

import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.ui.MCouponActivity;
import com.teltalio.union.ui.MainActivity;
import com.teltalio.union.yt.R;

/**
 * 优惠券购买成功
 */
public class BuySuccessActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_buy_success;
	}

	@Override
	protected void initView() {
		setTitle("购买成功");
		findViewById(R.id.buy_success_coupons).setOnClickListener(this);
		findViewById(R.id.buy_success_home).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.buy_success_coupons) {
			startActivity(new Intent(this, MCouponActivity.class));
			finish();
		} else if (id == R.id.buy_success_home) {
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP closes the activities above an existing MainActivity instead of stacking a
			// new home screen on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
}
