package com.teltalio.lshq.file.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 下载记录: how many bytes of each url are saved, so a download can go on where it stopped.
 */
public class FileService {
	private SharedPreferences sp;

	public FileService(Context context) {
		sp = context.getSharedPreferences("filedownlog", Context.MODE_PRIVATE);
	}

	public synchronized long getData(String url) {
		return sp.getLong(url, 0);
	}

	public synchronized void save(String url, long downLength) {
		sp.edit().putLong(url, downLength).commit();
	}

	public synchronized void delete(String url) {
		sp.edit().remove(url).commit();
	}
}
