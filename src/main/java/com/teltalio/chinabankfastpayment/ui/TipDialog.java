/*
 * Shows a title and a message in a Dialog with a single OK button. A click calls the listener's ok
 * with the key given to show(String), or dismisses the dialog when no listener is set. With a
 * listener, the dialog stays open until hide() is called.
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

public class TipDialog implements View.OnClickListener {
	
	private Dialog dialog;
	private Context context;
	private DialogLinstener listener;
	private TextView tvTitle;
	private TextView tvMessage;
	private String tag;

	public TipDialog(Context context) {
		dialog = new Dialog(context, R.style.chinabank_dialog);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		int w = display.widthPixels;
		// The width is the screen width minus 100 pixels, as in ConfirmDialog, and touches outside
		// the dialog do not cancel it.
		params.width = w - 100;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.chinabank_tip_dialog, null);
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
	
	public void setListener(DialogLinstener listener){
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

	public void show(String key) {
		show();
		tag = key;
	}

	public void hide() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Only the OK button is wired, so every click here is handled as OK, and cancel is never
		// called.
		if(listener!=null){
			listener.ok(tag);
		}else{
			dialog.dismiss();
		}
	}
	
}
