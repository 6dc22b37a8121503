/*
 * Loads a business area's settings through UnionApi.getBusinessAreaSetting on one reused task,
 * reporting onStart and the reply under a fixed tag; stop cancels through the UnionApi kept after
 * the first request.
 */
package com.teltalio.bean.union;

import android.content.Context;

import com.teltalio.bean.BeanBase;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.UnionApi;

/**
 * 商圈设置(强推优惠、联盟转账、红条、微信参数)，成功时把设置的JSONObject交给监听器
 */
public class ForcePromotionBean extends BeanBase {
	/**
	 * Every start and reply uses this tag, so a listener serving several beans tells this one's
	 * callbacks apart by "ForcePromotion".
	 */
	private String tag = "ForcePromotion";
	private CustomerAsyncTask mGetSettingTask;
	private String mBusinessAreaID;
	private UnionApi api = null;

	public ForcePromotionBean(Context context, BeanListener listener, String userAccount, String url) {
		super(context, listener, userAccount, url);
	}

	public void getForcePromotion(String BusinessAreaID) {
		mBusinessAreaID = BusinessAreaID;
		onStart(tag);
		if (mGetSettingTask == null) {
			mGetSettingTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void doInBack() {
					// mBusinessAreaID is read here, so the latest call's area is requested.
					res = getApi().getBusinessAreaSetting(mBusinessAreaID);
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(tag, res);
				}
			};
		}
		mGetSettingTask.excute();
	}

	@Override
	public void stop() {
		super.stop();
		if (api != null) {
			api.cancel();
		}
	}

	private UnionApi getApi() {
		if (api == null) {
			api = new UnionApi(mContext, url);
		}
		return api;
	}
}
