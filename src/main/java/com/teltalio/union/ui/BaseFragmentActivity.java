/*
 * Abstract base activity that inflates the layout a subclass names, wires the optional header
 * views to its own click handler, and offers helpers for toasts, the header title and right
 * button, field errors and two kinds of loading dialog. onCreate sets the content view from
 * getLayoutId before it looks up any header view and before it calls initView, so subclasses can
 * find their views inside initView. Header clicks are routed to doBack or doRight, which
 * subclasses override. The ProgressDialog and the AnimationDelog are each built on first use and
 * kept for reuse.
 */
package com.teltalio.union.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.union.AnimationDelog;
import com.teltalio.union.http.Api;
import com.teltalio.union.yt.R;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
	protected ProgressDialog mProgress;
	private TextView tv;
	private ImageView iv;
	AnimationDelog animationDelog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before findViewById, and each header view is null-checked
		// so layouts may leave any of them out.
		setContentView(getLayoutId());
		View leftView = findViewById(R.id.header_left);
		View rightTvView = findViewById(R.id.header_right_tv);
		View rightIvView = findViewById(R.id.header_right_iv);
		if (leftView != null) {
			leftView.setOnClickListener(this);
		}
		if (rightTvView != null) {
			rightTvView.setOnClickListener(this);
		}
		if (rightIvView != null) {
			rightIvView.setOnClickListener(this);
		}
		// This runs only after the layout and header listeners exist, so subclass views and header
		// clicks are ready here.
		initView();
	}

	protected abstract void initView();

	@Override
	protected void onResume() {
		super.onResume();
	}

	abstract protected int getLayoutId();

	protected void showToastMessage(String message) {
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(this, message, 1000).show();
		}
	}

	protected Api getApi() {
		return Api.getInstance(this);
	}

	protected void setTitle(String title) {
		if (!TextUtils.isEmpty(title))
			((TextView) findViewById(R.id.header_center)).setText(title);
	}

	/**
	 * Shows the text variant of the right header button and hides the image. An empty content
	 * keeps the old text, while the background is always replaced by drawID.
	 */
	protected void setRight(String content, int drawID) {
		// Both right views are looked up on the first call to either setRight overload and cached
		// after that.
		if (tv == null) {
			tv = ((TextView) findViewById(R.id.header_right_tv));
			iv = (ImageView) findViewById(R.id.header_right_iv);
		}
		tv.setVisibility(View.VISIBLE);
		iv.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(content)) {
			tv.setText(content);
		}
		tv.setBackgroundResource(drawID);
	}

	/**
	 * Shows the image variant of the right header button and hides the text one.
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

	/**
	 * Both right views go to doRight, so a subclass handles the right button the same way
	 * whichever variant is shown.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_left) {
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

	/**
	 * No-op by default, so the right button does nothing unless a subclass overrides this.
	 */
	protected void doRight() {

	}

	protected void editTextShowError(String errorMessage, EditText et) {
		et.setError(errorMessage);
		et.requestFocus();
	}

	/**
	 * The dialog is shown first and its message is changed only for a non-empty msg, so a reused
	 * dialog keeps its previous message otherwise.
	 */
	protected void showProgress(String msg) {
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setCanceledOnTouchOutside(false);
		}
		mProgress.show();
		if (msg != null && msg.length() > 0) {
			mProgress.setMessage(msg);
		}
	}

	protected void cancelProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	public void startProgressDialog() {
		if (null == animationDelog) {
			animationDelog = AnimationDelog.createDialog(this);
		}
		animationDelog.show();
	}

	public void startProgressDialog(String msg) {
		if (animationDelog == null) {
			animationDelog = AnimationDelog.createDialog(this);
		}
		animationDelog.setMessage(msg);
		animationDelog.show();
	}

	/**
	 * Dismisses only a dialog that exists and is showing, so it can be called before any start
	 * call.
	 */
	public void stopProgressDialog() {
		if (animationDelog != null) {
			if (animationDelog.isShowing())
				animationDelog.dismiss();
		}
	}

}
