/*
 * Runs a password-change screen that needs an SMS verification code. Requesting a code runs a
 * background task; on success it disables the resend button and starts a one-second countdown.
 * That countdown runs on a Timer thread and posts label updates through two main-thread Handlers.
 * The submit button becomes clickable only while all three fields are non-empty. Submitting
 * requires the two password fields to match, sends the code and new password, and closes the
 * screen on success. The click handler, the timer thread and the handlers share `count`, and
 * onDestroy cancels the timer and drops pending posts.
 */
package com.teltalio.p2p.accont;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AccountSetPasswordChangeChangeVCActivity extends Base_Activity {
	private EditText editOldPassword;
	private EditText editNewPassword;
	private EditText editVC;
	private Button btNext;
	private Button btVC;
	private TextView tvTitle;
	private ImageButton imageBtShowPassowrd;
	/**
	 * Whether both password fields show plain text; each press of the show-password button flips
	 * it.
	 */
	boolean isShow = false;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left on the resend countdown. The timer thread counts it down and the main thread
	 * resets it.
	 */
	private volatile int count = 60;
	String phoneNu;// 手机号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_set_password_vc_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getString(R.string.set_password_title));
		findViewById();
	}

	private void findViewById() {
		tvTitle = (TextView) findViewById(R.id.set_password_change_title);
		editOldPassword = (EditText) findViewById(R.id.accounySetPasswordChangeOldPasswordText);
		editNewPassword = (EditText) findViewById(R.id.accounySetPasswordChangeNewPasswordText);
		editVC = (EditText) findViewById(R.id.accounySetPasswordChangeVCText);
		btNext = (Button) findViewById(R.id.set_password_next);
		btVC = (Button) findViewById(R.id.getMeeageToPhone);
		imageBtShowPassowrd = (ImageButton) findViewById(R.id.bt_show_password);
		btNext.setOnClickListener(cl);
		// Starts unclickable; the shared text watcher turns it on once every field has text.
		btNext.setClickable(false);
		btVC.setOnClickListener(cl);
		imageBtShowPassowrd.setOnClickListener(cl);
		editVC.addTextChangedListener(textWathcer);
		editNewPassword.addTextChangedListener(textWathcer);
		editOldPassword.addTextChangedListener(textWathcer);

		// Needs a current user whose mobile number has at least seven characters, or this throws
		// while the screen is being built.
		phoneNu = P2PApplication.getCurrentUser().getMobilePhone();
		// Shows only the first three characters and those from index 7 to the end, with "****"
		// between them.
		String str = phoneNu.substring(0, 3);
		// Example: "13812345678" gives "138" and "5678", shown as "138****5678".
		String str1 = phoneNu.substring(7);
		tvTitle.setText(getString(R.string.change_password_vc_send_no)
				+ str + "****" +str1 );
	}
	

	private View.OnClickListener cl = new View.OnClickListener() {
		Intent intent;

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.set_password_next) {
				next();
			} else if (v.getId() == R.id.getMeeageToPhone) {
				// Resets the countdown before requesting, so a new code counts down from 60 again.
				count = 60;
				certain();
			} else if (v.getId() == R.id.bt_show_password) {// 显示密码
				// Both password fields switch together, and each cursor is put back at the end of
				// its text after the change.
				if (!isShow) {
					isShow = true;
					imageBtShowPassowrd
							.setBackgroundResource(R.drawable.image_check_show_password);
					editNewPassword.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					Editable etable = editNewPassword.getText();
					Selection.setSelection(etable, etable.length());
					editOldPassword.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					Editable etable1 = editOldPassword.getText();
					Selection.setSelection(etable1, etable1.length());
				} else {
					isShow = false;
					imageBtShowPassowrd
							.setBackgroundResource(R.drawable.image_check_notshow_password);
					editNewPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					Editable etable = editNewPassword.getText();
					Selection.setSelection(etable, etable.length());
					editOldPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					Editable etable1 = editOldPassword.getText();
					Selection.setSelection(etable1, etable1.length());
				}
			}
		}
	};

	private TextWatcher textWathcer = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The same watcher is attached to all three fields, so an edit in any of them
			// re-evaluates the button.
			if (checkEditTextCanNext()) {
				btNext.setClickable(true);
				btNext.setBackgroundResource(R.drawable.set_password_next_do);
			} else {
				btNext.setClickable(false);
				btNext.setBackgroundResource(R.drawable.set_password_next_cant_do);
			}
		}
	};

	// 判断按钮是否可以点击
	private boolean checkEditTextCanNext() {
		// True only when none of the three texts is empty according to StringUtil.isEmpty.
		if (!StringUtil.isEmpty(editVC.getText().toString())
				&& !StringUtil.isEmpty(editNewPassword.getText().toString())
				&& !StringUtil.isEmpty(editOldPassword.getText().toString())) {
			return true;
		} else {
			return false;
		}
	}

	// 短信口令
	public void startCount() {
		// A new Timer is created on each successful code request; the field keeps only the latest
		// one.
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Trace: the first tick at 0 s shows 60, the tick at 59 s shows 1, and the tick at
				// 60 s finds 0 and posts finishResults.
				if (count > 0) {
					// Copies the value into a final local, because count is decremented right
					// after the post and before the Runnable runs.
					final int shown = count;
					cwjHandler.post(new Runnable() {
						public void run() {
							btVC.setText(shown + "");
						}
					});
				} else {
					finishHandler.post(finishResults);
				}
				// Decremented on the timer thread on every tick, including the one that reached
				// zero, until the timer is cancelled.
				count--;
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Runs on the main thread through finishHandler; cancelling the timer stops any further ticks.
	 */
	private void finishUpdateUI() {
		btVC.setEnabled(true);
		btVC.setText("重新获取");
		timer.cancel();
	}

	@Override
	protected void onDestroy() {
		// The timer is null if no code was ever requested successfully.
		if (timer != null) {
			timer.cancel();
		}
		// Drops queued label updates so none run after the activity is destroyed.
		cwjHandler.removeCallbacksAndMessages(null);
		finishHandler.removeCallbacks(finishResults);
		super.onDestroy();
	}

	final Handler finishHandler = new Handler();
	final Runnable finishResults = new Runnable() {
		public void run() {
			finishUpdateUI();
		}
	};

	final Handler cwjHandler = new Handler();
	private P2PAsyncTask mCertainTask = null;

	/**
	 * 获取验证码
	 */
	private void certain() {
		// Built once and reused for every request; its res field is overwritten on each run.
		if (mCertainTask == null) {
			mCertainTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PVerfiCodeM(
								AccountSetPasswordChangeChangeVCActivity.this,
								P2PApplication.baseUrl, P2PApplication
										.getCurrentUser().getMemberId());
					} catch (PayException e) {
						e.printStackTrace();
						// A failed request becomes a flag-0 response carrying the exception
						// message, so onPosExcute handles every outcome on one path.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// A non-zero flag means the code was sent; the title switches to the sent text
					// with the same masking.
					if (res.flag != 0) {
						btVC.setEnabled(false);
						startCount();
						String str = phoneNu.substring(0, 3);
						String str1 = phoneNu.substring(7);
						tvTitle.setText(getString(R.string.change_password_vc_send)
								+ str + "****" +str1 );
						
					} else {
						showMsg(res.errorMsg);
					}
				}
			};
		}
		mCertainTask.excute();
	}

	private P2PAsyncTask mRegistTask = null;

	private void next() {
		recoverKeyboard();
		if (mRegistTask == null) {
			mRegistTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						// Runs in the background; on a mismatch it throws, and the catch below
						// turns that into a flag-0 response whose message is shown.
						if (!editNewPassword
								.getText()
								.toString()
								.equals(editOldPassword.getText().toString())) {
							throw new PayException("两次输入密码不一致");
						}
						LoginEnity loginEnity = P2PApplication.getCurrentUser();
						if (loginEnity != null) {
							res = P2PNetworkInterface
									.P2PRePayPWD(
											AccountSetPasswordChangeChangeVCActivity.this,
											P2PApplication.baseUrl,
											loginEnity.getMemberId(),
											editVC.getText().toString(),
											editNewPassword.getText()
													.toString());
						}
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
					// The server or error message is shown either way; the screen closes only when
					// the flag is non-zero.
					showMsg(res.errorMsg);
					if (res.flag != 0) {
						finish();
					}
				}
			};
		}
		mRegistTask.excute();
	}
}
