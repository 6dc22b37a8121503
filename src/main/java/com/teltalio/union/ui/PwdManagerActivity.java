/*
 * Either changes the login password or resets the pay password, chosen by the boolean "type"
 * intent extra. On every edit, the three fields (old, new, confirm) re-run checkInputCompelete to
 * enable or disable the confirm button without showing errors. Pressing the button runs
 * checkInput, which marks the first failing field, and then sends the old and new passwords to the
 * matching API call with the current member, business-area account and business-area ids. If the
 * response flag is 0, the server's message is shown; any other flag shows success and finishes. A
 * reusable pay-password dialog reports back through the BaseViewListener callbacks.
 */
package com.teltalio.union.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.pay.InputPayPasswd;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

public class PwdManagerActivity extends BaseActivity implements
		View.OnClickListener,BaseViewListener {
	/** 旧密码 */
	private EditText password;
	/** 新密码 */
	private EditText password_new;
	/** 确认新密码 */
	private EditText password_new_ok;
	/** true是修改密码  false是重置支付密码*/
	private boolean type;
	private CheckBox checkBox1;
	private Button ok_bt;
	private TextView text_instructions;
	
	boolean pwd;
    boolean pwd_new;
    boolean pwd_new_ok;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_account_pwdmanager;
	}

	@Override
	protected void initView() {
		// A missing extra reads as false, so the screen defaults to pay-password reset mode.
		type = this.getIntent().getBooleanExtra("type", false);
		if (type) {
			setTitle("修改密码");
		} else {
			setTitle("重置支付密码");
		}
	

		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		// The listener uses the three EditTexts, which are only looked up further down. This works
		// because the listener can only fire after initView has assigned them.
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					password.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					password_new
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					password_new_ok
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					password_new
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					password_new_ok
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					password.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				password.postInvalidate();
				password_new.postInvalidate();
				password_new_ok.postInvalidate();
			}
		});
		ok_bt = (Button) findViewById(R.id.ok_bt);
		ok_bt.setOnClickListener(this);
		password_new_ok = (EditText) findViewById(R.id.password_new_ok);
		password_new = (EditText) findViewById(R.id.password_new);
		password = (EditText) findViewById(R.id.password);
		text_instructions = (TextView) findViewById(R.id.text_instructions);
		// Pay-password mode only changes the new and confirm hints and the instruction text; the
		// old-password field keeps its layout hint.
		if (!type) {
			password_new_ok.setHint("再次确认支付密码");
			password_new.setHint("新支付密码");
			text_instructions.setText("支付密码用来支付费用时使用！");
		}
		password_new_ok.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				ok_bt.setEnabled(checkInputCompelete());
			}
		});
		password_new.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				ok_bt.setEnabled(checkInputCompelete());
			}
		});
		password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				ok_bt.setEnabled(checkInputCompelete());
			}
		});
	}

	
	/**
	 * Silent version of checkInput, run while typing. A throw from StringUtil.isUnionLoginPasswd
	 * is treated as a bad value and returns false. If all three values pass, the result is whether
	 * confirm equals new. A matching new and confirm enables the button even when new equals old,
	 * because that rule is only checked on submit.
	 */
	private boolean checkInputCompelete(){
		String pwdOld=password.getText().toString().trim();
		String pwdNew=password_new.getText().toString().trim();
		String pwdAgain=password_new_ok.getText().toString().trim();
		boolean b=false;
		
		try{
			StringUtil.isUnionLoginPasswd(pwdOld);
		}catch (Exception e){
			e.printStackTrace();
			return b;
		}
		
		try{
			StringUtil.isUnionLoginPasswd(pwdNew);
		}catch (Exception e){
			e.printStackTrace();
			return b;
		}
		
		try{
			StringUtil.isUnionLoginPasswd(pwdAgain);
		}catch (Exception e){
			e.printStackTrace();
			return b;
		}
		
		
		if(pwdAgain.equals(pwdNew)){
			b=true;
		}else{
			b=false;
		}
			
		return b;
		
	}
	
	/**
	 * Runs the same checks in the same order as checkInputCompelete, but stops at the first
	 * failing field and shows the error on it. It also rejects a new password equal to the old
	 * one, so a form that enabled the button can still fail here.
	 */
	private boolean checkInput() {
		String pwdOld=password.getText().toString().trim();
		String pwdNew=password_new.getText().toString().trim();
		String pwdAgain=password_new_ok.getText().toString().trim();
		boolean b=false;
		
		try{
			StringUtil.isUnionLoginPasswd(pwdOld);
		}catch (Exception e){
			e.printStackTrace();
			editShowErrorMsg(password, e.getMessage());
			return b;
		}
		
		try{
			StringUtil.isUnionLoginPasswd(pwdNew);
		}catch (Exception e){
			e.printStackTrace();
			editShowErrorMsg(password_new, e.getMessage());
			return b;
		}
		
		try{
			StringUtil.isUnionLoginPasswd(pwdAgain);
		}catch (Exception e){
			e.printStackTrace();
			editShowErrorMsg(password_new_ok, e.getMessage());
			return b;
		}
		
		// A mismatch is reported before the same-as-old test, so when both apply, only the confirm
		// field shows an error.
		if(!pwdAgain.equals(pwdNew)){
			editShowErrorMsg(password_new_ok, "两次密码输入不一致");
		}else{
			if(pwdNew.equals(pwdOld)){
				editShowErrorMsg(password_new, "新密码不能和旧密码相同");
			}else{
				b=true;
			}
		}
		return b;
	}

	@Override
	protected void onDestroy() {
		// keyBoard is only created by GetInputPayPasswd, so it stays null if the pay-password
		// dialog was never built.
		if (keyBoard != null) {
			keyBoard.onDestory();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			case R.id.ok_bt:
				modifyLoginPasswd();
				
				break;
	
			default:
				break;
		}
		// Runs after the switch, so the base class also sees every click, including the confirm
		// button.
		super.onClick(v);
	}
	
	/**
	 * Returns true as soon as a request is sent, not when the server accepts it. The outcome
	 * arrives later in the ApiListener callbacks.
	 */
	private boolean modifyLoginPasswd(){
		String pwdOld=password.getText().toString().trim();
		String pwdNew=password_new.getText().toString().trim();
		boolean b=false;
		if(!checkInput()){
			return b;
		}
		
		
		b=true;
		if (type) {
			getApi().modifyLoginPasswd(this, UnionApplication.getCurrentUser().getMemberID(), 
					UnionApplication.getBusinessAreaAccountID(), 
					UnionApplication.getBusinessAreaID(), 
					pwdOld, 
					pwdNew, new ApiListener() {
						
						@Override
						public void onStart() {
							showProgress("正在提交数据");
						}
						
						@Override
						public void onError(Object o) {
							cancelProgress();
							if(o!=null){
								showToastMessage(o.toString());
							}
						}
						
						@Override
						public void onCompelete(Object o) {
							cancelProgress();	
							ApiResponse mResponse=(ApiResponse)o;
							// A flag of 0 marks a refused change. The screen stays open with the
							// server's errorMessage shown, so the user can try again.
							if(mResponse.flag==0){
								showToastMessage(mResponse.errorMessage);
							}else{
								showToastMessage("设置成功");
								finish();
							}
						}
					});
		} else {
			getApi().modifyPayPasswd(this, UnionApplication.getCurrentUser().getMemberID(), 
					UnionApplication.getBusinessAreaAccountID(), 
					UnionApplication.getBusinessAreaID(), 
					pwdOld, 
					pwdNew, new ApiListener() {
						
						@Override
						public void onStart() {
							showProgress("正在提交数据");
						}
						
						@Override
						public void onError(Object o) {
							cancelProgress();
							if(o!=null){
								showToastMessage(o.toString());
							}
						}
						
						@Override
						public void onCompelete(Object o) {
							cancelProgress();	
							ApiResponse mResponse=(ApiResponse)o;
							if(mResponse.flag==0){
								showToastMessage(mResponse.errorMessage);
							}else{
								showToastMessage("设置成功");
								finish();
							}
						}
					});
		}
		return b;
	}
	
	// 支付密码框
	private InputPayPasswd keyBoard;
	private Dialog dlg;
	/**
	 * View id of the TextView that onCompelete writes the masked pay password into;
	 * showInputPwdDialog sets it on each call.
	 */
	private int showPayPasswd=0;

	/**
	 * 显示支付密码输入框
	 */
	private void showInputPwdDialog(Context context,int fromid) {
		showPayPasswd = fromid;
		// The dialog is built once and then only re-shown, so its size and placement are fixed on
		// first use.
		if (dlg == null) {
			dlg = new AlertDialog.Builder(context).create();
			dlg.show();
			InputPayPasswd keyBoard = GetInputPayPasswd();
			// Width is the screen width minus 80, and height is half of the screen height minus
			// 80. On a 1080 by 1920 screen that is 1000 by (1840*3/6) = 920 pixels.
			dlg.setContentView(keyBoard.getContentView(),
					new ViewGroup.LayoutParams(UnionApplication.SCREEN_WIDTH - 80,
							(UnionApplication.SCREEN_HEIGHT - 80) * 3 / 6));
			Window window = dlg.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.CENTER_HORIZONTAL);
			window.setAttributes(lp);
		} else {
			dlg.show();
		}
		// reset is called on every show, whether the dialog is new or reused.
		keyBoard.reset();

	}

	/**
	 * 获取支付密码输入框，首次调用时创建
	 */
	private InputPayPasswd GetInputPayPasswd() {
		// Created once through the API object, passing this activity for both arguments.
		if (keyBoard == null) {
			keyBoard = (InputPayPasswd) getApi().getInputPayPasswd(this, this);
			keyBoard.setNeedEncrpt(false);
		}
		return keyBoard;
	}

	@Override
	public void onError(Object o) {
	}

	@Override
	public void onCompelete(Object o) {
		if (dlg != null) {
			dlg.dismiss();
		}
		// A null result only closes the dialog. Otherwise the field shows six stars, and the value
		// itself is kept as the view's tag.
		if (o != null) {
			TextView textView=(TextView) findViewById(showPayPasswd);
			textView.setText("******");
			textView.setTag(o);
		}
	}

	@Override
	public void onCancel(Object o) {
		if (dlg != null) {
			dlg.dismiss();
		}
	}
	
	/**
	 * Focus comes first so the error popup appears on the field the user must fix.
	 */
	private void editShowErrorMsg(EditText et,String msg){
		et.requestFocus();
		et.setError(msg);
	}
	
}
