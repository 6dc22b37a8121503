/*
 * Base class for the payment screens. onCreate inflates the subclass layout, registers the
 * activity in Global's activity list and wires an optional header of left, center and right views.
 * Subclasses change the header through setLeft, setCenter and setRight after initView has run, and
 * override doLeft or doRight to handle header clicks. The tip, confirm and progress dialogs are
 * created on first use and reused. onDestroy hides them before the activity is removed from
 * Global's list.
 */
package com.teltalio.yjfastpayment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.yjfastpayment.ui.ConfirmDialog;
import com.teltalio.union.AnimationDelog;
import com.teltalio.yjfastpayment.ui.DialogLinstener;
import com.teltalio.yjfastpayment.ui.TipDialog;

public abstract class BaseActivity extends Activity {
	private TipDialog mTipDialog = null; // 提示框
	private ConfirmDialog mConfirmDialog = null; // 确认提示框
	private AnimationDelog mProgressDialog = null; // 加载提示框
	private TextView tvLeft, tvCenter, tvRight;
	private ImageView ivCenter;
	/**
	 * The layout is set before initView runs, so the header lookups search this layout.
	 */
	protected abstract int getLayoutId();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId()); 
		Global.addActivity(this);
		// The header setters use fields assigned here, so a subclass that overrides initView must
		// call super.initView() before using them.
		initView();
	}

	protected void initView(){
		 tvLeft =  (TextView) findViewById(R.id.tvHeaderLeft);
		 tvCenter = (TextView)findViewById(R.id.tvHeaderCenter);
		 tvRight =  (TextView)findViewById(R.id.tvHeaderRight);
		 ivCenter = (ImageView) findViewById(R.id.ivHeaderCenter);
		 
		 // The header views are optional, and listeners are attached only when a view exists. The
		 // setters dereference these fields without checks, so they need a layout that contains
		 // the matching header view.
		 if(tvLeft != null){
			 tvLeft.setOnClickListener(headerClicklistener);
		 }
		 if(tvRight != null){
			 tvRight.setOnClickListener(headerClicklistener);
		 }
		 
		
	}
	
	protected void setLeft(int resId){
		tvLeft.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(resId);
		// setCompoundDrawables draws nothing without bounds, so the icon is sized to its minimum
		// width and height first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tvLeft.setCompoundDrawables(drawable, null, null, null); 
		
		
	}
	
	protected void setLeft(String str){
		tvLeft.setVisibility(View.VISIBLE);
		tvLeft.setText(str);
	}
	
	protected void setLeft(int resId, String str){
		tvLeft.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tvLeft.setCompoundDrawables(drawable, null, null, null); //设置左图标
		tvLeft.setText(str);
	}
	
	protected void setCenter(int resId){
		// The center slot shows either the image or the text, and the other view is set to GONE.
		tvCenter.setVisibility(View.GONE);
		ivCenter.setVisibility(View.VISIBLE);
		ivCenter.setImageResource(resId);		
	}
	
	protected void setCenter(String str){
		ivCenter.setVisibility(View.GONE);
		tvCenter.setVisibility(View.VISIBLE);
		tvCenter.setText(str);
	}
	
	
	protected void setRight(int resId){
		tvRight.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tvRight.setCompoundDrawables(null, null, drawable, null); //设置右图标
	}
	
	protected void setRight(String str){
		 tvRight.setVisibility(View.VISIBLE);
		// Any earlier right icon is cleared, so only the text shows.
		tvRight.setCompoundDrawables(null, null, null, null);
		tvRight.setText(str);
	}
	
	protected void setRight(int resId, String str){
		tvRight.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tvRight.setCompoundDrawables(null, null, drawable, null); //设置右图标
		tvRight.setText(str);
	}
	
	protected void showErrorMsg(String msg) {
		// One TipDialog is shared by showErrorMsg, showTipDialog and setTipDialogListener. Its
		// title is set only when it is created.
		if (mTipDialog == null) {
			mTipDialog = new TipDialog(this);
			mTipDialog.setTitle("操作提示");
		}
		mTipDialog.setMessage(msg).show();
	}
	protected void showTipDialog(String tag, String msg) {
		if (mTipDialog == null) {
			mTipDialog = new TipDialog(this);
			mTipDialog.setTitle("操作提示");
		}
		mTipDialog.setMessage(msg).show(tag);
	}
	
	protected void setTipDialogListener(DialogLinstener listener){
		if (mTipDialog == null) {
			mTipDialog = new TipDialog(this);
			mTipDialog.setTitle("操作提示");
		}

		mTipDialog.setListener(listener);
	}
	
	protected void showConfirmDialog(String tag, String msg, DialogLinstener listener) {
		if (mConfirmDialog == null) {
			mConfirmDialog = new ConfirmDialog(this);
		}
		// The listener is replaced on every call, so only the most recent caller receives ok or
		// cancel.
		mConfirmDialog.setMessage(msg).setListener(listener).show(tag);
	}
	
	protected void cancelTipDialog() {
		if (mTipDialog != null) {
			mTipDialog.hide();
		}
	}
	
	protected void cancelConfirmDialog() {
		if (mConfirmDialog != null) {
			mConfirmDialog.hide();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The dialogs are hidden before super.onDestroy() so none stays attached to a finishing
		// activity.
		cancelTipDialog();
		cancelProgressDialog();
		cancelConfirmDialog();
		Global.removeActivity(this);
		super.onDestroy();
	}
	
	
	private View.OnClickListener headerClicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			// Only the left and right header views carry this listener, so any id other than the
			// left one means the right view was clicked.
			if(vId == R.id.tvHeaderLeft){
				doLeft();
			} else{
				doRight();
			}
		}
	};
	
	protected void doLeft(){
		// The activity is removed from Global's list here, and again in onDestroy. The second
		// remove finds nothing and has no effect.
		finish();
		Global.removeActivity(this);
	}
	
	protected void doRight(){
		
	}
	
	protected void showProgressDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = AnimationDelog.createDialog(this);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}
	
	protected void cancelProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	protected void showNoDataView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		};
	});
	}
	
}
