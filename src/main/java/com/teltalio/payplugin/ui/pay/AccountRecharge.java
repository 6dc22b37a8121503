/*
 * Runs a bank-card recharge after swipe and password entry, then prints a slip or shows an error
 * page. onInputPasswdCompelete starts doRecharge, whose background call stores its result in
 * response and calls payEnd; payEnd passes the outcome and any returned IC data to doDealResponse.
 * When onDealCompelete is invoked with the device outcome, a failed response shows PayError, a
 * printable success prints, and a successful recharge whose device step reports false starts a
 * reversal that isReverse limits to one. The parsed AccountRechargeOrder also feeds
 * getPrintContent, which builds the slip once and caches it.
 */
package com.teltalio.payplugin.ui.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teltalio.device.Device;
import com.teltalio.device.define.PrintContent;
import com.teltalio.device.define.PrintItem;
import com.teltalio.device.define.PrintItemType;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.PayManager;
import com.teltalio.payplugin.task.CustomerAsyncTask;
import com.teltalio.payplugin.ui.BaseUiListener;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.BaseViewSubListener;
import com.teltalio.payplugin.ui.SwipeBaseUI;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 安全支付调度页面
 * 
 */
public class AccountRecharge extends SwipeBaseUI {
	/**
	 * Latest server result: reset to null when a recharge starts, set by the recharge task, then
	 * replaced by the reversal task's result if a reversal runs.
	 */
	protected Response response;
	private String pid;
	private String pName;
	private String PIN;
	/** 是否已进入冲正流程 */
	private boolean isReverse;

	private final String TAG = "AccountRechargeActivity";

	public AccountRecharge(final Context context, ViewGroup layoutView,
			BaseUiListener listener) {
		super(context, layoutView, listener);
	}

	/**
	 * pid and pName are assigned after the delegated constructor returns; the other constructors
	 * leave pid null, and that null is what doRecharge then sends.
	 */
	public AccountRecharge(final Context context, String url,
			ViewGroup layoutView, String userAccount, String customerName,
			String pName, String pid, String amount, String DeviceModel,
			String InitData, String pospn, String flowId,
			BaseUiListener listener) {
		this(context, url, layoutView, listener, userAccount, amount,
				customerName, DeviceModel, InitData, pospn, flowId);
		this.pid = pid;
		this.pName = pName;
	}

	public AccountRecharge(final Context context, String url,
			ViewGroup layoutView, BaseUiListener listener, String userAccount,
			String amount, String customerName, String DeviceModel,
			String InitData, String pospn, String flowId) {
		super(context, url, layoutView, listener, userAccount, amount,
				customerName, DeviceModel, InitData, pospn, flowId);

	}

	/**
	 * Builds the success page for order; complete and cancel both go back through doBack, and
	 * errors show as a message. It also sets the header view tagged tvHeaderCenter, found in the
	 * parent of the content view, to 付款成功.
	 */
	private BaseView getPaySucess(final AccountRechargeOrder order) {
		BaseView mPaySucess = new PaySucess(mContext);
		mPaySucess.setBaseViewListener(new BaseViewListener() {

			@Override
			public void onError(Object o) {
				showErrorMsg(o.toString());
			}

			@Override
			public void onCompelete(Object o) {
				doBack();
			}

			@Override
			public void onCancel(Object o) {
				doBack();
			}

		});
		((TextView) ((View) getContentView().getParent())
				.findViewWithTag("tvHeaderCenter")).setText("付款成功");
		((PaySucess) mPaySucess).setOrder(order);
		mPaySucess.init();
		return mPaySucess;
	}

	/**
	 * Builds an error page showing code and message on two lines; its redo action calls
	 * onReSwipCard so the user can retry with a new swipe, while complete and cancel go back. A
	 * null code prints as the text null through string concatenation, e.g. 错误码:null.
	 */
	private BaseView getPayError(String errorCode, String errorMsg) {
		BaseView mPayError = new PayError(mContext);
		mPayError.setBaseViewListener(new BaseViewListener() {

			@Override
			public void onError(Object o) {
				showErrorMsg(o.toString());
			}

			@Override
			public void onCompelete(Object o) {
				doBack();
			}

			@Override
			public void onCancel(Object o) {
				doBack();
			}

		});
		((PayError) mPayError).setBaseViewSubListener(new BaseViewSubListener() {

			@Override
			public void onReDo() {
				onReSwipCard();
			}
		});
		((PayError) mPayError).setErrorMsg("错误码:" + errorCode + ",\n失败消息:"
				+ errorMsg);
		mPayError.init();
		return mPayError;
	}

