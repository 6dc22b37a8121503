/*
 * Displays the shipping details of one order. The ConfirmGoods object passed as the "confirmGoods"
 * extra fills four text views: courier, tracking number, dispatch time and status text.
 */
package com.teltalio.union;

import android.view.View;
import android.widget.TextView;

import com.teltalio.model.mall.ConfirmGoods;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;

public class ConfirmGoodsActivity extends BaseActivity {
	ConfirmGoods confirmGoods;
	TextView name ,nubs,time,statutext;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_confirm_goods;
	}

	@Override
	protected void initView() {
		this.setTitle("物流详情");
		// This extra must be present, because each setText below reads a field of confirmGoods.
		confirmGoods=(ConfirmGoods) getIntent().getSerializableExtra("confirmGoods");
		name=(TextView)findViewById(R.id.name);
		nubs=(TextView)findViewById(R.id.nubs);
		time=(TextView)findViewById(R.id.time);
		statutext=(TextView)findViewById(R.id.statutext);
		name.setText(confirmGoods.getExpressCompany());
		nubs.setText(confirmGoods.getExpressNo());
		time.setText(confirmGoods.getOutTime());
		statutext.setText(confirmGoods.getStatuText());
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

}
