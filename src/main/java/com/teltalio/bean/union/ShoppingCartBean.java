/*
 * Runs the shopping-cart requests against MallApi for the bean's userAccount: adding a spec,
 * listing, changing a quantity and removing rows. Each public method stores its inputs, reports
 * onStart, and runs its own task created on the first call; onPosExcute hands the reply to
 * BeanBase.onResponse under the tag set on that call.
 */
package com.teltalio.bean.union;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.MallApi;

/**购物车*/
public class ShoppingCartBean extends BeanBase {

	/**
	 * One task per operation; each keeps the tag set by the latest call of that operation only.
	 */
	private CustomerAsyncTask addTask, listTask, updateTask, removeTask;
	/**
	 * Read by the reused tasks when they run, so each call assigns them before excute().
	 */
	private String detailPid, addNum, cartId, updateNum, ids;

	public ShoppingCartBean(Context context, BeanListener listener, String userAccount, String url) {
		super(context, listener, userAccount, url);
	}

	/**
	 * 加入购物车
	 * @param detailPid 商品规格id
	 * @param num 数量
	 */
	public void add(String tag, String detailPid, String num) {
		// Quantities travel as strings, as given; add and update use separate fields, so an update
		// does not overwrite the count a pending add will send.
		this.detailPid = detailPid;
		this.addNum = num;
		onStart(tag);
		if (null == addTask) {
			addTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					// ShoppingCartBean.this selects the field, because the bare name would capture
					// add's parameter from the first call and resend it on every later add.
					res = getMallApi().addShoppingCart(userAccount, ShoppingCartBean.this.detailPid, addNum);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		addTask.setTag(tag);
		addTask.excute();
	}

	/**
	 * 购物车列表, 结果为JSONObject{list, FacePhotoPath}
	 */
	public void getCarList(String tag) {
		onStart(tag);
		if (null == listTask) {
			listTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					res = getMallApi().getShoppingCart(userAccount);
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
	 * 修改数量
	 * @param cartId 购物车id
	 */
	public void update(String tag, String cartId, String num) {
		this.cartId = cartId;
		this.updateNum = num;
		onStart(tag);
		if (null == updateTask) {
			updateTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					// Qualified for the same reason as in add: the bare cartId would be update's
					// parameter from the call that built the task.
					res = getMallApi().updateShoppingCart(userAccount, ShoppingCartBean.this.cartId, updateNum);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		updateTask.setTag(tag);
		updateTask.excute();
	}

	/**
	 * 删除
	 * @param ids 购物车id, 以","分隔
	 */
	public void remove(String tag, String ids) {
		this.ids = ids;
		onStart(tag);
		if (null == removeTask) {
			removeTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					// ids is one string of cart ids joined by commas, sent as is; the field is
					// named explicitly so each remove sends its own ids.
					res = getMallApi().delShoppingCart(userAccount, ShoppingCartBean.this.ids);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
		}
		removeTask.setTag(tag);
		removeTask.excute();
	}

	private MallApi getMallApi() {
		return new MallApi(mContext, url);
	}
}
