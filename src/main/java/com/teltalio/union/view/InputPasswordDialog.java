/*
 * DialogFragment for entering a six-digit payment password, with its whole layout built in code
 * from UnionApplication.SCREEN_WIDTH. A zero-width EditText takes the keyboard input, and its
 * TextWatcher mirrors the input length into six TextView cells as dots. It rejects a seventh
 * character by restoring the previous pin and enables OK only at exactly six. Cancel and OK report
 * to InputPayPasswdListener, with OK passing the current pin. The dialog cannot be cancelled, and
 * the built view is kept and reattached on later onCreateView calls.
 */
package com.teltalio.union.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.yt.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入支付密码的对话框
 *
 */
public class InputPasswordDialog extends DialogFragment implements View.OnClickListener {


	/**
	 * Both the maximum pin length and the number of display cells.
	 */
	private final int PASSWORD_Length = 6;
	private Button btnCancel;
	private Button btnOk;
	private EditText et;
	private String pin = "";
	private Context mContext;
	private ViewGroup inputs;
	private RelativeLayout contentView;
	private InputPayPasswdListener listener;

	public void setListener(InputPayPasswdListener listener) {
		this.listener = listener;
	}

	public InputPasswordDialog() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// A transparent window background lets the bg_inputpwd drawable of the content view show
		// without a frame behind it.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().setCanceledOnTouchOutside(false);
		setCancelable(false);
		// The built view outlives the dialog's view cycle. A view can have only one parent, so it
		// must be detached from the old one before it is returned again.
		if (contentView == null) {
			init();
		} else {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			parent.removeView(contentView);
		}
		return contentView;
	}

	public View getContentView() {
		return contentView;
	}

	void init() {
		// init needs the activity for every view it creates, so it can only run once the fragment
		// is attached, as it does from onCreateView.
		mContext = getActivity();
		contentView = new RelativeLayout(mContext);
		contentView.setBackgroundResource(R.drawable.bg_inputpwd);
		// For example, SCREEN_WIDTH 1080 gives width 972 and etWs 864, so each cell is 144 px,
		// which is also etHs.
		int width = (int) (UnionApplication.SCREEN_WIDTH
				- UnionApplication.SCREEN_WIDTH / 10);
		int height = 0;
		// Ids are assigned in order as 1 for the tip, 2 for the inputs and 3 for the buttons, and
		// the BELOW rules further down rely on those numbers.
		int ei = 1;
		int etWs = (int) (width - UnionApplication.SCREEN_WIDTH / 10);
		inputs = getInputViews(etWs);
		int etHs = inputs.getLayoutParams().height;
		TextView tvTip = new TextView(mContext);
		tvTip.setText(getResurceString(R.string.inputpasswd_tip));
		tvTip.setLayoutParams(new RelativeLayout.LayoutParams(width, etHs));
		tvTip.setGravity(Gravity.CENTER);
		tvTip.setTextColor(Color.parseColor("#22222d"));
		tvTip.setTextSize(16);
		tvTip.setId(ei++);
		contentView.addView(tvTip);
		height += etHs;

		View view = new View(mContext);
		RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(
				width, 1);
		// The one-pixel divider gets no id and sits under the tip; the inputs below are also
		// placed by the tip's id 1 and use top margin etHs/3 to clear it.
		lineParam.addRule(RelativeLayout.BELOW, 1);
		view.setLayoutParams(lineParam);
		view.setBackgroundColor(Color.parseColor("#CDCDCD"));
		height++;
		contentView.addView(view);
		((RelativeLayout.LayoutParams) inputs.getLayoutParams()).setMargins(0, etHs / 3, 0, etHs / 3);
		((RelativeLayout.LayoutParams) inputs.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
		((RelativeLayout.LayoutParams) inputs.getLayoutParams()).addRule(
				RelativeLayout.BELOW, 1);
		inputs.setId(ei++);
		contentView.addView(inputs);
		// Adds the cell row plus both etHs/3 margins; with etHs 144 that is 144 + 48 + 48 = 240.
		height += etHs + etHs / 3 * 2;

		int btnWidths = etWs;
		// Buttons are three quarters of a cell tall, which is 108 px when etHs is 144.
		ViewGroup btns = getButtons(btnWidths, etHs / 4 * 3);
		int btnHs = btns.getLayoutParams().height;
		((RelativeLayout.LayoutParams) btns.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
		((RelativeLayout.LayoutParams) btns.getLayoutParams()).addRule(
				RelativeLayout.BELOW, 2);
		btns.setId(ei++);

		contentView.addView(btns);
		height += btnHs;

		// 零宽度的输入框，实际接收键盘输入
		et = new EditText(mContext);
		RelativeLayout.LayoutParams etParam = new RelativeLayout.LayoutParams(
				0, etHs);
		// Placed under the buttons with id 3. Its zero width keeps it invisible while it still
		// takes focus and keyboard input.
		etParam.addRule(RelativeLayout.BELOW, 3);
		et.setLayoutParams(etParam);
		et.setBackgroundColor(Color.RED);
		contentView.addView(et);

		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String input = et.getText().toString();
				showInput(input);
			}
		});
		showKeyBorad(et);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
				height);
		// With the example numbers the height is 144 + 1 + 240 + 108 = 493. The zero-width
		// EditText is not counted.
		contentView.setLayoutParams(params);

	}

	private void showInput(String input) {
		// For example, pin "123" puts dots in the first three cells and clears the other three.
		// Only TextView children count, so the divider Views between cells are skipped.
		if (input.length() <= PASSWORD_Length) {
			pin = input;
			int length = pin.length();
			int childCount = inputs.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = inputs.getChildAt(i);
				if (v instanceof TextView) {
					if (length > 0) {
						((TextView) v).setText("●");
						length--;
					} else {
						((TextView) v).setText("");
					}
				}
			}
			if (pin.length() == PASSWORD_Length) {
				btnOk.setEnabled(true);
			} else {
				btnOk.setEnabled(false);
			}

		} else {
			// Restoring the six-character pin fires afterTextChanged again, and that call then
			// takes the first branch.
			et.setText(pin);
		}

	}

	private ViewGroup getInputViews(int w) {
		LinearLayout lly = new LinearLayout(mContext);
		lly.setOrientation(LinearLayout.HORIZONTAL);
		// Each cell is a square of w/6, followed by a one-pixel divider.
		int h = w / 6;
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w,
				h);
		lly.setBackgroundResource(com.teltalio.p2p.R.drawable.bg_inputpwd_line);
		lly.setLayoutParams(param);

		for (int i = 0; i < PASSWORD_Length; i++) {
			TextView et = new TextView(mContext);
			et.setTextSize(14);
			et.setBackgroundColor(Color.TRANSPARENT);
			et.setGravity(Gravity.CENTER);
			et.setTextColor(Color.BLACK);
			et.setSingleLine();
			et.setCursorVisible(false);
			LinearLayout.LayoutParams etp = new LinearLayout.LayoutParams(h, h);
			et.setLayoutParams(etp);
			lly.addView(et);
			View view = new View(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, h);
			view.setLayoutParams(lp);
			view.setBackgroundColor(Color.parseColor("#CDCDCD"));
			lly.addView(view);
		}
		// Inside this listener et is the EditText field, because the loop's local TextView is out
		// of scope; init assigns the field before any tap can happen.
		lly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showKeyBorad(et);
			}

		});
		return lly;
	}

	private ViewGroup getButtons(int w, int h) {
		LinearLayout lly = new LinearLayout(mContext);
		lly.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w,
				h);
		lly.setLayoutParams(param);
		// Integer division splits the row into two buttons of w/11*5 with a w/11 gap; with w=864
		// that is 390 + 78 + 390 = 858.
		int bw = (int) (w / 11 * 5);
		btnCancel = new Button(mContext);
		btnCancel.setGravity(Gravity.CENTER);

		btnCancel.setBackgroundResource(R.drawable.btn_cancel);
		btnCancel.setText(getResurceString(com.teltalio.p2p.R.string.cancel));
		btnCancel.setTextColor(Color.parseColor("#e1e1e1"));
		btnCancel.setTextSize(16);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				bw, h);
		btnCancel.setLayoutParams(p);
		btnCancel.setOnClickListener(this);
		lly.addView(btnCancel);
		btnOk = new Button(mContext);
		btnOk.setGravity(Gravity.CENTER);

		btnOk.setBackgroundResource(R.drawable.btn_ok);
		btnOk.setText(getResurceString(R.string.confirm));
		btnOk.setTextColor(Color.parseColor("#e1e1e1"));
		btnOk.setTextSize(16);
		// OK stays disabled until showInput sees exactly six characters.
		btnOk.setEnabled(false);
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
				bw, h);
		p1.setMargins((int) (w / 11), 0, 0, 0);
		btnOk.setLayoutParams(p1);
		btnOk.setOnClickListener(this);
		lly.addView(btnOk);
		return lly;
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons register this listener, so any view that is not btnCancel is OK.
		// Neither branch dismisses the dialog here.
		if (v == btnCancel) {
			if (listener != null) {
				listener.cancel();
			}
		} else {
			if (listener != null) {
				listener.ok(pin);
			}
		}
	}

	private void showKeyBorad(final EditText et) {
		et.requestFocus();
		et.requestFocusFromTouch();
		// The keyboard is requested after a 90 ms delay on the timer's thread, and the timer
		// cancels itself after one run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				InputMethodManager inputManager = (InputMethodManager) et
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et, 0);
				timer.cancel();

			}

		}, 90);
	}

	/**
	 * Depends on mContext, which init sets, so it works only once init has started.
	 */
	private String getResurceString(int resId) {
		return mContext.getResources().getString(resId);
	}

	public interface InputPayPasswdListener {
		public void cancel();

		public void ok(String password);
	}
}
