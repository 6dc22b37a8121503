/*
 * Resets the login password without a login. getCode validates the phone field and asks the API to
 * text a code; on success it locks the resend button for 60 seconds. submit validates phone, code
 * and new password, copies them into fields, and runs a cached background task that calls
 * resetloginpassword and closes the screen on success. onDestroy cancels any running countdown.
 */
package com.teltalio.union.ui;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teltalio.model.response.Response;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.request.CustomerAsyncTask;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

/**
 * 找回登录密码：向注册手机发送验证码(获取时按手机号签到取得密钥)，凭验证码重置为新密码
 */
public class FindPWDActivity extends BaseActivity {
	/** 找回登录密码的短信类型 */
	private static final String SMS_TYPE = "2";

	private EditText etUserAccount;
	private EditText etCode;
	private EditText etPasswd;
	private EditText etPasswdConfirm;
	private Button btnGetCode;
	/**
	 * Set only by startTimer and kept so onDestroy can cancel a countdown still running.
	 */
	private CountDownTimer timer;

	/**
	 * Copied from the form by submit just before the task runs; the cached task reads these
	 * fields, not locals, so every later run sends the latest input.
	 */
	private String userAccount;
	private String code;
	private String passwd;
	private CustomerAsyncTask task;

	@Override
	protected int getLayoutId() {
		return R.layout.findpassword;
	}

	@Override
	protected void initView() {
		setTitle("找回密码");
		etUserAccount = (EditText) findViewById(R.id.findpwd_userAccount);
		etCode = (EditText) findViewById(R.id.findpwd_code);
		etPasswd = (EditText) findViewById(R.id.findpwd_passwd);
		etPasswdConfirm = (EditText) findViewById(R.id.findpwd_passwd_confirm);
		btnGetCode = (Button) findViewById(R.id.findpwd_getCode);
		btnGetCode.setOnClickListener(this);
		findViewById(R.id.findpwd_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.findpwd_getCode) {
			getCode();
		} else if (id == R.id.findpwd_submit) {
			submit();
		}
	}

	private void getCode() {
		String phone = etUserAccount.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			editTextShowError("手机号码不能为空!", etUserAccount);
			return;
		}
		if (!StringUtil.isPhoneNumber(phone)) {
			editTextShowError("请输入正确的手机号码", etUserAccount);
			return;
		}
		// A nonzero flag in onCompelete means the code was sent; a flag of 0 means the server
		// refused, and its errorMessage is shown. onError covers calls that produced no response.
		getApi(true).getCode(phone, "", SMS_TYPE, new ApiListener() {

			@Override
			public void onStart() {
				showProgress("正在获取验证码,请稍后...");
			}

			@Override
			public void onError(Object error) {
				cancelProgress();
				if (error != null) {
					showToastMessage(error.toString());
				}
			}

			@Override
			public void onCompelete(Object result) {
				cancelProgress();
				ApiResponse mResponse = (ApiResponse) result;
				if (mResponse.flag == 0) {
					showToastMessage(mResponse.errorMessage);
				} else {
					showToastMessage("验证码已经发送到您的手机上，请注意查收");
					startTimer();
				}
			}
		}, UnionApplication.getBusinessAreaID());
	}

	private void startTimer() {
		btnGetCode.setEnabled(false);
		// The button shows the whole seconds left, e.g. 45000 ms remaining gives "45秒后重发";
		// onFinish re-enables it and restores the label.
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
		String phone = etUserAccount.getText().toString().trim();
		String c = etCode.getText().toString().trim();
		// Passwords are not trimmed, unlike phone and code, so spaces count both for validation
		// and for the match check.
		String p = etPasswd.getText().toString();
		String p2 = etPasswdConfirm.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			editTextShowError("手机号码不能为空!", etUserAccount);
			return;
		}
		if (TextUtils.isEmpty(c)) {
			editTextShowError("验证码不能为空!", etCode);
			return;
		}
		// isUnionLoginPasswd signals an invalid password by throwing; its return value is ignored
		// and the exception message is shown on the password field.
		try {
			StringUtil.isUnionLoginPasswd(p);
		} catch (Exception e) {
			editTextShowError(e.getMessage(), etPasswd);
			return;
		}
		if (!p.equals(p2)) {
			editTextShowError("两次输入的密码不一致", etPasswdConfirm);
			return;
		}
		userAccount = phone;
		code = c;
		passwd = p;
		// Built once on the first submit and run again on later submits.
		if (task == null) {
			task = new CustomerAsyncTask(this) {
				Response res = null;

				@Override
				public void onPrepare() {
					super.onPrepare();
					showProgress("正在重置密码...");
				}

				@Override
				public void doInBack() {
					UnionApi api = new UnionApi(FindPWDActivity.this,
							"http://api.example:1800/JoinCustomer.ashx?", userAccount, "");
					// 未登录时服务器按验证码找到发送验证码的手机号
					res = api.resetloginpassword(FindPWDActivity.this, UnionApplication.getBusinessAreaID(),
							code, passwd, "", "");
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					cancelProgress();
					// A null response gives a generic retry message, FAIL shows the server's
					// message, and any other flag counts as success and closes the screen.
					if (res == null) {
						showToastMessage("重置失败,请稍后再试");
					} else if (res.flag == Response.FLAG.FAIL) {
						showToastMessage(res.errorMessage);
					} else {
						showToastMessage("密码已重置,请用新密码登录");
						finish();
					}
				}
			};
		}
		task.excute();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks no longer touch the button once the activity is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
