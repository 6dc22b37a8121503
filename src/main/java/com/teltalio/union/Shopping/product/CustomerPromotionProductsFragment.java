/*
 * Shows a customer's promotion products in a list with two products per row. On the first view
 * creation the fragment builds the list view and a CustomerBean for the customerId argument, then
 * asks the bean for the promotion products. The bean calls back into onCompelete, which passes the
 * JSON to putData; putData parses the products, pairs them into rows and creates or refreshes the
 * adapter. Taps on a product cell come back to onClick, which reads the Product stored on the
 * holder and forwards it to the listener set through setmProductItemClickListener.
 */
package com.teltalio.union.Shopping.product;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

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
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerPromotionProductsFragment extends Fragment implements BeanListener,View.OnClickListener{
	private Context mContext;
	private CustomerListViewNew contentView;
	private Adapter adapter = null;//数据适配器
	/**
	 * Rows for the adapter: each element is a two-slot Product array, and the second slot is null
	 * when the product count is odd.
	 */
	private List<Object> datas;
	private List<Product> products;
	private ProductItemClickListener mProductItemClickListener;
	private String customerId;
	private CustomerBean mCustomerBean;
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
		// The list view is built and the data requested only once; later calls return the same
		// view after detaching it from its old parent, because a view that already has a parent
		// cannot be added to another.
		if(contentView==null){
			initView();
			getData(true);
		}else{
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if(parent!=null){
				parent.removeView(contentView);
			}
		}
		return contentView;
		
	}
	
	public void setmProductItemClickListener(
			ProductItemClickListener mProductItemClickListener) {
		this.mProductItemClickListener = mProductItemClickListener;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private void getData(boolean refrush) {
		mCustomerBean.getPromotionProducts("");
	}

	@Override
	public void onClick(View v) {
		// Only the cell containers registered in getView carry a ProductViewHolder tag; the
		// product itself is read from the name view's tag, which getView sets on each bind.
		Object obj = v.getTag();
		if(obj != null && obj instanceof ProductViewHolder){
			ProductViewHolder holder = (ProductViewHolder)v.getTag();
			Product mProduct = (Product)holder.pname.getTag();
			if(mProductItemClickListener!=null)
				mProductItemClickListener.onItemClick(mProduct);
		}
	}
	
	private void putData(JSONObject jsonObject){
		JSONArray jsonArray = jsonObject.optJSONArray("list");
		// An absent or empty list leaves the previous rows and adapter untouched.
		if(jsonArray != null && jsonArray.length() > 0){
			if(this.products == null){
				 this.products = new ArrayList<Product>();
			}else{
				this.products.clear();
			}
			if(datas == null){
				datas = new ArrayList<Object>();
			}else{
				datas.clear();
			}
			this.products = Product.onParse(jsonObject);
			if(this.products != null){
				int productSize = this.products.size();
				if(productSize > 0){
					// Example: five products give three rows, [p0,p1], [p2,p3] and [p4,null]; the
					// break ends the loop after the lone last product.
					int i = 0;
					Product[] ps;
					// two products per list row
					while(i < productSize){
						ps = new Product[2];
						datas.add(ps);
						ps[0] = this.products.get(i++);
						if(i < productSize){
							ps[1] = this.products.get(i++);
						}else{
							break;
						}
					}
					// The adapter is attached on the first successful load; later loads only
					// notify it, since it reads the same datas list.
					if(adapter == null){
						adapter = new Adapter();
						contentView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	private void initView(){
		// The arguments must carry customerId, and initView must run before getData, which uses
		// the bean created here.
		customerId = getArguments().getString("customerId");
		int w = UnionApplication.SCREEN_WIDTH;
		contentView = new CustomerListViewNew(mContext);
		contentView.index = 2;
		contentView.setBackgroundColor(Color.TRANSPARENT);
		// The divider height scales with screen width, so a 720 px wide screen gives a 10 px
		// divider.
		contentView.setDividerHeight(w / 72);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		mCustomerBean = new CustomerBean(mContext, this, UnionApplication.getBusinessAreaAccountID(), "http://api.shop.example:1800/BusinessPlatServiceHandel.ashx?", customerId);
	}
	
	private class Adapter extends BaseAdapter{
		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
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
		public View getView(int position, View contentView, ViewGroup parent) {
			View view = contentView;
			ProductViewHolder[] holders;
			// Each new cell has its tag set to an array with one holder per product slot; click
			// listeners are attached only here, and recycled cells keep them.
			if(view == null){
				view = ShoppingListViewItem.getProductItemView(mContext,UnionApplication.SCREEN_WIDTH,2);
				holders = (ProductViewHolder[])view.getTag();
				int  holderSize = holders.length;
				ProductViewHolder holder;
				for(int i=0;i<holderSize;i++){
					holder = holders[i];
					holder.mainreout.setOnClickListener(CustomerPromotionProductsFragment.this);
				}
			}else{
				holders = (ProductViewHolder[])view.getTag();
			}
			Product[] ps = (Product[])getItem(position);
	    	int holderSize = holders.length;
	    	ProductViewHolder holder;
	    	Product p;
	    	String facePhoto;
	    	for(int i=0;i<holderSize;i++){
	    		holder = holders[i];
	    		p = ps[i];
	    		// An empty second slot hides that cell and ends the loop, since nothing follows a
	    		// null slot.
	    		holder.mainreout.setVisibility(p == null ? View.GONE : View.VISIBLE);
	    		if(p == null){
	    			break;
	    		}
	    		holder.pname.setText(p.getpName());
	    		holder.price.setText(p.getPrice());
	    		holder.pname.setTag(p);
	    		facePhoto = p.getFacePhoto();
	    		// Without a photo name the image view shows the default image for this product.
	    		if(StringUtil.isEmpty(facePhoto)){
	    			holder.facePhoto.setImageResource(R.drawable.shopping_default_img);
	    		}else{
		    		ImageUtils
		          	.getInstace(mContext)
		          	.display(
		          			holder.facePhoto,
		          			p.getFacePhotoPath() + UnionApplication.addImgStr() + facePhoto,
		          			R.drawable.shopping_default_img,
		          			R.drawable.shopping_default_img);
	    		}
	    	}
			return view;
		}
		
	}
	@Override
	public void onStart(String flag) {
		
	}
	@Override
	public void onError(String flag, String resultCode, String resultDesc) {
		
	}
	@Override
	public void onCompelete(String flag, Object objects) {
		// A null result is ignored; otherwise the result is cast to a JSONObject that holds a list
		// array.
		if(objects != null){
			putData((JSONObject)objects);
		}
	}
}
