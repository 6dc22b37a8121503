/*
 * Shows a modal message dialog with a cancel button and a reprint button, all built in code, that
 * the back key and outside touches cannot close. The layout is built once on the first
 * onCreateView and reused afterwards. setContent must come before that first call, since the text
 * is set only in init. Cancel just dismisses; the other button calls the listener's confrim and
 * then dismisses, so setListener must come before it is pressed.
 */
package com.teltalio.payplugin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("ValidFragment")
public class AgainPrintDialog extends  DialogFragment  implements View.OnClickListener{
	private Context mContext;
	private RelativeLayout contentView;
	private Button btnCancel, btnOk;
	private String content;
	private AgainPrintListener againPrintListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCanceledOnTouchOutside(false);
		setCancelable(false);
		// On later calls the reused view is detached from its old parent first, because a view can
		// only have one parent when added to the new window.
		if (contentView == null)
			init();
		else {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			parent.removeView(contentView);
		}
		return contentView;
	}

	public View getContentView() {
		return contentView;
	}
	/** 动态背景 */
	private Drawable generateBackgroundDrawable() {
		// Stroke and fill are both white, so the 2 px border blends into the rounded 19 px
		// background.
		int strokeWidth = 2;
		int roundRadius = 19;
		int strokeColor = Color.parseColor("#FFFFFF");// 边框颜色
		int fillColor = Color.parseColor("#FFFFFF");// 内部填充颜色
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		gd.setStroke(strokeWidth, strokeColor);
		return gd;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setListener(AgainPrintListener againPrintListener) {
		this.againPrintListener = againPrintListener;
	}
	/**
	 * 提示框初始化
	 */
	void init() {
		// init runs only from onCreateView, when the fragment has an activity to take the context
		// from.
		mContext = (Context) getActivity();
		contentView = new RelativeLayout(mContext);
		contentView.setBackgroundDrawable(generateBackgroundDrawable());
		int SCREEN_WIDTH = mContext.getResources().getDisplayMetrics().widthPixels;

		// Two thirds of the screen width; at 1080 px that is 720, giving 120 px buttons and a 160
		// px message row.
		int width = SCREEN_WIDTH -  SCREEN_WIDTH/3;

		int h=0;
		ViewGroup btns = getButtons(width, width/6);
		int btnsHeight=btns.getLayoutParams().height;
		int tipHeight = btnsHeight * 4 / 3;
		// Ids count up from 1 for the RelativeLayout BELOW rules; id - 1 always refers to the last
		// id given.
		int id = 1;
		TextView tvTip = new TextView(mContext);
		tvTip.setText("提示");
		tvTip.setLayoutParams(new RelativeLayout.LayoutParams(width, tipHeight));
		tvTip.setGravity(Gravity.CENTER);
		tvTip.setTextColor(Color.parseColor("#22222d"));
		tvTip.setTextSize(16);
		tvTip.setId(id++);
		// Replaces the placeholder set above; a null content shows as empty text.
		tvTip.setText(content);
		contentView.addView(tvTip);
		h+=tipHeight;

		View view = new View(mContext);
		RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(width, 2);
		lineParam.addRule(RelativeLayout.BELOW, id - 1);
		view.setLayoutParams(lineParam);
		view.setBackgroundColor(Color.parseColor("#CDCDCD"));
		h+=1;
		contentView.addView(view);

		((RelativeLayout.LayoutParams) btns.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
		((RelativeLayout.LayoutParams) btns.getLayoutParams()).addRule(RelativeLayout.BELOW,id - 1);
		btns.setId(id++);
		contentView.addView(btns);  
		h+=btnsHeight;

		// Total height is message plus divider plus buttons; with the numbers above, 160 + 1 + 120
		// = 281.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, h);
		contentView.setLayoutParams(params);
	}

	/** 按钮组 */
	private ViewGroup getButtons(int w, int h) {
		LinearLayout lly = new LinearLayout(mContext);
		lly.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, h);
		lly.setLayoutParams(param);
		// Two buttons of (w-1)/2 plus the 2 px divider fill the row; w = 720 gives 359 + 2 + 359 =
		// 720.
		int bw= (w-1)/2;
		btnCancel = new Button(mContext);
		btnCancel.setGravity(Gravity.CENTER);
		btnCancel.setBackgroundColor(Color.TRANSPARENT);
		btnCancel.setText("取消");
		btnCancel.setTextColor(Color.parseColor("#676767"));
		btnCancel.setTextSize(16);
		 LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(bw, h);

		btnCancel.setLayoutParams(p);
		btnCancel.setOnClickListener(this);
		lly.addView(btnCancel);
		
		View view = new View(mContext);
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(2, h);
		view.setLayoutParams(lineParam);
		view.setBackgroundColor(Color.parseColor("#CDCDCD"));
		lly.addView(view);

		btnOk = new Button(mContext);
		btnOk.setGravity(Gravity.CENTER);
		btnOk.setBackgroundColor(Color.TRANSPARENT);
		btnOk.setText("重新打印");
		btnOk.setTextColor(Color.parseColor("#676767"));
		btnOk.setTextSize(16);
		 LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(bw, h);

		btnOk.setLayoutParams(p1);
		btnOk.setOnClickListener(this);
		lly.addView(btnOk);

		return lly;
	}

	@Override
	public void onClick(View v) {
		// Any view other than btnCancel counts as the reprint button.
		if(v==btnCancel){
			dismiss();
		}else{
			againPrintListener.confrim();
			dismiss();
		}

	}
	public interface AgainPrintListener {
		public void confrim();
	}

}
