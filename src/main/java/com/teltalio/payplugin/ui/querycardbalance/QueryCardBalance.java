/*
 * Runs a card-balance query on top of SwipeBaseUI's swipe-and-password flow. Once the password is
 * entered, doQuery calls PayManager.getCardBalance in a background task and keeps the result in
 * the response field. Its post-execute step passes either failure or the order's backICData to
 * doDealResponse. onDealCompelete reads the same response field to pick a screen: a PayError view
 * whose retry calls onReSwipCard, or a QueryCardSucess view shown after the device is saved as the
 * account's bound device.
 */
package com.teltalio.payplugin.ui.querycardbalance;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.teltalio.device.Device;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.PayManager;
import com.teltalio.payplugin.task.CustomerAsyncTask;
import com.teltalio.payplugin.ui.BaseUiListener;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.BaseViewSubListener;
import com.teltalio.payplugin.ui.SwipeBaseUI;
import com.teltalio.payplugin.ui.pay.PayError;

import org.json.JSONObject;

/**
 * 查询卡余额
 */
public class QueryCardBalance extends SwipeBaseUI {

	private final String TAG = "QueryCardBalanceActivity";
	/**
	 * Shared by the background task, onPosExcute and onDealCompelete; doQuery clears it before
	 * each query.
	 */
	private Response response = null;
	private String pid;// 接入方渠道号
	private String pName;// 接入方渠道名称

	/**
	 * Chains to the other constructor with an empty amount, then stores the channel id and name,
	 * which that constructor does not take; pid is sent with the getCardBalance request.
	 */
	public QueryCardBalance(Context context, String url, ViewGroup contentView, String userAccount, String customerName,
			String pName, String pid, String deviceModel, String ksn, String DealName, String flowId,
			BaseUiListener baseUIListener) {
		this(context, url, contentView, baseUIListener, userAccount, "", customerName, deviceModel, ksn, DealName,
				flowId);
		this.pid = pid;
		this.pName = pName;
	}

	public QueryCardBalance(Context context, String url, ViewGroup contentView, BaseUiListener baseUIListener,
							String userAccount, String amount, String customerName, String deviceModel, String ksn,
							String DealName, String flowId) {
		super(context, url, contentView, baseUIListener, userAccount, amount, customerName, deviceModel, ksn, DealName,
				flowId);
	}

	public QueryCardBalance(Context context, ViewGroup contentView, BaseUiListener baseUIListener) {
		super(context, contentView, baseUIListener);
	}

	/**
	 * 查询成功界面
	 * 
	 * @param dealCompelete
	 *            卡余额查询结果
	 * @return 查询成功界面
	 */
	private BaseView getQuerySucess(QueryCardBalanceOrder dealCompelete) {
		// The order must be set before init, because the success view reads its fields during
		// init; confirm and cancel both return through doBack.
		BaseView mQueryCardSucess = new QueryCardSucess(mContext);
		mQueryCardSucess.setBaseViewListener(new BaseViewListener() {

			@Override
			public void onError(Object obj) {
				showErrorMsg(obj.toString());

			}

			@Override
			public void onCompelete(Object obj) {
				doBack();

			}

			@Override
			public void onCancel(Object obj) {
				doBack();

			}
		});
		((QueryCardSucess) mQueryCardSucess).setOrder(dealCompelete);
		mQueryCardSucess.init();
		return mQueryCardSucess;
	}

	/**
	 * 查询失败界面
	 * 
	 * @param title
	 *            错误码
	 * @param msg
	 *            错误消息
	 * @return 查询失败界面
	 */
	private BaseView getQueryError(String title, String msg) {
		// The code and message are joined into one two-line text, for example code "96" and
		// message "timeout" become the two prefixed lines; retry calls onReSwipCard.
		BaseView mPayError = new PayError(mContext);
		mPayError.setBaseViewListener(new BaseViewListener() {

			@Override
			public void onError(Object obj) {
				showErrorMsg(obj.toString());

			}

			@Override
			public void onCompelete(Object obj) {
				doBack();

			}

			@Override
			public void onCancel(Object obj) {
				doBack();

			}
		});
		((PayError) mPayError).setBaseViewSubListener(new BaseViewSubListener() {

			@Override
			public void onReDo() {
				onReSwipCard();

			}
		});
		((PayError) mPayError).setErrorMsg("错误码:" + title + ",\n错误消息:" + msg);
		mPayError.init();
		return mPayError;
	}

	/**
	 * 开始查询
	 */
	private void doQuery() {
		showProgress("正在查询，请稍等...");
		// Cleared so that a value left by an earlier query is not read as this query's result.
		response = null;
		CustomerAsyncTask mPayTask = new CustomerAsyncTask(mContext) {

			@Override
			public void doInBack() {
				try {
					response = PayManager.getInstance(url).getCardBalance(QueryCardBalance.this.mContext, userAccount,
							pid, passwd, flowId, params);
				} catch (PayException e) {
					e.printStackTrace();
					// A thrown PayException becomes a Response with flag 0 and the exception
					// message, so the later steps handle a single failure shape.
					response = new Response();
					response.flag = 0;
					response.errorMsg = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				// Flag 0 marks failure and the progress dialog closes here; on success it stays
				// open until onDealCompelete closes it.
				if (response.flag == 0) {
					cancelProgress();
					doDealResponse(false, "");
				} else {
					// response.data is cast to JSONObject, so a successful response must carry a
					// JSON object; the parsed order is kept in the inherited order field for
					// onDealCompelete.
					order = new QueryCardBalanceOrder((JSONObject) response.data);
					doDealResponse(true, ((QueryCardBalanceOrder) order).backICData);
				}
			}

		};
		mPayTask.excute();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInputPasswdCompelete() {
		doQuery();
	}

	@Override
	protected void onDealCompelete(boolean flag, final Device device) {
		// Relies on doQuery having stored response; if it is still null this line throws.
		if (response.flag == 0) {
			cancelProgress();
			removeView();
			BaseView view = getQueryError(response.errorCode, response.errorMsg);
			addView(view);
		} else {
			// The device is saved as Gson JSON under "<account>_Device", the key SwipeBaseUI reads,
			// with the account under "CustomerDevice". commit writes it before the result screen is added.
			SharedPreferences sp = mContext.getSharedPreferences("BINDEQUIPMENT", Context.MODE_PRIVATE);
			// 重新绑定设备，之前最近绑定的设备失效
			Gson gson = new Gson();
			String deviceData = gson.toJson(device);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(userAccount + "_Device", deviceData);
			editor.putString("CustomerDevice", userAccount);
			editor.commit();
			((QueryCardBalanceOrder) order).cardNumber = cardNumber;
			cancelProgress();
			removeView();
			BaseView view = getQuerySucess((QueryCardBalanceOrder) order);
			addView(view);
		}
	}

}
