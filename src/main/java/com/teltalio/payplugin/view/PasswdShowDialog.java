/*
 * Builds a PIN-entry dialog entirely in code: a tip line, a divider, a row of six masked cells
 * and, for ViewType.ALL only, a 3×4 keypad whose key views are written into the PinPad passed as
 * the "PinPad" argument. onCreateView builds the tree through init and sets the window position,
 * then, on the first layout pass with a listener present, hands the filled PinPad to
 * Listener.onInit so the caller can bind the keys. The caller then reports entry progress through
 * notifyPasswordChanged, which stars that many cells. The back key is routed to Listener.onCancel.
 */
package com.teltalio.payplugin.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.device.define.PinPad;
import com.teltalio.payplugin.R;

public class PasswdShowDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener{
	private Listener listener;
	private Context mContext;
	private PinPad.ViewType mPinPadViewType = PinPad.ViewType.SHOW;
	private PinPad mPinPad = null;
    /**
     * Number of masked cells created by getInputViews, and so the most cells notifyPasswordChanged
     * can star.
     */
    private final int PASSWORD_Length = 6;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		// The view tree is built once per view lifecycle; onDestroyView clears it so a recreated
		// view is built again with its PinPad bindings.
		if (contentView==null) {
			Dialog dialog = getDialog();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent window background lets the contentView drawable set in init be the
			// only visible frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
			// Cancelable, but onKey consumes the back key whenever a listener is set.
			dialog.setCancelable(true);			
			dialog.setOnKeyListener(this);
			
			Window window = dialog.getWindow();	

			// No arguments, or a missing "PinPad" entry, falls back to a display-only pad.
			mPinPad = getArguments() == null ? null : (PinPad) getArguments().getSerializable("PinPad");    
			if (mPinPad == null) {
				mPinPad = new PinPad();
				mPinPad.mViewType = PinPad.ViewType.SHOW;
			}
			mPinPadViewType = mPinPad.mViewType;
			
			// A display-only pad is centred; a pad with its own keyboard sits at the bottom of the
			// screen.
			if (mPinPadViewType.equals(PinPad.ViewType.SHOW)) {
				window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
			}else {
				window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
			}
			
			// init must run after mPinPad and mPinPadViewType are set, since it reads both to
			// decide whether to build the keypad and to fill keyViews.
			init();
			ViewTreeObserver vto = contentView.getViewTreeObserver();
			// Global layout fires on every layout pass; needsInit limits onInit to one call per
			// view. If no listener is set yet, needsInit stays true and onInit waits for a later
			// pass.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (needsInit && listener!=null) {
						needsInit = false;
						listener.onInit(mPinPad);
					}
				}
			});
		}
		
		return contentView;
	}
	
	public void setListener(Listener listener){
		this.listener = listener;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView = null;
		needsInit = true;
	}
	
	@Override
	public void onResume() {
		ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes(); // 获取Dialog当前的参数值
		params.width = ViewGroup.LayoutParams.MATCH_PARENT; // 此处可以设置dialog宽度
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 此处可以设置dialog高度
		// Runs before super.onResume, so the dialog is shown full screen width with height fitted
		// to content.
		getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
		
		super.onResume();
	}
	private RelativeLayout contentView;
	private View btnOk;
	private View btnCancel;
	boolean needsInit = true;
	
	private ViewGroup showPinView;
	/**
	 * View ids here count up from 1 in insertion order, and the literal BELOW targets 1, 2 and 3
	 * rely on that: the divider sits under the tip (id 1), the input row under the divider (id 2),
	 * the keypad under the input row (id 3). Reordering the addView steps breaks the stacking.
	 */
	private void init(){
		mContext = getActivity();
		
		contentView = new RelativeLayout(mContext);
		contentView.setBackgroundResource(R.drawable.plugin_bg_devices);
		contentView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
		DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
		int  width = dm.widthPixels;
		// Every row spans the full screen width in pixels.
		int w = width;
		int id = 1;
		
		TextView tip = new TextView(mContext);
		tip.setTextColor(Color.parseColor("#909090"));
		tip.setText("请输入银行卡密 \n无密码直接点击确定。点击返回取消交易");
		tip.setGravity(Gravity.CENTER_HORIZONTAL);
		tip.setPadding(2, 2, 2, 2);
		tip.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams tipParam = new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
		tipParam.setMargins(0, 5, 0, 0);
		tip.setLayoutParams(tipParam);
		tip.setId(id++);
		contentView.addView(tip);
		
		View view = new View(mContext);
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(w, 1);
		l.addRule(RelativeLayout.BELOW, 1);
		view.setLayoutParams(l);
		view.setId(id++);			
		view.setBackgroundColor(Color.parseColor("#909090"));
		contentView.addView(view);		
		
        int cellw = w/4;
        View tvPasswd = getInputViews(w);
		RelativeLayout.LayoutParams tvPasswdParam = (RelativeLayout.LayoutParams) tvPasswd.getLayoutParams();
		tvPasswdParam.addRule(RelativeLayout.BELOW, 2);
		tvPasswd.setLayoutParams(tvPasswdParam);
		tvPasswd.setId(id++);
		contentView.addView(tvPasswd);	
        
        // Kept so notifyPasswordChanged can reach the masked cells after the view is built.
        showPinView = (ViewGroup)tvPasswd;
        
        if (mPinPadViewType.equals(PinPad.ViewType.ALL)) {
	        View keyView = getKeyBordView(w);
			RelativeLayout.LayoutParams keyViewParam = (RelativeLayout.LayoutParams) keyView.getLayoutParams();
			// The rule goes into the params object the keypad already holds, so no setLayoutParams
			// call is needed.
			keyViewParam.addRule(RelativeLayout.BELOW, 3);
			keyView.setId(id++);
			contentView.addView(keyView);
        }
	} 
	
	
	/**
	 * Cells are w/3 wide and half as tall; e.g. w = 1080 gives 360×180 cells and a 720 px tall
	 * grid. Ids restart at 1 inside this container: the top line takes 1 and the twelve keys take
	 * 2 to 13. Separator lines get no id, so they do not shift the arithmetic.
	 */
	private ViewGroup getKeyBordView(int w){
		int colum = 3;
		int row = 4;
		int cellw = w/colum;
		int cellh = cellw/2;
        RelativeLayout rl = new RelativeLayout(mContext);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(w, cellh*row);
        rl.setLayoutParams(params);
        int id = 1;
        View lineTop = getHLine(w);//每个视图的TOP线
		RelativeLayout.LayoutParams lpTop = (RelativeLayout.LayoutParams) lineTop.getLayoutParams();
		lineTop.setLayoutParams(lpTop);
		lineTop.setId(id++);
		rl.addView(lineTop);
		int index = 0;
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < colum; j++) {
				TextView tv = new TextView(mContext);
				RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(cellw, cellh);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(20);
				tv.getPaint().setFakeBoldText(true);
				// For a key in a lower row, id-colum is the key directly above it; e.g. the first
				// key of row 1 gets id 5 and is placed below id 2.
				if (i != 0) {
					tvParam.addRule(RelativeLayout.ALIGN_LEFT, id-colum);
					tvParam.addRule(RelativeLayout.BELOW, id-colum);
				}
				// id-1 is the key just added to the left in the same row.
				if(j!=0){
					tvParam.addRule(RelativeLayout.RIGHT_OF, id-1);
					tvParam.addRule(RelativeLayout.ALIGN_TOP, id-1);
					tvParam.addRule(RelativeLayout.ALIGN_BOTTOM, id-1);
				}
				tv.setLayoutParams(tvParam);
				tv.setId(id++);
				rl.addView(tv);
				
				// Vertical separators follow only the first two columns, aligned to the right edge
				// of the key just added.
				if(j<2){
					View line = getVLine(cellh);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) line.getLayoutParams();	
					lp.addRule(RelativeLayout.BELOW, id-1);
					lp.addRule(RelativeLayout.ALIGN_RIGHT, id-1);
					lp.addRule(RelativeLayout.ALIGN_TOP, id-1);
					lp.addRule(RelativeLayout.ALIGN_BOTTOM, id-1);
					rl.addView(line);
				}

				// 最后一行左右两格是按钮，其余为数字键
				if((i<3 || (j>0 && j<2))){
					tv.setText(mPinPad.keys[index]+"");
					mPinPad.keyViews[index] = tv;
					index++;
					tv.setBackgroundDrawable(getKeyBackColors());
				}else if(j==0){//cancel
					btnCancel = tv;
					tv.setText("清除");
					tv.setBackgroundDrawable(getButtonBackColors());
					tv.setTextColor(Color.parseColor("#606060"));
					mPinPad.keyViews[mPinPad.keyViews.length-1] = tv;
				}else{//ok
					btnOk = tv;
					tv.setText("确定");
					tv.setBackgroundDrawable(getButtonBackColors());
					tv.setTextColor(Color.parseColor("#606060"));
					mPinPad.keyViews[mPinPad.keyViews.length-2] = tv;
				}
			}
			
			View line = getHLine(w);//每行底部的线
			RelativeLayout.LayoutParams lpRow = (RelativeLayout.LayoutParams) line.getLayoutParams();	
			lpRow.addRule(RelativeLayout.BELOW, id-colum);//--->id-colum，第id-colum个TextView，这里是前一行的第一个。
			rl.addView(line);
		}
		return rl;
	}
	
	/**
	 * Only the pressed-and-enabled state has a drawable; in any other state the key draws no
	 * background and the dialog background shows through.
	 */
	private StateListDrawable getKeyBackColors(){
	    StateListDrawable mColorStateList = new StateListDrawable();
	    Drawable nomal = new ColorDrawable(Color.TRANSPARENT);
	    Drawable pressed = new ColorDrawable(0x50000000);
	    mColorStateList.addState(new int[]{android.R.attr.state_pressed
    		, android.R.attr.state_enabled}, pressed);
	    return mColorStateList;
	}
	
	/**
	 * A StateListDrawable uses the first state set that matches, so pressed must come before
	 * enabled; the empty set last matches every remaining state, such as disabled.
	 */
	private StateListDrawable getButtonBackColors(){
	    StateListDrawable mColorStateList = new StateListDrawable();
	    Drawable nomal = new ColorDrawable(0x20000000);
	    Drawable pressed = new ColorDrawable(0x50000000);
	    mColorStateList.addState(new int[]{android.R.attr.state_pressed}, pressed);
	    mColorStateList.addState(new int[]{android.R.attr.state_enabled}, nomal);
	    mColorStateList.addState(new int[]{}, nomal);
	    return mColorStateList;
	}
	
	/**
	 * A 1 px high full-width grey rule with no id.
	 */
	private View getHLine(int w){
		View line = new View(mContext);//横向的每行底部的线
		line.setBackgroundColor(Color.parseColor("#CDCDCD"));
		RelativeLayout.LayoutParams lpRow = new RelativeLayout.LayoutParams(w, 1);
		line.setLayoutParams(lpRow);	
		line.setBackgroundColor(Color.parseColor("#CDCDCD"));
		return line;
	}
	
	/**
	 * A 1 px wide grey rule of the given height with no id.
	 */
	private View getVLine(int h){
		View line = new View(mContext);//纵向的每列右侧的线
		line.setBackgroundColor(Color.parseColor("#CDCDCD"));
		RelativeLayout.LayoutParams lpRow = new RelativeLayout.LayoutParams(1, h);
		line.setLayoutParams(lpRow);	
		line.setBackgroundColor(Color.parseColor("#CDCDCD"));
		return line;
	}
	
	/**
	 * The side margin is w mod 6, raised into the range 6–11: a remainder of 0 becomes 6 and 1–5
	 * gain 6. The cell size is what is left, divided by six. E.g. w = 1080: 1080 % 6 = 0, so
	 * margin 6 and h = (1080 − 12) / 6 = 178. For w = 1081, margin 7 and h = 177.
	 */
	private ViewGroup getInputViews(int w){
		int pwdCount = PASSWORD_Length;
		int margin = w % pwdCount;
		margin = margin > 0 ? margin : pwdCount;
		if (margin < pwdCount) {
			margin = margin + pwdCount;
		}
		int h = (w - margin * 2) / pwdCount;
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, h);
		LinearLayout lly = new LinearLayout(mContext);
		lly.setOrientation(LinearLayout.HORIZONTAL);
		lly.setBackgroundResource(R.drawable.bg_inputpwd_line);//在这个地方改变边框的样式
		lly.setLayoutParams(param);
		// 周围空余的距离
		param.setMargins(margin, margin, margin, margin);
		// Each cell is followed by a 1 px separator, so the children alternate TextView, View;
		// notifyPasswordChanged relies on counting only the TextViews.
		for (int i = 0; i < pwdCount; i++) {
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
			// 分隔线
			View view = new View(mContext);
		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, h);
		    view.setLayoutParams(lp);
		    view.setBackgroundColor(Color.parseColor("#CDCDCD"));
		    lly.addView(view);
		}
		return lly;
	}
	
	/**
	 * Stars the first pinLen cells and clears the rest, so 0 or less empties every cell and 6 or
	 * more fills them all. E.g. pinLen 3 gives "***" plus three blanks. Before init there are no
	 * cells and the call does nothing.
	 */
	public void notifyPasswordChanged(int pinLen) {
		if (showPinView == null) {
			return;
		}
		int index = 0;
		int showPinViewChildCount = showPinView.getChildCount();
		for (int i = 0; i < showPinViewChildCount; i++) {
			View childView = showPinView.getChildAt(i);
			if (childView instanceof TextView) {
				if (index<pinLen) {
					((TextView)childView).setText("*");
				}else{
					((TextView)childView).setText("");
				}
				index++;
			}
		}
	}
	

	/**
	 * onInit receives the PinPad after its key views are filled; onCancel is called when the back
	 * key is released.
	 */
	public static interface Listener {
		void onInit(PinPad pinPad);
		void onCancel();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false;
		// onKey receives both the down and the up event; both are consumed, but onCancel runs
		// only on the up event.
		// Without a listener, back is not consumed and the cancelable dialog closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && listener!=null) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				listener.onCancel();
			}
			result = true;
		}
		return result;
	}
}
