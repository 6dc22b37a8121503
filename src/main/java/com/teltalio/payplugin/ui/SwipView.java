/*
 * Runs one card-swipe payment. After the password is entered, doRecharge copies the card data from
 * params into JSON on the ProcessAction and passes the password to the SwipViewInterface callback.
 * The caller returns the server Response through doResponse. payEnd then hands the result to the
 * device step through doDealResponse. onDealCompelete either shows a PayError screen or saves the
 * bound device; it then prints on success or starts a reversal when the server approved but the
 * device step did not. isReverse makes sure a reversal starts once and stops later responses from
 * being processed.
 */
package com.teltalio.payplugin.ui;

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
import com.teltalio.model.ProcessAction;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.PayManager;
import com.teltalio.payplugin.task.CustomerAsyncTask;
import com.teltalio.payplugin.ui.pay.AccountRechargeOrder;
import com.teltalio.payplugin.ui.pay.PayError;
import com.teltalio.payplugin.ui.pay.PaySucess;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SwipView extends SwipeBaseUI {
	private final String TAG = "AccountRechargeActivity";
	/**
	 * Null until doResponse delivers a result; flag 0 is treated as failure and flag 1 as server
	 * approval.
	 */
	protected Response response;
	/**
	 * Set when reverse starts and cleared only by doRecharge; while true, payEnd ignores
	 * responses.
	 */
	private boolean isReverse = false;
	private boolean needPrintTicket = true;
	private String PIN;
	private String pid;
	private String pName;
	
	private ProcessAction mAction;
	
	/**
	 * SwipeCompelete receives the entered password so the caller can submit the payment. finish
	 * receives result when BaseUI's finished reaches this listener.
	 */
	public interface SwipViewInterface {
		void SwipeCompelete(String pwd);
		void finish(Object o);
	}

	/**
	 * Static, so it is shared by every SwipView, and setListener on any instance replaces it for
	 * all of them.
	 */
	private static SwipViewInterface mListener;

	/**
	 * The same listener goes to the superclass and into mSwipViewInterface, which doRecharge
	 * calls; action is the object that receives the card-data JSON.
	 */
	public SwipView(Context context, String url, ViewGroup contentView,
			String userAccount, String customerName, String pName, String pid,
			String amount, String deviceModel, String ksn, String DealName,
			SwipViewInterface listener, ProcessAction action) {
		super(context, url, contentView, listener, userAccount, amount,
				customerName, deviceModel, ksn, DealName);

		this.pid = pid;
		this.pName = pName;
		this.mSwipViewInterface = listener;
		
		this.mAction = action;
	}

	/**
	 * Both completing and cancelling leave the success screen through doBack. The parent of the
	 * content view must contain a TextView tagged "tvHeaderCenter", whose text becomes the success
	 * title.
	 */
	private BaseView getPaySucess(AccountRechargeOrder order) {
		BaseView mPaySucess = new PaySucess(mContext);
		mPaySucess
				.setBaseViewListener(new BaseViewListener() {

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
	 * onReDo restarts card reading through onReSwipCard. Code "05" with message "x" is shown as
	 * 错误码:05, then a line break, then 失败消息:x.
	 */
	private BaseView getPayError(String errorCode,String errorMsg) {
		BaseView mPayError = new PayError(mContext);
		mPayError
				.setBaseViewListener(new BaseViewListener() {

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
		((PayError) mPayError)
				.setBaseViewSubListener(new BaseViewSubListener() {
					@Override
					public void onReDo() {
						onReSwipCard();
					}
				});
		((PayError) mPayError).setErrorMsg("错误码:"+errorCode+",\n失败消息:"+errorMsg);
		mPayError.init();
		return mPayError;
	}

	private void doRecharge() {

		// The progress dialog stays up through the server and device steps; onDealCompelete or
		// reverse closes it.
		showProgress("正在交易,请勿拔掉设备和卡片...");

		// Clears the previous attempt's outcome, so a retry doesn't reuse an old response or a
		// finished reversal.
		response = null;
		isReverse = false;
		
		JSONObject json = new JSONObject();
		// The IsICCard flag and the track fields from params are copied under the keys the action
		// expects; Random is always sent empty.
		try {
			json.put("ISIC", params.getBoolean("IsICCard"));
			json.put("IC55", params.getString("Track"));
			json.put("T2", params.getString("Track2"));
			json.put("ICCardSerial", params.getString("ICCardSerial"));
			json.put("Random", "");
			json.put("T1", params.getString("Track1"));
			json.put("T3", params.getString("Track3"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mAction.setValue(json);
		
		// The outcome comes back asynchronously through doResponse.
		mSwipViewInterface.SwipeCompelete(this.passwd);
	}

	protected void payEnd() {
		// Once a reversal has started, any response still arriving is dropped.
		if (this.isReverse) {
			return;
		}
		// On failure the device step is told false with no IC data. On success the order is built
		// from response.data, which must be a JSONObject, and its BackICData goes to the device
		// step.
		if (response.flag == 0) {
			cancelProgress();
			doDealResponse(false, null);
		} else {
			order = new AccountRechargeOrder((JSONObject) response.data);
			doDealResponse(true, ((AccountRechargeOrder) order).BackICData);
		}
	}

	@Override
	protected void onInputPasswdCompelete() {
		doRecharge();
	}

	@Override
	protected void onDealCompelete(boolean flag, Device device) {
		// A server failure replaces the top screen with PayError. Any other case, including a null
		// response, first stores the device.
		cancelProgress();
		if (response != null && response.flag == 0) {
			removeView();
			BaseView view = getPayError(response.errorCode,response.errorMsg);
			addView(view);
		} else {
			// 保存验证通过的绑定设备对象
			SharedPreferences sp = mContext.getSharedPreferences("BINDEQUIPMENT", Context.MODE_PRIVATE);
			Gson gson = new Gson();
			String deviceData = gson.toJson(device);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(userAccount + "_Device", deviceData);
			// 保存用户账号
			editor.putString("CustomerDevice", userAccount);
			// commit writes synchronously, so the data is saved before printing or reversal
			// begins.
			editor.commit();
			if(flag){
				onPrintUseDefault();
			}else if (response != null && response.flag == 1) {
				reverse();
			}
		}
	}

	private void reverse() {
		// The flag is set before the task starts, so a second call during the reversal returns at
		// once.
		if (isReverse) {
			return;
		}
		isReverse = true;
		showProgress("交易失败,正在冲正...");

		new CustomerAsyncTask(mContext) {
			Response res = null;

			@Override
			public void doInBack() {
				try {
					res = PayManager
							.getInstance(SwipView.this.url)
							.reverse(SwipView.this.mContext, SwipView.this.userAccount,
									SwipView.this.response.flowId);
				} catch (PayException e) {
					e.printStackTrace();
					// A PayException becomes a flag 0 Response carrying the exception message, so
					// onPosExcute always has a res to show.
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}
			@Override
			public void onPosExcute() {
				// The reversal result replaces response, and the outcome is always shown on a
				// PayError screen with its code and message.
				SwipView.this.response = res;
				SwipView.this.cancelProgress();
				SwipView.this.removeView();
				BaseView view = SwipView.this.getPayError(res.errorCode,res.errorMsg);
				SwipView.this.addView(view);
			}
		}.excute();
	}

	@Override
	protected void upladTicketSucess() {
		super.upladTicketSucess();
	}

	/**
	 * The content is built once and cached in mPrintContent. order must already be the
	 * AccountRechargeOrder set by payEnd.
	 */
	@Override
	protected PrintContent getPrintContent() {
		if (mPrintContent != null) {
			return mPrintContent;
		}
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
		mPrintContent.contents.add("使用现金积分 :  " + ao.useCash);
		mPrintContent.contents.add("获得现金积分 :  " + ao.gainCash);
		mPrintContent.contents.add("使用购物积分 :  " + ao.useShop);
		mPrintContent.contents.add("获得购物积分 :  " + ao.gainShop);
		mPrintContent.contents.add("交易金额:  (RMB) " + ao.money);
		mPrintContent.contents.add("批次号    :  " + ao.batchNumber);
		mPrintContent.contents.add("授权号    :  " + ao.grantNumber);
		mPrintContent.contents.add("参考号    :  " + ao.referenceNumber);
		mPrintContent.contents.add("持卡人签名:  ");
		mPrintContent.contents.add("------------------------");
		// The four blank lines leave room for the cardholder's signature in the text form.
		mPrintContent.contents.add(" ");
		mPrintContent.contents.add(" ");
		mPrintContent.contents.add(" ");
		mPrintContent.contents.add(" ");
		mPrintContent.contents.add("------------------------");
		mPrintContent.contents.add("本人确认以上交易, 同意将其计入本卡账户。");
		mPrintContent.contents.add(" ");
		mPrintContent.contents.add("本人同意对商家账户进行充值, 用于支付本终端服务内容。");
		// The same fields are also stored as typed PrintItems.
		packageNewPrintContent(mPrintContent,ao);
		return mPrintContent;
	}
	
	/**
	 * Mirrors the text lines in the same order, but uses LINE items for the separators and one
	 * SIGNAREA item in place of the blank lines.
	 */
	private void packageNewPrintContent(PrintContent mPrintContent,AccountRechargeOrder ao){
		mPrintContent.mPrintItems = new ArrayList<PrintItem>();
		mPrintContent.mPrintItems.add(new PrintItem(PrintItemType.TITLE,"银联签购单"));
		mPrintContent.mPrintItems.add(new PrintItem("商户名称", ao.PrintName));
		mPrintContent.mPrintItems.add(new PrintItem("商户编号", ao.customerNumber));
		mPrintContent.mPrintItems.add(new PrintItem("终端编号", ao.terminalNumber));
		mPrintContent.mPrintItems.add(new PrintItem("会员号", ao.customerID));
		mPrintContent.mPrintItems.add(new PrintItem(PrintItemType.LINE));
		mPrintContent.mPrintItems.add(new PrintItem("银行卡号", ao.cardNumber));
		mPrintContent.mPrintItems.add(new PrintItem("交易类型", ao.dealType));
		mPrintContent.mPrintItems.add(new PrintItem("流水号", ao.flowId));
		mPrintContent.mPrintItems.add(new PrintItem("收单机号", ao.singleInstitution));
		mPrintContent.mPrintItems.add(new PrintItem("发卡机号", ao.issueCardInstitution));
		mPrintContent.mPrintItems.add(new PrintItem("交易时间", ao.createTime));
		mPrintContent.mPrintItems.add(new PrintItem("使用现金积分", ao.useCash));
		mPrintContent.mPrintItems.add(new PrintItem("获得现金积分", ao.gainCash));
		mPrintContent.mPrintItems.add(new PrintItem("使用购物积分", ao.useShop));
		mPrintContent.mPrintItems.add(new PrintItem("获得购物积分", ao.gainShop));
		mPrintContent.mPrintItems.add(new PrintItem("交易金额", ao.money));
		mPrintContent.mPrintItems.add(new PrintItem("批次号", ao.batchNumber));
		mPrintContent.mPrintItems.add(new PrintItem("授权号", ao.grantNumber));
		mPrintContent.mPrintItems.add(new PrintItem("参考号", ao.referenceNumber));
		mPrintContent.mPrintItems.add(new PrintItem(PrintItemType.TIP,"持卡人签名"));
		mPrintContent.mPrintItems.add(new PrintItem(PrintItemType.LINE));
		mPrintContent.mPrintItems.add(new PrintItem(PrintItemType.SIGNAREA));
		mPrintContent.mPrintItems.add(new PrintItem(PrintItemType.LINE));
		mPrintContent.mPrintItems.add(new PrintItem(PrintItemType.TIP,"本人确认以上交易, 同意将其计入本卡账户。"));
		mPrintContent.mPrintItems.add(new PrintItem(PrintItemType.TIP,"本人同意对商家账户进行充值, 用于支付本终端服务内容。"));
	}

	public void doResponse(Object o) {
		// o must be a Response, or the cast throws.
		response = (Response) o;
		payEnd();
	}

	/**
	 * Assigns all three listener references. mListener is static, so this replaces it for every
	 * SwipView.
	 */
	public void setListener(SwipViewInterface listener) {
		mListener = listener;
		mSwipViewInterface = listener;
		SwipViewListener = listener;
	}
	
	/**
	 * This initializer runs after the super constructor returns and before the constructor body,
	 * so the constructor's assignment is the value that remains.
	 */
	private SwipViewInterface mSwipViewInterface = null;

}
