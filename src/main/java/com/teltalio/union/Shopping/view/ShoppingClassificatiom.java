/*
 * A drop-down category picker: parent categories fill list, the chosen parent's sub-categories
 * fill list_cont, and picks are reported through POPWindowListner. ProductTypeBean fetches the
 * data and calls back into this window as its BeanListener. onCompelete parses the JSON array into
 * datas, and putData builds the parent adapter and shows the first parent's children. Opening the
 * window fetches only while datas is empty, and a pull-down refresh always fetches again. The
 * fields parent and child hold the current picks, and their selected flags drive the row
 * highlight.
 */
package com.teltalio.union.Shopping.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.ProductTypeBean;
import com.teltalio.model.mall.CommodiType;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.yt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 分类弹窗
 */
public class ShoppingClassificatiom extends PopupWindow implements
		View.OnClickListener, BeanListener,AdapterView.OnItemClickListener ,AbPullToRefreshView.OnHeaderRefreshListener,  AbPullToRefreshView.OnFooterLoadListener{
	private Context mContext;
	private LinearLayout contentView;
	private ImageView pop_packup;
	private POPWindowListner mPOPWindowListner;
	private LayoutInflater inflater;
	private Adapter adapter;
	private ListView list,list_cont;
	/**
	 * parent and child are the current top-level and sub-category picks. Each new pick clears the
	 * old one's selected flag, so only one row per list is highlighted.
	 */
	private CommodiType parent,child;
	/**
	 * Starts empty so that the first showAsDropDown fetches; onCompelete later replaces it with
	 * the parsed list.
	 */
	private List<CommodiType> datas=new ArrayList<CommodiType>();
	private ProductTypeBean mProductTypeBean;
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * Header and footer views are added before any adapter is set, which ListView requires on
	 * older Android versions.
	 */
	public ShoppingClassificatiom(Context context) {
		super(context);
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		contentView = (LinearLayout) inflater.inflate(	R.layout.shopping_distance_popview, null);
		setContentView(contentView);
		
		list=(ListView) contentView.findViewById(R.id.list);
		mAbPullToRefreshView = (AbPullToRefreshView) contentView.findViewById(R.id.accountAllNotesPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(mContext.getResources().getDrawable(R.drawable.shopiing_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(mContext.getResources().getDrawable(R.drawable.shopiing_circular));
		RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.shopping_hearderview, null);;
		RelativeLayout footerViewLayout =(RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.shopping_footerview, null);
		list.addHeaderView(hearderViewLayout);
		list.addFooterView(footerViewLayout);
		list_cont=(ListView) contentView.findViewById(R.id.list_cont);
		pop_packup = (ImageView) contentView.findViewById(R.id.pop_packup);
		pop_packup.setOnClickListener(this);
		// The window is as wide as the screen, and its height follows the inflated content.
		setWidth(UnionApplication.SCREEN_WIDTH);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		ColorDrawable background = new ColorDrawable(Color.parseColor("#00000000"));
		this.setBackgroundDrawable(background);
		// The bean is created once and reused, and its results arrive in onCompelete or onError
		// with this window as the listener.
		mProductTypeBean=new ProductTypeBean(context, this, UnionApplication.getBusinessAreaAccountID() ,"http://api.shop.example:1800/BusinessPlatServiceHandel.ashx?");
	}

	public void setmPOPWindowListner(POPWindowListner mPOPWindowListner) {
		this.mPOPWindowListner = mPOPWindowListner;
	}

	/**
	 * If data is already loaded, opening the window re-applies the current parent so that
	 * list_cont shows its sub-categories again. With no data it starts a fetch instead, and the
	 * lists fill in when the fetch returns.
	 */
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		if(datas!=null&&datas.size()>0){
			if(parent!=null){
				selected(parent);
			}
		}else{
			getData();
		}
		
	}
	/**
	 * Requests the category list for the current business-area account.
	 */
	private void getData(){
		mProductTypeBean.getList("", UnionApplication.getBusinessAreaAccountID());
	}
	/**
	 * Adapter for the parent list. It holds the very list it is given, so clearing datas empties
	 * it as well until it is redrawn.
	 */
	private class Adapter extends BaseAdapter {
		private List<CommodiType> list;
		
		public Adapter(List<CommodiType> list) {
			super();
			this.list = list;
		}
		
		public void setList(List<CommodiType> list) {
			this.list = list;
		}

		/**
		 * A null list counts as empty.
		 */
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Rows are reused: a new row gets its holder and the parent click listener once, and a
		 * recycled row brings its holder back through its tag.
		 */
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = inflater.inflate(R.layout.pop_conditions_items, null);
				holder.root=(RelativeLayout) arg1.findViewById(R.id.reout);
				arg1.setOnClickListener(ckListener);
				holder.name = (TextView) arg1.findViewById(R.id.tv_name);
				holder.numbers = (TextView) arg1.findViewById(R.id.tv_nubs);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			CommodiType item = (CommodiType) getItem(arg0);
			// Selected rows get the darker grey background and the rest get the lighter one, so a
			// redraw after a pick moves the highlight.
			if(item.isSelected()){
				holder.root.setBackgroundColor(Color.parseColor("#EEEEEE"));
			}else{
				holder.root.setBackgroundColor(Color.parseColor("#f8f8f8"));
			}
			holder.name.setText(item.getTypeName());
			// The row's position goes on the count view and the item on the name view; ckListener
			// reads both back from there on click.
			holder.numbers.setTag(arg0);
			holder.numbers.setText(item.getNubs());
			holder.name.setTag(item);
			
			return arg1;
		}
	}
	
	/**
	 * Builds a fresh adapter over datas and shows the first parent's sub-categories. It is called
	 * only after a size check in onCompelete, so get(0) always has an element.
	 */
	private void putData(){
		adapter =new Adapter(datas);
		list.setAdapter(adapter);
		selected(datas.get(0));
	}

	private void selected(CommodiType mCommodiType){
		// The sub-types are shown through adapterContent, whose rows use the sub-type click listener.
		setContent(mCommodiType);
	}
	/**
	 * Holder shared by both adapters and stored as each row's tag.
	 */
	class ViewHolder{
		View root;
		TextView name;
		TextView numbers;
		int type;
	}
	
	/**
	 * Handles a parent row click: it moves the selected flag from the old parent to this item and
	 * refreshes list_cont with its children. For the row at position 0 the parent itself is also
	 * reported with code 1; for any other row the parent list is redrawn so the highlight follows
	 * the pick.
	 */
	private View.OnClickListener ckListener=new View.OnClickListener() {
	
		@Override
		public void onClick(View arg0) {
			ViewHolder holder=(ViewHolder) arg0.getTag();
			CommodiType item =(CommodiType) holder.name.getTag();
			int i=(Integer) holder.numbers.getTag();
			if(parent!=null){
				parent.setSelected(false);
			}
			parent=item;
			parent.setSelected(true);
			if(i==0){
				setContent(parent);
				mPOPWindowListner.onItemSelected(1, parent);
			}else{
				setContent(parent);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * One content adapter is reused, and setContent swaps in the list of each parent.
	 */
	AdapterContent adapterContent= new AdapterContent();
	private class AdapterContent extends BaseAdapter{

		
		private List<CommodiType> list;
		
		public AdapterContent() {
			super();
		}
		public void setList(List<CommodiType> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = inflater.inflate(R.layout.pop_conditions_items, null);
				holder.root=(RelativeLayout) arg1.findViewById(R.id.reout);
				arg1.setOnClickListener(ckListenerContent);
				holder.name = (TextView) arg1.findViewById(R.id.tv_name);
				holder.numbers = (TextView) arg1.findViewById(R.id.tv_nubs);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			CommodiType item = (CommodiType) getItem(arg0);
			if(item.isSelected()){
				holder.root.setBackgroundColor(Color.parseColor("#EEEEEE"));
			}else{
				holder.root.setBackgroundColor(Color.parseColor("#f8f8f8"));
			}
			holder.name.setText(item.getTypeName());
			holder.numbers.setTag(arg0);
			holder.numbers.setText(item.getNubs());
			holder.name.setTag(item);
			return arg1;
		}
	};
	/**
	 * If getSub returns null, the content adapter reports zero rows. The adapter is reattached and
	 * notified so list_cont redraws with the new children.
	 */
	void setContent(CommodiType item){
		adapterContent.setList(item.getSub());
		list_cont.setAdapter(adapterContent);
		adapterContent.notifyDataSetChanged();
	}
	/**
	 * Handles a sub-category row click: it moves the selected flag to this child and reports it
	 * with code 1 when a listener is set. This handler does not dismiss the window itself.
	 */
	View.OnClickListener ckListenerContent =new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			ViewHolder holder=(ViewHolder) arg0.getTag();
			CommodiType item =(CommodiType) holder.name.getTag();
			int i=(Integer) holder.numbers.getTag();
			if(child!=null){
				child.setSelected(false);
			}
			child=item;
			child.setSelected(true);
			if(mPOPWindowListner!=null){
				mPOPWindowListner.onItemSelected(1, child);
			}
		}
	};
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		ViewHolder holder=(ViewHolder) arg1.getTag();
		CommodiType item =(CommodiType) holder.name.getTag();
		if(arg0.equals(list)){
			if(parent!=null){
				parent.setSelected(false);
			}
			parent=item;
			parent.setSelected(true);
			if(arg2==1){
				mPOPWindowListner.onItemSelected(1, parent);
			}else{
				adapter.notifyDataSetChanged();
				selected(parent);
			}
		}else{
			if(child!=null){
				child.setSelected(false);
			}
			child=item;
			child.setSelected(true);
			if(mPOPWindowListner!=null){
				mPOPWindowListner.onItemSelected(1, child);
			}
		}
	}
	/**
	 * Only pop_packup is given this handler in the constructor. It asks the listener to close
	 * instead of dismissing the window directly.
	 */
	@Override
	public void onClick(View arg0) {
		if (mPOPWindowListner != null)
			mPOPWindowListner.close();
	}

	/**
	 * Both refresh indicators stop first, whatever the result. A non-null result is cast to
	 * JSONArray. The old list is cleared and the old adapter notified before datas is replaced by
	 * the parsed list. putData runs only when that list is non-empty, so an empty result leaves
	 * the parent list blank.
	 */
	@Override
	public void onCompelete(String arg0, Object arg1) {
		 mAbPullToRefreshView.onFooterLoadFinish();
		 mAbPullToRefreshView.onHeaderRefreshFinish();
		 
		if(arg1!=null){
			if(datas!=null){
				datas.clear();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
			datas =CommodiType.onPuse((JSONArray)arg1);
			
			if(datas!=null&&datas.size()>0){
				putData();
			}
		}
	}

	/**
	 * A failure only stops the indicators and leaves datas unchanged, so the next showAsDropDown
	 * fetches again only if datas is still empty.
	 */
	@Override
	public void onError(String arg0, String arg1, String arg2) {
		 mAbPullToRefreshView.onFooterLoadFinish();
		 mAbPullToRefreshView.onHeaderRefreshFinish();
	}

	@Override
	public void onStart(String arg0) {
		
	}

	/**
	 * There is no paging: a pull-up finishes at once without loading anything.
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		mAbPullToRefreshView.onFooterLoadFinish();
	}

	/**
	 * A pull-down refetches the whole category list, and the result replaces datas in onCompelete.
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		getData();
	}
}
