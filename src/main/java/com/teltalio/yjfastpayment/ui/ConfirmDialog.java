/*
 * Wraps an Android Dialog that shows a message with OK and Cancel buttons. Callers set a message
 * and optionally a DialogLinstener, then call show, or call show(tag) to get that tag back on
 * click. When a listener is set, a button press only forwards to it and leaves the dialog open, so
 * the listener must call hide itself. With no listener, either button just dismisses the dialog.
 */
package com.teltalio.yjfastpayment.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.teltalio.yjfastpayment.R;

public class ConfirmDialog implements View.OnClickListener {

	private Context context;
	private String tag;
	private Dialog dialog;
	private TextView tvMessage;
	private DialogLinstener listener;

	public ConfirmDialog(Context context) {
		this.dialog = new Dialog(context, R.style.yj_dialog);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		int w = context.getResources().getDisplayMetrics().widthPixels;
		// The width leaves 100 pixels of margin in total, so a 1080-pixel-wide screen gets a
		// 980-pixel dialog.
		params.width = w - 100;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.yj_confirm_dialog, null);
		dialog.setContentView(view, params);
		dialog.findViewById(R.id.ok).setOnClickListener(this);
		dialog.findViewById(R.id.cancel).setOnClickListener(this);
		// Only the buttons close the dialog; a touch outside it is ignored.
		dialog.setCanceledOnTouchOutside(false);
		tvMessage = (TextView) dialog.findViewById(R.id.msg);
	}

	public ConfirmDialog(Context context, DialogLinstener listener) {
		this(context);
		this.listener = listener;
	}

	public ConfirmDialog setListener(DialogLinstener listener) {
		this.listener = listener;
		return this;
	}

	public ConfirmDialog setMessage(String message) {
		tvMessage.setText(message);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void show(String tag) {
		show();
		// The tag is null until show(tag) is first called, and it stays set afterwards, so a later
		// plain show() passes back the previous tag.
		this.tag = tag;
	}

	public void hide() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			if (null != listener) {
				listener.ok(tag);
			} else {
				hide();
			}
			break;
		case R.id.cancel:
			if (null != listener) {
				listener.cancel(tag);
			} else {
				hide();
			}
			break;
		}
	}
	
}
