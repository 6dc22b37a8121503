/*
 * Binds a card to the current member, either a bank card or a prepaid card from a chosen card
 * company. The user picks the kind from a spinner, chooses the bank or company on a separate
 * screen whose result comes back through onActivityResult, types the number, and taps add. addBank
 * checks the fields for the current mode, then sends card number, name, type code and the chosen
 * item's code to getApi().addBank. The screen closes on success.
 */
package com.teltalio.union.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.Bank;
import com.teltalio.union.enity.PrepaymentCardCompany;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class AddBankActivity extends BaseActivity implements View.OnFocusChangeListener {

	private Bank mBank;
	private PrepaymentCardCompany mCardCompany;
	private ArrayAdapter<String> cardCompanyAdapter;
	private ArrayList<PrepaymentCardCompany> companyList;
	private Spinner spCompany;
	private EditText tvBankNum = null;
	private Button btnAdd = null;
	private TextView tvBankName;
	private TextView tvCompanyName;
	private View line;
	private String bankName;
	/**
	 * Current mode, either BankCard or PaymentCard; it decides which name view is shown and how
	 * addBank validates and labels the card.
	 */
	private String bindMode;
	
	private final String BankCard = "bank";    //银行卡
	private final String PaymentCard = "payment"; //预付费卡
	
	/**
	 * Defaults to bank-card mode until the spinner picks another entry.
	 */
	public AddBankActivity(){
		bindMode = BankCard;
	}
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.bankadd;
	}

	@Override
	protected void initView() {
		setTitle("添加会员卡");
		spCompany = (Spinner) findViewById(R.id.spinner_company);
		
		tvBankNum =  (EditText) findViewById(R.id.banknumber);
		tvBankNum.setOnFocusChangeListener(this);
		btnAdd =(Button) findViewById(R.id.bankcards_add);
		line = findViewById(R.id.line);
		
		btnAdd.setOnClickListener(this);
		
		tvBankName = (TextView) findViewById(R.id.bankName);
		tvBankName.setOnClickListener(this);
		
		tvCompanyName = (TextView) findViewById(R.id.companyName);
		tvCompanyName.setOnClickListener(this);
		getPrepaymentCardCompany();
		if(companyList!=null&&companyList.size()>0){
			spCompany.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	/**
	 * Fetches the prepaid card companies for the business area; only a non-empty, successful
	 * response fills companyList and sets up the spinner. onStart and onError are empty, so
	 * failures pass silently.
	 */
	private void getPrepaymentCardCompany() {
		getApi().getPrepaymentCardCompany(UnionApplication.getBusinessAreaID(),
				new ApiListener() {
					 
					public void onStart() {

					}

					public void onError(Object error) {

					}

					public void onCompelete(Object result) {
						ApiResponse mResponse = (ApiResponse) result;
						if (mResponse.flag == 0) {
							showToastMessage(mResponse.errorMessage);
						} else {
							JSONArray jsonArray = (JSONArray) mResponse.data; 
							if (jsonArray != null && jsonArray.length() > 0) {
								
								// Reuses the list on later responses, clearing it so entries are
								// not duplicated.
								if(companyList==null){
										  companyList = new ArrayList<PrepaymentCardCompany>();
								}else{
									  companyList.clear();
								}
								companyList.addAll(PrepaymentCardCompany.onParseResponse(jsonArray));
								if(companyList!=null||companyList.size()>0){
								     setCompany(jsonArray);
								}
							}
						}
					}
				});
	}

	/**
	 * The spinner's entries come from the array_type_card string resource, not from the fetched
	 * companies; the fetch only decides whether the spinner is set up.
	 */
	protected void setCompany(JSONArray jsonArray) {
		spCompany.setVisibility(View.VISIBLE);
		cardCompanyAdapter = new ArrayAdapter<String>(AddBankActivity.this, R.layout.simple_spinner_item);
		cardCompanyAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
		 String [] companyName = getResources().getStringArray(com.teltalio.p2p.R.array.array_type_card);
		 for (int i = 0; i < companyName.length; i++) {
		     cardCompanyAdapter.add(companyName[i]);
		  }
		spCompany.setAdapter(cardCompanyAdapter);
		spCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 both select bank-card mode, and position 2 selects prepaid
				// mode; each choice clears the name, number and company fields so nothing from the
				// other mode is submitted.
				if(position==0){
					bindMode = BankCard;
					setBnkViewVisible();
					tvBankName.setText("");
					tvBankNum.setText("");
					tvCompanyName.setText("");
				}else if(position==1){
					bindMode = BankCard;
					setBnkViewVisible();
					tvBankName.setText("");
					tvBankNum.setText("");
					tvCompanyName.setText("");
				}else if(position==2){
				   //预付费卡
					bindMode = PaymentCard;
					setBnkViewGone();
					tvBankName.setText("");
					tvBankNum.setText("");
					tvCompanyName.setText("");
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	
	}

	/**
	 * Prepaid mode: hides the bank name and shows the company name.
	 */
	private void setBnkViewGone(){
		tvBankName.setVisibility(View.GONE);
		tvCompanyName.setVisibility(View.VISIBLE);
	}
	
	private void setBnkViewVisible(){
		tvBankName.setVisibility(View.VISIBLE);
		tvCompanyName.setVisibility(View.GONE);
	}
	
	/**
	 * Request codes 1 and 2 tell onActivityResult whether a bank or a company was picked.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
	    case R.id.companyName:
		  Intent pp = new Intent(this, PrepaymentCardCompanyActivity.class);
		  startActivityForResult(pp, 2);
		  break;
	    case R.id.bankName:
		  Intent mm = new Intent(this, BankActivity.class);
		  startActivityForResult(mm, 1);
		  break;
		case R.id.bankcards_add:
			addBank();
			break;
		default:
			break;
		}
	}
	
	private void addBank() {
		String bankName =  tvBankName.getText().toString();
		String cardNumber = tvBankNum.getText().toString();
		String companyName = tvCompanyName.getText().toString();
		String bankType = "";
		String code  = null;
		// Reads all three views each time; the bankName field set in onActivityResult is shadowed
		// here by the local copy from the view.
		if(bindMode.equals(BankCard)){
			bankType = "0";
			if (TextUtils.isEmpty(bankName)) {
				editTextShowError("请选择开户行", tvBankName);
				return;
			}
			
			if (TextUtils.isEmpty(cardNumber)) {
				editTextShowError("请输入要绑定的银行卡号", tvBankNum);
				return;
			}
			// Only bank cards go through StringUtil.isBankCardNumber; prepaid numbers only need to
			// be non-empty.
			if(!StringUtil.isBankCardNumber(cardNumber)){
				editTextShowError("请输入正确的银行卡号", tvBankNum);
				return;
			}
			// code stays null if the user has no picked object, for instance when the name view
			// holds text from elsewhere.
			if (mBank != null) {
				code = mBank.getCode();
			}
		}else{
			// Prepaid cards are sent with type "2", bank cards with "0".
			bankType = "2";
			if (TextUtils.isEmpty(companyName)) {
				editTextShowError("请选择预付费卡公司", tvCompanyName);
				return;
			}
			if (TextUtils.isEmpty(cardNumber)) {
				editTextShowError("请输入要绑定的银行卡号", tvBankNum);
				return;
			}
			if(mCardCompany!=null){
				code = mCardCompany.getCode();
			}
			// The company name is sent in the bank-name parameter for prepaid cards.
			bankName = companyName;
		}
		
		getApi().addBank(UnionApplication.getCurrentUser()
				.getMemberID(), UnionApplication.getBusinessAreaAccountID(),UnionApplication.getBusinessAreaID(), 
				cardNumber,bankName, bankType, code, "验证码",
					new ApiListener() {

						public void onStart() {
							showProgress("正在添加银行卡...");
						}

						public void onError(Object error) {
							cancelProgress();
							if (error != null) {
								showToastMessage(error.toString());
							}
						}

						public void onCompelete(Object result) {
							cancelProgress();
							ApiResponse mResponse = (ApiResponse) result;
							if (mResponse.flag == 0) {
								showToastMessage(mResponse.errorMessage);
							} else {
								showToastMessage("添加成功!");
								tvBankName.setText("");;
								tvBankName.setText("");
								// Leaves the screen after a successful bind; a rejected call keeps
								// the form for another try.
								doBack();
							}
						}
					});
	}


	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		// Both picker screens return a Serializable under "result"; a cancelled or empty return
		// leaves the earlier choice in place.
		if (request == 1) {
			if (result == RESULT_OK && data != null) {
				mBank = (Bank) data.getSerializableExtra("result");
				bankName = mBank.getName();
				tvBankName.setText(bankName);
			}
		}else if (request == 2) {
			if (result == RESULT_OK && data != null) {
				mCardCompany = (PrepaymentCardCompany) data.getSerializableExtra("result");
				bankName = mCardCompany.getName();
				tvCompanyName.setText(bankName);
			}
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		
		case R.id.banknumber:
			String hint = "";
			// On focus the hint is moved into the view's tag and cleared; on focus loss it is
			// restored from that tag, so a gain must come before a loss.
			if (hasFocus) {
				hint = tvBankNum.getHint().toString();
				tvBankNum.setTag(hint);
				tvBankNum.setHint("");
			} else {
				hint = tvBankNum.getTag().toString();
				tvBankNum.setHint(hint);
			}
			break;

		default:
			break;
		}

	}
}
