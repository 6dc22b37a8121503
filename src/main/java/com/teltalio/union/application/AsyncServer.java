/*
 * Fetches the server's system configuration at most once per calendar day and reports progress
 * through an AsyncServerListener. start(Context) stores the context, then either completes at once
 * because the cached config was updated today, or hands off to start(boolean), which runs the
 * request on an AsyncTask. When some config is already cached, the listener completes immediately
 * and the refresh runs without reporting back. Only when no config is cached does the listener get
 * onStart, then onError or onCompelete. Each successful response replaces the stored config.
 */
package com.teltalio.union.application;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.teltalio.model.ShareModel;
import com.teltalio.model.SystermConfig;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.union.http.ApiResponse;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AsyncServer {
	private Context context;
	AsyncServerListener listener;

	public AsyncServer(AsyncServerListener listener) {
		super();
		this.listener = listener;
	}

	/**
	 * The background request hands this stored context to UnionApi, so it has to be set before
	 * start(boolean) runs.
	 */
	public void start(Context context) {
		this.context = context;
		boolean needWait = false;
		SystermConfig mSystermConfig = UnionApplication.getSystemConfig();
		if (mSystermConfig == null) {
			needWait = true;
		}
		// 配置当天已更新过则不再请求
		if (!needWait && DateUtils.isToday(mSystermConfig.getUpdateTime())) {
			if (listener != null)
				listener.onCompelete();
		} else {
			start(needWait);
		}
	}

	/**
	 * needWait false means a usable config already exists, so the caller is released now and the
	 * refresh result is not reported.
	 */
	public void start(boolean needWait) {
		if (!needWait) {
			if (listener != null)
				listener.onCompelete();
		}
		async(needWait);
	}

	private void async(final boolean notifyListener) {
		new AsyncTask<Void, Void, Response>() {
			
			@Override
			protected Response doInBackground(Void... parmas) {
				Response mRespose = new UnionApi(
						context,
						UnionApplication.baseUrl,
						UnionApplication.getUserAccount(),
						UnionApplication.getBusinessAreaAccountID())
						.getSystemConfig();
				// 保存服务器配置
				if (mRespose.flag != Response.FLAG.FAIL) {
					List<ShareModel> customer = null;
					SystermConfig oldSystermConfig = UnionApplication
							.getSystemConfig();
					if (oldSystermConfig != null)
						customer = oldSystermConfig.getCustomerShareModel();
					// Customer share models from the previous config are appended to the server's
					// fresh list so that a refresh does not drop them.
					SystermConfig mSystermConfig = new SystermConfig(
							(JSONObject) mRespose.data);
					if (customer != null)
						mSystermConfig.getmShareModels().addAll(customer);
					// Stamping the current time makes start(Context) skip the request for the rest
					// of the day.
					mSystermConfig.setUpdateTime(new Date().getTime());
					UnionApplication.saveSystemConfig(mSystermConfig);
				}
				return mRespose;
			}

			@Override
			protected void onPreExecute() {
				if (notifyListener && listener != null)
					listener.onStart();
			}

			@Override
			protected void onPostExecute(Response result) {
				if (!notifyListener)
					return;
				if (result.flag == Response.FLAG.FAIL) {
					if (listener != null)
						listener.onError(result.errorMessage);
				} else {
					if (listener != null)
						listener.onCompelete();
				}
			}
		}.execute((Void) null);

	}

	public interface AsyncServerListener {
		public void onStart();

		public void onError(String errMessage);

		public void onCompelete();
	}

}
