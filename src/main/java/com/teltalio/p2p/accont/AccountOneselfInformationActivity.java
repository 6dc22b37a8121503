/*
 * Shows the signed-in member's profile. onStart runs LoadData, which fetches the member
 * information over the network. On success, upRefresh fills the text views, copies the values into
 * the shared bundle and calls iniText to relabel and hide rows by member type. The same response
 * JSON is also parsed as login data and saved as the current user. Tapping the view with id to
 * opens the edit screen with that bundle, so the edit screen only receives values after a load has
 * succeeded.
 */
package com.teltalio.p2p.accont;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.enity.MemberInformationEnity;
import com.teltalio.enity.PersonOrCompanyEntity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

/**
 * 账户中心-个人信息
 */

public class AccountOneselfInformationActivity extends Base_Activity {

	/**
	 * Value views filled from the member data; the tv fields below are the label views whose text
	 * depends on the member type.
	 */
	private TextView nameText, ageText, placeText, industryText, marriageText,
			takeInText, phoneNumText,// 个人信息
			textJiguan, textEducation, textRegistNum,textRealName,textIdentity;//身份证号，真实姓名
	private TextView tvAccountName , tvphoneNumber , tvIdentity , tvRealName , tvBirthday , tvIncomeMoney;

	private Resources resources;

