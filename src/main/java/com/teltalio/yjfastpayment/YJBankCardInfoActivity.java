/*
 * Collects the details of a new bank card, checks them and submits an order through the shared
 * fast-payment bean. initView wires the views, tags the two card-type radio buttons with their
 * BankCardType, checks debit so only the debit fields show, and fills the two account-type
 * checkboxes. Tapping the bank name opens SupportBankActivity, whose result sets selectedBank.
 * Tapping next runs packageMakeParam, which checks the fields in a fixed order, stops at the first
 * failure with a message, and on success writes the shared make-order params back to Global. The
 * order call then reports through the BeanListener methods, and completion opens YJPayOrder.
 */
package com.teltalio.yjfastpayment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.FastPaymentMakeOrderParam;
import com.teltalio.model.fastpayment.Bank;
import com.teltalio.systemdefine.Define;
import com.teltalio.systemdefine.Item;
import com.teltalio.util.StringUtil;

import java.util.List;

/**
 * 绑定银行卡信息
 */
public class YJBankCardInfoActivity extends BaseActivity implements View.OnClickListener, BeanListener,
		RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener {

	// 银行卡类型（信用卡/借记卡）
	private RadioGroup rg;

	/**
	 * Holds the credit-only fields, validity and CVV2, and selectCreditCard hides it for debit
	 * cards.
	 */
	private ViewGroup creditInfo;
	private List<Object> mAccountTypes;

	// 信用卡有效期
	private EditText etValidateMonth, etValidateYear;
	// 信用卡cvv2
	private EditText etCVV2;
	// 持卡人姓名
	private EditText etCardHolder;
	// 持卡人身份证
	private EditText etIDs;
	// 持手机预留手机号码
	private EditText etMobilePhone;
	// 银行卡号
	private TextView tvCardNumber;
	// 银行名称
	private TextView tvBankName;
	// 已选择的银行
	private Bank selectedBank;
	// 已经选择的银行卡类型（信用卡/借记卡 ）
	private Define.BankCardType type;

	/**
	 * The tag of rbAccountType is the account type sent with the order, while rbAccountType1 holds
	 * the other choice, and setAccountType can swap the two.
	 */
	private CheckBox rbAccountType, rbAccountType1;

	private FastPaymentMakeOrderParam makeOrderParams = null;

	// 开户银行账户会进性(个人/企业)切换是否显示
	private boolean isShow = false;

	public static void lanuch(Activity context) {
		Intent intent = new Intent(context, YJBankCardInfoActivity.class);
		context.startActivityForResult(intent, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltalio.yjfastpayment.BaseActivity#initView()
	 */
	@Override
	protected void initView() {
		super.initView();
		setCenter("填写银行卡信息");
		setLeft(R.drawable.yj_icon_header_back);

		tvBankName = (TextView) findViewById(R.id.bankName);
		tvBankName.setOnClickListener(this);
		tvCardNumber = (TextView) findViewById(R.id.cardnumber);
		etValidateMonth = (EditText) findViewById(R.id.validate_month);
		etValidateYear = (EditText) findViewById(R.id.validate_year);
		etCardHolder = (EditText) findViewById(R.id.cardHolder);
		etCVV2 = (EditText) findViewById(R.id.cvv2);
		etIDs = (EditText) findViewById(R.id.ids);
		etMobilePhone = (EditText) findViewById(R.id.mobile);

		creditInfo = (ViewGroup) findViewById(R.id.creditInfo);

		rg = (RadioGroup) findViewById(R.id.rgCardType);
		rg.setOnCheckedChangeListener(this);
		// These tags let getBankCardType read the card type straight from whichever button is
		// checked.
		findViewById(R.id.rbDebit).setTag(Define.BankCardType.DEBIT);
		findViewById(R.id.rbCredit).setTag(Define.BankCardType.CREDIT);

		// The listener is already set, so this check runs onCheckedChanged, which sets type to
		// debit and hides the credit fields before the user sees the form.
		rg.check(R.id.rbDebit);
		findViewById(R.id.next).setOnClickListener(this);

		// 选择开户银行账户
		rbAccountType = (CheckBox) findViewById(R.id.accountType);
		rbAccountType1 = (CheckBox) findViewById(R.id.accountType1);
		rbAccountType1.setOnClickListener(this);
		rbAccountType.setOnClickListener(this);
		// The list must hold at least two Items. Item 1 goes on the main box and becomes the
		// default account type, and item 0 goes on the second box.
		mAccountTypes = Define.getAccountTypes();
		Item item = (Item) mAccountTypes.get(0);
		Item item1 = (Item) mAccountTypes.get(1);

		// getAccountType later casts these tags to Define.AccountType, so each key must be of that
		// type.
		rbAccountType1.setTag(item.key);

		rbAccountType.setTag(item1.key);

		rbAccountType.setText(item1.value);
		rbAccountType1.setText(item.value);
	}

	private void setDebugInfo() {
		tvCardNumber.setText("6200000000000000000");
		etCardHolder.setText("李明");
		etIDs.setText("110101199001011234");
		etMobilePhone.setText("13800000000");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.teltalio.yjfastpayment.BaseActivity#getLayoutId()
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.yj_bankcardinfo;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bankName) {
			// Passes the current bank and card type so the list can mark the bank and show only
			// banks for that type.
			SupportBankActivity.lanuch(this, selectedBank, type);
		} else if (id == R.id.accountType1) {
			// A click on accountType1 toggles visibility and also swaps the two boxes' labels and
			// tags, while a click on accountType only toggles.
			setAccountType(true);
		} else if (id == R.id.accountType) {
			// 设置开户数量减一的是可见
			setAccountType(false);
		} else if (id == R.id.next) {
			next();
		}
	}

	private void setBankName() {
		tvBankName.setText(selectedBank.getName());
	}

	/*
	 * 打包参数
	 */
	private boolean packageMakeParam() {
		// Stays false on every failure path. The CVV2 and validity checks return at once, and the
		// later checks fall through to the final return.
		boolean result = false;
		if (selectedBank == null) {
			showErrorMsg("银行名称");
		} else {
			Define.BankCardType cardType = getBankCardType();
			String cvv2 = etCVV2.getText().toString();
			// Month and year are joined with no separator, so "12" and "25" give "1225", and for
			// credit cards only emptiness of the joined text is checked.
			String validate = etValidateMonth.getText().toString() + etValidateYear.getText().toString();
			// Validity and CVV2 are checked only for credit cards, but for debit cards whatever
			// the hidden fields hold is still copied into the params.
			if (cardType == Define.BankCardType.CREDIT) {
				if (!StringUtil.isCVV2(cvv2)) {
					showErrorMsg("请输入正确的CVV2");
					return result;
				}
				if (StringUtil.isEmpty(validate)) {
					showErrorMsg("信用卡有效期不正确，请按格式输入正确的有效期");
					return result;
				}
			}
			String cardNumber = tvCardNumber.getText().toString();
			// Checks run card number, holder name, ID number, then phone, so only the first bad
			// field is reported.
			if (!StringUtil.isBankCardNumber(cardNumber)) {
				showErrorMsg("银行卡号不正确，请输入正确的银行卡号");
			} else {
				Define.AccountType accountType = getAccountType();
				String cardHolder = etCardHolder.getText().toString();
				if (StringUtil.isEmpty(cardHolder)) {
					showErrorMsg("请输入持卡人姓名");
				} else {
					String ids = etIDs.getText().toString();
					if (!StringUtil.isIDs(ids)) {
						showErrorMsg("请输入正确的身份证号码");
					} else {
						String mobile = etMobilePhone.getText().toString();
						if (!StringUtil.isPhoneNumber(mobile)) {
							showErrorMsg("请输入正确的手机号码");
						} else {
							// Reuses the params object already held by Global, so fields set
							// elsewhere survive and only the card fields below are overwritten. A
							// new object is made only when Global holds none.
							makeOrderParams = Global.mGlobal.getMakeOrderParams();
							if (makeOrderParams == null) {
								makeOrderParams = new FastPaymentMakeOrderParam();
							}
							makeOrderParams.bankName = selectedBank.getName();
							makeOrderParams.bankCode = selectedBank.getCode();
							makeOrderParams.accountType = accountType;
							makeOrderParams.cardHolder = cardHolder;
							makeOrderParams.cardNumber = cardNumber;
							makeOrderParams.cardType = cardType;
							makeOrderParams.cvv2 = cvv2;
							makeOrderParams.ids = ids;
							makeOrderParams.mobilePhone = mobile;
							makeOrderParams.validate = validate;

							// Stored back so later screens read this same filled-in object from
							// Global.
							Global.mGlobal.setMakeOrderParams(makeOrderParams);

							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	/*
	 * 获取银行卡类型
	 */
	private Define.BankCardType getBankCardType() {
		Define.BankCardType cardType = Define.BankCardType.DEBIT;
		// Relies on one button always being checked, which the check in initView ensures. The
		// local default is always replaced by the button's tag.
		RadioButton rb = (RadioButton) findViewById(rg.getCheckedRadioButtonId());
		cardType = (Define.BankCardType) rb.getTag();
		return cardType;
	}

	/*
	 * 获取开户银行账户类型
	 */
	private Define.AccountType getAccountType() {
		// Reads the main box's tag, which setAccountType may have swapped with the second box.
		return (Define.AccountType) rbAccountType.getTag();
	}

	/*
	 * 下一步
	 */
	private void next() {
		// The order is sent only when packageMakeParam returned true, which means makeOrderParams
		// has just been filled and saved to Global.
		if (packageMakeParam()) {
			Global.mGlobal.getFastPaymentBean(this, this).channelMakeOrder("", Global.mGlobal.getOrderID(),
					makeOrderParams);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK updates the bank, so backing out of the list leaves selectedBank and its
		// label unchanged.
		switch (resultCode) {
		case RESULT_OK:
			selectedBank = (Bank) data.getSerializableExtra("selectedBank");
			setBankName();
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltalio.bean.BeanListener#onStart(java.lang.String)
	 */
	@Override
	public void onStart(String tag) {
		showProgressDialog("正在处理...");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.teltalio.bean.BeanListener#onCompelete(java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	public void onCompelete(String tag, Object o) {
		cancelProgressDialog();
		// Opens the payment screen on top, and this activity stays open beneath it.
		YJPayOrder.lanuch(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.teltalio.bean.BeanListener#onError(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void onError(String tag, String errorCode, String errorMsg) {
		cancelProgressDialog();
		showErrorMsg(errorMsg);
	}

	/**
	 * Remembers the card type and shows the credit card fields only for credit cards.
	 * 
	 * @param cardType
	 */
	private void selectCreditCard(Define.BankCardType cardType) {
		// type is passed to SupportBankActivity as its filter, and changing it here does not clear
		// a bank already chosen.
		type = cardType;
		switch (type) {
		case DEBIT:
			creditInfo.setVisibility(View.GONE);
			break;
		case CREDIT:
			creditInfo.setVisibility(View.VISIBLE);
			break;
		}
	}

	/*
	 * 设置个人还是企业账户
	 */
	private void setAccountType(boolean ischange) {

		// Starting from false, the first click shows the second box and checks the main one, and
		// the next click hides it and unchecks the main one again.
		isShow = !isShow;

		rbAccountType1.setVisibility(!isShow ? View.GONE : View.VISIBLE);
		rbAccountType.setChecked(isShow);

		// Labels and tags are swapped together, so the label on the main box always matches the
		// account type getAccountType returns.
		if (ischange) {
			String tag = rbAccountType.getText().toString();
			String tag1 = rbAccountType1.getText().toString();

			Define.AccountType type0 = (Define.AccountType) rbAccountType.getTag();

			Define.AccountType type1 = (Define.AccountType) rbAccountType1.getTag();
			rbAccountType.setTag(type1);
			rbAccountType1.setTag(type0);

			rbAccountType.setText(tag1);
			rbAccountType1.setText(tag);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android
	 * .widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id is ignored and leaves type unchanged.
		if (checkedId == R.id.rbDebit) {
			selectCreditCard(Define.BankCardType.DEBIT);
		} else if (checkedId == R.id.rbCredit) {
			selectCreditCard(Define.BankCardType.CREDIT);
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		int id = view.getId();
		if (id == R.id.accountType) {

		}
	}

}
