/*
 * Shows a merchant's description text. launch puts the text under "detail", and initView reads it
 * back from the Intent. It shows a placeholder when the text is missing or empty.
 */
package com.teltalio.union.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

/**
 * 商户详细介绍
 */
public class CustomerIntroActivity extends BaseActivity {

	public static void launch(Context context, String detail) {
		Intent intent = new Intent(context, CustomerIntroActivity.class);
		intent.putExtra("detail", detail);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.customer_intro;
	}

	@Override
	protected void initView() {
		setTitle("商户介绍");
		String detail = getIntent().getStringExtra("detail");
		TextView tvDetail = (TextView) findViewById(R.id.customer_intro);
		tvDetail.setText(StringUtil.isEmpty(detail) ? "店主很忙，啥都没有留下！" : detail);
	}
}
