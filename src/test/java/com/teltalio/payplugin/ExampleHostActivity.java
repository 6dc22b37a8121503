package com.teltalio.payplugin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalio.model.ProcessAction;
import com.teltalio.payplugin.ui.BaseUI;
import com.teltalio.payplugin.ui.BaseUiListener;
import com.teltalio.payplugin.ui.SwipView;
import com.teltalio.payplugin.ui.pay.AccountRecharge;
import com.teltalio.payplugin.ui.querycardbalance.QueryCardBalance;

/**
 * Example host of the card-payment plug-in: a header whose title is tagged "tvHeaderCenter" above the content the
 * plug-in's views fill. Extras: "show" (recharge, query or swip), "user", "model" (reader), "amount".
 */
public class ExampleHostActivity extends FragmentActivity implements BaseUiListener, SwipView.SwipViewInterface {
	public static final String URL = "http://api.pay-gateway.example:1800";

	/** What the plug-in handed back: doFinish's result, the outside process's PIN and card data. */
	public Object result;
	public String pin;
	public final ProcessAction action = new ProcessAction();
	private BaseUI ui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setTag("tvHeaderCenter");
		title.setText("刷卡");
		root.addView(title);
		FrameLayout content = new FrameLayout(this);
		root.addView(content, new LinearLayout.LayoutParams(-1, -1));
		setContentView(root);

		String user = getIntent().getStringExtra("user");
		String model = getIntent().getStringExtra("model");
		String flowId = String.valueOf(System.currentTimeMillis());
		String show = getIntent().getStringExtra("show");
		if ("recharge".equals(show)) {
			ui = new AccountRecharge(this, URL, content, user, "张三便利店", "账户充值", "P0001",
					getIntent().getStringExtra("amount"), model, "", "", flowId, this);
		} else if ("query".equals(show)) {
			ui = new QueryCardBalance(this, URL, content, user, "张三便利店", "账户充值", "P0001", model, "", "", flowId,
					this);
		} else {
			ui = new SwipView(this, URL, content, user, "张三便利店", "账户充值", "P0001",
					getIntent().getStringExtra("amount"), model, "", "", this, action);
		}
	}

	@Override
	protected void onDestroy() {
		ui.finish();
		super.onDestroy();
	}

	@Override
	public void doFinish(Object result) {
		this.result = result;
	}

	@Override
	public void SwipeCompelete(String pwd) {
		pin = pwd;
	}

	@Override
	public void finish(Object o) {
		result = o;
	}
}
