package com.teltalio.union;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.teltalio.union.yt.R;

/** 自定义dialog */
public class AnimationDelog extends Dialog {

	private Context context = null;

	private TextView tvMessage;

	public AnimationDelog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * This constructor leaves context null. createDialog uses it and sets tvMessage itself.
	 */
	public AnimationDelog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each call builds a new dialog and returns it without keeping a reference to it. Earlier
	 * instances are not dismissed here.
	 */
	public static AnimationDelog createDialog(Context context) {
		AnimationDelog customProgressDialog = new AnimationDelog(context,  R.style.dialogaddress);
		customProgressDialog.setContentView(R.layout.activity_animation_delog);
		customProgressDialog.tvMessage = (TextView) customProgressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		// Outside taps do not close it, but the back key does.
		customProgressDialog.setCanceledOnTouchOutside(false);
		customProgressDialog.setCancelable(true);

		// 背景透明
		customProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return customProgressDialog;

	}

	/**
	 * setMessage 提示内容
	 * 
	 * @param msg
	 */
	public void setMessage(String msg) {
		// tvMessage is set only by createDialog, so call this only on dialogs built there.
		tvMessage.setText(msg);
	}

}