	/**
	 * 支付
	 */
	private void doRecharge() {
		showProgress("正在交易,请勿拔掉设备和卡片...");
		// Clearing response and isReverse lets a retried swipe start a fresh transaction, with
		// payEnd active again and a new reversal allowed.
		response = null;
		isReverse = false;
		CustomerAsyncTask mTask = new CustomerAsyncTask(mContext) {
			Response res = null;

			@Override
			public void doInBack() {
				try {
					res = PayManager.getInstance(url).rechargeAcountByBankCard(
							mContext, userAccount, pid, passwd, amount, flowId,
							params);
				} catch (Exception e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				// response must be set before payEnd, which reads it.
				response = res;
				payEnd();
			}
		};
		mTask.excute();
	}

	/**
	 * Does nothing once a reversal has begun. flag 0 means failure: the progress dialog closes and
	 * doDealResponse gets false with no IC data. Any other flag parses response.data as an
	 * AccountRechargeOrder, stored in both result and order, and passes its BackICData on; on this
	 * path the dialog is left for onDealCompelete to close.
	 */
	protected void payEnd() {
		if (!isReverse) {
			if (response.flag == 0) {
				cancelProgress();
				// 不走打印流程
				doDealResponse(false, null);
			} else {
				// 走打印流程
				result = order = new AccountRechargeOrder(
						(JSONObject) response.data);

				doDealResponse(true, ((AccountRechargeOrder) order).BackICData);
			}
		}
	}

	@Override
	protected void onInputPasswdCompelete() {
		// Closes the current progress dialog before doRecharge opens its own.
		cancelProgress();
		doRecharge();
	}

	@Override
	protected void onDealCompelete(boolean flag, Device device) {
		cancelProgress();
		if (response != null && response.flag == 0) {
			removeView();
			BaseView mBaseView = getPayError(response.errorCode,
					response.errorMsg);
			addView(mBaseView);
		} else {
			SharedPreferences sp = mContext.getSharedPreferences("BINDEQUIPMENT",
					Context.MODE_PRIVATE);
			Gson gson = new Gson();
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(userAccount + "_Device", gson.toJson(device));
			editor.commit();
			if (flag) {
				onPrintUseDefault();
			} else {
				if (response != null && response.flag == 1) {
					reverse();
				}
			}
		}
	}

	private void reverse() {
		// The guard makes a second call do nothing; the flag set here also makes payEnd ignore
		// later results.
		if (isReverse) {
			return;
		}
		isReverse = true;

		showProgress("交易失败,正在冲正...");
		CustomerAsyncTask mTask = new CustomerAsyncTask(mContext) {
			Response res = null;

			@Override
			public void doInBack() {
				try {
					// Uses the flowId of the recharge response, read on the background thread
					// before response is replaced by the reversal result.
					res = PayManager.getInstance(url).reverse(mContext,
							userAccount, response.flowId);
				} catch (PayException e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				// Whatever the reversal returns, the user ends on an error page showing the
				// reversal's code and message.
				response = res;
				cancelProgress();
				removeView();
				BaseView mBaseView = getPayError(res.errorCode, res.errorMsg);
				addView(mBaseView);
			}
		};
		mTask.excute();
	}

	@Override
	protected void upladTicketSucess() {
		super.upladTicketSucess();
	}

	/**
	 * Transfers the order's DepositMoney to DepositPID in the background, so order must already
	 * hold a parsed AccountRechargeOrder. flag 0 reports that the transfer failed and the funds
	 * stay in the system account; any other flag reports success.
	 */
	private void AutoDeposit() {
		CustomerAsyncTask mTask = new CustomerAsyncTask(mContext) {
			Response res = null;

			@Override
			public void onPrepare() {
				this.setMessage("自动提现到用户绑定银行卡中");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try {
					res = PayManager.getInstance(url).AutoDeposit(mContext,
							userAccount, ((AccountRechargeOrder) order).DepositPID,
							((AccountRechargeOrder) order).DepositMoney);
				} catch (Exception e) {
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
					showErrorMsg("自动D0转账失败，交易金额已划入系统账户。请手动提现。");
				} else {
					showErrorMsg("该次交易的金额已经自动转入到绑定的银行卡中，请注意查询银行卡余额");
				}
			}
		};
		mTask.excute();
	}

	/**
	 * 获取打印的内容
	 */
	@Override
	protected PrintContent getPrintContent() {
		
		// Built on the first call and cached, so later calls return the same object even if order
		// changes; order must hold an AccountRechargeOrder. Two forms are filled: the plain text
		// lines in contents, and the typed mPrintItems list.
		if (mPrintContent != null) {
			return mPrintContent;
		} else {
			AccountRechargeOrder ao = (AccountRechargeOrder) order;
			mPrintContent = new PrintContent();
			mPrintContent.Title = "银联签购单";
			mPrintContent.contents = new ArrayList<String>();
			mPrintContent.contents.add("商户名称:  " + ao.PrintName);
			mPrintContent.contents.add("商户编号:  " + ao.customerNumber);
			mPrintContent.contents.add("终端编号:  " + ao.terminalNumber);
			mPrintContent.contents.add("会员号    :  " + ao.customerID);
			mPrintContent.contents.add("------------------------");
			mPrintContent.contents.add("银行卡号:  " + ao.cardNumber);
			mPrintContent.contents.add("交易类型:  " + ao.dealType);
			mPrintContent.contents.add("流水号    :  " + ao.flowId);
			mPrintContent.contents.add("收单机号:  " + ao.singleInstitution);
			mPrintContent.contents.add("发卡机号:  " + ao.issueCardInstitution);
			mPrintContent.contents.add("交易时间:  " + ao.createTime);
			mPrintContent.contents.add("交易金额:  (RMB) " + ao.money);

			mPrintContent.contents.add("使用现金积分:  " + ao.useCash);
			mPrintContent.contents.add("获取现金积分:  " + ao.gainCash);
			mPrintContent.contents.add("使用购物积分:  " + ao.useShop);
			mPrintContent.contents.add("获取购物积分:  " + ao.gainShop);

			mPrintContent.contents.add("授权号    :  " + ao.grantNumber);
			mPrintContent.contents.add("参考号    :  " + ao.referenceNumber);
			mPrintContent.contents.add("持卡人签名:  ");
			mPrintContent.contents.add("------------------------");
			// Blank lines leave room for the cardholder's signature between the two rules.
			mPrintContent.contents.add(" ");
			mPrintContent.contents.add(" ");
			mPrintContent.contents.add(" ");
			mPrintContent.contents.add(" ");
			mPrintContent.contents.add("------------------------");
			mPrintContent.contents.add("本人确认以上交易, 同意将其计入本卡账户。");
			mPrintContent.contents.add(" ");
			mPrintContent.contents.add("本人同意对商家账户进行充值, 用于支付本终端服务内容。");
			
			packageNewPrintContent(mPrintContent, ao);
			return mPrintContent;
		}
	}

	/**
	 * 设置新的打印实体类
	 */
	private void packageNewPrintContent(PrintContent printContent, AccountRechargeOrder ao) {
		// Replaces any existing item list; the list order is the print order. Unlike the text
		// lines, the amount comes after the point fields and a batch number is added, and the
		// signature area sits between two line items.
		printContent.mPrintItems = new ArrayList<>();
		printContent.mPrintItems.add(new PrintItem(PrintItemType.TITLE,
				"银联签购单"));
		printContent.mPrintItems.add(new PrintItem("商户名称", ao.PrintName));
		printContent.mPrintItems.add(new PrintItem("商户编号", ao.customerNumber));
		printContent.mPrintItems.add(new PrintItem("终端编号",
				ao.terminalNumber));
		printContent.mPrintItems.add(new PrintItem("会员号", ao.customerID));
		printContent.mPrintItems.add(new PrintItem(PrintItemType.LINE));
		printContent.mPrintItems.add(new PrintItem("银行卡号", ao.cardNumber));
		printContent.mPrintItems.add(new PrintItem("交易类型", ao.dealType));
		printContent.mPrintItems.add(new PrintItem("流水号", ao.flowId));
		printContent.mPrintItems
				.add(new PrintItem("收单机号", ao.singleInstitution));
		printContent.mPrintItems.add(new PrintItem("发卡机号",
				ao.issueCardInstitution));
		printContent.mPrintItems.add(new PrintItem("交易时间", ao.createTime));
		printContent.mPrintItems
				.add(new PrintItem("使用现金积分", ao.useCash));
		printContent.mPrintItems
				.add(new PrintItem("获得现金积分", ao.gainCash));
		printContent.mPrintItems.add(new PrintItem("使用购物积分",
				ao.useShop));
		printContent.mPrintItems.add(new PrintItem("获得购物积分",
				ao.gainShop));
		printContent.mPrintItems.add(new PrintItem("交易金额", ao.money));
		printContent.mPrintItems.add(new PrintItem("批次号",
				ao.batchNumber));
		printContent.mPrintItems.add(new PrintItem("授权号",
				ao.grantNumber));
		printContent.mPrintItems.add(new PrintItem("参考号",
				ao.referenceNumber));
		printContent.mPrintItems.add(new PrintItem(PrintItemType.TIP,
				"持卡人签名"));
		printContent.mPrintItems.add(new PrintItem(PrintItemType.LINE));

		printContent.mPrintItems
				.add(new PrintItem(PrintItemType.SIGNAREA));
		printContent.mPrintItems.add(new PrintItem(PrintItemType.LINE));

		printContent.mPrintItems.add(new PrintItem(PrintItemType.TIP,
				"本人确认以上交易, 同意将其计入本卡账户。"));
		printContent.mPrintItems.add(new PrintItem(PrintItemType.TIP,
				"本人同意对商家账户进行充值, 用于支付本终端服务内容。"));
		
	}
}
