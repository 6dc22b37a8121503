/*
 * Fetches network images through a Volley request queue and an ImageLoader backed by a Cache sized
 * at 1024*1024*10, and places them into ImageView targets or hands them to caller listeners. One
 * shared instance is created lazily by getInstace with the first Context it receives. Each started
 * request's ImageContainer is kept in a list so that cancel can stop one by URL and cancelAll can
 * stop them all. A separate map of soft references holds bitmaps by key, filled by putCache and
 * read by getBitmap, apart from the Volley cache.
 */
package com.teltalio.union.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 请求&显示网络图片
 * 
 * 单例方式使用 用于图片请求&显示
 * 
 */

public class ImageManager {

	/**
	 * Bounds used by the two-argument display overload when it delegates.
	 */
	private static final String TAG = "ImageManager";
	// 用于请求和显示的最大宽度高度,用于加载大图,例如广告
	private static int IMAGE_MAX_WIDTH = 480;
	private static int IMAGE_MAX_HEIGHT = 800;
	// 缓存10M
	private static final int IMAGE_CAHCE_MAX = 1024 * 1024 * 10;
	// 单例
	private static ImageManager instance = null;

	/**
	 * Placeholder and failure image for the display overloads that take no defaultId.
	 */
	private static int DEFAULT_IMAGEID = R.drawable.default_ads;

	private static int ERROR_IMAGEID = R.drawable.default_ads;

	/* 将图片缓存一级缓存用过SoftReference 使内存不足时，图片自动被垃圾回收 */
	private Map<String, SoftReference<Bitmap>> mBitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	// 缓存图片队列
	private RequestQueue mQueue = null;

	private Context mContext;

	private Cache mCache = null;

	// 图片加载器
	private ImageLoader mImageLoader;

	/**
	 * The queue must exist before the ImageLoader is built over it and mCache; the loader checks
	 * mCache before queueing a network fetch.
	 */
	private ImageManager(Context context) {
		this.mContext = context;
		mQueue = Volley.newRequestQueue(context);
		// 初始化10MB缓存
		mCache = new Cache(IMAGE_CAHCE_MAX);
		mImageLoader = new ImageLoader(this.mQueue, this.mCache);
	}

	/**
	 * The Context of the first call is kept for the life of the instance; later arguments are
	 * ignored once instance is set.
	 */
	public static ImageManager getInstace(Context context) {

		if (instance == null) {
			instance = new ImageManager(context);
		}
		return instance;
	}

	/**
	 * Empties only the Volley-side Cache; the soft-reference map is emptied by clearCache.
	 */
	public void clear() {
		this.mCache.clear();
	}

	// 队列
	private List<ImageLoader.ImageContainer> ics = new ArrayList<ImageLoader.ImageContainer>();

	public void display(ImageView View, String url) {
		this.display(View, url, IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT);
	}

	/**
	 * 请求并显示网络图片
	 * 
	 * @param view
	 * @param url
	 * @param maxWidth
	 * @param maxHeight
	 */
	public void display(ImageView view, String url, int maxWidth, int maxHeight,int defaultId) {
		
		// The listener shows defaultId both while loading and when the load fails.
		LogUtil.log(TAG, url);
		ImageListener listener = ImageLoader.getImageListener(view,
				defaultId, defaultId);
		try {
			/**
			 * 验证合法URL
			 */
			if (url == null || url.length() <= 0
					|| !(url.startsWith("http://") || url.startsWith("HTTP://")
							|| url.startsWith("https://") || url.startsWith("HTTPS://"))) {
				throw new Exception(url);
			}
			// new URL throws MalformedURLException for unparseable text; openConnection creates a
			// connection object without connecting and may throw IOException; both go to their
			// catches below.
			URL mURL = new URL(url);
			@SuppressWarnings("unused")
			URLConnection con = mURL.openConnection();
			// 请求图片(使用缓存机制)
			ImageContainer ic = mImageLoader.get(url, listener,
					maxWidth, maxHeight);
			// Containers stay in ics after their loads finish; they leave only through cancel or
			// cancelAll.
			ics.add(ic);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			LogUtil.log(TAG, "错误的URL:" + url);
			view.setImageResource(defaultId);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.log(TAG, "错误的URL:" + url);
			view.setImageResource(defaultId);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			view.setImageResource(defaultId);
		}
	}

