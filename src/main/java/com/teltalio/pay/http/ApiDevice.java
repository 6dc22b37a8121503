/*
 * Device configuration service on the AndroidDeviceJar.ashx endpoint. config sends action "config"
 * and the device model through the base doPost, and the reply is parsed into a UnionResponse.
 * download builds a query URL from the same base and queues it with a FileDownloaderControl.
 * Request failures come back as a UnionResponse flagged FAIL with the exception message.
 */
package com.teltalio.pay.http;

import android.content.Context;

import com.teltalio.lshq.file.download.FileDownloaderControl;
import com.teltalio.model.response.Response;
import com.teltalio.model.response.UnionResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息配置
 *
 */
public class ApiDevice extends Api {
	/**
	 * Created on the first download and reused by later calls; each call sets its listener before
	 * queueing.
	 */
	FileDownloaderControl fs = null;

	public ApiDevice(Context context, String baseUrl) {
		this.mContext = context;
		this.baseUrl = baseUrl;
		this.http = new Http();
		this.ashx = "AndroidDeviceJar.ashx";
	}

	public Response config(String deviceModel) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "config");
		params.put("DeviceModel", deviceModel);

		params = dealParams(params);
		return doPost(params);
	}

	public void download(String deviceModel, File dir, String saveName,
			FileDownloaderControl.FileDownLoadListener listener) {
		// download does not go through doPost, so it adds the same one-time ashx suffix to the
		// shared baseUrl itself.
		if (!baseUrl.contains("ashx")) {
			baseUrl = baseUrl + "/" + ashx + "?";
		}

		if (fs == null) {
			fs = new FileDownloaderControl(mContext);
		}

		fs.setListener(listener);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "DOWNLOAD");
		params.put("DeviceModel", deviceModel);
		params = dealParams(params);

		// 地址
		String url = baseUrl + Http.dealParams(params);
		fs.addFileToDownLoadQueue(url, dir, saveName, null);
	}

	/**
	 * Returns the map unchanged.
	 */
	private Map<String, Object> dealParams(Map<String, Object> params) {
		return params;
	}

	@Override
	protected Response onParseResponse(String res) {
		Response r = new UnionResponse();
		r.onParse(res);

		return r;
	}

	/**
	 * doPost returns this when the request throws a PayException.
	 */
	@Override
	protected Response getFailResponse(String errormsg) {
		Response r = new UnionResponse();
		r.flag = Response.FLAG.FAIL;
		r.errorMessage = errormsg;

		return r;
	}
}
