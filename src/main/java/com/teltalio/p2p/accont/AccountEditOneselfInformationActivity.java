/*
 * Lets the member edit their profile and sends the whole form to the server on save. onCreate
 * wires the title bar through initView before the Base_Activity setters, looks up each field, then
 * fills the fields from the launching intent's extras. The save button goes through onClick to
 * save, which builds one P2PAsyncTask on first use and runs it on each save. The task reads every
 * field in doInBack and turns the marriage radio choice into "0" or "1". In onPosExcute it shows
 * the server's message and closes the screen only when the reply's flag is not 0.
 */
package com.teltalio.p2p.accont;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.P2PAsyncTask;

/**
 * Edits the member's information that AccountOneselfInformationActivity passes in its extras
 * (name, age, provice, city, marriage as shown, industry, takeIn, phoneNum, realName, identity,
 * education, originProvince, mIType). The real name and ID number are shown but not editable.
 * A company ("2") has no marriage, education or native place.
 */
public class AccountEditOneselfInformationActivity extends Base_Activity {
	/**
	 * Each of these is sent as its current text on save; the real name and ID views are filled
	 * once in onCreate and are never read back or sent.
	 */
	private EditText nameText, ageText, provinceText, cityText, originText, industryText, takeInText,
			educationText, phoneNumText;
	private RadioGroup marriageGroup;
	/**
	 * Created on the first save and kept, so a later save runs the same task object again instead
	 * of building a new one.
	 */
	private P2PAsyncTask mSaveTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_edit_oneself_intormation_activity);
		// Must come before setLeftButton and setTitle, which write into the title bar views that
		// initView looks up.
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getString(R.string.title_person_info));
		nameText = (EditText) findViewById(R.id.accountEditOneselfInformationNameText);
		ageText = (EditText) findViewById(R.id.accountEditOneselfInformationAgeText);
		provinceText = (EditText) findViewById(R.id.accountEditOneselfInformationProvinceText);
		cityText = (EditText) findViewById(R.id.accountEditOneselfInformationCityText);
		originText = (EditText) findViewById(R.id.accountEditOneselfInformationOriginText);
		industryText = (EditText) findViewById(R.id.accountEditOneselfInformationIndustryText);
		takeInText = (EditText) findViewById(R.id.accountEditOneselfInformationTakeInText);
		educationText = (EditText) findViewById(R.id.accountEditOneselfInformationEducationText);
		phoneNumText = (EditText) findViewById(R.id.accountEditOneselfInformationPhoneNumText);
		marriageGroup = (RadioGroup) findViewById(R.id.accountEditOneselfInformationMarriage);
		// The activity itself is the listener; onClick below sends this button to save and any
		// other view to Base_Activity.
		findViewById(R.id.accountEditOneselfInformationSaveButton).setOnClickListener(this);

		// Without extras every field stays empty and the marriage group keeps whatever state the
		// layout gives it.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			nameText.setText(bundle.getString("name"));
			ageText.setText(bundle.getString("age"));
			provinceText.setText(bundle.getString("provice"));
			cityText.setText(bundle.getString("city"));
			originText.setText(bundle.getString("originProvince"));
			industryText.setText(bundle.getString("industry"));
			takeInText.setText(bundle.getString("takeIn"));
			educationText.setText(bundle.getString("education"));
			phoneNumText.setText(bundle.getString("phoneNum"));
			((TextView) findViewById(R.id.accountEditOneselfInformationRealNameText)).setText(bundle.getString("realName"));
			((TextView) findViewById(R.id.accountEditOneselfInformationIdentityText)).setText(bundle.getString("identity"));
			// Only an exact match with the not-married string selects that button; any other text,
			// including a missing extra (null), selects married.
			if (getString(R.string.person_info_no_married).equals(bundle.getString("marriage"))) {
				marriageGroup.check(R.id.accountEditOneselfInformationNoMarriedButton);
			} else {
				marriageGroup.check(R.id.accountEditOneselfInformationMarriedButton);
			}
			// For mIType "2" the marriage, education and native-place rows are hidden, but save
			// still reads and sends those fields with whatever the extras put in them.
			if ("2".equals(bundle.getString("mIType"))) {
				findViewById(R.id.accountEditOneselfInformationMarriageBG).setVisibility(View.GONE);
				findViewById(R.id.accountEditOneselfInformationEducationBG).setVisibility(View.GONE);
				findViewById(R.id.accountEditOneselfInformationOriginProvinceBG).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.accountEditOneselfInformationSaveButton) {
			// Hides the keyboard first, so it does not stay over the screen while the task runs or
			// after finish.
			recoverKeyboard();
			save();
		} else {
			super.onClick(v);
		}
	}

	private void save() {
		if (mSaveTask == null) {
			mSaveTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						// The not-married button maps to "0"; anything else, including -1 when no
						// button is checked, maps to "1".
						String isMarried = marriageGroup.getCheckedRadioButtonId() == R.id.accountEditOneselfInformationNoMarriedButton ? "0" : "1";
						res = P2PNetworkInterface.P2PAlterMemberInformation(
								AccountEditOneselfInformationActivity.this, P2PApplication.baseUrl,
								P2PApplication.getCurrentUser().getMemberId(),
								nameText.getText().toString(), ageText.getText().toString(),
								provinceText.getText().toString(), cityText.getText().toString(),
								isMarried, industryText.getText().toString(),
								takeInText.getText().toString(), phoneNumText.getText().toString(),
								educationText.getText().toString(), originText.getText().toString());
					} catch (PayException e) {
						e.printStackTrace();
						// A failed call becomes a Response with flag 0 and the exception's
						// message, so onPosExcute handles both outcomes through the same fields.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// The message is shown on success and on failure alike; showMsg drops null or
					// empty text.
					showMsg(res.errorMsg);
					// Only a non-zero flag closes the screen, so after an error the member keeps
					// the edits and can press save again.
					if (res.flag != 0) {
						finish();
					}
				}
			};
			// Set once, when the task is built, so each later save shows the same upload message.
			mSaveTask.setMessage(getString(R.string.up_load));
		}
		mSaveTask.excute();
	}
}
