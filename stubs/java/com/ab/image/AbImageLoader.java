// Stand-in for andbase's AbImageLoader (com.ab.image): loads an image URL into an ImageView
// through Volley's ImageLoader (one request queue and one memory cache for the process), with
// a loading image while it comes, an error image when it fails and an empty image for no URL.
// A view given a new URL drops its earlier request. Max width/height 0 means full size.
package com.ab.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.WeakHashMap;

public class AbImageLoader {

	private static ImageLoader sLoader;
	private static final Map<ImageView, ImageContainer> sPending = new WeakHashMap<ImageView, ImageContainer>();

	private int mLoadingImage;
	private int mErrorImage;
	private int mEmptyImage;
	private int mMaxWidth;
	private int mMaxHeight;

	private AbImageLoader(Context context) {
		synchronized (AbImageLoader.class) {
			if (sLoader == null) {
				final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						return value.getRowBytes() * value.getHeight();
					}
				};
				sLoader = new ImageLoader(Volley.newRequestQueue(context.getApplicationContext()), new ImageLoader.ImageCache() {
					@Override
					public Bitmap getBitmap(String url) {
						return cache.get(url);
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						cache.put(url, bitmap);
					}
				});
				// each image is shown as soon as it arrives
				sLoader.setBatchedResponseDelay(0);
			}
		}
	}

	public static AbImageLoader newInstance(Context context) {
		return new AbImageLoader(context);
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void setErrorImage(int resId) {
		mErrorImage = resId;
	}

	public void setEmptyImage(int resId) {
		mEmptyImage = resId;
	}

	public void setMaxWidth(int maxWidth) {
		mMaxWidth = maxWidth;
	}

	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
	}

	public void display(final ImageView imageView, String url) {
		ImageContainer old = sPending.remove(imageView);
		if (old != null) {
			old.cancelRequest();
		}
		if (url == null || url.trim().length() == 0) {
			if (mEmptyImage > 0) {
				imageView.setImageResource(mEmptyImage);
			}
			return;
		}
		if (mLoadingImage > 0) {
			imageView.setImageResource(mLoadingImage);
		}
		ImageContainer container = sLoader.get(url, new ImageListener() {
			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					sPending.remove(imageView);
					imageView.setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				sPending.remove(imageView);
				if (mErrorImage > 0) {
					imageView.setImageResource(mErrorImage);
				}
			}
		}, mMaxWidth, mMaxHeight);
		if (container.getBitmap() == null) {
			sPending.put(imageView, container);
		}
	}
}
