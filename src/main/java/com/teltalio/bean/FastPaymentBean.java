/*
 * Drives fast-payment requests against the Deal.ashx address given at construction: each public
 * call stores its arguments in fields, reports onStart, then runs a task built on its first call
 * and reused afterwards. The task's doInBack calls PayInterface and turns a PayException into a
 * failed Response via onFail, and onPosExcute hands the reply to BeanBase.onResponse, which maps
 * flag 1 to onCompelete and anything else to onError. The bound-card and supported-bank queries
 * also cache their parsed rows in mBankCards and mBanks for the getters. A card payment goes
 * through channelMakeOrder, which triggers the SMS, optionally sendSms to resend it, then payOrder
 * carrying verfyCode.
 */
package com.teltalio.bean;

import android.content.Context;

import com.teltalio.model.fastpayment.Bank;
import com.teltalio.model.fastpayment.BankCard;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;
import com.teltalio.systemdefine.Define;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快捷支付：绑定卡、支持银行、下单、短信、支付与查询，请求发往构造时给出的地址(Deal.ashx)
 */
public class FastPaymentBean extends BeanBase {
	/**
	 * Passed with every PayInterface call; the four-argument constructor sets it to an empty
	 * string.
	 */
	private String accountId;
	private String orderID;
	private String bindId;
	private FastPaymentMakeOrderParam param;
	/**
	 * Each task is created on its method's first call and then reused, so it reads the latest
	 * arguments from the bean's fields instead of capturing the first call's parameters.
	 */
	private CustomerAsyncTask bindBankCardTask, supportBanksTask, makeOrderTask, sendSmsTask, payOrderTask,
			queryOrderTask, unBindTask;
	/**
	 * Replaced, not cleared, on each successful card query, so a list obtained earlier from
	 * getUserBindBankCards keeps the old rows.
	 */
	private ArrayList<BankCard> mBankCards = new ArrayList<BankCard>();
	/**
	 * Rebuilt from scratch on each successful bank query and left untouched when the query fails.
	 */
	private Map<Define.BankCardType, ArrayList<Bank>> mBanks = new HashMap<Define.BankCardType, ArrayList<Bank>>();

	public FastPaymentBean(Context context, BeanListener listener, String userAccountID, String url,
			String accountId) {
		super(context, listener, userAccountID, url);
		this.accountId = accountId;
	}

	public FastPaymentBean(Context context, BeanListener listener, String userAccountID, String url) {
		// Delegates with an empty accountId.
		this(context, listener, userAccountID, url, "");
	}

	/**
	 * 请求失败时把异常转为失败的返回，状态码(如506)放在errorCode
	 */
	private Response onFail(PayException e) {
		// Builds the Response that onPosExcute passes on: flag 0 makes BeanBase.onResponse report
		// onError, and a status of 0 becomes an empty code rather than "0".
		e.printStackTrace();
		Response res = new Response();
		res.flag = 0;
		res.errorCode = e.getStatus() == 0 ? "" : String.valueOf(e.getStatus());
		res.errorMsg = e.getMessage();
		return res;
	}

