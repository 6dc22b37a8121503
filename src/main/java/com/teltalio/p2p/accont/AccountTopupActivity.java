/*
 * Runs an account recharge screen. Each onStart fetches the user's bound bank cards, keeps the
 * first entry that parses, and shows its bank name with the last four digits. The amount field is
 * reshaped as the user types so it stays a simple decimal with at most two places. Tapping the
 * card row opens the card list for a result. Tapping next places an order for the held card ID and
 * typed amount and, on success, opens the payment screen with the parsed order, the card number
 * and the card's mobile number. hasBankCard fills bankCardID, bankNumText and mobileNumber, which
 * the order task then reads.
 */
package com.teltalio.p2p.accont;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.BindBankCardEnity;
import com.teltalio.enity.LoginEnity;
import com.teltalio.enity.OrderEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.p2p.yjfastpayment.YJBankCardInfoActivity;
import com.teltalio.p2p.yjfastpayment.YJPayOrder;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.LogUtil;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户充值
 * 
 */
public class AccountTopupActivity extends Base_Activity {
	private TextView bankCardSelect;// 所选择银行卡
	private EditText moneyText;// 充值金额
	private TextView bankName;// 银行卡名称，尾号

	private Button nextButton;// 下一步按钮

	/**
	 * Set to "" when no card is held, and to the card's ID otherwise.
	 */
	private String bankCardID = null;// 所选银行的ID
	private BindBankCardEnity bankCard;// 解析银行卡

