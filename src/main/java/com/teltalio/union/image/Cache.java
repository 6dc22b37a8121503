/*
 * In-memory LRU image cache for Volley's ImageLoader, keyed by URL. Entries are sized in bytes, so
 * the constructor's limit is a byte budget; clear empties the whole cache.
 */
package com.teltalio.union.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley图片内存缓存，按位图字节数计算，最多maxBytes
 */
public class Cache implements ImageLoader.ImageCache {
	private LruCache<String, Bitmap> mLruCache;

	public Cache(int maxBytes) {
		mLruCache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes per row times rows: a 100x100 ARGB_8888 bitmap has 400 bytes per row, so
				// it counts 400*100 = 40000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mLruCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mLruCache.put(url, bitmap);
	}

	public void clear() {
		mLruCache.evictAll();
	}
}
