/*
 * Process-wide holder of the application context that can delete the cached advert images under
 * the adverts folder of the app's files directory. The listener interface declares callbacks for a
 * download's start, each item's completion or error, and the end of all downloads.
 */
package com.teltalio.union.util;

import android.content.Context;

import java.io.File;

/**
 * 首页广告图片的本地缓存
 */
public class AdvertAsyncManager {
	private static final String FOLDER = "adverts";
	private static AdvertAsyncManager instance;
	private Context mContext;

	private AdvertAsyncManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized AdvertAsyncManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdvertAsyncManager(context);
		}
		return instance;
	}

	/**
	 * 删除缓存的广告图片
	 */
	public void clearLocalCache() {
		File dir = new File(mContext.getFilesDir(), FOLDER);
		// listFiles returns null when the folder is missing, which leaves nothing to delete.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	public interface AdvertAsyncManagerListener {
		public void onStart(int position, int needDownLoadCount);

		public void onDownloadCompelete(int position);

		public void onDownloadError(int position, String message);

		public void onAllDownloadCompelete();
	}
}
