/*
 * Loads and shows the reason a loan application was turned down. onCreate wires the title bar and
 * the reason view, then runs a task, built on first use, that sends the intent's loanID to the
 * server. A flag-0 reply or a caught exception shows its message; a success writes the JSON field
 * "Reason" into the view.
 */
package com.teltalio.p2p.loan;

import android.os.Bundle;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.P2PAsyncTask;

import org.json.JSONObject;

/**
 * Why a loan application was rejected. Extra "loanID".
 */
public class FailedInfoActivity extends Base_Activity {
	private TextView reasonText;
	private P2PAsyncTask mFailedInfoTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.failed_info_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle("驳回原因");
		reasonText = (TextView) findViewById(R.id.failedInfoReasonText);
		loadData();
	}

	private void loadData() {
		if (mFailedInfoTask == null) {
			mFailedInfoTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PFailedInfo(FailedInfoActivity.this,
								P2PApplication.baseUrl, getIntent().getStringExtra("loanID"));
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if (res.flag == 0) {
						showMsg(res.errorMsg);
					} else {
						JSONObject json = (JSONObject) res.data;
						// A successful reply without data leaves the view as the layout set it.
						if (json != null) {
							// optString returns an empty string when "Reason" is absent, so the
							// view is blanked instead of the call throwing.
							reasonText.setText(json.optString("Reason"));
						}
					}
				}
			};
			// Set once, when the task is built, so each later run shows the same loading message.
			mFailedInfoTask.setMessage(getString(R.string.loading));
		}
		mFailedInfoTask.excute();
	}
}
