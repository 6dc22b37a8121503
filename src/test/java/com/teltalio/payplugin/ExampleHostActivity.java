package com.teltalio.payplugin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalio.model.ProcessAction;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.ui.BaseUI;
import com.teltalio.payplugin.ui.BaseUiListener;
import com.teltalio.payplugin.ui.SwipView;
import com.teltalio.payplugin.ui.pay.AccountRecharge;
import com.teltalio.payplugin.ui.querycardbalance.QueryCardBalance;

import org.json.JSONObject;

/**
 * Example host of the card-payment plug-in: a header whose title is tagged "tvHeaderCenter" above the content the
 * plug-in's views fill. Extras: "show" (recharge, query or swip), "user", "model" (reader), "amount". For "swip" the
 * plug-in only reads the card and PIN for the host, which makes the deal itself and hands the answer to doResponse.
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

	/** The host's part of a card read for its own process: the deal that the card data and PIN are for. */
	@Override
	public void SwipeCompelete(final String pwd) {
		pin = pwd;
		final JSONObject card = action.getValue();
		new Thread() {
			@Override
			public void run() {
				Response res;
				try {
					Bundle b = new Bundle();
					b.putBoolean("IsICCard", card.getBoolean("ISIC"));
					b.putString("Track", card.optString("IC55", null));
					b.putString("Track1", card.optString("T1", null));
					b.putString("Track2", card.optString("T2", null));
					b.putString("Track3", card.optString("T3", null));
					b.putString("ICCardSerial", card.optString("ICCardSerial", null));
					b.putString("Random", card.optString("Random", null));
					res = PayManager.getInstance(URL).rechargeAcountByBankCard(ExampleHostActivity.this,
							getIntent().getStringExtra("user"), "P0001", pwd, getIntent().getStringExtra("amount"),
							String.valueOf(System.currentTimeMillis()), b);
				} catch (Exception e) {
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
				final Response answer = res;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((SwipView) ui).doResponse(answer);
					}
				});
			}
		}.start();
	}

	@Override
	public void finish(Object o) {
		result = o;
	}
}
