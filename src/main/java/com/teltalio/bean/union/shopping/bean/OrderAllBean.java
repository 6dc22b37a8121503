package com.teltalio.bean.union.shopping.bean;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.MallApi;

import org.json.JSONObject;

/**订单列表*/
public class OrderAllBean extends BeanBase {

	private CustomerAsyncTask listTask;
	private String accountId, queryParam, status, maxId, minId, count, types;
	/**
	 * FacePhotoPath of the last list received; the order rows build their image urls on it.
	 */
	private String facePhotoPath = "";

	public OrderAllBean(Context context, BeanListener listener, String userAccount, String url) {
		super(context, listener, userAccount, url);
	}

	/**
	 * 获取订单列表, 结果为JSONObject{list, FacePhotoPath}
	 * @param isRefresh 是否刷新
	 * @param accountId 账户
	 * @param queryParam 查询条件
	 * @param status 订单状态,空为全部
	 * @param maxId 取该订单之后的订单
	 * @param minId 取该订单之前的订单
	 * @param count 条数
	 * @param types 0 商城订单, 1 红条订单
	 */
	public void getList(String tag, boolean isRefresh, String accountId, String queryParam, String status,
			String maxId, String minId, String count, String types) {
		this.accountId = accountId;
		this.queryParam = queryParam;
		this.status = status;
		this.maxId = maxId;
		this.minId = minId;
		this.count = count;
		this.types = types;
		onStart(tag);
		if (null == listTask) {
			listTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					res = getMallApi().getOrderList(OrderAllBean.this.accountId, OrderAllBean.this.queryParam,
							OrderAllBean.this.status, OrderAllBean.this.maxId, OrderAllBean.this.minId,
							OrderAllBean.this.count, OrderAllBean.this.types);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if (res != null && res.data instanceof JSONObject) {
						facePhotoPath = ((JSONObject) res.data).optString("FacePhotoPath");
					}
					onResponse(getTag(), res);
				}
			};
		}
		listTask.setTag(tag);
		listTask.excute();
	}

	public String getFacePhotoPath() {
		return facePhotoPath;
	}

	private MallApi getMallApi() {
		return new MallApi(mContext, url);
	}
}
