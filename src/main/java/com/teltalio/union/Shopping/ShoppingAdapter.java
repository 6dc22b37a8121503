/*
 * Feeds a list view in which each row shows two products side by side. setProducts stores the list
 * and works out the row count, getItem pairs the products by row, and getView binds each pair into
 * a reusable two-cell view whose ProductViewHolder array sits in the view's tag. The click
 * listeners are attached once per created row and find their product through the clicked view's
 * tag. Two of them also use the shared showProduct field to keep at most one product's
 * showMoreInfo flag on, and redraw the list.
 */
package com.teltalio.union.Shopping;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.teltalio.model.mall.Product;
import com.teltalio.union.Shopping.view.ProductViewHolder;
import com.teltalio.union.Shopping.view.ShoppingListViewItem;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.List;

public class ShoppingAdapter extends BaseAdapter {

	String TAG="ShoppingAdapter";
	private Context context;
	private List<Product> products;
	private String facePhotoPath;
	private Product showProduct;
	private ProductItemClickListener mProductItemClickListener;
	
	private int size = 0;
	private View view = null;

	public ShoppingAdapter(Context context,ProductItemClickListener productItemClickListener) {
		this.context = context;
		mProductItemClickListener = productItemClickListener;
	}

	/**
	 * The row count is recalculated only here, so a new or changed list must be passed back
	 * through this method; redrawing still needs notifyDataSetChanged.
	 */
	public void setProducts(List<Product> products) {
		this.products = products;
		countDataSize();
	}
	
	public void setFacePhotoPath(String facePhotoPath) {
		this.facePhotoPath = facePhotoPath;
	}

	@Override
	public int getCount() {
		return size;
	}
	
	/**
	 * The row count is the product count divided by two, rounded up: 5 products give 3 rows, 4
	 * give 2, and a null list gives 0.
	 */
	private void countDataSize(){

		if(products == null){
			size = 0;
		}else if(products.size()%2 >0){
			size = products.size()/2 + 1;
		}else{
			size = products.size()/2 ;
		}
	}

	@Override
	public Object getItem(int position) {
		Product[] item2 = null;
		// Row position holds products 2*position and 2*position+1; for 5 products, row 2 returns
		// {products[4], null}. It is only reached for valid rows, since getCount is 0 while the
		// list is null.
		if((position*2+1) < products.size()){
			item2 = new Product[]{products.get(position*2), products.get(position*2+1)};
		}else{
			item2 = new Product[]{products.get(position*2), null};
		}
		
		return item2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ProductViewHolder[] viewHolers = null;
		// Listeners are set only when a row view is created. Recycled views keep them, and the
		// current product reaches them through the tags set below.
		if(convertView == null){
			int width = UnionApplication.SCREEN_WIDTH;
			convertView = ShoppingListViewItem.getProductItemView(context, width,4);
			viewHolers = (ProductViewHolder[])convertView.getTag();
			
			//设置监听器
			for(int i=0;i<viewHolers.length;i++){
				viewHolers[i].bottom.setOnClickListener(moreClickListener);
				viewHolers[i].facePhoto.setOnClickListener(itemClickListener);
				viewHolers[i].cartIv.setOnClickListener(addcartClickListener);
			}
			
		}else{
			viewHolers = (ProductViewHolder[])convertView.getTag();
		}
		
		Product[] item2 = (Product[])getItem(position);
		for(int i=0;i<item2.length;i++ ){
			LogUtil.log(TAG,"viewHolers[i]  " +i );
			final Product p = item2[i];
			viewHolers[i].mainreout.setVisibility(p==null?View.GONE:View.VISIBLE);
			
			// An empty second cell is hidden and binding stops there.
			if(p == null) break;
			
			String imgUrl = p.getFacePhoto();
			LogUtil.log("facePhoto", "facePhoto:"+facePhotoPath+UnionApplication.addImgStr()+imgUrl);
			if(!StringUtil.isEmpty(imgUrl)){
				 ImageUtils.getInstace(context).display(viewHolers[i].facePhoto, 
					facePhotoPath+UnionApplication.addImgStr()+imgUrl, 
					 R.drawable.shopping_default_img,
					R.drawable.shopping_default_img);
			}else{
				viewHolers[i].facePhoto.setImageResource(R.drawable.shopping_default_img);
			}
			viewHolers[i].moreInfo.setVisibility(p.showMoreInfo ? View.VISIBLE : View.GONE);
			//设置监听的数据
			viewHolers[i].bottom.setTag(p);
			viewHolers[i].cartIv.setTag(p);
			viewHolers[i].facePhoto.setTag(p);
			// Prices are compared as strings. When the special price equals the regular one, only
			// that price is shown; otherwise the special price is shown with the regular price
			// struck through beside it.
			if(p.getSpecialPrice().equals(p.getPrice())){
				viewHolers[i].total_amount.setVisibility(View.GONE);
				viewHolers[i].specialInt.setText("￥"+p.getPrice());
			}else{
				viewHolers[i].total_amount.setVisibility(View.VISIBLE);
				viewHolers[i].specialInt.setText("￥"+p.getSpecialPrice());
			}
			viewHolers[i].total_amount.setText(p.getPrice());
			viewHolers[i].total_amount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}

		return convertView;
	}
	
	private OnClickListener moreClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Turns off the previously expanded product and expands the tapped one. It then
			// records the product's id in ShoppingActivity.laout_id and redraws the list; a view
			// with no product tag only clears the previous one.
			if(showProduct != null ){
				showProduct.showMoreInfo = false;
			}
			
			showProduct = (Product)v.getTag();
			if(showProduct != null ){
				showProduct.showMoreInfo = true;
				//赋值一个id 更新显示其他页面
				ShoppingActivity.laout_id=showProduct.id;
				notifyDataSetChanged();
			}
			
		}
		
	};
	/**
	 * 添加到购物车点击事件监听器
	 */
	private OnClickListener addcartClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Expands the tapped product the same way but does not set laout_id, then hands the
			// product to onMoreClick when a listener was given.
			if(showProduct != null ){
				showProduct.showMoreInfo = false;
			}

			showProduct = (Product)v.getTag();
			showProduct.showMoreInfo = true;
			notifyDataSetChanged();
			if(mProductItemClickListener != null)
			{
				mProductItemClickListener.onMoreClick(showProduct);
			}
		}
	};
	
	
	private OnClickListener itemClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//详情的监听
			Product p = (Product)v.getTag();
			if(mProductItemClickListener != null)
            {
				mProductItemClickListener.onItemClick(p);
            }
		}
	};


}
