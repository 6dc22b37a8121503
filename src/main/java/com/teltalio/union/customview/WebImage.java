/*
 * Maps image URLs onto files in one folder under the app's private files directory and reads them
 * back as bitmaps; getImagPath builds the write location, and getBitemp decodes by bare file name
 * from the same folder.
 */
package com.teltalio.union.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 网络图片的本地保存位置：应用目录下的redgo文件夹，文件名取自图片地址的最后一段
 */
public class WebImage {
	private static final String FOLDER = "redgo";

	/**
	 * 图片所在的文件夹
	 */
	public static String getImagFilePath(Context context, String url) {
		// The url argument plays no part here, and the folder is created on first use.
		File dir = new File(context.getFilesDir(), FOLDER);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 图片保存的完整路径
	 */
	public static String getImagPath(Context context, String url) {
		// The name is everything after the last slash, so a/b/c.png gives c.png; a string without
		// a slash is used whole, because lastIndexOf returns -1 and substring(0) keeps it all.
		String name = url == null ? "" : url.substring(url.lastIndexOf("/") + 1);
		return getImagFilePath(context, url) + "/" + name;
	}

	/**
	 * 读取文件夹中名为fileName的图片，没有时返回null
	 */
	public static Bitmap getBitemp(Context context, String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return null;
		}
		// Passing null is fine because getImagFilePath ignores the url.
		File file = new File(getImagFilePath(context, null), fileName);
		if (!file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
