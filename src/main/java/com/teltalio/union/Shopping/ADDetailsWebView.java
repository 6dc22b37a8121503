/*
 * Shows a web page in a full-screen WebView: launch passes the URL as the "web_url" extra,
 * initView reads it back and loads it, and the right title button closes the screen.
 */
package com.teltalio.union.Shopping;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;

public class ADDetailsWebView extends BaseActivity {

	private WebView webView;

	public static void launch(Context context,String url)
	{
		Intent intent = new Intent(context,ADDetailsWebView.class);
		intent.putExtra("web_url",url);
		context.startActivity(intent);
	}

	@Override
	protected void doRight() {
		super.doRight();
		finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ad_details_web;
	}

	@Override
	protected void initView() {
		String web_url = getIntent().getStringExtra("web_url");
		webView = (WebView)findViewById(R.id.ad_web);
		webView.loadUrl(web_url);
		//使用webView设置url时，执行您的url
		webView.setWebViewClient(new WebViewClient()
		{
			// Loads every link the user follows inside this same WebView and returns true, so
			// navigation stays on this screen instead of leaving the app.
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;
			}
		});
	}
}
