/*
 * Shows the demo layout with a shopping title, then calls doLeft at once during initView.
 */
package com.teltalio.union.ui;

import com.teltalio.union.yt.R;

public class ToP2PActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {

		return R.layout.main_activity_demo;
	}

	@Override
	protected void initView() {
		setTitle("购物");
		doLeft();
		
	}
	
	
}
