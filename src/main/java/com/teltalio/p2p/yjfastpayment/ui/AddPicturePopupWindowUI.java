package com.teltalio.p2p.yjfastpayment.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.teltalio.p2p.R;

/**
 * Bottom pop-up to add a picture: "拍照" (btn_take_photo) and "从相册选择" (btn_pick_photo) go to
 * the caller's click listener, which dismisses it; "取消" just dismisses it.
 */
public class AddPicturePopupWindowUI extends PopupWindow {

	public AddPicturePopupWindowUI(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_popup_selector_picture, null);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A background lets an outside touch or the back key close it.
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
