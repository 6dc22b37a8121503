/*
 * Shared base for the app's screens: it sets the layout a subclass names, wires whichever header
 * buttons exist and then calls initView, so subclasses can look up their views there. Header-left
 * taps run doLeft then doBack, right taps run doRight, and a back key-down runs doBack, which
 * finishes by default; subclasses override these hooks. It also offers toasts, a lazily made
 * progress dialog and animation dialog, access to the Api and UnionApi clients, and cancels Api
 * requests on pause.
 */
package com.teltalio.union.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.pay.http.UnionApi;
import com.teltalio.union.AnimationDelog;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.http.Api;
import com.teltalio.union.yt.R;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

	abstract protected void initView();

	abstract protected int getLayoutId();

	protected ProgressDialog mProgress;
	AnimationDelog animationDelog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come after setContentView and the header lookups, since subclasses call
		// findViewById and setTitle from it.
		setContentView(getLayoutId());
		View v = findViewById(R.id.header_left);
		if (v != null) {
			v.setOnClickListener(this);
		}
		if (findViewById(R.id.header_right_tv) != null) {
			findViewById(R.id.header_right_tv).setOnClickListener(this);
		}
		if (findViewById(R.id.header_right_iv) != null) {
			findViewById(R.id.header_right_iv).setOnClickListener(this);
		}
		tvCenter = (TextView) findViewById(R.id.header_center);
		initView();
	}

	private UnionApi api;

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void showToastMessage(String message) {
		if (!TextUtils.isEmpty(message)) {
			Toast toast = Toast.makeText(this, message, 2 * 1000);
			toast.show();
		}
	}

	protected UnionApi getNewApi() {
		// The UnionApi is built once per activity; the sign-in check is switched on again on every
		// call.
		if (api == null) {
			api = new UnionApi(this,
					"http://api.example:1800/JoinCustomer.ashx?",
					UnionApplication.getUserAccount(),
					UnionApplication.getBusinessAreaAccountID());
		}
		api.setCheckSignIn(true);
		return api;
	}

	protected Api getApi() {
		return getApi(true);
	}

	protected void showMsg(String msg) {
		if (msg != null && msg.length() > 0)
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected Api getApi(boolean checkSignIn) {
		Api api = Api.getInstance(this);
		// The flag is set on whatever getInstance returns each time, so every caller states its
		// own sign-in requirement.
		api.setCheckSignIn(checkSignIn);
		return api;
	}

	protected void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			TextView tv = (TextView) findViewById(R.id.header_center);
			tv.setText(title);
		}
	}

	private TextView tv;
	private ImageView iv;

	/**
	 * Shows the text button and hides the image one; an empty content keeps the current text, and
	 * drawID becomes its background.
	 */
	protected void setRight(String content, int drawID) {
		if (tv == null) {
			tv = (TextView) findViewById(R.id.header_right_tv);
			iv = (ImageView) findViewById(R.id.header_right_iv);
		}

		tv.setVisibility(View.VISIBLE);
		iv.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(content)) {
			tv.setText(content);
		}
		tv.setBackgroundResource(drawID);
	}

	private TextView tvCenter;

	protected void setCenter(String text) {
		if (tvCenter != null) {
			tvCenter.setText(text);
		}
	}

	protected void setRight(String content) {
		if (tv == null) {
			tv = (TextView) findViewById(R.id.header_right_tv);
			iv = (ImageView) findViewById(R.id.header_right_iv);
		}

		tv.setVisibility(View.VISIBLE);
		iv.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(content)) {
			tv.setText(content);
		}
	}

	/**
	 * The reverse of setRight(String): shows the image button with drawID and hides the text
	 * button.
	 */
	protected void setRight(int drawID) {
		if (iv == null) {
			iv = (ImageView) findViewById(R.id.header_right_iv);
			tv = (TextView) findViewById(R.id.header_right_tv);
		}

		tv.setVisibility(View.GONE);
		iv.setVisibility(View.VISIBLE);

		iv.setImageResource(drawID);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// A left tap runs doLeft before doBack, so subclasses can set a result before the default
		// finish.
		if (id == R.id.header_left) {
			doLeft();
			doBack();
		} else if (id == R.id.header_right_tv) {
			doRight();
		} else if (id == R.id.header_right_iv) {
			doRight();
		}
	}

	protected void doBack() {
		finish();
	}

	protected void doRight() {

	}

	protected void doLeft() {

	}

	public void start() {
		if (animationDelog == null) {
			animationDelog = AnimationDelog.createDialog(BaseActivity.this);
		}
		animationDelog.show();
	}

	public void start(String msg) {
		if (animationDelog == null) {
			animationDelog = AnimationDelog.createDialog(BaseActivity.this);
		}
		animationDelog.setMessage(msg);
		animationDelog.show();
	}

	public void finish_progress() {
		if (animationDelog != null && animationDelog.isShowing()) {
			animationDelog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		// Api requests are cancelled through Api.getInstance(this) each time the screen pauses.
		Api.getInstance(this).cancel();
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down of back is handled and consumed; key-up and all other keys take the normal
		// path.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {
			doBack();
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	protected void editTextShowError(String errorMessage, TextView et) {
		et.setError(errorMessage);
		et.requestFocus();
	}

	protected void editTextShowError(String errorMessage, EditText et) {
		et.setError(errorMessage);
		et.requestFocus();
	}

	protected void showProgress(String msg) {
		try {
			// The dialog is made once and reused; any exception from showing it is swallowed.
			if (mProgress == null) {
				mProgress = new ProgressDialog(BaseActivity.this);
				mProgress.setCanceledOnTouchOutside(false);
			}
			mProgress.show();
			if (msg != null && msg.length() > 0) {
				mProgress.setMessage(msg);
			}
		} catch (Exception e) {
		}
	}

	protected void cancelProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps a still-showing dialog from outliving its
		// activity.
		cancelProgress();
		super.onDestroy();
	}
}
