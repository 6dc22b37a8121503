/*
 * Opens the fast-payment flow: it fills the shared Global from its own intent and then picks the
 * next screen by whether the user has bound bank cards. If Global.globalIsOk fails it logs and
 * finishes without any request. Otherwise it asks the bean for the order's bound cards. A
 * non-empty list leads to the order screen, while an empty list or any error leads to the
 * card-entry screen. Whatever result that screen returns is passed straight back to this
 * activity's caller before it finishes.
 */
package com.teltalio.yjfastpayment;

import android.content.Intent;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.FastPaymentBean;
import com.teltalio.model.fastpayment.BankCard;
import com.teltalio.util.LogUtil;

import java.util.List;

/**
 * 快捷支付主页，负责读取用户已经绑定的银行卡
 */

public class YJMainActivity extends BaseActivity implements BeanListener {

	private FastPaymentBean bean;
	private List<BankCard> mBankCards;
	private final String GetUserBindBankCardTag = "GetUserBindBankCardTag";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltalio.yjfastpayment.BaseActivity#getLayoutId()
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.yj_main;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltalio.yjfastpayment.BaseActivity#initView()
	 */
	@Override
	protected void initView() {
		super.initView();
		// Must run before any use of Global.mGlobal here or in the screens opened later, because
		// they all read the shared state set up from this intent.
		Global.initGlobal(getIntent());
		if (!Global.globalIsOk()) {
			LogUtil.log("yjFastPayment", "param is not compelete");
			finish();
		} else {
			Global.mGlobal.getFastPaymentBean(this, this).getUserBindBankCard(GetUserBindBankCardTag,
					Global.mGlobal.getOrderID());
		}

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
		// The callback object o is ignored, and the cards are read back from the bean.
		mBankCards = Global.mGlobal.getFastPaymentBean(this, this).getUserBindBankCards();
		if (mBankCards != null && mBankCards.size() > 0) {
			YJOrderActivity.lanuch(this);
		} else {
			YJBankCardInfoActivity.lanuch(this);
		}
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
		// Every error, whatever its code, is handled like an empty card list and sends the user to
		// card entry.
		YJBankCardInfoActivity.lanuch(this);
		return;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltalio.bean.BeanListener#onStart(java.lang.String)
	 */
	@Override
	public void onStart(String tag) {
		showProgressDialog("正在加载...");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (intent != null) {
			String errorMsg = intent.getStringExtra("errorMessage");
			String errorCode = intent.getStringExtra("errorCode");
		}
		// Forwards the child's result code and intent unchanged, null included, then closes so the
		// caller sees the outcome of the whole flow.
		setResult(resultCode, intent);
		finish();
	}
}
