/*
 * Keeps a local copy of the launch advert images. startAsync runs load on one background thread at
 * a time. load asks the server for the advert list, downloads each image not yet present under a
 * numbered name, then deletes every file not named in the list. getLocalCacheForFile later returns
 * the finished files in list order. Downloads go to a .tmp file that is renamed when complete, so
 * readers skip partial files.
 */
package com.teltalio.union.util;

import android.content.Context;

import com.teltalio.model.Advertising;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.systemdefine.Define;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动广告：startAsync在后台拉取联盟广告列表并把图片下载到本地，下次启动时由getLocalCacheForFile读出
 */
public class LanuchAdvertAsyncManager {
	private static final String TAG = "LanuchAdvertAsyncManager";
	private static final String FOLDER = "lanuchadverts";
	private static LanuchAdvertAsyncManager instance;
	private Context mContext;
	/**
	 * Guarded by this object's monitor; true while a load thread is running.
	 */
	private boolean running = false;

	private LanuchAdvertAsyncManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized LanuchAdvertAsyncManager getInstance(Context context) {
		if (instance == null) {
			instance = new LanuchAdvertAsyncManager(context);
		}
		return instance;
	}

	private File getCacheDir() {
		File dir = new File(mContext.getFilesDir(), FOLDER);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 已下载的广告图片，按文件名排序；没有时返回null
	 */
	public File[] getLocalCacheForFile() {
		File[] files = getCacheDir().listFiles();
		if (files == null || files.length == 0) {
			return null;
		}
		List<File> images = new ArrayList<File>();
		for (File f : files) {
			// Files ending in .tmp are unfinished downloads and are left out.
			if (f.isFile() && !f.getName().endsWith(".tmp")) {
				images.add(f);
			}
		}
		if (images.size() == 0) {
			return null;
		}
		File[] result = images.toArray(new File[images.size()]);
		// Sorting by name restores server order through the two-digit index prefix.
		Arrays.sort(result);
		return result;
	}

	public synchronized void startAsync() {
		// A call while a load is running is ignored rather than starting a second thread.
		if (running) {
			return;
		}
		running = true;
		new Thread() {
			@Override
			public void run() {
				try {
					load();
				} catch (Exception e) {
					LogUtil.log(TAG, "startAsync failed: " + e.getMessage());
				} finally {
					// Reset under the same lock in finally, so a failed load still allows the next
					// start.
					synchronized (LanuchAdvertAsyncManager.this) {
						running = false;
					}
				}
			}
		}.start();
	}

	private void load() throws Exception {
		Response res = PayInterface.getAds(mContext, UnionApplication.dealUrl,
				UnionApplication.getUserAccount(),
				Define.getAdvertisingType(Define.AdvertisingType.Union),
				UnionApplication.getBusinessAreaID());
		// On a failed or malformed response the method returns before cleanup, so the existing
		// cache is kept.
		if (res == null || res.flag != Response.FLAG.SUCCESS || !(res.data instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) res.data;
		JSONArray ads = json.optJSONArray("ADs");
		List<Advertising> list = Advertising.getList(Define.AdvertisingType.Union,
				json.optString("ADFilePath"), ads);
		File dir = getCacheDir();
		List<String> names = new ArrayList<String>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				String url = list.get(i).getUrl();
				// 序号作前缀，保持服务器给出的顺序
				String name = String.format("%02d_", i) + url.substring(url.lastIndexOf("/") + 1);
				// For index 3 and a URL ending in /a.jpg the name is 03_a.jpg.
				names.add(name);
				File target = new File(dir, name);
				// Files already present are not fetched again; a failed download is logged and the
				// loop moves on.
				if (!target.isFile()) {
					try {
						download(url, target);
					} catch (Exception e) {
						LogUtil.log(TAG, "download " + url + " failed: " + e.getMessage());
					}
				}
			}
		}
		// 删除不再投放的广告
		File[] old = dir.listFiles();
		// With an empty or null list no name matches, so every cached file is removed; leftover
		// .tmp files are removed here too.
		if (old != null) {
			for (File f : old) {
				if (!names.contains(f.getName())) {
					f.delete();
				}
			}
		}
	}

	private void download(String url, File target) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != 200) {
				throw new Exception("HTTP " + connection.getResponseCode());
			}
			// Writing to a sibling .tmp and renaming keeps a partial image out of
			// getLocalCacheForFile.
			File tmp = new File(target.getAbsolutePath() + ".tmp");
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			// If the rename fails, the temporary copy is dropped and the image is tried again on
			// the next load.
			if (!tmp.renameTo(target)) {
				tmp.delete();
			}
		} finally {
			connection.disconnect();
		}
	}
}
