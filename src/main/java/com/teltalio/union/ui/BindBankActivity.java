/*
 * Form screen that either binds a new bank card or edits one passed in as the "bankcard" extra,
 * and the presence of that extra picks the mode. In edit mode, initView calls setInfo to prefill
 * the form. The bank is picked in BankActivity (request 1) and the region in ProviceActivity
 * (request 2), and onActivityResult stores the picks in bankCode, bankProvince and bankCity.
 * addBank checks the fields in a fixed order, stops at the first failure, builds one parameter
 * string and sends it through bindBank or changeBank depending on the mode.
 */
package com.teltalio.union.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.model.City;
import com.teltalio.model.Province;
import com.teltalio.systemdefine.Define;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.Bank;
import com.teltalio.union.enity.BankCard;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

public class BindBankActivity extends BaseActivity {
	private EditText bank_number;
	private EditText bank_fen;
	private EditText bank_zhi;
	private EditText bank_name;
	private EditText bank_phone;
	private EditText bank_idno;
	private TextView bank_bname;
	private TextView bank_area;
	private Button btnAdd;
	/**
	 * Null means a new binding; non-null holds the card being edited.
	 */
	private BankCard mBank;
	/**
	 * Set only by setInfo or onActivityResult, never read back from the text views, and sent as-is
	 * in the request.
	 */
	private String bankProvince;
	private String bankCity;
	private String bankCode;
	private RadioGroup rgAccountTypes;

	@Override
	protected int getLayoutId() {
		return R.layout.bindbankcard;
	};

	@Override
	protected void doLeft() {
		super.doLeft();
		this.finish();
	}

