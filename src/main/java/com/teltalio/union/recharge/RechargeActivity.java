/*
 * Gives BaseActivity the recharge details layout; initView adds no views or listeners, so the
 * screen shows only what that layout defines.
 */
package com.teltalio.union.recharge;

import com.teltalio.union.enity.Product;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;

import java.util.List;

public class RechargeActivity extends BaseActivity{

		public static void open(RechargeInputMoneyActivity rechargeActivity, Product p, List<Object> params) {
		}

		@Override
		protected int getLayoutId() {
			return R.layout.rechargedetails_activity;
		}

		@Override
		protected void initView() {
		}
}
