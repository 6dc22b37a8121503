/*
 * Shows a single-button tip dialog with a title and a message, sized to the screen width minus 100
 * pixels, which does not close on an outside touch. Pressing OK forwards to the DialogLinstener's
 * ok with the tag from show(tag) and leaves the dialog open for the listener to close. With no
 * listener set, the press just dismisses the dialog. Unlike the other setters, setListener returns
 * nothing, so it cannot be chained.
 */
package com.teltalio.yjfastpayment.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.teltalio.yjfastpayment.R;

public class TipDialog implements View.OnClickListener {

	private Context context;
	private String tag;
	private Dialog dialog;
	private TextView tvTitle;
	private TextView tvMessage;
	private DialogLinstener listener;

	public TipDialog(Context context) {
		this.dialog = new Dialog(context, R.style.yj_dialog);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		int w = context.getResources().getDisplayMetrics().widthPixels;
		params.width = w - 100;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.yj_tip_dialog, null);
		dialog.setContentView(view, params);
		dialog.findViewById(R.id.ok).setOnClickListener(this);
		dialog.setCanceledOnTouchOutside(false);
		tvTitle = (TextView) dialog.findViewById(R.id.title);
		tvMessage = (TextView) dialog.findViewById(R.id.msg);
	}

	public TipDialog(Context context, DialogLinstener listener) {
		this(context);
		this.listener = listener;
	}

	public void setListener(DialogLinstener listener) {
		this.listener = listener;
	}

	public TipDialog setTitle(String title) {
		tvTitle.setText(title);
		return this;
	}

	public TipDialog setMessage(String message) {
		tvMessage.setText(message);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void show(String tag) {
		show();
		// The tag is null until show(tag) is called, and it is kept for later plain show() calls.
		this.tag = tag;
	}

	public void hide() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Only the OK button is registered, so every click arrives here from it and the listener's
		// cancel is never called.
		if (null != listener) {
			listener.ok(tag);
		} else {
			dialog.dismiss();
		}
	}
}
