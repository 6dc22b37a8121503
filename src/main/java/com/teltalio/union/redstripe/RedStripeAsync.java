/*
 * Process-wide singleton that downloads an image URL on a background thread into the file
 * WebImage.getImagPath names for it, so WebImage.getBitemp can later read it by file name. Only
 * one download runs at a time, and calls made meanwhile are dropped, not queued. Data goes to a
 * temporary file first and is renamed into place only once fully written.
 */
package com.teltalio.union.redstripe;

import android.content.Context;

import com.teltalio.union.customview.WebImage;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载首页红条图片到WebImage指定的位置，首页下次进入时从本地读取
 */
public class RedStripeAsync {
	private static final String TAG = "RedStripeAsync";
	private static RedStripeAsync instance;
	private Context mContext;
	private boolean running = false;

	private RedStripeAsync(Context context) {
		// Keeps the application context, so the singleton does not hold on to an Activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized RedStripeAsync getInstance(Context context) {
		if (instance == null) {
			instance = new RedStripeAsync(context);
		}
		return instance;
	}

	/**
	 * 下载logoUrl；地址为空、已在下载或已存在时不做任何事
	 */
	public synchronized void startAsync(final String logoUrl) {
		// There is one instance and one flag, so a second URL requested during a download is lost
		// until someone calls again.
		if (StringUtil.isEmpty(logoUrl) || running) {
			return;
		}
		// Only existence is checked, so a file left by another URL with the same last path segment
		// also counts as present.
		final File target = new File(WebImage.getImagPath(mContext, logoUrl));
		if (target.isFile()) {
			return;
		}
		// Set inside the synchronized method before the thread starts, so a second call cannot
		// start a thread in between.
		running = true;
		new Thread() {
			@Override
			public void run() {
				try {
					download(logoUrl, target);
				} catch (Exception e) {
					LogUtil.log(TAG, "download " + logoUrl + " failed: " + e.getMessage());
				} finally {
					// Cleared under the same lock in finally, so a failed download still lets the
					// next call go ahead.
					synchronized (RedStripeAsync.this) {
						running = false;
					}
				}
			}
		}.start();
	}

	private void download(String logoUrl, File target) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(logoUrl).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			// Any status other than 200, redirects included, counts as failure and writes no file.
			if (connection.getResponseCode() != 200) {
				throw new Exception("HTTP " + connection.getResponseCode());
			}
			// Writing to a .tmp file first keeps a partial download from passing the
			// target.isFile() check.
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
			// If the rename fails, the temporary file is removed, so a later call tries the
			// download again.
			if (!tmp.renameTo(target)) {
				tmp.delete();
			}
		} finally {
			connection.disconnect();
		}
	}
}