	@Override
	protected void initView() {
		btnAdd = (Button) findViewById(R.id.bankcard_bind);
		// This extra alone decides the title, button background and later which API call addBank
		// makes.
		mBank = (BankCard) getIntent().getSerializableExtra("bankcard");
		if (mBank == null) {
			this.setTitle("绑定银行卡");
			btnAdd.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_bindbankcard));
		} else {
			this.setTitle("修改绑定卡");
			btnAdd.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_changebankcard));
		}
		bank_bname = (TextView) findViewById(R.id.bank_bname);
		bank_bname.setFocusable(true);
		bank_area = (TextView) findViewById(R.id.bank_area);
		bank_number = (EditText) findViewById(R.id.bank_number);
		bank_number.setCursorVisible(true);
		bank_fen = (EditText) findViewById(R.id.bank_fen);
		bank_zhi = (EditText) findViewById(R.id.bank_zhi);
		// This id comes from com.teltalio.p2p.R, not this app's R.
		bank_name = (EditText) findViewById(com.teltalio.p2p.R.id.bank_name);
		bank_phone = (EditText) findViewById(R.id.bank_phone);
		bank_idno = (EditText) findViewById(R.id.bank_idno);
		btnAdd.setOnClickListener(this);
		bank_bname.setOnClickListener(this);
		bank_area.setOnClickListener(this);

		rgAccountTypes = (RadioGroup) findViewById(R.id.bank_type);
		if (mBank != null) {
			setInfo();
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.bank_bname) {
			// Request codes 1 and 2 must match the branches in onActivityResult.
			startActivityForResult(new Intent(this, BankActivity.class), 1);
		} else if (id == R.id.bank_area) {
			startActivityForResult(new Intent(this, ProviceActivity.class), 2);
		} else if (id == R.id.bankcard_bind) {
			addBank();
		}
	}

	private void setInfo() {
		bankCode = mBank.getBankCode();
		bankProvince = mBank.getProvince();
		bankCity = mBank.getCity();
		bank_bname.setText(mBank.getBankName());
		String cardNumber = mBank.getBankCard();
		bank_number.setText(cardNumber);
		bank_fen.setText(mBank.getFenHang());
		bank_zhi.setText(mBank.getZhiHang());
		bank_name.setText(mBank.getCardHolder());
		bank_phone.setText(mBank.getMobilePhone());
		bank_idno.setText(mBank.getIDs());
		// Account type "1" checks the first radio button (index 0); any other value, e.g. "2" or
		// null, checks the second (index 1).
		int checkIndex = 1;
		if ("1".equals(mBank.getAccountType())) {
			checkIndex = 0;
		}
		((RadioButton) rgAccountTypes.getChildAt(checkIndex)).setChecked(true);

		// String.valueOf turns a null province into the text "null", so the area field is never
		// empty after prefill.
		bank_area.setText(new StringBuilder(String.valueOf(mBank.getProvince())).append("-")
				.append(mBank.getCity()).toString());
	}

	private void addBank() {
		String bankBName = bank_bname.getText().toString();
		String bankNum = bank_number.getText().toString();
		String bankFen = bank_fen.getText().toString();
		String bankZhi = bank_zhi.getText().toString();
		String bankName = bank_name.getText().toString();
		String bankPhone = bank_phone.getText().toString();
		String bankIdNo = bank_idno.getText().toString();
		String bankArea = bank_area.getText().toString();

		// A checked first button gives PUBLIC, otherwise PRIVATE, matching setInfo, where "1"
		// selects index 0.
		RadioButton rb = (RadioButton) rgAccountTypes.getChildAt(0);
		Define.AccountType accountType = Define.AccountType.PRIVATE;
		if (rb.isChecked()) {
			accountType = Define.AccountType.PUBLIC;
		}
		final String bankType = Define.getBankAccountType(accountType);

		// Checks run in this order and only the first failure is reported. The branch fields
		// bankFen and bankZhi are sent without any check.
		if (TextUtils.isEmpty(bankBName)) {
			showToastMessage("请选择开户行");
		} else if (StringUtil.isEmpty(bankNum)) {
			editTextShowError("请输入银行卡号", bank_number);
		} else if (!StringUtil.isBankCardNumber(bankNum)) {
			editTextShowError("请输入正确的银行卡号", bank_number);
		} else if (TextUtils.isEmpty(bankName)) {
			editTextShowError("请输入姓名", bank_name);
		} else if (!StringUtil.isPhoneNumber(bankPhone)) {
			editTextShowError("请输入正确的手机号", bank_phone);
		} else if (!StringUtil.isIDs(bankIdNo)) {
			editTextShowError("请输入正确的身份证号", bank_idno);
		} else if (TextUtils.isEmpty(bankArea)) {
			showToastMessage("请选择开户地区");
		} else {
			// "0" stands for a new binding; in edit mode the existing card's id is sent instead.
			String id = "0";
			if (mBank == null) {
				id = "0";
			} else {
				id = mBank.getId();
			}
			// Joins key=value pairs with "& " in a fixed order. Province, city and bank code come
			// from the stored fields, not from the displayed text.
			final String RequestParam = "CardNumber=" + bankNum + "& ZhiHang="
					+ bankZhi + "& FenHang=" + bankFen + "& Province="
					+ bankProvince + "& City=" + bankCity + "& CardHolder="
					+ bankName + "& IDs=" + bankIdNo + "& MobilePhone="
					+ bankPhone + "& AccountType=" + bankType + "& BankCode="
					+ bankCode + "& ID=" + id;
			UnionApplication.getCurrentUser().getUserAccount();
			if (mBank == null) {
				getApi().bindBank(
						UnionApplication.getCurrentUser().getMemberID(),
						UnionApplication.getBusinessAreaAccountID(),
						UnionApplication.getBusinessAreaID(), RequestParam,
						new ApiListener() {

							@Override
							public void onStart() {
								showProgress("正在绑定银行卡...");
							}

							@Override
							public void onError(Object o) {
								cancelProgress();
								if (o != null) {
									showToastMessage(o.toString());
								}
							}

							@Override
							public void onCompelete(Object o) {
								cancelProgress();
								ApiResponse mResponse = (ApiResponse) o;
								// Flag 0 shows the server message and keeps the form open. Flag 36
								// shows the message and leaves. Any other flag counts as success:
								// the result is set to -1 (RESULT_OK) before leaving, so the
								// caller can see a card was bound.
								if (mResponse.flag == 0) {
									showToastMessage(mResponse.errorMessage);
								} else if (mResponse.flag == 36) {
									showToastMessage(mResponse.errorMessage);
									doBack();
								} else {
									setResult(-1);
									showToastMessage("绑定成功!");
									doBack();
								}
							}
						});
			} else {
				getApi().changeBank(
						UnionApplication.getCurrentUser().getMemberID(),
						UnionApplication.getBusinessAreaAccountID(),
						UnionApplication.getBusinessAreaID(), RequestParam,
						new ApiListener() {

							@Override
							public void onStart() {
								showProgress("正在修改银行卡...");
							}

							@Override
							public void onError(Object o) {
								cancelProgress();
								if (o != null) {
									showToastMessage(o.toString());
								}
							}

							@Override
							public void onCompelete(Object o) {
								cancelProgress();
								ApiResponse mResponse = (ApiResponse) o;
								// Same flag handling as binding, but success sets no result code.
								if (mResponse.flag == 0) {
									showToastMessage(mResponse.errorMessage);
								} else if (mResponse.flag == 36) {
									showToastMessage(mResponse.errorMessage);
									doBack();
								} else {
									showToastMessage("修改成功!");
									doBack();
								}
							}
						});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 returns a Bank, whose code and name are kept. Request 2 returns a Province and
		// a City, whose names are stored and shown as "Province-City". Cancelled or empty results
		// leave the form unchanged.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Bank b = (Bank) data.getSerializableExtra("result");
					bankCode = b.getCode();
					bank_bname.setText(b.getName());
				}
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Province p = (Province) data
							.getSerializableExtra("province");
					City c = (City) data.getSerializableExtra("city");
					bankProvince = p.getName();
					bankCity = c.getName();
					bank_area.setText(new StringBuilder(String.valueOf(bankProvince))
							.append("-").append(bankCity).toString());
				}
			}
		}
	};
}
