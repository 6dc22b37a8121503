/*
 * Drop-down list of filter choices shown as a popup as wide as the anchor view, with the chosen
 * entry drawn in a highlight color. The constructor sets up the window and list, and setData
 * supplies the entries and the selected position. The inner adapter builds rows from those two
 * fields. Every row shares the caller's click listener and carries its position as its tag, so the
 * listener can tell which choice was tapped.
 */
package com.teltalio.union.ui.nearby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.union.yt.R;

import java.util.List;
import java.util.Map;

public class ConditionPopupWindow extends PopupWindow {
	private Context mContext = null;
	private View.OnClickListener listener = null;
	private LayoutInflater inflater = null;
	private LinearLayout contentView = null;
	private ListView listView = null;
	
	private MapAdapater adapter = null;
	private List<Object> datas;
	
	private List<Map<String , Bitmap>> listMaps;
	
	/** 控件标记 **/
	private int selectIndex;
	
	
	/**
	 * The selectIndex argument is not stored here; the highlight comes only from setData.
	 */
	public ConditionPopupWindow(Context context ,View anchor, View.OnClickListener listener,int selectIndex) {
		super(context);
		
		this.mContext = context;
		this.listener = listener;
		inflater = LayoutInflater.from(mContext);
		contentView = (LinearLayout)inflater.inflate(R.layout.pop_conditions , null);
		this.setContentView(contentView);
		
		listView = (ListView) contentView.findViewById(R.id.list);
		
		//设置布局的宽高
		int width = anchor.getWidth();
		// Width is read from the anchor at construction, so the anchor must already be laid out;
		// before layout it reports 0.
		this.setWidth(width);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		//透明背景
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
		// Fully transparent, so only the row layouts are visible.
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(false);
		
	}
	
	/** 设置数据 **/
	public boolean setData(List<Object> datas, int selectIndex){
		// A null list is refused and leaves the previous data and selection in place.
		if(datas == null){
			return false;
		}
		this.datas = datas;
		this.selectIndex = selectIndex;
		// The adapter is created on the first call only; later calls reuse it and ask the list to
		// redraw from the replaced datas.
		if(adapter == null){
			adapter = new MapAdapater();
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		return true;
	}
	
	
	@SuppressLint("ResourceAsColor")
	private class MapAdapater extends BaseAdapter{
		View_pop view_pop = null;
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return datas.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A new row is inflated on every call; the recycled view in arg1 is never reused.
			View view = inflater.inflate(R.layout.nearby_list_item_pop, null);
			view.setOnClickListener(listener);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			
			view.setTag(view_pop);
			// The row whose position equals selectIndex gets the pop_name_down color, and all
			// others get pop_name_up.
			if(arg0 == selectIndex) {
				tv_name.setTextColor(mContext.getResources().getColor(R.color.pop_name_down));
			} else {
				tv_name.setTextColor(mContext.getResources().getColor(R.color.pop_name_up));
			}
			tv_name.setText(getItem(arg0).toString());
			// The tag ends as the row position, an Integer, replacing the earlier tag, so the
			// shared listener can read back which entry was tapped.
			view.setTag(arg0);
			return view;
		}
		
	}
	
	private class View_pop{
		RelativeLayout reout;
		TextView tv_name,tv_nubs;
	}
}
