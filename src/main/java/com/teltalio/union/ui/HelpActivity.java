/*
 * Shows the static help layout with the title "帮助"; nothing else is set up.
 */
package com.teltalio.union.ui;

import com.teltalio.union.yt.R;

public class HelpActivity extends BaseActivity {
	@Override
	protected int getLayoutId() {
		return R.layout.help;
	}

	@Override
	protected void initView() {
		setTitle("帮助");

	}

}
