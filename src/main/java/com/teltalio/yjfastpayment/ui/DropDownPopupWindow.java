/*
 * Shows a dropdown PopupWindow holding a ListView, matched to the anchor view's width, with
 * content-wrapping height and a transparent window background. One constructor builds a styled
 * list in code. The other inflates a layout whose root must be a ListView. Items come from
 * setAdapter, and setLine replaces the divider drawable.
 */
package com.teltalio.yjfastpayment.ui;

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

	private Context mContext;
	private ListView contentView;
	private LayoutInflater inflater = null;
	private int selectIndex = 0;
	private BaseAdapter adapter;

	public DropDownPopupWindow(Context context, View parent) {
		super(context);
		mContext = context;
		contentView = createContentView();
		setContentView(contentView);
		// The anchor's width is read only once here, so the anchor must already be laid out;
		// before layout getWidth returns 0 and the popup gets zero width.
		int width = parent.getWidth();
		setWidth(width);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
		// 设置窗体外部可触摸
		setOutsideTouchable(true);
	}

	public DropDownPopupWindow(Context context, View parent, int ID) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// The cast throws ClassCastException if the inflated layout's root is not a ListView.
		contentView = (ListView) inflater.inflate(ID, null);
		setContentView(contentView);
		int width = parent.getWidth();
		setWidth(width);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
		setBackgroundDrawable(dw);
		setOutsideTouchable(true);
	}
	
	public void setLine(int id) {
		contentView.setDivider(mContext.getResources().getDrawable(id));
	}
	
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// A null adapter is ignored, so the list keeps whatever adapter it already had.
		if (this.adapter != null) {
			contentView.setAdapter(this.adapter);
		}
	}
	
	private ListView createContentView() {
		ListView contentView = new ListView(mContext);
		// These params set a 300-pixel list height, while the window height itself is set
		// separately by the constructor to WRAP_CONTENT.
		WindowManager.LayoutParams p = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,300);
		contentView.setPadding(10, 15, 10, 10);
		contentView.setBackgroundColor(Color.parseColor("#fefefe"));
		contentView.setDividerHeight(1);
		// A one-pixel coloured divider; setLine can later swap it for a drawable resource.
		contentView.setDivider(new ColorDrawable(Color.parseColor("#48ABEF")));
		contentView.setLayoutParams(p);
		return contentView;
	}
	
}
