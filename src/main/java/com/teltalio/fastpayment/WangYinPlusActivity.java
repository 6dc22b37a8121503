/*
 * Shows the order passed in the launching Intent and, when the pay button is tapped, posts the
 * order fields plus postData to postUrl on a background thread. onCreate reads postUrl and
 * postData once into fields. pay() builds the body with getPostBody, runs doPost on a new Thread
 * and maps the JSON reply to a code and message. It then returns to the UI thread to dismiss the
 * progress dialog. Close, back, an empty URL, a failed request and a server reply all end in
 * finishWithResult, which sets the result extras and finishes the Activity.
 */
package com.teltalio.fastpayment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltalio.util.StringUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网银+支付：显示订单，确认后把订单参数和 postData 一起提交到 postUrl，
 * 结果以 errorCode("0"为成功)/errorMessage 返回给调用者
 */
public class WangYinPlusActivity extends Activity implements View.OnClickListener {
	/**
	 * Order fields are read from the launching Intent in this order; a missing one is still sent
	 * with an empty value, e.g. "merchantid=&merchantuserid=...".
	 */
	private static final String[] ORDER_KEYS = { "merchantid", "merchantuserid", "orderno", "amount", "identitycode",
			"goodname", "appreqdate", "notifyurlforpay", "cmd" };
	private String postUrl;
	private String postData;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wang_yin_plus);
		Intent intent = getIntent();
		postUrl = intent.getStringExtra("postUrl");
		postData = intent.getStringExtra("postData");
		((TextView) findViewById(R.id.wangyin_shopname)).setText(intent.getStringExtra("shopname"));
		((TextView) findViewById(R.id.wangyin_orderno)).setText(intent.getStringExtra("orderno"));
		((TextView) findViewById(R.id.wangyin_goodname)).setText(intent.getStringExtra("goodname"));
		((TextView) findViewById(R.id.wangyin_amount)).setText(intent.getStringExtra("amount"));
		findViewById(R.id.wangyin_close).setOnClickListener(this);
		findViewById(R.id.wangyin_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.wangyin_close) {
			// The close button goes through onBackPressed, so both paths give the same cancel
			// result "-1".
			onBackPressed();
		} else if (id == R.id.wangyin_pay) {
			pay();
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called; finishWithResult sets the result and calls finish itself.
		finishWithResult(false, "-1", "用户取消支付");
	}

	private void pay() {
		if (StringUtil.isEmpty(postUrl)) {
			finishWithResult(false, "-1", "支付地址有误");
			return;
		}
		// The dialog is created once and reused on later taps; it is not cancelable, so the user
		// cannot dismiss it while the request runs.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("正在支付，请稍等...");
		}
		mProgressDialog.show();
		// The body is built here on the UI thread before the worker starts.
		final String body = getPostBody();
		new Thread() {
			@Override
			public void run() {
				String code;
				String msg;
				try {
					JSONObject json = new JSONObject(doPost(postUrl, body));
					// Either msgCode "1001" or flag "0000" alone counts as success; otherwise
					// msgCode and failInfo are passed on, and optString turns missing keys into
					// "".
					if ("1001".equals(json.optString("msgCode")) || "0000".equals(json.optString("flag"))) {
						code = "0";
						msg = "支付成功";
					} else {
						code = json.optString("msgCode");
						msg = json.optString("failInfo");
					}
				} catch (Exception e) {
					e.printStackTrace();
					code = "-1";
					msg = "支付请求失败";
				}
				final String errorCode = code;
				final String errorMessage = msg;
				// The dialog and finishWithResult touch the Activity, so they run on the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						// isOK is derived from the code string, so any path that yields "0"
						// reports RESULT_OK.
						finishWithResult("0".equals(errorCode), errorCode, errorMessage);
					}
				});
			}
		}.start();
	}

	/**
	 * 订单参数加上服务器给出的 postData
	 */
	private String getPostBody() {
		StringBuilder sb = new StringBuilder();
		for (String key : ORDER_KEYS) {
			String value = getIntent().getStringExtra(key);
			if (sb.length() > 0) {
				sb.append("&");
			}
			// The one-argument encode uses the platform default charset.
			sb.append(key).append("=").append(URLEncoder.encode(value == null ? "" : value));
		}
		if (!StringUtil.isEmpty(postData)) {
			// postData is appended unencoded, so it must already be form-encoded, e.g.
			// "...&cmd=x&" + postData.
			sb.append("&").append(postData);
		}
		return sb.toString();
	}

	private String doPost(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connect and read each time out after 30 seconds.
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// The UTF-8 bytes match the charset declared in Content-Type.
			out.write(body.getBytes("UTF-8"));
			out.close();
			// For an HTTP error status getInputStream throws, which reaches the catch in pay().
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} finally {
			// disconnect runs even when the write or read throws.
			conn.disconnect();
		}
	}

	private void finishWithResult(boolean isOK, String errorCode, String errorMessage) {
		Intent intent = new Intent();
		// On success errorCode is always "0", whatever was passed in.
		intent.putExtra("errorCode", isOK ? "0" : errorCode);
		intent.putExtra("errorMessage", errorMessage);
		// Callers get errorCode and errorMessage extras with both RESULT_OK and RESULT_CANCELED.
		setResult(isOK ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
	}
}
