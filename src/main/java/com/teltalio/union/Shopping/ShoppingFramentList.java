/*
 * Shows a product list in a ListView inside a pull-to-refresh container. Products and an image
 * base path arrive as fragment arguments in onCreateView; the host later swaps them in through
 * upAdpter. Pulling down or up calls the ShoppingListener's refreshOrMore with "onHeaderRefresh"
 * or "onFooterLoad". The host must answer with upAdpter or upfinish to stop the spinners. Each
 * bound row tags its views with its Product, so click listeners can read the product back from the
 * clicked view. getView and updateView hold parallel copies of the row-binding code.
 */
package com.teltalio.union.Shopping;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.model.mall.Product;
import com.teltalio.union.Shopping.view.ProductViewHolder;
import com.teltalio.union.Shopping.view.ShoppingListViewItem;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;

import java.util.List;

public class ShoppingFramentList extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener {
	String TAG = "ShoppingFramentList";
	private AbPullToRefreshView mAbPullToRefreshView;
	ListView list; // list 显示商品
	MyAdapter adapter; // 商品列表适配器
	private Context context; // UI上下文
	List<Product> ps; // 商品列表
   	/**
   	 * Receives pull-to-refresh requests; while null, pull gestures send nothing.
   	 */
   	private ShoppingActivity.ShoppingListener shoppingListener;
   	/**
   	 * Product whose more-info panel moreClickListener last opened, kept so the next tap can close
   	 * it first.
   	 */
   	private Product showProduct;
	/**
	 * Prefix of each image URL, joined with UnionApplication.addImgStr() and the product's
	 * facePhoto.
	 */
	public String facePhotoPath;   // 头像地址
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root view; it is named like the ListView field but is a different object.
		View list = inflater.inflate(R.layout.activity_shopping_frament_list, container, false);
		Bundle bundle = getArguments();
		context = getActivity();
		// Requires an arguments bundle; a missing "products" entry leaves ps null, which the
		// adapter treats as an empty list.
		ps = (List<Product>)bundle.getSerializable("products"); // 获取商品List
		facePhotoPath = bundle.getString("FacePhotoPath");
		setListView(list);
		return list;
	}

   	public void setshoppingListener(ShoppingActivity.ShoppingListener listener)
   	{
   		this.shoppingListener = listener;
   	}
   	
   	/**
   	 * Called with the Product whose photo was tapped; may stay null.
   	 */
   	private ProductItemClickListener mProductItemClickListener; // 适配器点击事件监听器

   	/**
   	 * 设置appter中listview item的监听事件
   	 * @param listener
   	 */
   	public void setProductItemClickListener(ProductItemClickListener listener){
   		this.mProductItemClickListener = listener;
   	}

	/**
	 * 设置listview
	 */
	private void setListView(View v) {
		mAbPullToRefreshView = (AbPullToRefreshView) v.findViewById(R.id.accountAllNotesPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		list = (ListView) v.findViewById(R.id.allNotesListList);
		// Header and footer rows shift adapter positions by getHeaderViewsCount(), which
		// updateView adds back. Both are added before setAdapter, which older Android versions
		// require.
		RelativeLayout view = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.shopping_hearderview, null);
		RelativeLayout view1 = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.shopping_footerview, null);
		list.addHeaderView(view);
		list.addFooterView(view1);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
        });
		// The adapter reads the ps field at bind time, so reassigning ps and notifying is enough
		// to refresh it.
		adapter = new MyAdapter();
		list.setAdapter(adapter);
	}
	
	
	/**
	 * 更改适配List
	 * @param ps
	 * @param str
	 */
	public void upAdpter(List<Product> ps, String str) {
		// A null list changes nothing and leaves both spinners running, so the caller must use
		// upfinish instead.
		if (ps!=null) {
			this.ps = ps;
			facePhotoPath = str;
			adapter.notifyDataSetChanged();
			mAbPullToRefreshView.onHeaderRefreshFinish();
			mAbPullToRefreshView.onFooterLoadFinish();
		}
	}
	
	/**
	 * Stops both refresh indicators without touching the data, for requests that bring back
	 * nothing.
	 */
	public void upfinish()
	{
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
	}
	
	/**
	 * 更新指定index处的view
	 * @param index
	 */
	public void updateView(int index) {
		// index is a position in ps; the matching row is found among the visible children,
		// past the header, and nothing is done when that row is not on screen.
		View v = list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		if (v == null) {
			return;
		}
		// The holder was stored in the row's tag by ShoppingListViewItem when the row was created.
		ProductViewHolder holder = (ProductViewHolder) v.getTag();
		holder.pname.setText(ps.get(index).getpName());
		// Unlike getView, this sets only the price text; price visibility, strikethrough and
		// specialInt keep their earlier state.
		holder.price.setText(ps.get(index).getPrice());		
		ImageUtils.getInstace(context).display(holder.facePhoto, facePhotoPath+ UnionApplication.addImgStr()+ps.get(index).getFacePhoto()
				,R.drawable.shopping_default_img);
		holder.saleCount.setText(ps.get(index).getPayCount()+"人付款"); // 付款人数
		/** 设置商品到当前位置的距离 */
		holder.distance.setText(ps.get(index).getDistance());
		holder.address.setText(ps.get(index).getProductAddress());
		// The cost string is parsed as a number: "0" or "0.00" shows free shipping, "8" shows the
		// fee line with 8. Non-numeric text throws NumberFormatException.
		if(Double.valueOf(ps.get(index).getExpressCost())>0)
		{
			holder.ExpressCost.setText("运费\r￥" + ps.get(index).getExpressCost());	
		}
		else
		{
			holder.ExpressCost.setText("免运费");	
		}

		holder.moreInfo.setVisibility(ps.get(index).showMoreInfo?View.VISIBLE:View.GONE);
		// Stores the list index on the product so moreClickListener can copy it to
		// ShoppingActivity.laout_id.
		ps.get(index).id=index;
		holder.facePhoto.setTag(ps.get(index));
		holder.itemreout.setTag(ps.get(index));
		holder.mainInforeLout.setTag(ps.get(index));
	}
	
	
	/**商品信息**/
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// A null list counts as empty, so the list can be drawn before any products arrive.
			return ps==null?0:ps.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ProductViewHolder holder;
			if (convertView == null) {
				// The new item view already carries its ProductViewHolder as its tag. The photo
				// click listener is attached only here, which is enough because it reads the
				// product from the tag at click time and recycled rows are re-tagged below.
				convertView = ShoppingListViewItem.getProductItemView(getActivity(),UnionApplication.SCREEN_WIDTH,1);
				holder = (ProductViewHolder) convertView.getTag();
				holder.facePhoto.setOnClickListener(itemClickListener);
				convertView.setTag(holder);
			} else {
				holder = (ProductViewHolder) convertView.getTag();
			}
			holder.pname.setText(ps.get(position).getpName());
			// When the special price equals the regular price, the struck-through price is hidden
			// and specialInt shows the price. Otherwise, for price "99" and special "79",
			// specialInt shows 79 and price shows 99 struck through. getSpecialPrice must not be
			// null.
			if(ps.get(position).getSpecialPrice().equals(ps.get(position).getPrice()))
			{
				holder.price.setVisibility(View.GONE);
				holder.specialInt.setText(ps.get(position).getPrice());
			}
			else
			{
				holder.price.setVisibility(View.VISIBLE);
				holder.specialInt.setText(ps.get(position).getSpecialPrice());		
			}
			holder.price.setText(ps.get(position).getPrice());
			// setFlags replaces all paint flags with the strikethrough flag alone.
			holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			ImageUtils.getInstace(context).display(holder.facePhoto, facePhotoPath+ UnionApplication.addImgStr()+ps.get(position).getFacePhoto()
					,R.drawable.shopping_default_img,R.drawable.shopping_default_img);
			holder.saleCount.setText(ps.get(position).getPayCount()+"人付款"); // 付款人数
			/** 设置商品到当前位置的距离 */
			holder.distance.setText(ps.get(position).getDistance());
			holder.address.setText(ps.get(position).getProductAddress());
			if(Double.valueOf(ps.get(position).getExpressCost())>0)
			{
				holder.ExpressCost.setText("运费\r￥" + ps.get(position).getExpressCost());	
			}
			else
			{
				holder.ExpressCost.setText("免运费");	
			}

			holder.moreInfo.setVisibility(ps.get(position).showMoreInfo?View.VISIBLE:View.GONE);
			ps.get(position).id=position;
			holder.facePhoto.setTag(ps.get(position));
			holder.itemreout.setTag(ps.get(position));
			holder.mainInforeLout.setTag(ps.get(position));
			return convertView;
		}
	}
	
    /**
     * 商品更多信息监听器
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			if(showProduct!=null){
				showProduct.showMoreInfo = false;
			}
				
			showProduct = (Product) arg0.getTag();
			showProduct.showMoreInfo = true;
			ShoppingActivity.laout_id=showProduct.id;
			adapter.notifyDataSetChanged();
		}
	};
	
    /**
     * Passes the Product tagged on the tapped photo to the item click listener, if one is set.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			Product product = (Product) arg0.getTag();
			if(mProductItemClickListener != null){
				mProductItemClickListener.onItemClick(product);
			}
		}
	};
	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		
		// Footer pull (load more) is forwarded with the "onFooterLoad" key.
		if (shoppingListener!=null) {
			shoppingListener.refreshOrMore("onFooterLoad", true);
		}
	}
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Header pull (refresh) is forwarded with the "onHeaderRefresh" key.
		if (shoppingListener!=null) {
			shoppingListener.refreshOrMore("onHeaderRefresh", true);
		}
	}
}
