/*
 * Popup window that holds a ListView, is sized to the width of an anchor view, and gets its rows
 * through setAdapter. One constructor builds the list in code, with padding, a background and blue
 * dividers; the other inflates it from a layout resource.
 */
package com.teltalio.chinabankfastpayment.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class DropDownPopupWindow extends PopupWindow {

	private BaseAdapter adapter;
	private LayoutInflater inflater;
	private ListView contentView;
	private Context mContext;
	private int selectIndex = 0;

	public DropDownPopupWindow(Context context, View anchorView) {
		super(context);
		mContext = context;
		contentView = createContentView();
		setContentView(contentView);

		// The anchor must already be laid out, since getWidth returns 0 before layout and the
		// popup would then be 0 pixels wide.
		int width = anchorView.getWidth();
		// 设置弹出窗体的宽

		setWidth(width);
		// 设置弹出窗体的高
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(
				Color.parseColor("#00000000"));
		// A fully transparent background is set together with outside-touchable, so touches
		// outside the window are delivered to the popup.
		setBackgroundDrawable(dw);
		setOutsideTouchable(true);
	}
	
	public DropDownPopupWindow(Context context, View anchorView,int ID) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// The layout's root view must be a ListView, or this cast throws ClassCastException.
		contentView = (ListView) inflater.inflate(ID,null);
		setContentView(contentView);

		int width = anchorView.getWidth();
		// 设置弹出窗体的宽

		setWidth(width);
		// 设置弹出窗体的高
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(
				Color.parseColor("#00000000"));
		setBackgroundDrawable(dw);
		setOutsideTouchable(true);
	}
	
	public void setLine(int ID){
		contentView.setDivider(mContext.getResources().getDrawable(ID));
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// A null adapter is ignored, and the list keeps its current adapter.
		if (this.adapter != null)
			contentView.setAdapter(this.adapter);
	}

	private ListView createContentView() {
		ListView listView = new ListView(mContext);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, 300);
		listView.setPadding(10, 15, 10, 10);
		listView.setBackgroundColor(Color.parseColor("#fefefe"));
		// Draws one-pixel dividers in a blue color; setLine can replace the drawable later.
		listView.setDividerHeight(1);
		listView.setDivider(new ColorDrawable(
				Color.parseColor("#48ABEF")));
		listView.setLayoutParams(params);
		return listView;
	}
}
