/*
 * Stateless bitmap helpers: cropping to a centred circle, turning a Drawable into a bitmap,
 * writing PNG files and turning tall images sideways. Each method works only on its arguments.
 */
package com.teltalio.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 位图处理: 圆形头像, Drawable 转位图, 保存为文件, 旋转
 */
public class BMapUtil {

	/**
	 * 取位图中间的正方形, 裁成圆形(圆外透明)
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		// For a 200 by 300 bitmap, size is 200, left is 0 and top is 50, so the middle square is
		// used.
		int left = (width - size) / 2;
		int top = (height - size) / 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect src = new Rect(left, top, left + size, top + size);
		Rect dst = new Rect(0, 0, size, size);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(dst), paint);
		// After the opaque oval is drawn, SRC_IN keeps bitmap pixels only where the oval is,
		// leaving the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * Drawable 转为位图, 大小取其固有尺寸(没有固有尺寸时为 1x1)
	 */
	public static Bitmap drawableToBitamp(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			// The drawable's own bitmap is returned, not a copy, so recycling it affects the
			// drawable too.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without a fixed size report -1, so this is raised to 1.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 以 PNG 格式保存到 path(覆盖已有文件), 成功返回 true
	 */
	public static boolean saveAsFile(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				// Missing parent directories are created before the stream opens.
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			// The result of compress is returned. Any exception gives false, and the finally block
			// still closes the stream.
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 竖向(高大于宽)的位图顺时针旋转 90 度成横向, 其它原样返回
	 */
	public static Bitmap roateBitmapWH(Bitmap bitmap) {
		// Square and landscape bitmaps come back as the same object. Only a taller one gets a new
		// bitmap.
		if (bitmap.getHeight() <= bitmap.getWidth()) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// A 300 by 400 bitmap becomes 400 by 300.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
