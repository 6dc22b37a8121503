/*
 * Shows the banks that support a given card type and hands the one the user taps back to the
 * screen that opened it. A caller starts it through lanuch with the current bank and card type,
 * and initView reads those extras and asks the shared fast-payment bean for the bank list of the
 * current order. The bean reports back through onStart, onCompelete or onError on this activity.
 * On completion the list for the card type is read from the bean, the earlier choice is marked and
 * the list is bound. A tap returns that row's Bank with RESULT_OK and finishes.
 */
package com.teltalio.yjfastpayment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltalio.bean.BeanListener;
import com.teltalio.model.fastpayment.Bank;
import com.teltalio.systemdefine.Define;
import com.teltalio.yjfastpayment.adapter.Adapter;
import com.teltalio.yjfastpayment.adapter.BankAdapter;
import com.teltalio.yjfastpayment.ui.DialogLinstener;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持的银行列表
 */
public class SupportBankActivity extends BaseActivity implements BeanListener, AdapterView.OnItemClickListener {

	private Bank selectedBank;
	private ListView list;
	private List<Bank> banks;
	/**
	 * Used by the first load in initView and again by the retry from the confirm dialog, so both
	 * requests carry the same tag.
	 */
	private String taskTag = "GetSupportBanks";
	private Adapter mBankAdapter = null;
	/**
	 * Holds only until initView replaces it with the "type" extra, which then decides which banks
	 * onCompelete reads.
	 */
	private Define.BankCardType type = Define.BankCardType.CREDIT;

	/**
	 * Starts with request code 0, and the caller receives the chosen bank in onActivityResult
	 * under the "selectedBank" extra.
	 */
	public static void lanuch(Activity context, Bank selectedBank, Define.BankCardType type) {
		Intent intent = new Intent(context, SupportBankActivity.class);
		intent.putExtra("selectedBank", selectedBank);
		intent.putExtra("type", type);
		context.startActivityForResult(intent, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltalio.bean.BeanListener#onStart(java.lang.String)
	 */
	@Override
	public void onStart(String tag) {
		showProgressDialog("正在努力加载...");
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
		// Only error code "506" gets a confirm dialog whose OK repeats the load; any other code
		// gets a tip dialog with no retry.
		if ("506".equals(errorCode)) {
			showConfirmDialog("", "加载失败\n" + errorMsg, mConfirmDilaogListener);
		} else {
			showTipDialog(tag, "加载失败\n" + errorMsg);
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
		// The callback object o is ignored, and the list is read back from the bean filtered by
		// the card type taken from the intent.
		banks = Global.mGlobal.getFastPaymentBean(this, this).getBanks(type);
		// On a null or empty list no adapter is set, so the screen stays blank with no message.
		if (banks != null && banks.size() > 0) {
			if (selectedBank != null) {
				// Matching uses Bank.equals rather than identity, so the matched entry of the list
				// gets the selected flag and becomes selectedBank.
				for (Bank item : banks) {
					if (item.equals(selectedBank)) {
						item.selected = true;
						selectedBank = item;
					}
				}
			}
			mBankAdapter = new BankAdapter(this, (ArrayList) banks);
			list.setAdapter(mBankAdapter);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.teltalio.yjfastpayment.BaseActivity#getLayoutId()
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.yj_banks;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltalio.yjfastpayment.BaseActivity#initView()
	 */
	@Override
	protected void initView() {
		super.initView();
		setCenter("选择银行");
		setLeft(R.drawable.yj_icon_header_back);
		selectedBank = (Bank) getIntent().getSerializableExtra("selectedBank");
		type = (Define.BankCardType) getIntent().getSerializableExtra("type");

		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);

		// Starts the load, and progress, result and failure all arrive through this activity's
		// BeanListener methods.
		Global.mGlobal.getFastPaymentBean(this, this).getSupportBanks(taskTag, Global.mGlobal.getOrderID());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The Bank comes from the tapped row view's tag, not from banks by position.
		selectedBank = (Bank) view.getTag();
		Intent intent = new Intent();
		intent.putExtra("selectedBank", selectedBank);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Handles the dialog shown for error "506": OK closes it and repeats the same request with the
	 * same tag and order id, and cancel only closes it.
	 */
	private DialogLinstener mConfirmDilaogListener = new DialogLinstener() {

		@Override
		public void ok(String tag) {
			cancelConfirmDialog();
			Global.mGlobal.getFastPaymentBean(SupportBankActivity.this, SupportBankActivity.this).getSupportBanks(
					taskTag, Global.mGlobal.getOrderID());
		}

		@Override
		public void cancel(String tag) {
			cancelConfirmDialog();
		}
	};

}
