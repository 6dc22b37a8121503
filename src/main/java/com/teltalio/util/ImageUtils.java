/*
 * Keeps one process-wide instance that wraps an xUtils BitmapUtils and loads http or https images
 * into ImageViews, with optional loading and failure placeholders. Most display overloads lead to
 * the seven-argument display. It checks the URL scheme, records the placeholder IDs per URL, sets
 * the BitmapUtils defaults and starts an asynchronous load that sets the bitmap on the view.
 * displaycut takes the same path, but passes the loaded bitmap to the shared NeedCutBitmapListener
 * instead of showing it. resizeBitmap scales a bitmap, and bitmap2Byte and byte2Bitmap convert
 * between a Bitmap and PNG bytes.
 */
package com.teltalio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImageUtils {
	private static ImageUtils instance;
	private static final String TAG = "ImageManager";
	private static final int IMAGE_CAHCE_MAX = 1024 * 1024 * 10;
	private static int IMAGE_MAX_WIDTH = 480;
	private static int IMAGE_MAX_HEIGHT = 800;
	/**
	 * -1 means "no placeholder": the display methods skip any placeholder ID equal to -1.
	 */
	private static int DEFAULT_IMAGEID = -1;
	private static int ERROR_IMAGEID = -1;
	private boolean isCutIamge = false;
	public int maxWidth = 0;
	public int maxHeight = 0;

	private Context mContext;
	private BitmapUtils bitmapUtils;
	private NeedCutBitmapListener mNeedCutBitmap;

	private ImageUtils(Context context) {
		mContext = context;
		bitmapUtils = new BitmapUtils(mContext);
		// RGB_565 stores two bytes per pixel and has no alpha channel, so transparent areas are
		// lost.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	/**
	 * Only the first call creates the instance; later calls ignore their context and reuse the
	 * first one.
	 */
	public static ImageUtils getInstace(Context context) {
		if (instance == null) {
			instance = new ImageUtils(context);
		}
		return instance;
	}

	/**
	 * 设置回调，内部使用
	 * 
	 * @param needCutBitmap
	 */
	public void setmCutBitmapListener(NeedCutBitmapListener needCutBitmap) {
		mNeedCutBitmap = needCutBitmap;
	}

	public void clear(String url) {
		bitmapUtils.clearCache(url);
	}

	public void clear() {
		bitmapUtils.clearCache();
	}

	/**
	 * 最大尺寸按配置来
	 */
	public void display(ImageView view, String url, int img_error) {
		// IMAGE_MAX_WIDTH is passed for both caps, so width and height both become 480.
		display(view, url, IMAGE_MAX_WIDTH, IMAGE_MAX_WIDTH, DEFAULT_IMAGEID,
				img_error);
	}

	/**
	 * 直接向外提供下载数据的方式
	 */
	public void displayCut(boolean isCut, String url, int img_error) {
		// img_error 不起作用
		isCutIamge = isCut;
		LogUtil.log("displayCut", "isCut:" + isCutIamge);
		// This ImageView is never attached to a layout, and displaycut's success callback does not
		// set it, so the result reaches the caller only through mNeedCutBitmap.
		ImageView iv = new ImageView(mContext);
		displaycut(iv, url, IMAGE_MAX_WIDTH, IMAGE_MAX_WIDTH, -1, -1);// 修改此处最大宽高
	}

	/**
	 * 用于给默认切换提供的接口 当不用唠叨默认设置的时候可以用这个来让默认图片切换
	 * 
	 * @param view
	 * @param url
	 * @param img_default
	 */
	public void displayWhithDefault(ImageView view, String url, int img_default) {
		display(view, url, IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT, img_default,
				ERROR_IMAGEID);
	}

	public void displayWhithError(ImageView view, String url, int img_erro) {
		display(view, url, IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT, DEFAULT_IMAGEID,
				img_erro);
	}

	/**
	 * 最大尺寸按配置
	 */
	public void display(ImageView view, String url, int img_default,
			int img_erro) {
		display(view, url, IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT, img_default,
				img_erro);
	}

	public void display(ImageView view, String url,
			BitmapLoadCallBack<ImageView> callBack) {
		// Hands the load straight to BitmapUtils, bypassing the scheme check, the placeholders and
		// the per-URL config record.
		bitmapUtils.display(view, url, callBack);
	}

	/**
	 * 
	 * @param view
	 *            ImageView
	 * @param url
	 *            src
	 * @param maxWidth
	 *            尺寸限制
	 * @param maxHeight
	 *            尺寸限制
	 * @param defaultId
	 *            为-1 则不设置
	 * @param errorId
	 *            为-1 则不设置
	 */
	public void display(ImageView view, String url, int maxWidth,
			int maxHeight, int defaultId, int errorId) {
		display(view, url, maxWidth, maxHeight, defaultId, errorId, null);
	}

	/**
	 * 
	 * @param view
	 *            ImageView
	 * @param url
	 *            src
	 * @param maxWidth
	 *            尺寸限制
	 * @param maxHeight
	 *            尺寸限制
	 * @param defaultId
	 *            为-1 则不设置
	 * @param errorId
	 *            为-1 则不设置
	 */
	public void display(ImageView view, String url, int maxWidth,
			int maxHeight, int defaultId, int errorId,
			final NeedCutBitmapListener needCutBitmap) {

		// A listener given here replaces the one that displaycut reads. The six-argument overload
		// passes null, which keeps a listener set earlier through setmCutBitmapListener.
		if (needCutBitmap != null)
			mNeedCutBitmap = needCutBitmap;

		// Overwritten on every call, so these fields hold the caps of the most recent request.
		this.maxHeight = maxHeight;
		this.maxWidth = maxWidth;

		try {
			LogUtil.log(TAG, url);
			if (null == url || url.length() <= 0
					|| (!url.startsWith("http://") && !url.startsWith("HTTP://")
							&& !url.startsWith("https://") && !url.startsWith("HTTPS://"))) {
				throw new Exception(url);
			} else {
				// new URL can throw MalformedURLException, and openConnection can throw
				// IOException without connecting; its result is discarded.
				URL mURL = new URL(url);
				mURL.openConnection();

				// 保存配置记录
				putImageConfigCache(url, defaultId, errorId);
				// These set defaults on the shared BitmapUtils, so a later call that passes -1
				// keeps the previous placeholders.
				if (defaultId != -1) {
					bitmapUtils.configDefaultLoadingImage(defaultId);
				}

				if (errorId != -1) {
					bitmapUtils.configDefaultLoadFailedImage(errorId);
				}

				if (defaultId != -1) {
					view.setImageResource(defaultId);
				}
				// On success the bitmap is set directly on the view; on failure this callback only
				// logs.
				bitmapUtils.display(view, url, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View arg0, String arg1,
							Bitmap bitmap, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						((ImageView) arg0).setImageBitmap(bitmap);
					}

					@Override
					public void onLoadFailed(View arg0, String arg1,
							Drawable arg2) {
						LogUtil.log(TAG, "onLoadFailed " + arg1);
					}
				});
			}
		} catch (MalformedURLException e) {
			// Each failure path falls back to showing defaultId on the view.
			e.printStackTrace();
			LogUtil.log(TAG, "错误的URL:" + url);
			view.setImageResource(defaultId);
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.log(TAG, "错误的URL:" + url);
			view.setImageResource(defaultId);
		} catch (Exception e) {
			e.printStackTrace();
			view.setImageResource(defaultId);
		}
	}

	/**
	 * 
	 * @param view
	 *            ImageView
	 * @param url
	 *            src
	 * @param maxWidth
	 *            尺寸限制
	 * @param maxHeight
	 *            尺寸限制
	 * @param defaultId
	 *            为-1 则不设置
	 * @param errorId
	 *            为-1 则不设置
	 */
	public void displaycut(ImageView view, String url, int maxWidth,
			int maxHeight, int defaultId, int errorId) {

		this.maxHeight = maxHeight;
		this.maxWidth = maxWidth;

		try {
			LogUtil.log(TAG, url);
			if (null == url || url.length() <= 0
					|| (!url.startsWith("http://") && !url.startsWith("HTTP://")
							&& !url.startsWith("https://") && !url.startsWith("HTTPS://"))) {
				throw new Exception(url);
			} else {
				URL mURL = new URL(url);
				mURL.openConnection();

				// 保存配置记录
				putImageConfigCache(url, defaultId, errorId);
				if (defaultId != -1) {
					bitmapUtils.configDefaultLoadingImage(defaultId);
				}

				if (errorId != -1) {
					bitmapUtils.configDefaultLoadFailedImage(errorId);
				}

				if (defaultId != -1) {
					view.setImageResource(defaultId);
				}
				// The listener field is read when the callback runs, not when the load starts, so
				// a listener set in between is the one used. Success passes view, bitmap and url
				// to cutBitmap; failure calls cutBitmapError.
				bitmapUtils.display(view, url, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View arg0, String arg1,
							Bitmap bitmap, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						if (mNeedCutBitmap != null) {
							LogUtil.log("displayCut", "isCutIamge "
									+ " call back ...");

							mNeedCutBitmap.cutBitmap(arg0, bitmap, url);
						}

						LogUtil.log("displayCut", "LoadCompleted " + url);

					}

					@Override
					public void onLoadFailed(View arg0, String arg1,
							Drawable arg2) {
						LogUtil.log("displayCut", "onLoadFailed " + arg1);
						if (mNeedCutBitmap != null) {
							mNeedCutBitmap.cutBitmapError();
						}
					}
				});
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			LogUtil.log("displayCut", "错误的URL:" + url);
			view.setImageResource(defaultId);
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.log("displayCut", "错误的URL:" + url);
			view.setImageResource(defaultId);
		} catch (Exception e) {
			// Also reached when the scheme check throws.
			e.printStackTrace();
			LogUtil.log("displayCut", "图片下载出现异常:" + url);
			view.setImageResource(defaultId);
		}
	}

	/**
	 * 回调接口，用于按需处理图片的显示
	 */
	public interface NeedCutBitmapListener {
		/**
		 * Receives the bitmap from displaycut without it being shown; the implementation decides
		 * what to do with it.
		 */
		public void cutBitmap(View view, Bitmap setResultBitmap, String url);

		public void cutBitmapError();
	}

	/**
	 * w and h are scale factors, not target sizes. A 100x50 bitmap with w=2, h=3 becomes 200x150.
	 * The source bitmap is recycled unless it is itself returned, so callers must not use it afterwards.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(w, h);// 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		if (bitmap != null && resizeBmp != bitmap) {
			bitmap.recycle();
		}
		return resizeBmp;
	}

	public void cancel(String url) {
		// 空实现
	}

	public void cancelAll() {
		// 空实现
	}

	/**
	 * 当设置为fade 时使用
	 */
	private ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);

	private boolean displayFromCache(ImageView image, String url) {
		// Looks only in BitmapUtils' memory cache, with a fresh default config. On a hit it shows
		// the bitmap with a fade and returns true; on a miss it leaves the view as it is.
		BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
		Bitmap bitmap = bitmapUtils.getBitmapFromMemCache(url, displayConfig);

		if (bitmap != null) {
			image.setImageDrawable(generateDrawable(bitmap));
			return true;
		}

		return false;
	}

	private Drawable generateDrawable(Bitmap bitmap) {

		BitmapDrawable bd = new BitmapDrawable(bitmap);
		// Layers the transparent drawable under the bitmap; startTransition(500) fades from the
		// first to the second over 500 ms.
		TransitionDrawable td = new TransitionDrawable(new Drawable[] {
				TRANSPARENT_DRAWABLE, bd });
		// 设置渐变时间
		td.startTransition(500);
		return td;
	}

	public class ImageLoadConfig {
		public int defaultImageId;
		public int errorImageId;
	}

	/**
	 * Created lazily by the first putImageConfigCache call.
	 */
	private Map<String, ImageLoadConfig> imageConfigCache = null;

	private void putImageConfigCache(String url, int defaultImageId,
			int errorImageId) {
		if (imageConfigCache == null) {
			imageConfigCache = new HashMap<String, ImageUtils.ImageLoadConfig>();
		}

		ImageLoadConfig config;

		// The entry for a URL is reused and both IDs are overwritten: calling with (R1, -1) and
		// then (-1, R2) leaves (-1, R2).
		if (imageConfigCache.containsKey(url) == false) {
			config = new ImageLoadConfig();
			imageConfigCache.put(url, config);
		} else {
			config = imageConfigCache.get(url);
		}

		config.defaultImageId = defaultImageId;
		config.errorImageId = errorImageId;
	}

	private ImageLoadConfig getImageConfigCache(String url) {
		if (imageConfigCache != null && imageConfigCache.containsKey(url)) {
			return imageConfigCache.get(url);
		}

		// An unknown URL gets a new config whose IDs are 0, the int default, not the -1 "none"
		// value.
		return new ImageLoadConfig();
	}

	public byte[] bitmap2Byte(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value of 100.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public Bitmap byte2Bitmap(byte[] data) {
		if (data == null)
			return null;
		// decodeByteArray returns null when the bytes cannot be decoded as an image.
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bm;
	}

}
