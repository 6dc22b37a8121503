/*
 * Card-swipe screen driven by a SwipeBaseUI. init binds the text views and shows the customer name
 * and amount, so setAmount and setCustomerName must come first, and setSwipeMessge and putSucess
 * work only after init has bound their views. showSelectModeDialog asks for a chip or
 * magnetic-stripe card and hands the chosen index to SwipeBaseUI.selectMode, or calls doBack on
 * cancel. setBaseUI must be called before either button is pressed.
 */
package com.teltalio.payplugin.ui.swipe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.ui.SwipeBaseUI;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

public class SwipeCard extends BaseView implements View.OnClickListener {

	private TextView tvCustomerName, tvDealMoney, tvCardNo, tvSiwpeMessage,
			tvPosSN;

	private SwipeBaseUI mBaseUI;

	public void setBaseUI(SwipeBaseUI mBaseUI) {
		this.mBaseUI = mBaseUI;
	}

	private String amount;
	private String customerName;

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public SwipeCard(Context context) {
		super(context);
	}

	@Override
	public void init() {
		tvCardNo = (TextView) getContentView().findViewById(
				R.id.swipcard_carnumber);
		tvSiwpeMessage = (TextView) getContentView().findViewById(
				R.id.swipcard_state_msg);
		tvCustomerName = (TextView) getContentView().findViewById(
				R.id.swipcard_username);
		tvDealMoney = (TextView) getContentView().findViewById(
				R.id.swipcard_transaction);
		tvPosSN = (TextView) getContentView().findViewById(
				R.id.swipcard_card_num);
		tvCustomerName.setText(customerName);
		tvDealMoney.setText(amount);
		// The check is textual: an empty amount or exactly "0" hides the amount row, but "0.00"
		// does not equal "0" and keeps the row visible.
		if (StringUtil.isEmpty(amount) || amount.equals("0")) {
			getContentView().findViewById(R.id.swipecard_transaction_layout)
					.setVisibility(View.GONE);
		} else {
			getContentView().findViewById(R.id.swipecard_transaction_layout)
					.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestory() {
		super.onDestory();
		LogUtil.log("SwipeCard ", "onDestory...................");
	}

	public void setSwipeMessge(String msg) {
		// An empty message is ignored, so the previous status text stays on screen.
		if (!StringUtil.isEmpty(msg)) {
			tvSiwpeMessage.setText(msg);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.plugin_swipcard;
	}

	@Override
	public void onClick(View v) {

	}

	public void setSwipeImage(int resId) {

	}

	/**
	 * Either value may be null, which leaves that field's current text unchanged.
	 */
	public void putSucess(String cardNo,String sn) {
		if (cardNo != null) {
			tvCardNo.setText(cardNo);
		}
		if (sn != null) {
			tvPosSN.setText(sn);
		}
	}

	/**
	 * Built on the first call and reused after that, so later calls show the same dialog and keep
	 * the last chosen index.
	 */
	private Dialog alterDialog = null;

	/**
	 * Index into the choice list: 0 is chip card and 1 is magnetic-stripe card. It starts at 0 to
	 * match the item that is checked by default.
	 */
	private int selectMode = 0;

	public void showSelectModeDialog() {
		if (alterDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							mBaseUI.doBack();
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mBaseUI.selectMode(selectMode);

						}
					})
					.setSingleChoiceItems(new String[] { "芯片卡", "磁条卡" }, 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									selectMode = which;

								}
							});
			alterDialog = builder.create();
			alterDialog.setTitle("设备初始成功,请选择卡片类型");
			// Neither the back key nor a tap outside can dismiss it, so the user must press
			// confirm or cancel.
			alterDialog.setCancelable(false);
			alterDialog.setCanceledOnTouchOutside(false);
		}
		alterDialog.show();
	}

}
