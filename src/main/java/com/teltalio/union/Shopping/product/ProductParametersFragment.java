/*
 * Lists a product's name/value parameters, taken from the serializable params argument, as
 * fixed-height rows with the name in the left third and the value to its right. initView builds
 * the list view once and attaches the adapter only when there is at least one parameter. The
 * adapter creates rows through generateItemView and fills them from the ViewHolder kept in each
 * row's tag.
 */
package com.teltalio.union.Shopping.product;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.model.mall.ProductParam;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.view.CustomerListViewNew;

import java.util.List;

public class ProductParametersFragment extends Fragment {
	private Context mContext;
	private CustomerListViewNew contentView;
	private Adapter adapter = null;//数据适配器
	private List<ProductParam> params;
	private int padding;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			savedInstanceState.containsKey("content");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// The view is created once; later calls detach it from any earlier parent before returning
		// it.
		if(contentView==null){
			initView();
		}else{
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if(parent!=null){
				parent.removeView(contentView);
			}
		}
		return contentView;
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private void initView(){
		Bundle bundle = getArguments();
		params = (List<ProductParam>)bundle.getSerializable("params");
		contentView = new CustomerListViewNew(mContext);
		contentView.setBackgroundColor(Color.TRANSPARENT);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(-1, -1);
		contentView.index = 1;
		int w = UnionApplication.SCREEN_WIDTH;
		// The side padding is 26/720 of the screen width, for example 26 px on a 720 px screen or
		// 39 px on a 1080 px screen.
		padding = w * 26 / 720;
		contentView.setLayoutParams(param);
		contentView.setCacheColorHint(Color.TRANSPARENT);
		contentView.setDividerHeight(0);
		// Without parameters no adapter is set, so the list stays empty.
		if(params!=null && params.size()>0){
			adapter = new Adapter();
			contentView.setAdapter(adapter);
		}
	}
	
	private View generateItemView() {
		ViewHolder holder = new ViewHolder();
		// The layout uses the width inside the two paddings. On a 720 px screen that is 668 px,
		// which gives rows 83 px tall, a 222 px name column and a 446 px value column.
		int w = UnionApplication.SCREEN_WIDTH - padding * 2;
		int id = 1;
		RelativeLayout item = new RelativeLayout(mContext);
		item.setBackgroundColor(Color.WHITE);
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(UnionApplication.SCREEN_WIDTH,w / 8);
		item.setLayoutParams(param);
		int tvWidth = w / 3;
		holder.value = new TextView(mContext);
		holder.value.setTextSize(14f);
		holder.value.setTextColor(Color.rgb(34, 34, 35));
		RelativeLayout.LayoutParams valueParam = new RelativeLayout.LayoutParams(w - tvWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
		// The value starts after the left padding plus the name column.
		valueParam.setMargins(padding + tvWidth, 0, padding, 0);
		valueParam.addRule(RelativeLayout.CENTER_VERTICAL);
		holder.value.setLayoutParams(valueParam);
		holder.value.setId(id++);
		item.addView(holder.value);
		holder.name = new TextView(mContext);
		holder.name.setTextSize(14f);
		holder.name.setTextColor(Color.rgb(135, 135, 135));
		RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(tvWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
		// The name is aligned to the value's top, so the value has to be added and given its id
		// before this rule refers to it.
		tvParam.addRule(RelativeLayout.ALIGN_TOP, holder.value.getId());
		tvParam.setMargins(padding,  0, 0, 0);
		holder.name.setLayoutParams(tvParam);
		holder.name.setId(id++);
		item.addView(holder.name);
		View line = new View(mContext);
		RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(w,2);
		line.setBackgroundColor(Color.rgb(215, 215, 215));
		
		lineParam.addRule(RelativeLayout.ALIGN_LEFT, holder.name.getId());
		
		line.setLayoutParams(lineParam);
		// The rule is added to the same params object that was already set on the line, so it
		// still pins the divider to the row bottom when the row is laid out.
		lineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		item.addView(line);
		item.setTag(holder);
		return item;
	}
	
	private class Adapter extends BaseAdapter{
		@Override
		public int getCount() {
			return params == null ? 0 : params.size();
		}
		@Override
		public Object getItem(int position) {
			return params.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			View view = contentView;
			if(view == null){
				view = generateItemView();
			}
			// New and recycled rows both carry the ViewHolder set by generateItemView.
			ViewHolder holder = (ViewHolder)view.getTag();
			ProductParam param = (ProductParam)getItem(position);
			holder.name.setText(param.getName());
			holder.value.setText(param.getValue());
			return view;
		}
		
	}
	
	class ViewHolder{
		TextView name;
		TextView value;
	}
}