	private String bankNumText = null;
	private String mobileNumber = null;
	private int cardNumberLength;
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_topup_activity);
		resources = getResources();
		initView();
		setLeftButton(R.drawable.fanhuijiantou);// 修改左侧按钮图片
		setTitle(resources.getString(R.string.title_account_recharge));// 修改标题
		getView();
		setClick();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running here means the card list is fetched again whenever the screen becomes visible
		// again, such as after returning from the card list.
		getCard();
	}

	/**
	 * 添加点击事件
	 */
	private void setClick() {
		// The activity handles both clicks itself in onClick below.
		bankCardSelect.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	/**
	 * 初始化View
	 */
	private void getView() {
		bankCardSelect = (TextView) findViewById(R.id.accountTopupBankCardSelect);
		bankName = (TextView) findViewById(R.id.accountTopupBankName);
		moneyText = (EditText) findViewById(R.id.accountTopupMoneyText);
		nextButton = (Button) findViewById(R.id.accountTopupNextButton);
		moneyText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trims to two decimals. Example: "12.345" has its point at index 2, and 6-1-2=3
				// is greater than 2, so it becomes "12.34". The setText call triggers this watcher
				// again, but then nothing matches.
				if (s.toString().contains(".")
						&& s.length() - 1 - s.toString().indexOf(".") > 2) { // 小数点后两位
					s = s.toString().subSequence(0,
							s.toString().indexOf(".") + 3);
					moneyText.setText(s);
					moneyText.setSelection(s.length());
				} else if (s.toString().trim().substring(0).equals(".")) {// 第一为小数点
					// 0.紧跟小数点
					s = "0" + s;
					// A lone "." becomes "0." with the cursor after the point.
					moneyText.setText(s);
					moneyText.setSelection(2);
				} else if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1
						&& !s.toString().substring(1, 2).equals(".")) { // 以0开头之后
																		// 跟着不是小数点
					moneyText.setText(s.subSequence(0, 1));
					moneyText.setSelection(1);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accountTopupBankCardSelect:
			Intent intent = new Intent(this, YJBankCardInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "1");
			intent.putExtras(bundle);
			// Request code 0; the result handler only calls super, so the card shown is refreshed
			// by onStart.
			startActivityForResult(intent, 0);
			break;
		case R.id.accountTopupNextButton:
			recoverKeyboard();
			loadData();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private P2PAsyncTask mLoginTask = null;

	private void loadData() {
		// Created once and reused; its loading message is set only on creation.
		if (mLoginTask == null) {
			mLoginTask = new P2PAsyncTask(AccountTopupActivity.this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						LoginEnity usr = new LoginEnity();
						usr = P2PApplication.getCurrentUser();
						res = P2PNetworkInterface.P2PPlaceAnOrder(
								AccountTopupActivity.this,
								P2PApplication.baseUrl, usr.getMemberId(),
								bankCardID, moneyText.getText().toString());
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
					if (res.flag == 0) {
						showMsg(res.errorMsg);
					} else {
						// Success path: the data is parsed into an order, and the full card number
						// from hasBankCard is attached before the order is passed on.
						JSONObject data = (JSONObject) res.data;
						showMsg(res.errorMsg);
						OrderEnity order = OrderEnity.onParseResponse(data);
						order.setBankNum(bankNumText);
						Intent intent = new Intent(
								AccountTopupActivity.this,
								YJPayOrder.class);
						intent.putExtra("order", order);// 下单信息
						intent.putExtra("mobileNumber", mobileNumber);// 快捷支付手机号
						// 订单详情
						startActivity(intent);
					}
				}
			};
			mLoginTask.setMessage(resources.getString(R.string.load_));
		}
		mLoginTask.excute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void hasBankCard() {
		if (bankCard != null) {
			bankCardID = bankCard.getBankCardID();
			String bankNameText = bankCard.getBankName();// 银行卡名称
			bankNumText = bankCard.getBankCardNumber();// 银行卡号码

			String bankBeforeNumText = "";
			if (!StringUtil.isEmpty(bankNumText)) {
				cardNumberLength = bankNumText.length();
				// Example: a 16-digit number gives substring(12, 16), its last four digits;
				// numbers of four or fewer characters show no digits.
				if (cardNumberLength > 4) {
					bankBeforeNumText = bankNumText.substring(
							cardNumberLength - 4, cardNumberLength);
				}
			}
			bankName.setText(bankNameText
					+ resources.getString(R.string._bankcard_end_code)
					+ bankBeforeNumText
					+ resources.getString(R.string._bankcard_end_code1));
			// Clears the choose-a-card prompt once a card is held.
			bankCardSelect.setText("");
			mobileNumber = bankCard.getMobileNumber();
		} else {
			bankCardID = "";
			bankName.setText("");
			bankCardSelect
					.setText(resources.getString(R.string.please_choice_bankcard));
		}
	}

	private P2PAsyncTask mTradeNotesTask = null;

	private void getCard() {
		if (mTradeNotesTask == null) {
			mTradeNotesTask = new P2PAsyncTask(AccountTopupActivity.this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						LoginEnity usr = P2PApplication.getCurrentUser();
						res = P2PNetworkInterface.P2PGetBankCard(
								AccountTopupActivity.this,
								P2PApplication.baseUrl, usr.getMemberId(), "2");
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
					if (res.flag == 0) {
						showMsg(res.errorMsg);
						// On failure it still redraws from whatever card was held before, or shows
						// the prompt if there was none.
						hasBankCard();
					} else {
						// Cleared first so a card from an earlier load does not survive a response
						// that lists none.
						bankCard = null;
						JSONObject json = (JSONObject) res.data;
						// If the data or "Cards" is missing, or no entry parses, the card is
						// cleared and the choose-a-card prompt is shown.
						if (json != null) {
							JSONArray array = (JSONArray) json.opt("Cards");
							if (array != null) {
								LogUtil.log("BankCardsInfo__JSONArray",
										array.toString());
								// Takes the first entry that parses and stops; an entry that
								// throws JSONException is skipped and the next one is tried.
								for (int i = 0; i < array.length(); i++) {
									try {
										JSONObject info = array
												.getJSONObject(i);
										bankCard = BindBankCardEnity
												.onParseResponse(info);
										hasBankCard();
										break;
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
						if (bankCard == null) {
							hasBankCard();
						}
					}
				}
			};
			mTradeNotesTask.setMessage(resources.getString(R.string.loading));
		}
		mTradeNotesTask.excute();
	}
}
