/*
 * Displays the member's bound bank card and sends the user to BindBankActivity when no card exists
 * or when they tap the header's right button. getData asks the API by member ID and business area,
 * and setInfo fills the text views from the parsed BankCard. Both routes to the bind screen use
 * request code 0, so onActivityResult either reloads the card after a successful bind or closes
 * the screen. resultCodeINt holds the code reported to the caller on each way out.
 */
package com.teltalio.union.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.BankCard;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

/**
 * 我的银行卡
 */
public class BankCardActivity extends BaseActivity {

	private TextView bank_bname;
	private TextView bank_number;
	private TextView bank_fen;
	private TextView bank_zhi;
	private TextView bank_name;
	private TextView bank_phone;
	private TextView bank_idno;
	private TextView bank_type;
	private TextView bank_area;
	private BankCard mBank = null;
	/**
	 * -100 until a bind returns RESULT_OK, then 3; passed to setResult on each key event,
	 * header-left tap and back.
	 */
	int resultCodeINt = -100;

	@Override
	protected int getLayoutId() {
		return R.layout.bankcards;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Set on every key event, not only back, so the latest code is in place whichever way the
		// screen closes.
		setResult(resultCodeINt);
		return super.dispatchKeyEvent(event);

	}

	@Override
	protected void initView() {
		setTitle("我的银行卡");
		setRight("修改", R.drawable.bg_header_right_login);
		bank_bname = (TextView) findViewById(R.id.bank_bname);
		bank_number = (TextView) findViewById(R.id.bank_number);
		bank_fen = (TextView) findViewById(R.id.bank_fen);
		bank_zhi = (TextView) findViewById(R.id.bank_zhi);
		// This view id comes from com.teltalio.p2p.R, not the app's own R.
		bank_name = (TextView) findViewById(com.teltalio.p2p.R.id.bank_name);
		bank_phone = (TextView) findViewById(R.id.bank_phone);
		bank_idno = (TextView) findViewById(R.id.bank_idno);
		bank_type = (TextView) findViewById(R.id.bank_type);
		bank_area = (TextView) findViewById(R.id.bank_area);
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getData() {
		UnionApplication.getCurrentUser().getUserAccount();
		getApi().getMBank(
				UnionApplication.getCurrentUser().getMemberID(),
				UnionApplication.getBusinessAreaAccountID(),
				UnionApplication.getBusinessAreaID(), new ApiListener() {

					@Override
					public void onStart() {
						showProgress("正在查询银行卡...");
					}

					@Override
					public void onError(Object err) {
						cancelProgress();
						if (err != null) {
							showToastMessage(err.toString());
						}
					}

					@Override
					public void onCompelete(Object t) {
						cancelProgress();
						ApiResponse mResponse = (ApiResponse) t;
						// flag 0 is read as no bound card: the bind screen is opened for a
						// result.
						if (mResponse.flag == 0) {
							showToastMessage(mResponse.errorMessage);
							goToBind();
						} else {
							// An empty object counts as no card: the error text is shown and the
							// screen closes without opening the bind screen.
							JSONObject jsonArray = (JSONObject) mResponse.data;
							if (jsonArray != null && jsonArray.length() > 0) {
								mBank = BankCard
										.onParseResponse((JSONObject) mResponse.data);
								setInfo();
							} else {
								showToastMessage(mResponse.errorMessage);
								finish();
							}

						}
					}
				});
	}

	private void goToBind() {
		Intent intent = new Intent(this, BindBankActivity.class);
		startActivityForResult(intent, 0);
	}

	private void setInfo() {
		bank_bname.setText(mBank.getBankCode());// BankCode
		String cardNumber = mBank.getBankCard();
		bank_number.setText(StringUtil.formatBankCardNumber(cardNumber));
		bank_fen.setText(mBank.getFenHang());
		bank_zhi.setText(mBank.getZhiHang());
		bank_name.setText(mBank.getCardHolder());
		String nubs = mBank.getMobilePhone();
		bank_phone.setText(StringUtil.mobilePhoneAddSymbol(nubs));
		String IDs = mBank.getIDs();
		bank_idno.setText(StringUtil.IDsAddSymbol(IDs));
		// An account type of exactly "1" is shown as corporate (对公); any other value, null
		// included, as private (对私).
		if ("1".equals(mBank.getAccountType())) {
			bank_type.setText("对公");
		} else {
			bank_type.setText("对私");
		} 
		// Province and city are joined with a dash; a null part appears as the text null.
		bank_area.setText(new StringBuilder(String.valueOf(mBank.getProvince())).append("-")
				.append(mBank.getCity()).toString());// 省市
	}

	@Override
	protected void doRight() {
		// With no card the user is only warned; the bind screen still opens, getting a null
		// bankcard extra.
		if (mBank == null) {
			showToastMessage("当前没有已经绑定的银行卡,将直接绑定");
		}
		Intent intent = new Intent(this, BindBankActivity.class);
		intent.putExtra("bankcard", mBank);
		startActivityForResult(intent, 0);
		super.doRight();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (0 == requestCode) {
			if (resultCode == RESULT_OK) {
				// 3 tells the caller the card changed, and getData refreshes the shown details.
				resultCodeINt = 3;
				getData();
			} else {
				showToastMessage("用户未绑定退款卡");
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void doBack() {
		setResult(resultCodeINt);
		super.doBack();
	}

	@Override
	protected void doLeft() {
		setResult(resultCodeINt);
		super.doLeft();
	}

}
