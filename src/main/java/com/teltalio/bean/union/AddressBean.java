/*
 * Manages shipping addresses through MallApi: listing, adding, editing and deleting each store
 * their inputs in fields, report onStart, then run a task created on first use, and every reply
 * reaches the listener through BeanBase.onResponse under the call's tag. Add and edit share one
 * save task and differ only in the action string sent.
 */
package com.teltalio.bean.union;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.mall.Address;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.MallApi;

/**收货地址*/
public class AddressBean extends BeanBase {

	private CustomerAsyncTask listTask, saveTask, delTask;
	/**
	 * The save task serves both add and edit: saveAction tells them apart, saveAccount is the
	 * account passed by the caller for that request.
	 */
	private String saveAction, saveAccount, delId;
	private Address saveAddress;

	public AddressBean(Context context, BeanListener listener, String userAccount, String url) {
		super(context, listener, userAccount, url);
	}

	/**
	 * 地址列表, 结果为JSONArray
	 */
	public void getList(String tag) {
		onStart(tag);
		if (null == listTask) {
			listTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					res = getMallApi().getAddresses(userAccount);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		listTask.setTag(tag);
		listTask.excute();
	}

	/**
	 * 新增地址, 结果为新地址的JSONObject(含ID)
	 */
	public void add(String tag, String account, Address address) {
		// The action "addaddress" selects creation; whatever id the address holds is still sent.
		save(tag, "addaddress", account, address);
	}

	/**
	 * 修改地址
	 */
	public void edit(String tag, String account, Address address) {
		save(tag, "updateaddress", account, address);
	}

	/**
	 * Fields are set before excute() because the shared saveTask reads them in doInBack rather
	 * than capturing the first call's parameters.
	 */
	private void save(String tag, String action, String account, Address address) {
		this.saveAction = action;
		this.saveAccount = account;
		this.saveAddress = address;
		onStart(tag);
		if (null == saveTask) {
			saveTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					// address must not be null, since every one of its getters is read here, getId
					// included, for both add and edit.
					Address a = saveAddress;
					// Uses the account passed to add or edit, while getList and del use the bean's
					// userAccount.
					res = getMallApi().saveAddress(saveAction, saveAccount, a.getId(), a.getName(),
							a.getContactName(), a.getContactPhone(), a.getArea(), a.getStreet(), a.getAddress(),
							a.getPostCode(), a.isDefault());
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		saveTask.setTag(tag);
		saveTask.excute();
	}

	/**
	 * 删除地址
	 */
	public void del(String tag, String id) {
		this.delId = id;
		onStart(tag);
		if (null == delTask) {
			delTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					// delId is read at run time, so this call's id is the one deleted.
					res = getMallApi().delAddress(userAccount, delId);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		delTask.setTag(tag);
		delTask.excute();
	}

	private MallApi getMallApi() {
		return new MallApi(mContext, url);
	}
}
