// Stand-in for andbase's AbListViewFooter (com.ab.view.pullview): the load-more footer of
// AbPullToRefreshView, a progress bar and a hint text.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbListViewFooter extends LinearLayout {

	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_LOADING = 2;
	static final int STATE_NO = 3;
	static final int STATE_EMPTY = 4;

	private final ProgressBar progressBar;
	private final TextView tipsText;
	private final int footerHeight;
	private int state = -1;

	public AbListViewFooter(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		footerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				context.getResources().getDisplayMetrics());
		progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(footerHeight / 2, footerHeight / 2));
		tipsText = new TextView(context);
		tipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tipsText.setPadding(footerHeight / 5, 0, 0, 0);
		addView(tipsText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setState(STATE_NORMAL);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}

	int getFooterHeight() {
		return footerHeight;
	}

	void setState(int newState) {
		if (newState == state) {
			return;
		}
		state = newState;
		progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			tipsText.setText("松开加载更多");
		} else if (state == STATE_LOADING) {
			tipsText.setText("正在加载...");
		} else if (state == STATE_NO) {
			tipsText.setText("没有更多数据了");
		} else if (state == STATE_EMPTY) {
			tipsText.setText("没有数据");
		} else {
			tipsText.setText("上拉加载更多");
		}
	}
}
