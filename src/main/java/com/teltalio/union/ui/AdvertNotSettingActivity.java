/*
 * A bare screen that only supplies its layout to BaseActivity.
 */
package com.teltalio.union.ui;

import com.teltalio.union.yt.R;

public class AdvertNotSettingActivity extends BaseActivity{

	@Override
	protected int getLayoutId() {
		return R.layout.advertnotsetting;
	}

	@Override
	protected void initView() {
	}
}