	/**
	 * 查询用户绑定的银行卡
	 */
	public void getUserBindBankCard(String tag, String orderID) {
		// Stored before excute() because the reused task reads FastPaymentBean.this.orderID when
		// it runs.
		this.orderID = orderID;
		onStart(tag);
		if (bindBankCardTask == null) {
			bindBankCardTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = PayInterface.getFastPayMentUserBindBankCards(mContext, url, userAccount,
								accountId, FastPaymentBean.this.orderID);
					} catch (PayException e) {
						res = onFail(e);
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// Only a flag-1 reply updates the cache; a failed query leaves the previously
					// loaded cards in place.
					if (res.flag == 1) {
						mBankCards = new ArrayList<BankCard>();
						JSONArray jsonArray = (JSONArray) res.data;
						// A null data array gives an empty list and non-object entries are
						// skipped, so three objects plus one null entry yield three cards.
						for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.optJSONObject(i);
							if (json != null) {
								mBankCards.add(new BankCard(json));
							}
						}
					}
					// The tag comes from the task, reset on every call below because the task
					// object outlives any one request.
					onResponse(getTag(), res);
				}
			};
		}
		bindBankCardTask.setTag(tag);
		bindBankCardTask.excute();
	}

	public List<BankCard> getUserBindBankCards() {
		return mBankCards;
	}

	/**
	 * 查询支持的银行，按卡类型(Type)分组
	 */
	public void getSupportBanks(String tag, String orderID) {
		this.orderID = orderID;
		onStart(tag);
		if (supportBanksTask == null) {
			supportBanksTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = PayInterface.getFastPayMentSupportBanks(mContext, url, userAccount, accountId,
								FastPaymentBean.this.orderID);
					} catch (PayException e) {
						res = onFail(e);
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if (res.flag == 1) {
						mBanks = new HashMap<Define.BankCardType, ArrayList<Bank>>();
						JSONArray jsonArray = (JSONArray) res.data;
						for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.optJSONObject(i);
							if (json != null) {
								// Rows whose Type maps to the same card type share one list: three
								// rows of one type followed by one of another give two keys
								// holding three and one banks, in server order.
								Define.BankCardType type = Define.getBankCardType(json.optString("Type"));
								ArrayList<Bank> banks = mBanks.get(type);
								if (banks == null) {
									banks = new ArrayList<Bank>();
									mBanks.put(type, banks);
								}
								banks.add(new Bank(json));
							}
						}
					}
					onResponse(getTag(), res);
				}
			};
		}
		supportBanksTask.setTag(tag);
		supportBanksTask.excute();
	}

	/**
	 * 支持该卡类型的银行
	 */
	public List<Bank> getBanks(Define.BankCardType type) {
		// An unknown type yields a new empty list that is not stored, so adding to it leaves
		// mBanks unchanged; a known type returns the live cached list.
		ArrayList<Bank> banks = mBanks.get(type);
		return banks == null ? new ArrayList<Bank>() : banks;
	}

	/**
	 * 下预订单，银行会向预留手机号发送短信验证码
	 */
	public void channelMakeOrder(String tag, String orderID, FastPaymentMakeOrderParam param) {
		this.orderID = orderID;
		// The whole param object is kept and read in doInBack, so changes the caller makes to it
		// before the task runs are what get sent.
		this.param = param;
		onStart(tag);
		if (makeOrderTask == null) {
			makeOrderTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					// p must not be null, as its fields are read directly; accountType and
					// cardType are enums converted by Define before sending.
					FastPaymentMakeOrderParam p = FastPaymentBean.this.param;
					try {
						res = PayInterface.fastPayMentRechargPrePayOrder(mContext, url, userAccount,
								accountId, FastPaymentBean.this.orderID, p.bindId, p.bankCode, p.cardNumber,
								p.cardHolder, p.cvv2, p.validate, p.ids, Define.getBankAccountType(p.accountType),
								Define.getBankCardType(p.cardType), p.mobilePhone);
					} catch (PayException e) {
						res = onFail(e);
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		makeOrderTask.setTag(tag);
		makeOrderTask.excute();
	}

	/**
	 * 重新发送短信验证码
	 */
	public void sendSms(String tag, String orderID) {
		this.orderID = orderID;
		onStart(tag);
		if (sendSmsTask == null) {
			sendSmsTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = PayInterface.fastPaymentSendSms(mContext, url, userAccount, accountId,
								FastPaymentBean.this.orderID);
					} catch (PayException e) {
						res = onFail(e);
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		sendSmsTask.setTag(tag);
		sendSmsTask.excute();
	}

	/**
	 * 用短信验证码支付订单，成功时返回订单详情(JSONObject)
	 */
	public void payOrder(String tag, String orderID, FastPaymentMakeOrderParam param) {
		this.orderID = orderID;
		this.param = param;
		onStart(tag);
		if (payOrderTask == null) {
			payOrderTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					FastPaymentMakeOrderParam p = FastPaymentBean.this.param;
					try {
						// Sends the same card fields as channelMakeOrder plus verfyCode, the SMS
						// code the user received.
						res = PayInterface.fastPayMentRechargPayOrder(mContext, url, userAccount, accountId,
								FastPaymentBean.this.orderID, p.bindId, p.bankCode, p.cardNumber, p.cardHolder,
								p.cvv2, p.validate, p.ids, Define.getBankAccountType(p.accountType),
								Define.getBankCardType(p.cardType), p.mobilePhone, p.verfyCode);
					} catch (PayException e) {
						res = onFail(e);
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		payOrderTask.setTag(tag);
		payOrderTask.excute();
	}

	/**
	 * 查询订单，成功时返回订单详情(JSONObject)
	 */
	public void queryOrder(String tag, String orderID) {
		this.orderID = orderID;
		onStart(tag);
		if (queryOrderTask == null) {
			queryOrderTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = PayInterface.fastPaymentQueryOrder(mContext, url, userAccount, accountId,
								FastPaymentBean.this.orderID);
					} catch (PayException e) {
						res = onFail(e);
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		queryOrderTask.setTag(tag);
		queryOrderTask.excute();
	}

	/**
	 * 解绑银行卡
	 */
	public void unBindBankCard(String tag, String orderID, String bindId) {
		this.orderID = orderID;
		// Kept in a field like orderID so the reused unBindTask sends this call's card binding.
		this.bindId = bindId;
		onStart(tag);
		if (unBindTask == null) {
			unBindTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = PayInterface.fastPaymentUnBindBankCard(mContext, url, userAccount, accountId,
								FastPaymentBean.this.orderID, FastPaymentBean.this.bindId);
					} catch (PayException e) {
						res = onFail(e);
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		unBindTask.setTag(tag);
		unBindTask.excute();
	}
}
