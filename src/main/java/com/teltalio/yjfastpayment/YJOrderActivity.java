/*
 * Shows the order for payment with a card already bound and submits it. initView takes the bound
 * cards from the bean, preselects the first one, makes sure Global holds a make-order params
 * object, and shows customer, goods and amount from Global. Tapping the card line opens
 * BindBankCardActivity, and its result replaces the selection. Tapping next copies the chosen
 * card's id, bank and number into the params and calls channelMakeOrder, and on completion
 * YJPayOrder opens.
 */
package com.teltalio.yjfastpayment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.FastPaymentMakeOrderParam;
import com.teltalio.model.fastpayment.BankCard;
import com.teltalio.util.StringUtil;

import java.util.List;

/**
 * 订单界面
 */
public class YJOrderActivity extends BaseActivity implements View.OnClickListener, BeanListener {

	private TextView tvBankCard;
	private TextView tvMoney;
	private TextView tvGoodsName, tvCustomerName;
	private List<BankCard> mBankCards;
	/**
	 * The card held here carries selected true, and setSelectedBankCard clears that flag on the
	 * previous card before switching.
	 */
	private BankCard selecedBankCard;

	private FastPaymentMakeOrderParam makeOrderParams = null;
	private final String ChannelMakeOrderTag = "ChannelMakeOrderTag";

	public static void lanuch(Activity context) {
		Intent intent = new Intent(context, YJOrderActivity.class);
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
		setLeft(R.drawable.yj_icon_header_back);
		mBankCards = Global.mGlobal.getFastPaymentBean(this, this).getUserBindBankCards();

		tvBankCard = (TextView) findViewById(R.id.bankCard);

		tvCustomerName = (TextView) findViewById(R.id.customerName);
		tvGoodsName = (TextView) findViewById(R.id.goodsName);
		tvMoney = (TextView) findViewById(R.id.money);

		tvBankCard.setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		
		// Needs at least one bound card, and YJMainActivity opens this screen only when its list
		// is non-empty.
		setSelectedBankCard(mBankCards.get(0));
		
		// Reuses the params from Global so values from earlier steps are kept, and next only
		// overwrites bindId, bankName and cardNumber.
		makeOrderParams = Global.mGlobal.getMakeOrderParams();
		if (makeOrderParams == null) {
			makeOrderParams = new FastPaymentMakeOrderParam();
		}

		Global.mGlobal.setMakeOrderParams(makeOrderParams);

		putInfo();

	}

	private void putInfo() {
		tvCustomerName.setText(Global.mGlobal.getCustomerName());
		tvGoodsName.setText(Global.mGlobal.getGoodsName());
		tvMoney.setText(Global.mGlobal.getAmount());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.teltalio.yjfastpayment.BaseActivity#getLayoutId()
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.yj_order;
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
		if (id == R.id.next) {
			// 下一步
			next();
		} else if (id == R.id.bankCard) {
			// 选择银行卡
			BindBankCardActivity.lanuch(this, mBankCards);
		}
	}

	/*
	 * 下一步
	 */
	private void next() {

		// The other fields of the shared params keep whatever they already held, since only these
		// three are set from the card.
		makeOrderParams.bindId = selecedBankCard.getId();
		makeOrderParams.bankName = selecedBankCard.getBankName();
		makeOrderParams.cardNumber = selecedBankCard.getCardNumber();

		Global.mGlobal.getFastPaymentBean(this, this).channelMakeOrder("",
				Global.mGlobal.getOrderID(), makeOrderParams);
	}

	/*
	 * 设置已经选择的卡
	 */
	private void setSelectedBankCard(BankCard bankCard) {
		// Clears the old card's flag so at most one card in the list is marked as selected.
		if (selecedBankCard != null) {
			selecedBankCard.selected = false;
		}
		selecedBankCard = bankCard;
		String bankCardNumber = selecedBankCard.getCardNumber();
		// Only the last four characters are shown, so "1234567890123456" becomes "3456". Numbers
		// of four or fewer characters, or empty ones, are shown as they are.
		if (!StringUtil.isEmpty(bankCardNumber)) {
			int length = bankCardNumber.length();
			if (length > 4) {
				bankCardNumber = bankCardNumber.substring(length - 4, length);
			}
		}
		tvBankCard.setText(selecedBankCard.getBankName() + "(尾号" + bankCardNumber + ")");
		selecedBankCard.selected = true;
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
		super.onActivityResult(requestCode, resultCode, intent);
		switch (resultCode) {
		// Only RESULT_OK replaces the card, which is read from the "selected" extra, so backing
		// out keeps the current choice.
		case RESULT_OK:
			// 得到已经选择的银行卡，然后刷新
			BankCard bankCard = (BankCard) intent.getSerializableExtra("selected");
			setSelectedBankCard(bankCard);
			break;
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
		cancelProgressDialog();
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
	public void onError(String tag, String errorCode, String msg) {
		cancelProgressDialog();
		showTipDialog(tag, msg);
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

}
