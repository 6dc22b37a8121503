/*
 * Share dialog anchored to the bottom of the screen at full width. Its cancel, message, Sina and
 * two WeChat buttons all forward their clicks to a ShareDialogListener, which tells them apart by
 * view id. onCreate inflates the layout and sizes the window. The dialog never handles a click
 * itself, so dismissing on cancel is left to the listener.
 */
package com.teltalio.union.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.teltalio.union.yt.R;

public class ShareDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private ShareDialogListener listener;
	Button btSina,btMsg;
	public ShareDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);
	}

	public ShareDialog(Context context, int theme, ShareDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_share);
		WindowManager.LayoutParams param = getWindow().getAttributes();
		param.gravity = Gravity.BOTTOM;
		param.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(param);
		findViewById(R.id.share_cancel).setOnClickListener(this);
		btMsg=((Button) findViewById(R.id.share_message));
		btMsg.setOnClickListener(this);
		 btSina=((Button) findViewById(R.id.share_sina));
		btSina.setOnClickListener(this);
		findViewById(R.id.share_wechat0).setOnClickListener(this);
		findViewById(R.id.share_wechat1).setOnClickListener(this);
	}
	/**
	 * btSina and btMsg are assigned in onCreate, so this method and setMsgGone work only once the
	 * dialog has been created, for example after show().
	 */
	public void setSinaGone(){
		btSina.setVisibility(View.GONE);
	}
	public void setMsgGone(){
		btMsg.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}

	public interface ShareDialogListener {
		void onClick(View v);
	}
}
