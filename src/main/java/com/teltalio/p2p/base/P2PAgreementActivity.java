package com.teltalio.p2p.base;

import android.os.Bundle;
import android.webkit.WebView;

import com.teltalio.application.P2PApplication;
import com.teltalio.p2p.R;

/**
 * Shows an agreement from the server: extra "data" "1" is the loan agreement, "2" the invest
 * agreement.
 */
public class P2PAgreementActivity extends Base_Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p2p_activity_agreement);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		String type = getIntent().getStringExtra("data");
		setTitle("1".equals(type) ? "借款协议" : "投资协议");
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(P2PApplication.Url_agreement + "action=P2PAgreement&Type=" + type);
	}
}
