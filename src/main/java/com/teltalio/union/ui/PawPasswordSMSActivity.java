/*
 * Resets the logged-in member's payment password with an SMS code. getCode runs a cached
 * background task that requests a code and, on success, locks the resend button for 60 seconds.
 * submit checks the code, the new password and its confirmation. It then runs a second cached task
 * that verifies the code first and resets the password only after that. The reset task reads code
 * and passwd from fields set just before it runs, and onDestroy cancels the countdown.
 */
package com.teltalio.union.ui;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.model.response.Response;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.User;
import com.teltalio.union.request.CustomerAsyncTask;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

/**
 * 忘记支付密码：短信验证码验证后重置支付密码
 */
public class PawPasswordSMSActivity extends BaseActivity {
	/** 重置支付密码的短信类型 */
	private static final String SMS_TYPE = "3";

	private EditText etCode;
	private EditText etPasswd;
	private EditText etPasswdConfirm;
	private Button btnGetCode;
	private CountDownTimer timer;

	/**
	 * Written by submit right before resetTask runs; the reused task reads them at run time.
	 */
	private String code;
	private String passwd;
	/**
	 * Each task is created on first use and run again on later clicks.
	 */
	private CustomerAsyncTask codeTask;
	private CustomerAsyncTask resetTask;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_paw_password_sms;
	}

	@Override
	protected void initView() {
		setTitle("重置支付密码");
		User user = UnionApplication.getCurrentUser();
		String phone = user.getMobilePhone();
		// Falls back to the account name when no mobile number is stored; either way the value is
		// passed through mobilePhoneAddSymbol before display.
		if (StringUtil.isEmpty(phone)) {
			phone = user.getUserAccount();
		}
		((TextView) findViewById(R.id.paw_sms_phone)).setText("验证码将发送到" + StringUtil.mobilePhoneAddSymbol(phone));
		etCode = (EditText) findViewById(R.id.paw_sms_code);
		etPasswd = (EditText) findViewById(R.id.paw_sms_passwd);
		etPasswdConfirm = (EditText) findViewById(R.id.paw_sms_passwd_confirm);
		btnGetCode = (Button) findViewById(R.id.paw_sms_getCode);
		btnGetCode.setOnClickListener(this);
		findViewById(R.id.paw_sms_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.paw_sms_getCode) {
			getCode();
		} else if (id == R.id.paw_sms_submit) {
			submit();
		}
	}

	private void getCode() {
		if (codeTask == null) {
			codeTask = new CustomerAsyncTask(this) {
				Response res = null;

				@Override
				public void onPrepare() {
					super.onPrepare();
					showProgress("正在获取验证码,请稍后...");
				}

				@Override
				public void doInBack() {
					res = getNewApi().getVerifCode(UnionApplication.getBusinessAreaID(),
							UnionApplication.getCurrentUser().getMemberID(),
							UnionApplication.getBusinessAreaAccountID(), SMS_TYPE);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					cancelProgress();
					// A null response shows a generic failure and FAIL shows the server's message;
					// anything else counts as sent and starts the countdown.
					if (res == null || res.flag == Response.FLAG.FAIL) {
						showToastMessage(res == null ? "获取验证码失败" : res.errorMessage);
					} else {
						showToastMessage("验证码已经发送到您的手机上，请注意查收");
						startTimer();
					}
				}
			};
		}
		codeTask.excute();
	}

	private void startTimer() {
		btnGetCode.setEnabled(false);
		// Keeps the button disabled for 60 seconds, showing the whole seconds left on each
		// 1-second tick; onFinish re-enables it.
		timer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnGetCode.setText(millisUntilFinished / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				btnGetCode.setEnabled(true);
				btnGetCode.setText("获取验证码");
			}
		}.start();
	}

	private void submit() {
		String c = etCode.getText().toString().trim();
		String p = etPasswd.getText().toString();
		String p2 = etPasswdConfirm.getText().toString();
		if (TextUtils.isEmpty(c)) {
			editTextShowError("验证码不能为空!", etCode);
			return;
		}
		// isPayPasswd decides what is valid; the message tells the user to enter six digits.
		if (!StringUtil.isPayPasswd(p)) {
			editTextShowError("请输入6位数字支付密码", etPasswd);
			return;
		}
		if (!p.equals(p2)) {
			editTextShowError("两次输入的密码不一致", etPasswdConfirm);
			return;
		}
		code = c;
		passwd = p;
		if (resetTask == null) {
			resetTask = new CustomerAsyncTask(this) {
				Response res = null;

				@Override
				public void onPrepare() {
					super.onPrepare();
					showProgress("正在重置支付密码...");
				}

				@Override
				public void doInBack() {
					String BusinessAreaID = UnionApplication.getBusinessAreaID();
					String MemberID = UnionApplication.getCurrentUser().getMemberID();
					String AccountID = UnionApplication.getBusinessAreaAccountID();
					res = getNewApi().checkvercode(BusinessAreaID, code, SMS_TYPE, MemberID, AccountID);
					// If the code check fails or gives null, that response stays in res and its
					// failure is shown. Only a SUCCESS check leads to resetPayPasswd, whose
					// response then replaces res.
					if (res != null && res.flag == Response.FLAG.SUCCESS) {
						res = getNewApi().resetPayPasswd(PawPasswordSMSActivity.this, BusinessAreaID, code, passwd,
								MemberID, AccountID);
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					cancelProgress();
					// Any flag other than FAIL counts as success and closes the screen.
					if (res == null) {
						showToastMessage("重置失败,请稍后再试");
					} else if (res.flag == Response.FLAG.FAIL) {
						showToastMessage(res.errorMessage);
					} else {
						showToastMessage("支付密码重置成功");
						finish();
					}
				}
			};
		}
		resetTask.excute();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no tick touches the button after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
