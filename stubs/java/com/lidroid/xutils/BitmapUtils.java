// Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils): loads image URLs with Volley's
// ImageRequest (one request queue and one memory cache for the process), at most screen size,
// and reports to the BitmapLoadCallBack on completion or failure (with the configured failure
// image). While loading, the configured loading image is shown on the container. A container
// given a new URL drops its earlier request.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	private static RequestQueue sQueue;
	private static LruCache<String, Bitmap> sMemCache;
	private static final Map<View, Request<?>> sPending = new WeakHashMap<View, Request<?>>();

	private final Context mContext;
	private final BitmapDisplayConfig mDefaultConfig = new BitmapDisplayConfig();

	public BitmapUtils(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (BitmapUtils.class) {
			if (sQueue == null) {
				sQueue = Volley.newRequestQueue(mContext);
				sMemCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						return value.getRowBytes() * value.getHeight();
					}
				};
			}
		}
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		mDefaultConfig.setBitmapConfig(config);
		return this;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		mDefaultConfig.setLoadingDrawable(mContext.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		mDefaultConfig.setLoadFailedDrawable(mContext.getResources().getDrawable(resId));
		return this;
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		Request<?> old = sPending.remove(container);
		if (old != null) {
			old.cancel();
		}
		final BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setBitmapConfig(mDefaultConfig.getBitmapConfig());
		config.setLoadingDrawable(mDefaultConfig.getLoadingDrawable());
		config.setLoadFailedDrawable(mDefaultConfig.getLoadFailedDrawable());
		if (uri == null || uri.length() == 0) {
			callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			return;
		}
		Bitmap cached = sMemCache.get(uri);
		if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		showDrawable(container, config.getLoadingDrawable());
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		Request<Bitmap> request = new ImageRequest(uri, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				sPending.remove(container);
				sMemCache.put(uri, bitmap);
				callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
			}
		}, dm.widthPixels, dm.heightPixels, config.getBitmapConfig(), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				sPending.remove(container);
				callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			}
		});
		sPending.put(container, request);
		sQueue.add(request);
	}

	/**
	 * The config argument is ignored and the URL alone is the key, unlike xUtils, whose memory
	 * cache key also depends on the display config.
	 */
	public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
		return uri == null ? null : sMemCache.get(uri);
	}

	public void clearCache() {
		sMemCache.evictAll();
		sQueue.getCache().clear();
	}

	public void clearCache(String uri) {
		sMemCache.remove(uri);
		sQueue.getCache().remove(Request.Method.GET + ":" + uri);
	}

	@SuppressWarnings("deprecation")
	private static void showDrawable(View container, Drawable drawable) {
		if (drawable == null) {
			return;
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}
}
