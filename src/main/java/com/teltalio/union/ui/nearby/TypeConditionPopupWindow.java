/*
 * Shows a popup with a grid of store categories and an "all categories" row; it is as wide as its
 * anchor view and fills the height. setData provides three parallel lists: one-entry maps from a
 * label to its icon, category IDs, and category names. The grid size comes from the map list, and
 * the IDs and names are read at the same position. clickTemp is the selected position and is
 * shared by the popup and its inner grid adapter to draw the highlight. Clicks are reported
 * through TypeOnClick, which must be set before the user can click, because it is called without a
 * null check.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.union.yt.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 全部类型
 *
 */
public class TypeConditionPopupWindow extends PopupWindow implements View.OnClickListener,AdapterView.OnItemClickListener{

	private Context mContext;
	private LinearLayout contentView ; //布局view
	private LayoutInflater inflater ;
	private GridView gridView;
	private RelativeLayout allType;
	private GridViewAdapter gridAdapter;
	private String typeID="";//类型id
	private String typeName="";//类型名称
	/**
	 * Starts at 0, so the first grid item is highlighted until the user chooses. It is -1 after
	 * "all categories" is chosen, which matches no grid position.
	 */
	private int clickTemp = 0;			  //标识选择的Item

	private List<Map<String, Bitmap>> listMaps;
	private Map<String,Bitmap> maps;
	private List<String> types,typeNames;//分别为id,名称
	
	/**
	 * The anchor should already be laid out, because getWidth returns 0 before layout and the
	 * popup would then be zero wide.
	 */
	public TypeConditionPopupWindow(Context context,View anchorView,int selectIndex) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		contentView = (LinearLayout) inflater.inflate(R.layout.type_pop_conditions, null);
		setContentView(contentView);
		gridView = (GridView) contentView.findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		allType = (RelativeLayout) contentView.findViewById(R.id.allType);
		allType.setOnClickListener(this);
		int width=anchorView.getWidth();
		this.setWidth(width);// 宽度与锚点view相同
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 高度充满
		ColorDrawable background = new ColorDrawable(Color.parseColor("#00000000"));
		this.setBackgroundDrawable(background );
		this.setOutsideTouchable(false);// 外部点击不可触摸
	}
	/**
	 * 导入数据
	 * @param types
	 */
	public boolean setData(List<Map<String, Bitmap>> listMaps,List<String> types,List<String> typeNames){
		  // The fields are assigned before the null check, so passing null still replaces the
		  // stored lists; the method then returns false and leaves the adapter alone.
		  this.listMaps = listMaps;
		  this.types = types;
		  this.typeNames = typeNames;
		  boolean flag=false;
		  if(this.listMaps==null||this.types==null||this.typeNames==null){
			  return flag;
		  }

		   // The adapter reads the outer fields directly, so after the first call a notify is
		   // enough to show newly set lists.
		   if(gridAdapter==null){
			   gridAdapter = new GridViewAdapter();
			   gridView.setAdapter(gridAdapter);
		   }else{
			   gridAdapter.notifyDataSetChanged();
		   }
		  flag=true;
		  return flag;
	}

	/**
	 * gridView上的类型选择监听
	 * @param typeID//id
	 * @param typeName//类型
	 */
	public  interface TypeOnClick{
		public void onTypeClic(String typeID,String typeName);
	}
	
	private TypeOnClick typeOnClick;
	public void setOnTypeClick(TypeOnClick typeOnClick){
		this.typeOnClick = typeOnClick;
	}
	@Override
	public void onClick(View v) {//全部分类
		// Setting -1 clears every highlight; the listener gets an empty ID with the "all
		// categories" label.
		clickTemp = -1;
		if(gridAdapter!=null){
			gridAdapter.notifyDataSetChanged();
		}
			typeOnClick.onTypeClic("", "全部分类");
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The same position indexes types and typeNames, so both must be at least as long as
		// listMaps.
		typeID = types.get(position);
		typeName = typeNames.get(position);
		gridAdapter.setSeclection(position);
		gridAdapter.notifyDataSetChanged();
		typeOnClick.onTypeClic(typeID, typeName);

	}
	
	@SuppressLint("ResourceAsColor")
	private class GridViewAdapter extends BaseAdapter{

		public void setSeclection(int position) {
			clickTemp = position;
		}
		@Override
		public int getCount() {
			
			// The grid shows one cell per map in listMaps.
			return listMaps.size();
		}

		@Override
		public Object getItem(int position) {
			return listMaps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Bitmap bitmap=null;
			String type="";
			if(convertView==null){
				// The holder is kept in the shared field view_pop and read back from the tag on
				// every call, whether the view is new or recycled.
				view_pop = new View_pop();
				convertView = inflater.inflate(R.layout.nearby_type_gride_item_pop, null);
				view_pop.reout = (RelativeLayout) convertView.findViewById(R.id.reout);
				view_pop.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				view_pop.ico = (ImageView) convertView.findViewById(R.id.ico);
				convertView.setTag(view_pop);
			}
			view_pop = (View_pop) convertView.getTag();
				maps =(Map<String, Bitmap>) this.getItem(position);
				// The loop keeps the last entry, so each map is expected to hold one label and its
				// icon.
				Set set = maps.entrySet();
				Iterator i = set.iterator();
				// 每项只有一个键值对：名称 -> 图标
				while(i.hasNext()){
					@SuppressWarnings("rawtypes")
					Map.Entry<String, Bitmap> entry = (Map.Entry)i.next();
					bitmap = entry.getValue();
					type = entry.getKey();
				}
				if(bitmap!=null){
					view_pop.ico.setImageBitmap(bitmap);
				}
				if (clickTemp == position) {
					// When there is no icon, the icon view's background takes the highlight colour
					// so the cell still looks selected.
					if(bitmap == null)
						view_pop.ico.setBackgroundColor(mContext.getResources().getColor(R.color.pop_reout_down));
					view_pop.reout.setBackgroundColor(mContext.getResources().getColor(R.color.pop_reout_down));
					 view_pop.tv_name.setTextColor(mContext.getResources().getColor(R.color.pop_name_down));
				} else {
					// An unselected cell resets all three colours, because a recycled view may
					// still carry the highlight.
					view_pop.ico.setBackgroundColor(Color.TRANSPARENT);
					view_pop.reout.setBackgroundColor(mContext.getResources().getColor(com.teltalio.p2p.R.color.light_gray));
					view_pop.tv_name.setTextColor(mContext.getResources().getColor(com.teltalio.p2p.R.color.black));
				}
			
			view_pop.tv_name.setText(type);
			return convertView;
		}
		
	}
	/**
	 * Scratch holder that getView overwrites on each call; it carries no state between cells.
	 */
	View_pop view_pop = null;
	private class View_pop{
		 RelativeLayout reout;
		 TextView tv_name;
		 ImageView ico;
	}
}
