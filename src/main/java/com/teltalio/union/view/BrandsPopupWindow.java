/*
 * Popup that lists strings as radio buttons, with the row at selectIndex checked. setData stores
 * the list and index, creates the adapter the first time it gets a non-null list, and after that
 * only refreshes it. Every row sends its click to the listener given at construction and carries
 * its position in the view tag, so the caller reads the tag to find which row was tapped.
 */
package com.teltalio.union.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.teltalio.union.yt.R;

import java.util.List;

public class BrandsPopupWindow extends PopupWindow {
	private Context mContext;
	private ListView contentView;
	private View.OnClickListener listener;
	private LayoutInflater inflater;
	private Adapter adapter;
	private List<String> datas;
	private int selectIndex = 0;

	public BrandsPopupWindow(Context context, View parentView,
							 View.OnClickListener listener) {
		super(context);
		mContext = context;
		this.listener = listener;
		inflater = LayoutInflater.from(mContext);
		contentView = (ListView) inflater.inflate(
				R.layout.pop_conditions, null);
		setContentView(contentView);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// The fully transparent drawable lets the list layout supply the whole look.
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(false);

	}

	public void dismiss() {
		super.dismiss();
	}

	public void setData(List<String> datas, int selectIndex) {
		// A null list is still stored, but it leaves the index and adapter unchanged.
		this.datas = datas;
		if (this.datas != null) {
			this.selectIndex = selectIndex;
			// The adapter reads datas and selectIndex from the outer object, so later calls only
			// need to notify it.
			if (adapter == null) {
				adapter = new Adapter();
				contentView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.pop_conditions_item, null);
				// The click listener is attached only when a row is first inflated; recycled rows
				// keep it.
				convertView.setOnClickListener(listener);

			}
			((RadioButton) convertView).setText(getItem(position).toString());
			// The checked state is set in both branches because a recycled row may still be
			// checked from an earlier position.
			if (position == selectIndex) {
				((RadioButton) convertView).setChecked(true);
			} else {
				((RadioButton) convertView).setChecked(false);
			}
			// The position tag is refreshed on every bind so that a recycled row reports its
			// current index to the listener.
			convertView.setTag(position);
			return convertView;
		}
	}
}
