/*
 * Lists a customer's new products, grouped under date headers. onCreateView builds the list once
 * through initView, which also creates the CustomerBean with this fragment as its listener, then
 * requests data. onCompelete takes the "list" array and the "FacePhotoPath" prefix, and putData
 * flattens them into os, where a String is a date header row and a two-slot Product array is a
 * product row. The adapter uses one view type for each kind of row, and taps on a product cell
 * reach onClick, which passes the product stored on the cell's tag to mProductItemClickListener.
 */
package com.teltalio.union.ui.customer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.CustomerBean;
import com.teltalio.model.mall.Product;
import com.teltalio.union.Shopping.ProductItemClickListener;
import com.teltalio.union.Shopping.view.ProductViewHolder;
import com.teltalio.union.Shopping.view.ShoppingListViewItem;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.view.CustomerListViewNew;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerNewGoodsFragment extends Fragment implements CustomerFragmentInterface, BeanListener, View.OnClickListener{
	private CustomerListViewNew listview = null;
	private String customerId;//商户id
	private int height;
	/**
	 * Only carried through the saved instance state under the key "content".
	 */
	private Serializable data;
	private Context mContext;
	private CustomerFragmentListener listener;
	private RadioGroup titles = null;
	/**
	 * Flattened rows: String entries are date keys and Product[2] entries are pairs of products,
	 * the second of which may be null.
	 */
	private List<Object> os = null;
	private Adapter adapter = null;
	private int page = 1;
	private int count = 3;
	private Map<String, List<Product>> datas;
	/**
	 * Prefix for product image URLs, taken from each response before its rows are built.
	 */
	private String facePhotoPath;
	private CustomerBean mCustomerBean;
	private ProductItemClickListener mProductItemClickListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null && savedInstanceState.containsKey("content")){
			data = savedInstanceState.getSerializable("content");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// initView must run before getData because it creates mCustomerBean.
		if(listview == null){
			initView();
			getData(true);
		}else{
			ViewGroup parent = (ViewGroup) listview.getParent();
			if(parent != null){
				parent.removeView(listview);
			}
		}
		return listview;
	}
	
	/**
	 * 点击商品监听器
	 */
	public void setmProductItemClickListener(
			ProductItemClickListener mProductItemClickListener) {
		this.mProductItemClickListener = mProductItemClickListener;
	}

	public void setListener(CustomerFragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("content", data);
	}
	
	@Override
	public void getData(boolean refrush) {
		mCustomerBean.getNewProducts("", page, count);
	}

	/**
	 * Each entry maps a date key to its products; the key becomes a title row,
	 * and the products are grouped into rows of two.
	 */
	private void putData(JSONArray array){
		if(array != null && array.length()> 0){
			// Each non-empty response replaces every row instead of appending.
			os = new ArrayList<Object>();
			
			for(int j=0;j<array.length();j++){
				JSONObject json = array.optJSONObject(j);
				Iterator<String> keys = json.keys();
				while(keys.hasNext()){
					String key = keys.next();
					JSONArray jsonArray = json.optJSONArray(key);
					List<Product> ps = Product.onParse(jsonArray, null);
					if(ps != null){
						int pSize = ps.size();
						if(pSize > 0){
							os.add(key);
							// Products are paired two per row: five products give the key followed
							// by [p0,p1], [p2,p3], [p4,null], and the null slot is hidden in
							// getView.
							for(int i=0;i<pSize;){
								Product[] pss = new Product[2];
								os.add(pss);
								pss[0] = ps.get(i++);
								if(i < pSize){
									pss[1] = ps.get(i ++);
								}
							}
						}
					}
				}
			}
			
			// The adapter reads the os field directly, so notifying is enough once the list has
			// been replaced.
			if(adapter == null){
				adapter = new Adapter();
				listview.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			if(listener != null){
				listener.onLoadCompelete(listview);
			}
		}
	}
	
	private class Adapter extends BaseAdapter{
		/**
		 * Keys are parsed as yyyyMMdd and shown as a month and day followed by the new-products
		 * label.
		 */
		private SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		private SimpleDateFormat sf1 = new SimpleDateFormat("MM月dd日");
		@Override
		public int getCount() {
			return os.size();
		}

		@Override
		public Object getItem(int position) {
			Object o = os.get(position);
			if(!(o instanceof String)){
				Product[] ps = (Product[]) o;
				o = ps;
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			Object o = os.get(position);
			log("position:"+position+",o:"+o.toString());
			// Headers are type 0 and product pairs type 1; together with getViewTypeCount of 2,
			// this means a recycled view passed to getView always matches its row's type.
			return o instanceof String ? 0 : 1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			int type = getItemViewType(position);
			ProductViewHolder[] productViewHolders = null;
			if(contentView == null){
				if(type == 0){
					contentView = new TextView(mContext);
					((TextView) contentView).setBackgroundResource(R.drawable.bg_mall_customernewgood_title);
					((TextView) contentView).setTextColor(Color.BLACK);
					((TextView) contentView).setTextSize(14);
					// The header is a third of the screen wide and a quarter of that high, e.g.
					// 240 by 60 on a 720 px screen.
					AbsListView.LayoutParams param = new AbsListView.LayoutParams(UnionApplication.SCREEN_WIDTH/3, UnionApplication.SCREEN_WIDTH/3/4);
					((TextView) contentView).setLayoutParams(param);
					((TextView) contentView).setGravity(Gravity.CENTER);
				}else{
					// Builds a two-column product row whose tag holds one ProductViewHolder per
					// column; each column's container sends clicks to this fragment.
					contentView = ShoppingListViewItem.getProductItemView(mContext, UnionApplication.SCREEN_WIDTH, 2);
					productViewHolders = (ProductViewHolder[]) contentView.getTag();
					int length = productViewHolders.length;
					for(int i=0;i<length;i++){
						productViewHolders[i].mainreout.setOnClickListener(CustomerNewGoodsFragment.this);
					}
				}
			}else{
				if(type == 1){
				 productViewHolders = (ProductViewHolder[]) contentView.getTag();
				}
			}
			Object o = getItem(position);
			if(o instanceof String){
				LogUtil.log("Shop", (String) o);
				String time = " 新品";
				try {
					// If the key does not parse, the header shows only the suffix with its leading
					// space.
					Date dt = sf.parse(o.toString());
					time = sf1.format(dt) + time;
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				((TextView) contentView).setText(time);
			}else{
				Product[] ps = (Product[]) o;
				if(productViewHolders != null){
					for(int i=0;i<productViewHolders.length;i++){
						ProductViewHolder viewHolder = productViewHolders[i];
						Product p = ps[i];
						viewHolder.mainreout.setVisibility(p==null ? View.GONE : View.VISIBLE);
						// When the second slot is empty, its cell is hidden and binding stops
						// there, because the first cell is already filled.
						if(p == null){
							return contentView;
						}
						viewHolder.pname.setText(p.getpName());
						// The product is stored on the name view so onClick can get it back
						// through the holder.
						viewHolder.pname.setTag(p);
						viewHolder.price.setText("\u00a5"+p.getPrice());
						viewHolder.saleCount.setText(p.getPayCount()+"人已买");
						String facePhoto = p.getFacePhoto();
						if(!StringUtil.isEmpty(facePhoto)){
							// The image URL is facePhotoPath, then UnionApplication.addImgStr(),
							// then the photo name; a product without a photo shows the default
							// image.
							ImageUtils.getInstace(mContext).display(viewHolder.facePhoto, facePhotoPath+(UnionApplication.addImgStr())+facePhoto, R.drawable.shopping_default_img, R.drawable.shopping_default_img);
						}else{
							viewHolder.facePhoto.setImageResource(R.drawable.shopping_default_img);
						}
					}
				}
			}
			return contentView;
		}
	}
	
	private void initView(){
		Bundle bundle = getArguments();
		height = bundle.getInt("height");
		customerId = bundle.getString("customerId");
		int width = UnionApplication.SCREEN_WIDTH;
		listview = new CustomerListViewNew(mContext);
		listview.index =2;
		listview.setCacheColorHint(0);
		LinearLayout.LayoutParams listviewParam = new LinearLayout.LayoutParams(width, height);
		// Top padding and divider height are width/72, e.g. 10 px on a 720 px screen.
		listview.setPadding(0 , width/72, 0, 0);
		listview.setLayoutParams(listviewParam);
		ColorDrawable divider = new ColorDrawable(Color.TRANSPARENT);
		listview.setDivider(divider );
		listview.setDividerHeight(width/72);
		mCustomerBean = new CustomerBean(mContext, this, UnionApplication.getBusinessAreaAccountID(), "http://api.service.example:1800/BusinessPlatServiceHandel.ashx?", customerId);
	}

	@Override
	public void onScrollToBottom() {
		
	}

	private void log(String msg) {
		LogUtil.log("CustomerNewGoodsFragment", msg);
	}

	@Override
	public void onCompelete(String url, Object result) {
		JSONObject json = (JSONObject) result;
		if(json != null){
			JSONArray array = json.optJSONArray("list");
			facePhotoPath = json.optString("FacePhotoPath");
			// facePhotoPath is set before putData, so rows bound after this call use the new
			// prefix.
			putData(array);
		}
	}

	@Override
	public void onError(String url, String code, String message) {
		
	}

	@Override
	public void onStart(String url) {
		
	}

	@Override
	public void onClick(View arg0) {
		Object tag = arg0.getTag();
		// Only views tagged with a ProductViewHolder are handled; the product comes from the name
		// view's tag set in getView.
		if(tag != null && tag instanceof ProductViewHolder){
			ProductViewHolder holder = (ProductViewHolder) arg0.getTag();
			Product mProduct = (Product) holder.pname.getTag();
			if(mProductItemClickListener!=null){
				mProductItemClickListener.onItemClick(mProduct);
			}
		}
	}
}
