/*
 * Builds a small two-button confirmation dialog entirely in code, with no layout resources, and
 * passes the user's choice to a listener. onCreateView sets up the dialog window and builds the
 * view tree once through init. init calls getButtons first so that the prompt height can be
 * derived from the button row height. Later onCreateView calls reuse the cached view after
 * detaching it from its old parent. onClick forwards cancel or ok to the listener given to
 * setListener, and presses do nothing while no listener is set.
 */
package com.teltalio.fastpayment;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

/**
 * 询问是否放弃付款的提示框
 */
public class CancelDialog extends DialogFragment implements OnClickListener {

	private Context mContext;
	private RelativeLayout contentView;
	private Button btnCancel;
	private Button btnOk;
	private MallCancelDialogListener listener;
	/** 按钮的回调函数 */
	public interface MallCancelDialogListener {
		public void cancel();

		public void ok();
	}

	public void setListener(MallCancelDialogListener listener) {
		this.listener = listener;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 设置样式
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCanceledOnTouchOutside(false);
		// Together with the line above, this stops both the back key and outside touches from
		// closing the dialog, so it closes only through an explicit dismiss call, for example from
		// the listener.
		setCancelable(false);
		// The view tree is built once and kept in contentView. A view that still has a parent
		// cannot be returned for a new window, so a reused view is first removed from its previous
		// parent.
		if (contentView == null) {
			init();
		} else {
			ViewGroup vg = (ViewGroup) contentView.getParent();
			vg.removeView(contentView);
		}
		return contentView;
	}

	public View getContentView() {
		return contentView;
	}
	/**
	 * White rounded rectangle with a 19 px corner radius and a 2 px white border. The window
	 * background is transparent, so this shape gives the dialog its visible rounded outline.
	 */
	private Drawable generateBackgroundDrawable() {
		/* 定义一个背景的画 */
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setColor(Color.parseColor("#FFFFFF"));// 背景颜色
		bgDrawable.setCornerRadius(19);// 设置圆角
		bgDrawable.setStroke(2,Color.parseColor("#FFFFFF"));// 设置边框
		return bgDrawable;
	}
	void init() {
		mContext=getActivity();
		// Id counter for the child views: the prompt text gets 1 and the button row gets 2. The
		// BELOW rules pass the literal 1, which matches the prompt only because it takes the first
		// id.
		int id=1;
		contentView = new RelativeLayout(mContext);
		contentView.setBackgroundDrawable(generateBackgroundDrawable());

		int SCREEN_WIDTH = mContext.getResources().getDisplayMetrics().widthPixels;
		// Dialog width is two thirds of the screen. For example, 1080 px gives 1080 - 360 = 720, a
		// button row of 720 / 6 = 120 px and a prompt of 120 * 4 / 3 = 160 px.
		int width = SCREEN_WIDTH - SCREEN_WIDTH / 3;
		//height 初始化为0,由子View加入改变
		int height = 0;

		// 取得确定和取消按钮
		ViewGroup buttons = (ViewGroup) getButtons(width, width / 6);
		// Reads back the row height that getButtons stored in its layout params, which is width /
		// 6.
		int viewHeight = buttons.getLayoutParams().height;

		// tipTextView
		int tipTextViewHeight = viewHeight * 4 / 3 ;
		TextView tip = new TextView(mContext);
		tip.setText("提示");
		ViewGroup.LayoutParams tipTextViewLP = new RelativeLayout.LayoutParams(
				width, tipTextViewHeight);
		tip.setLayoutParams(tipTextViewLP);
		tip.setGravity(Gravity.CENTER);
		tip.setTextColor(Color.parseColor("#22222d"));
		tip.setTextSize(16);

		tip.setId(id++);
		// tipView
		String txt="是否放弃付款?";
		tip.setText(txt);
		contentView.addView(tip);
		height += tipTextViewHeight;

		// 横线
		View view = new View(mContext);
		RelativeLayout.LayoutParams viewLP = new RelativeLayout.LayoutParams(
				width, 2);
		viewLP.addRule(RelativeLayout.BELOW, 1);
		view.setLayoutParams(viewLP);
		view.setBackgroundColor(Color.parseColor("#CDCDCD"));
		height += 1;
		contentView.addView(view);

		// buttons描绘
		((LayoutParams) buttons.getLayoutParams())
				.addRule(RelativeLayout.CENTER_HORIZONTAL);
		((LayoutParams) buttons.getLayoutParams()).addRule(RelativeLayout.BELOW,
				1);
		buttons.setId(id++);
		contentView.addView(buttons);
		height += viewHeight;
		// With the example numbers, the total is 160 + 1 + 120 = 281 px. It is set on the root so
		// the dialog takes this fixed size.
		ViewGroup.LayoutParams rootTextViewLP = new ViewGroup.LayoutParams(
				width, height);
		// 根布局的Layout
		contentView.setLayoutParams(rootTextViewLP);
	}

	// 获取到按钮
	private ViewGroup getButtons(int screenWidth, int screenHeight) {
		// Lays out the cancel button, a 2 px vertical divider and the ok button side by side. Each
		// button is (width - 1) / 2 wide, so a 720 px row gives 359 + 2 + 359 = 720.
		LinearLayout buttonsLayout = new LinearLayout(mContext);
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams buttonsLayoutLP = new RelativeLayout.LayoutParams(
				screenWidth, screenHeight);
		buttonsLayout.setLayoutParams(buttonsLayoutLP);
		int btnWidth = (screenWidth - 1) / 2;

		btnCancel = new Button(mContext);
		btnCancel.setGravity(Gravity.CENTER);
		btnCancel.setBackgroundColor(Color.TRANSPARENT);
		btnCancel.setText("否");
		btnCancel.setTextColor(Color.parseColor("#676767"));
		btnCancel.setTextSize(16);
		LinearLayout.LayoutParams btnCancelLP = new LinearLayout.LayoutParams(
				btnWidth, screenHeight);
		btnCancel.setLayoutParams(btnCancelLP);
		// Both buttons share this fragment as their click listener, and onClick tells them apart
		// by object identity.
		btnCancel.setOnClickListener(this);
		buttonsLayout.addView(btnCancel);

		// 按钮中间的竖线
		View view = new View(mContext);
		LinearLayout.LayoutParams viewLP = new LinearLayout.LayoutParams(2,
				screenHeight);
		view.setLayoutParams(viewLP);
		view.setBackgroundColor(Color.parseColor("#CDCDCD"));
		buttonsLayout.addView(view);

		btnOk = new Button(mContext);
		btnOk.setGravity(Gravity.CENTER);
		btnOk.setBackgroundColor(Color.TRANSPARENT);
		btnOk.setText("是");
		btnOk.setTextColor(Color.parseColor("#676767"));
		btnOk.setTextSize(16);
		LinearLayout.LayoutParams btnOkLP = new LinearLayout.LayoutParams(
				btnWidth, screenHeight);
		btnOk.setLayoutParams(btnOkLP);
		btnOk.setOnClickListener(this);
		buttonsLayout.addView(btnOk);
		return buttonsLayout;
	}

	@Override
	public void onClick(View v) {
		// Any view other than btnCancel counts as ok. Only the two buttons register this listener,
		// so in practice that means btnOk.
		if (v == btnCancel) {
			if (listener != null)
				listener.cancel();
		} else {
			if (listener != null)
				listener.ok();
		}

	}
	/**
	 * Uses mContext, which init assigns, so this is only usable after the view has been built.
	 */
	private String getResurceString(int resId){
		return mContext.getResources().getString(resId);
	}
}
