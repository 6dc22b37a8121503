/*
 * Registration screen that validates a phone number, SMS code, password pair and promoter number,
 * then calls the app API either to send a code or to register. initView wires the views and makes
 * two agreement links clickable. onClick sends the code button to getCode and the submit button to
 * doRegist. It also sends the promoter field to a QR scan, whose result comes back through
 * onActivityResult. A checkbox switches the promoter field between scan and manual entry through
 * setPromotionType. Both API calls apply the same promoter rule, read from UnionApplication, and a
 * successful registration saves the user and opens MainActivity.
 */
package com.teltalio.union.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zxing.activity.CaptureActivity;
import com.teltalio.model.BusinessAreaSetting;
import com.teltalio.union.AgreementActivity;
import com.teltalio.union.AgreementPayActivity;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.User;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.login.LoginActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	
	private EditText etUserAccount, etCode, etPasswd, etPasswdConfirm,etPromotionUserAccount;
	private Button btnSubmmit, btnGetCode;
	private String promotionID;

	LinearLayout regist_promotionUserAccount_lly;
	private TextView regist_tv,regist_Shop;	
	private CheckBox cbType;
	/**
	 * Decides in onClick whether tapping the promoter field launches the scanner; initView
	 * overwrites this initial true through setPromotionType(false).
	 */
	private Boolean isScan = true;

	String BusinessAreaId=UnionApplication.getBusinessAreaID();


	@Override
	protected void initView() {
		etUserAccount = (EditText) findViewById(R.id.regist_userAccount);
		etCode = (EditText) findViewById(R.id.regist_code);
		etPasswd = (EditText) findViewById(R.id.regist_passwd);
		etPasswdConfirm = (EditText) findViewById(R.id.regist_passwd_confirm);
		etPromotionUserAccount = (EditText)findViewById(R.id.regist_promotionUserAccount);
		btnGetCode = (Button) findViewById(R.id.regist_getCode);
		btnSubmmit = (Button) findViewById(R.id.regist_submmit);

		cbType = (CheckBox) findViewById(R.id.regist_promotionUserAccount_type);
		cbType.setOnCheckedChangeListener(this);
		btnGetCode.setOnClickListener(this);
		btnSubmmit.setOnClickListener(this);
		etPromotionUserAccount.setOnClickListener(this);

		
		setTitle("注册");
		// Starts in manual-entry mode, so tapping the promoter field does not open the scanner
		// until the checkbox is unchecked.
		setPromotionType(false);
		
		regist_promotionUserAccount_lly = (LinearLayout) findViewById(R.id.regist_promotionUserAccount_lly);
		
		SpannableString ss = new SpannableString("注册视为同意支付协议。");
		// Offsets 6 to 10 (end exclusive) cover the four characters 支付协议, the part that is bolded
		// here and made clickable below.
		ss.setSpan(new StyleSpan(Typeface.BOLD), 6, 10,
		 Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		ss.setSpan(new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(RegistActivity.this, AgreementActivity.class);
			// Reads the promoter field's trimmed text at tap time, not when the span is built, so
			// a number entered later is still passed.
			intent.putExtra("promotionId", etPromotionUserAccount.getText().toString().trim());
			startActivity(intent);
		}
		},6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		regist_tv = (TextView) findViewById(R.id.regist_tv);
		regist_tv.setText(ss);
		// LinkMovementMethod is what lets the ClickableSpan receive taps; without it the link text
		// would be inert.
		regist_tv.setMovementMethod(LinkMovementMethod.getInstance());


		SpannableString mess = new SpannableString("我已阅读并接受商城交易条款。");
		// Offsets 7 to 13 cover the six characters 商城交易条款; that span opens the purchase terms
		// screen with the same promoter extra.
		mess.setSpan(new StyleSpan(Typeface.BOLD), 7, 13,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		mess.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(RegistActivity.this, AgreementPayActivity.class);
				intent.putExtra("promotionId", etPromotionUserAccount.getText().toString().trim());
				startActivity(intent);
			}
		},7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		regist_Shop = (TextView) findViewById(R.id.regist_Shop);
		regist_Shop.setText(mess);
		regist_Shop.setMovementMethod(LinkMovementMethod.getInstance());



	}

	@Override
	protected int getLayoutId() {
		return R.layout.regist;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.regist_getCode:
			getCode();
			break;
		case R.id.regist_submmit:
			doRegist();
			break;
		case R.id.regist_promotionUserAccount:
			// In scan mode the field is cleared and the scanner is started with request code 0,
			// which onActivityResult matches; in manual mode nothing happens here.
			if (isScan) {
				etPromotionUserAccount.setText("");
				Intent intent = new Intent(RegistActivity.this, CaptureActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure, each marking the field at fault: phone
	 * empty, phone format, code empty, each password through StringUtil.isUnionLoginPasswd, then
	 * equality of the two passwords.
	 */
	private void doRegist() {
		String userAccount = etUserAccount.getText().toString().trim();
		if (TextUtils.isEmpty(userAccount)) {
			editTextShowError("手机号码不能为空!", etUserAccount);
			return;
		}
			if (!StringUtil.isPhoneNumber(userAccount)) {
				editTextShowError("请输入正确的手机号码!", etUserAccount);
				return;
			}
		
		String code = etCode.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			editTextShowError("请输入验证码!", etCode);
			return;
		}
		String passwd = etPasswd.getText().toString().trim();
		// isUnionLoginPasswd signals a rule violation by throwing, and the exception's message
		// becomes the field error.
		try {
			StringUtil.isUnionLoginPasswd(passwd);
		} catch (Exception e) {
			editTextShowError(e.getMessage(), etPasswd);
			return;
		}
		String passwdConfirm = etPasswdConfirm.getText().toString().trim();
		try {
			StringUtil.isUnionLoginPasswd(passwdConfirm);
		} catch (Exception e) {
			editTextShowError(e.getMessage(), etPasswdConfirm);
			return;
		}
		if (!passwd.equals(passwdConfirm)) {
			editTextShowError("两次密码输入不一致!", etPasswdConfirm);
			return;
		}

		String promotionUserAccount = etPromotionUserAccount.getText().toString().trim();

		// This check uses the current field text, the same value sent with the registration.
		if(StringUtil.isEmpty(UnionApplication.getBusinessAreaID())){
			if(TextUtils.isEmpty(promotionUserAccount)){
				showToastMessage("推广人号不能为空!");
				return;
			}
		}else {
			BusinessAreaSetting setting = UnionApplication.getBusinessAreaSetting();
			if (setting.ForcePromotion.equals("1")) {
				if(TextUtils.isEmpty(promotionUserAccount)){
					editTextShowError("推广人号不能为空!", etPromotionUserAccount);
					return;
				}
			}
		}


		getApi(false).regist(userAccount, passwd, code, promotionUserAccount, new ApiListener() {

			@Override
			public void onStart() {
				showProgress("正在提交注册信息,请稍后...");
			}

			@Override
			public void onError(Object error) {
				cancelProgress();
				if (error != null) {
					showToastMessage(error.toString());
				}
			}

			@Override
			public void onCompelete(Object responseObject) {
				cancelProgress();
				ApiResponse mResponse = (ApiResponse) responseObject;
				// A flag of 0 means failure and the server's errorMessage is shown; any other
				// value is treated as success and data is parsed as a JSONObject.
				if (mResponse.flag == 0) {
					showToastMessage(mResponse.errorMessage);
				} else {
					showToastMessage("注册成功");

					JSONObject json = (JSONObject) mResponse.data;
					User user = User.onParseResponse(json);
					UnionApplication.onSaveCurrentUser(user,json);
					//这个地方直接进入首页
					finish();
					// finish() is called first so that pressing back from MainActivity does not
					// return to this registration screen.
					startActivity(new Intent(RegistActivity.this, MainActivity.class));
				}
			}
		},UnionApplication.getBusinessAreaID());
	}

	@Override
	protected void doLeft() {
		// Back navigation closes this screen and explicitly reopens LoginActivity rather than
		// relying on the back stack.
		super.doLeft();
		finish();
		startActivity(new Intent(this, LoginActivity.class));
	}




	private void getCode() {
		String userAccount = etUserAccount.getText().toString().trim();
		if (TextUtils.isEmpty(userAccount)) {
			editTextShowError("手机号码不能为空!", etUserAccount);
			return;
		}
		// Kept in a field, unlike doRegist which keeps the value local; the same promoter rule as
		// doRegist runs before any request is sent.
		promotionID = etPromotionUserAccount.getText().toString().trim();
		if(StringUtil.isEmpty(UnionApplication.getBusinessAreaID())){
			if(TextUtils.isEmpty(promotionID)){
				showToastMessage("推广人号不能为空!");
				return;
			}
		}else {
			BusinessAreaSetting setting = UnionApplication.getBusinessAreaSetting();
			if (setting.ForcePromotion.equals("1")) {
				if(TextUtils.isEmpty(promotionID)){
					editTextShowError("推广人号不能为空!", etPromotionUserAccount);
					return;
				}
			}
		}

		

		getApi(false).getCode(userAccount,promotionID, "1", new ApiListener() {

			@Override
			public void onStart() {
				showProgress("正在获取验证码,请稍后...");
			}

			@Override
			public void onError(Object error) {
				cancelProgress();
				if (error != null) {
					showToastMessage(error.toString());
				}
			}

			@Override
			public void onCompelete(Object responseObject) {
				cancelProgress();
				ApiResponse mResponse = (ApiResponse) responseObject;
				if (mResponse.flag == 0) {
					showToastMessage(mResponse.errorMessage);
				} else {
					showToastMessage("验证码已经发送到您的手机上，请注意查收");
				}
			}
		},UnionApplication.getBusinessAreaID());
	}
	/**
	 * Every toggle clears the field. Only the manual branch sets numeric input and a visible
	 * cursor, so scan mode changes just the hint.
	 */
	private void setPromotionType(boolean flag) {
		isScan=flag;
		etPromotionUserAccount.setText("");
		if(flag){

			etPromotionUserAccount.setHint("请扫描二维码");
		}else{
			etPromotionUserAccount.setHint("请输入推广人号码");
			etPromotionUserAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
			etPromotionUserAccount.setCursorVisible(true);
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked selects manual entry, unchecked selects scan mode.
		if(isChecked){
			setPromotionType(false);
		}else{
			setPromotionType(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// The scanner returns its decoded text under the "data" extra, and that text
				// replaces the promoter field.
				String result = data.getStringExtra("data");
				etPromotionUserAccount.setText(result);
			}
		}
	}
}