	/**
	 * 请求并显示网络图片
	 * 
	 * @param view
	 * @param url
	 * @param maxWidth
	 * @param maxHeight
	 */
	public void display(ImageView view, String url, int maxWidth, int maxHeight) {
		
		display(view, url, maxWidth, maxHeight,DEFAULT_IMAGEID);
	}

	/**
	 * 请求图片
	 * 
	 * @param listener
	 * @param url
	 * @param maxWidth
	 * @param maxHeight
	 */
	public void display(ImageListener listener, String url, int maxWidth,
			int maxHeight) {
		
		// Unlike the ImageView overloads, a rejected URL is only printed and the listener is never
		// called for it.
		LogUtil.log(TAG, url);
		try {

			/**
			 * 验证合法URL
			 */
			if (url == null || url.length() <= 0
					|| !(url.startsWith("http://") || url.startsWith("HTTP://")
							|| url.startsWith("https://") || url.startsWith("HTTPS://"))) {
				throw new Exception(url);
			}
			
			// 请求图片(使用缓存机制)
			ImageContainer ic = mImageLoader.get(url, listener,
					maxWidth, maxHeight);
			ics.add(ic);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			LogUtil.log(TAG, "错误的URL:" + url);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.log(TAG, "错误的URL:" + url);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消请求图片
	 * 
	 * @param requestTag
	 */
	public void cancel(String requestTag) {

		// Matches by exact request URL and cancels only the first match; breaking right after
		// remove keeps the for-each iterator from touching the changed list, which would throw
		// ConcurrentModificationException.
		for (ImageContainer ic : ics) {
			if (ic.getRequestUrl().equals(requestTag)) {
				ic.cancelRequest();
				ics.remove(ic);
				break;
			}
		}
	}

	public void cancelAll() {
		for (ImageContainer ic : ics) {

			ic.cancelRequest();

		}
		// Cleared after the loop, so the list is not changed during iteration.
		ics.clear();
	}

	public ImageLoader getImageLoader() {
		return this.mImageLoader;
	}


	/**
	 * 设置二级缓存
	 * 
	 * @param key
	 * @param bitmap
	 */
	public void putCache(String key, Bitmap bitmap) {

		SoftReference<Bitmap> cache;

		if (mBitmapCache.containsKey(key)) {
			cache = mBitmapCache.get(key);
		} else {
			cache = new SoftReference<Bitmap>(bitmap);
			mBitmapCache.put(key, cache);
		}

		// The entry is replaced when its bitmap was reclaimed or differs by equals; for example
		// put("a", b1) then put("a", b2) stores a new reference to b2, while repeating put("a",
		// b1) keeps the existing one.
		if (cache.get()==null||!cache.get().equals(bitmap)) {
			cache = new SoftReference<Bitmap>(bitmap);
			mBitmapCache.put(key, cache);
		}
	}

	/**
	 * 获取二级缓存的值
	 * 
	 * @param key
	 * @return
	 */
	public Bitmap getBitmap(String key) {

		if (mBitmapCache.containsKey(key)) {
			// Returns null both for an unknown key and for a key whose bitmap was reclaimed; the
			// entry itself stays in the map.
			return mBitmapCache.get(key).get();
		}

		return null;
	}

	/**
	 * 清除二级缓存
	 */
	public void clearCache() {
		for (Iterator<SoftReference<Bitmap>> iterator = mBitmapCache.values()
				.iterator(); iterator.hasNext();) {
			SoftReference<Bitmap> sf = iterator.next();
			// Clears each reference before emptying the map; the Bitmap objects themselves are not
			// recycled here.
			sf.clear();
		}
		mBitmapCache.clear();
	}
}