	/**
	 * Holds the values last shown, keyed for the edit screen; it is created in onCreate and
	 * overwritten key by key on every successful load.
	 */
	private Bundle bundle;
	/**
	 * Built on the first LoadData call and then reused, so every later call re-runs the same task
	 * object.
	 */
	private P2PAsyncTask mOneselfInformationTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_oneself_information_activity);
		initView();
		// 设置左上角按钮
		setLeftButton(R.drawable.fanhuijiantou);
		// Must be set before setTitle below and before LoadData, which reads the loading message
		// from it.
		resources = getResources();

		// 设置标题
		this.setTitle(resources
				.getString(R.string.title_person_info));
		// 设置右上角按钮为编辑按钮
		this.setRightButton(resources
				.getString(R.string.title_person_info_right_button));
		getView();
		// Non-null from here on, so a tap before any data arrives passes an empty bundle instead
		// of failing.
		bundle = new Bundle();
	}

	// 得到界面布局文件中的控件
	private void getView() {

		// 基本信息
		nameText = (TextView) findViewById(R.id.accountOneselfInformationNameText);
		ageText = (TextView) findViewById(R.id.accountOneselfInformationAgeText);
		placeText = (TextView) findViewById(R.id.accountOneselfInformationPlaceText);
		industryText = (TextView) findViewById(R.id.accountOneselfInformationIndustryText);
		marriageText = (TextView) findViewById(R.id.accountOneselfInformationMarriageText);
		takeInText = (TextView) findViewById(R.id.accountOneselfInformationTakeInText);
		phoneNumText = (TextView) findViewById(R.id.accountOneselfInformationPhoneNumText);
		textRealName = (TextView) findViewById(R.id.accountOneselfInformationRealNameText);
		textIdentity = (TextView) findViewById(R.id.accountOneselfInformationRealIdentityText);
		textJiguan = (TextView) findViewById(R.id.accountOneselfInformationjiguanText);
		textEducation = (TextView) findViewById(R.id.accountOneselfInformationEducationText);
		textRegistNum = (TextView) findViewById(R.id.accountOneselfInformationRegistNumText);

		tvAccountName = (TextView)findViewById(R.id.accountOneselfInformationName);
		tvphoneNumber = (TextView)findViewById(R.id.accountOneselfInformationPhoneNum);
		tvIdentity = (TextView)findViewById(R.id.accountOneselfInformationIdentity);
		tvRealName = (TextView)findViewById(R.id.accountOneselfInformationRealName);
		tvBirthday = (TextView)findViewById(R.id.accountOneselfInformationAge);
		tvIncomeMoney = (TextView)findViewById(R.id.accountOneselfInformationTakeIn);

	}

	@Override
	public void onClick(View v) {
		// The view with id to starts the edit screen; every other click falls through to
		// Base_Activity's handling.
		if (v.getId() == R.id.to) {
			Intent intent = new Intent(this,
					AccountEditOneselfInformationActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			super.onClick(v);
		}
	}

	
	
	private void LoadData() {
		if (mOneselfInformationTask == null) {
			mOneselfInformationTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					// A PayException is turned into a failed Response with flag 0 and the
					// exception message, so onPosExcute reports it the same way as a server-side
					// failure.
					try {
						LoginEnity loginEnity = P2PApplication.getCurrentUser();
						res = P2PNetworkInterface.P2PMemberInformation(
								AccountOneselfInformationActivity.this,
								P2PApplication.baseUrl,
								loginEnity.getMemberId());
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// flag 0 means failure and only shows errorMsg; the views and the bundle keep
					// their previous contents.
					if (res.flag == 0) {
						AccountOneselfInformationActivity.this.showMsg(res.errorMsg);
					} else {// 成功操作
						JSONObject upData = (JSONObject) res.data;
						MemberInformationEnity memberInformationEnity = MemberInformationEnity
								.onParseResponse(upData);
						upRefresh(memberInformationEnity);
						
						// The same JSON object is parsed a second time as login data and saved
						// together with the raw JSON, which refreshes the stored current user from
						// this screen's response.
						LoginEnity mLoginEnity = LoginEnity.onParseResponse(upData);
						P2PApplication.onSaveCurrentUser(mLoginEnity, upData);//重新保存当前用户信息
					}

				}
			};
			mOneselfInformationTask.setMessage(resources.getString(R.string.load_));
		}
		// Runs on every call, including each onStart, so returning from the edit screen reloads
		// the profile.
		mOneselfInformationTask.excute();
	}

	private void upRefresh(MemberInformationEnity memberInformationEnity) {
		// A null entity leaves every view, the bundle and the labels untouched.
		if (memberInformationEnity != null) {
			nameText.setText(memberInformationEnity.getMemberName());
			textJiguan.setText(memberInformationEnity.getOriginProvince());
			textRegistNum.setText(memberInformationEnity.getRegistNumber());
			textEducation.setText(memberInformationEnity.getEducation());
			ageText.setText(memberInformationEnity.getAge());
			// Province and city are joined with one space, e.g. "A" and "B" become "A B".
			placeText.setText(memberInformationEnity.getProvice() + " "
					+ memberInformationEnity.getCity());
			// 婚姻状况
			if (!StringUtil.isEmpty(memberInformationEnity.getIsMarried())) {
				// isMarried is parsed as an integer: 0 shows the not-married text and any other
				// number, e.g. 1 or 2, shows the married text; an empty value skips this step and
				// leaves the previous text in place.
				int i = Integer.valueOf(memberInformationEnity
						.getIsMarried());
				if (i == 0) {
					marriageText.setText(resources
							.getString(R.string.person_info_no_married));
				} else {
					marriageText.setText(resources
							.getString(R.string.person_info_married));
				}
			}
			industryText.setText(memberInformationEnity.getIndustry());
			takeInText.setText(memberInformationEnity.getIncomeOfYear());
			phoneNumText.setText(memberInformationEnity.getPhoneNumber());
			textRealName.setText(memberInformationEnity.getRealName());
			textIdentity.setText(memberInformationEnity.getUserAccountID());

			bundle.putString("name", memberInformationEnity.getMemberName());
			bundle.putString("age", memberInformationEnity.getAge());
			bundle.putString("provice", memberInformationEnity.getProvice());
			bundle.putString("city", memberInformationEnity.getCity());
			// Taken from the view rather than the entity, so the edit screen gets the label text
			// and not the raw isMarried number; when isMarried was empty, it is whatever
			// marriageText already held.
			bundle.putString("marriage", marriageText.getText().toString());
			bundle.putString("industry", memberInformationEnity.getIndustry());
			bundle.putString("takeIn", memberInformationEnity.getIncomeOfYear());
			bundle.putString("phoneNum", memberInformationEnity.getPhoneNumber());
			bundle.putString("realName", memberInformationEnity.getRealName());
			bundle.putString("identity", memberInformationEnity.getUserAccountID());
			bundle.putString("education", memberInformationEnity.getEducation());
			bundle.putString("originProvince", memberInformationEnity.getOriginProvince());
			bundle.putString("mIType", memberInformationEnity.getMIType());
			
			//公司和个人用户界面区别
			iniText(memberInformationEnity.getMIType());
		}
	}
	
	/**
	 * Sets the six label views from PersonOrCompanyEntity for the given type, then adjusts rows.
	 * Type "1" hides the real-name line and the registration-number rows and uses the personal
	 * location label. Type "2" hides the marriage, education and origin-province rows and uses the
	 * company location label. Any other type changes only the labels. Nothing in this class makes
	 * a hidden row visible again.
	 */
	private void iniText(String type){
		PersonOrCompanyEntity mPersonOrCompany = PersonOrCompanyEntity.getName(context, type);
		tvAccountName.setText(mPersonOrCompany.getAccountName());
		tvphoneNumber.setText(mPersonOrCompany.getPhoneNumber());
		tvIdentity.setText(mPersonOrCompany.getUserAccountID());
		tvRealName.setText(mPersonOrCompany.getRealName());
		tvBirthday.setText(mPersonOrCompany.getBirthday());
		tvIncomeMoney.setText(mPersonOrCompany.getIncomeMoney());
		if("1".equals(type))
		{
			findViewById(R.id.accountOneselfInformationLineRealName).setVisibility(View.GONE);
			findViewById(R.id.accountOneselfInformationRegistNum).setVisibility(View.GONE);
			textRegistNum.setVisibility(View.GONE);
			((TextView) findViewById(R.id.accountOneselfInformationPlace)).setText(getString(R.string.info_person_loca));
		}
		else if("2".equals(type))
		{
			findViewById(R.id.accountOneselfInformationLine6).setVisibility(View.GONE);
			findViewById(R.id.accountOneselfInformationMarriage).setVisibility(View.GONE);
			findViewById(R.id.accountOneselfInformationMarriageText).setVisibility(View.GONE);
			findViewById(R.id.accountOneselfInformationLineEducation).setVisibility(View.GONE);
			findViewById(R.id.accountOneselfInformationEducation).setVisibility(View.GONE);
			findViewById(R.id.accountOneselfInformationEducationText).setVisibility(View.GONE);
			findViewById(R.id.accountOneselfInformationLinejiguan).setVisibility(View.GONE);
			findViewById(R.id.accountOneselfInformationjiguan).setVisibility(View.GONE);
			findViewById(R.id.accountOneselfInformationjiguanText).setVisibility(View.GONE);
			((TextView) findViewById(R.id.accountOneselfInformationPlace)).setText(getString(R.string.info_company_loca));
		}
	}

	/**
	 * Loading from onStart rather than onCreate refreshes the screen each time it becomes visible
	 * again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LoadData();
	}

}
