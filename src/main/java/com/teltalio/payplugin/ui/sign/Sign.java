/*
 * Signature capture screen. init adds a SignView that fills the drawView container and wires the
 * redraw, confirm and cancel buttons. Touches are recorded into one Path and drawn in black on
 * white. Confirm renders the path into a new bitmap and passes it to onCompelete, redraw clears
 * the path, and cancel sends onCancel with an empty string.
 */
package com.teltalio.payplugin.ui.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;

/**
 * 电子签名界面，确认后把签名图片交给监听者
 */
public class Sign extends BaseView implements View.OnClickListener {
	private String url;
	private String userAccount;
	private SignView mSignView;

	public Sign(Context context) {
		super(context);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	@Override
	public void init() {
		ViewGroup drawView = (ViewGroup) getContentView().findViewById(R.id.drawView);
		mSignView = new SignView(getContext());
		// MATCH_PARENT makes the drawing area cover the whole container, and that laid-out size
		// later sets the bitmap size.
		drawView.addView(mSignView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		getContentView().findViewById(R.id.reDraw).setOnClickListener(this);
		getContentView().findViewById(R.id.confirm).setOnClickListener(this);
		getContentView().findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.plugin_sign;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.reDraw) {
			mSignView.clear();
		} else if (id == R.id.confirm) {
			if (mBaseViewListener != null) {
				mBaseViewListener.onCompelete(mSignView.getBitmap());
			}
		} else if (id == R.id.cancel) {
			if (mBaseViewListener != null) {
				mBaseViewListener.onCancel("");
			}
		}
	}

	/**
	 * 签名板
	 */
	private static class SignView extends View {
		private Path mPath = new Path();
		private Paint mPaint = new Paint();

		public SignView(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Paint.Style.STROKE);
			// A 6 px stroke with round caps and joins keeps corners smooth and makes a single tap
			// show as a dot.
			mPaint.setStrokeWidth(6);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawPath(mPath, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			// DOWN starts a new subpath, so separate strokes are not joined to each other; MOVE
			// and UP extend the stroke to the current point.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPath.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				mPath.lineTo(x, y);
				break;
			}
			invalidate();
			// Returning true claims the gesture, so the MOVE and UP events keep arriving after
			// DOWN.
			return true;
		}

		public void clear() {
			mPath.reset();
			invalidate();
		}

		/**
		 * 白底黑字的签名图片
		 */
		public Bitmap getBitmap() {
			// Falls back to 320 by 160 when the view has not been laid out; for example, a width
			// of 0 gives a 320-wide image.
			int w = getWidth() > 0 ? getWidth() : 320;
			int h = getHeight() > 0 ? getHeight() : 160;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Filled white first, because a new ARGB_8888 bitmap starts out transparent.
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(mPath, mPaint);
			return bitmap;
		}
	}
}
