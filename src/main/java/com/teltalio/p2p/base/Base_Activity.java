package com.teltalio.p2p.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.p2p.R;

/**
 * Base of the P2P screens. A screen sets its layout, which includes the title bar
 * (layout base_activity), and then calls initView() to wire it. The left button goes back; the
 * right one (id "to") is handed to the screen's onClick.
 */
public class Base_Activity extends Activity implements View.OnClickListener {
	protected Context context;
	private TextView leftButton;
	private TextView titleText;
	private TextView rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	protected void initView() {
		leftButton = (TextView) findViewById(R.id.back);
		titleText = (TextView) findViewById(R.id.title);
		rightButton = (TextView) findViewById(R.id.to);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	/**
	 * Puts the icon in front of the left button's text.
	 */
	public void setLeftButton(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		leftButton.setCompoundDrawables(drawable, null, null, null);
		leftButton.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setRightButton(String text) {
		rightButton.setText(text);
		rightButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			recoverKeyboard();
			finish();
		}
	}

	protected void showMsg(String msg) {
		if (msg != null && msg.length() > 0) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Hides the soft keyboard if a focused view holds it.
	 */
	protected void recoverKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive() && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
