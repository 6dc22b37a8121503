/*
 * Wraps a Dialog with a message and OK and Cancel buttons, and routes both clicks to a
 * DialogLinstener together with the key given to show(String). Without a listener either button
 * just dismisses the dialog. With one, the dialog stays open until the listener calls hide().
 */
package com.teltalio.chinabankfastpayment.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.teltalio.chinabankfastpayment.R;

public class ConfirmDialog implements View.OnClickListener {

	private Dialog dialog;
	private Context context;
	private DialogLinstener listener;
	private TextView tvMessage;
	private String tag;

	public ConfirmDialog(Context context) {
		dialog = new Dialog(context, R.style.chinabank_dialog);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		int w = display.widthPixels;
		// The dialog is the screen width less 100 pixels wide; for example, a 1080 px wide screen
		// gives 980 px.
		params.width = w - 100;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.chinabank_confirm_dialog, null);
		dialog.setContentView(view, params);
		dialog.findViewById(R.id.ok).setOnClickListener(this);
		dialog.findViewById(R.id.cancel).setOnClickListener(this);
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

	public void show(String key) {
		show();
		// The key is kept until the next show(String), so a plain show() reports the key from the
		// previous call, or null if none was ever given.
		tag = key;
	}

	public void hide() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ok) {
			if (listener != null)
				listener.ok(tag);
			else
				hide();
		} else if (id == R.id.cancel) {
			if (listener != null)
				listener.cancel(tag);
			else
				hide();
		}
	}
}
