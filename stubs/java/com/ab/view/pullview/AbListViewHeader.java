// Stand-in for andbase's AbListViewHeader (com.ab.view.pullview): the pull-down header of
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

public class AbListViewHeader extends LinearLayout {

	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;

	private final ProgressBar progressBar;
	private final TextView tipsText;
	private final int headerHeight;
	private int state = -1;

	public AbListViewHeader(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				context.getResources().getDisplayMetrics());
		progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(headerHeight / 2, headerHeight / 2));
		tipsText = new TextView(context);
		tipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tipsText.setPadding(headerHeight / 6, 0, 0, 0);
		addView(tipsText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setState(STATE_NORMAL);
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}

	int getHeaderHeight() {
		return headerHeight;
	}

	void setState(int newState) {
		if (newState == state) {
			return;
		}
		state = newState;
		progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			tipsText.setText("松开刷新");
		} else if (state == STATE_REFRESHING) {
			tipsText.setText("正在刷新...");
		} else {
			tipsText.setText("下拉刷新");
		}
	}
}
