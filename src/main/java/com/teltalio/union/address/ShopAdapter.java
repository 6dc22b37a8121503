/*
 * Feeds a ListView from one flat list in which ShoppingCartCustomer store headers sit among the
 * Shopping cart lines. getItemViewType sorts each position into one of three row layouts. getView
 * inflates and caches each layout's views in a ViewHolder, then binds either the header name and
 * check state or the product photo, name, specs, prices, amount and check state. Taps on
 * checkboxes, the amount text and whole product rows all pass through the one onClick to a
 * ShopAdapterListener, which gets the item from the tag set while binding.
 */
package com.teltalio.union.address;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.model.mall.Product;
import com.teltalio.model.mall.ProductDetail;
import com.teltalio.model.mall.ProductSpec;
import com.teltalio.model.mall.Shopping;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ShopAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Callbacks the host screen implements; onItemCheckedChanged receives a ShoppingCartCustomer
	 * for a header checkbox and a Shopping for a product checkbox.
	 */
	public interface ShopAdapterListener {

		void onProductClick(Shopping p);

		void onDataCheckedChanged();

		void onNumberClick(Shopping shopping);

		void onItemCheckedChanged(Object o, boolean checked);
	};

	/**
	 * Held by reference, so check flags the owner changes on these objects show up on the next
	 * redraw.
	 */
	private List<Object> datas;
	private LayoutInflater infalter;
	private ShopAdapterListener listener;
	private Context context;
	/**
	 * Prefix joined with UnionApplication.addImgStr() and each product's face photo name to build
	 * the image address.
	 */
	public String facePhotoPath;

	@SuppressLint("UseSparseArrays")
	public ShopAdapter(Context context, Handler mHandler) {
		this.context = context;
		this.infalter = LayoutInflater.from(context);
	}

	public void setDatas(List<Object> arrayList, String photoPath) {
		this.datas = arrayList;
		this.facePhotoPath = photoPath;
	}

	public void setListener(ShopAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty, so the ListView shows no rows instead of
		// failing.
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
	public int getItemViewType(int position) {
		Object o = getItem(position);
		// Type 0 is a header at position 0 and type 1 a header elsewhere, which uses the spaced
		// layout; anything else is type 2 and is later cast to Shopping. For example, [header A,
		// line, header B, line] gives 0, 2, 1, 2.
		return o instanceof ShoppingCartCustomer?(position == 0?0:1):2;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, because ListView keeps
		// one recycle pool per type.
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		final ViewHolder holder;
		// ListView recycles views only within the same type, so a reused view's holder has the
		// fields this position's branch needs.
		if (convertView == null) {
			holder = new ViewHolder();
			switch(type) {
				case 0:
					convertView = infalter.inflate(R.layout.shopping_shoppingcart_title, null);
					holder.store_check = (CheckBox) convertView.findViewById(R.id.store_check);
					holder.store_name = (TextView) convertView.findViewById(R.id.StoreName);
					holder.store_check.setOnClickListener(this);
					break;
				case 1:
					convertView = infalter.inflate(R.layout.shopping_shoppingcart_title_space, null);
					holder.store_check = (CheckBox) convertView.findViewById(R.id.store_check);
					holder.store_name = (TextView) convertView.findViewById(R.id.StoreName);
					holder.store_check.setOnClickListener(this);
					break;
				default:
					convertView = infalter.inflate(R.layout.shop_item, null);
					holder.shop_photo = (ImageView) convertView.findViewById(R.id.shop_photo);
					holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
					holder.shop_description = (TextView) convertView.findViewById(R.id.shop_description);
					holder.shop_price = (TextView) convertView.findViewById(R.id.shop_price);
					holder.shop_special = (TextView) convertView.findViewById(R.id.shop_special);
					holder.shop_description = (TextView) convertView
							.findViewById(R.id.shop_description);
					holder.shop_number = (TextView) convertView.findViewById(R.id.shop_number);
					holder.shop_check = (CheckBox) convertView.findViewById(R.id.shop_check);

					// The checkbox, the whole row and the amount text all report to onClick, which
					// tells them apart by view class.
					holder.shop_check.setOnClickListener(this);
					convertView.setOnClickListener(this);
					holder.shop_number.setOnClickListener(this);
					break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch(type){
		case 0:
		case 1:
			ShoppingCartCustomer mShoppingCartCustomer = (ShoppingCartCustomer)getItem(position);
			holder.store_name.setText(mShoppingCartCustomer.getCustomerName());
			holder.store_check.setChecked(mShoppingCartCustomer.isChoosed);
			// Read back in onClick so the listener learns which store header was toggled.
			holder.store_check.setTag(mShoppingCartCustomer);
			break;
		default:
			final Shopping bean = (Shopping) getItem(position);
			Product p = bean.getmProduct();
			if (p != null) {
				ProductDetail mProductDetail = bean.getmProductDetail();
				if (mProductDetail != null) {
					// Equal strings hide the struck-through regular price. getSpecial() is
					// dereferenced here, so it must be non-null whenever a detail exists.
					if (mProductDetail.getSpecial().equals(mProductDetail.getPrcie())) {
						holder.shop_price.setVisibility(View.GONE);
						holder.shop_special.setText("￥" + mProductDetail.getPrcie());
					} else {
						holder.shop_price.setVisibility(View.VISIBLE);
						holder.shop_special.setText("￥" + mProductDetail.getSpecial());
					}
					holder.shop_price.setText(mProductDetail.getPrcie());
					holder.shop_check.setChecked(mProductDetail.selected);
				}
				
				ImageUtils.getInstace(context).display(holder.shop_photo,
						facePhotoPath + UnionApplication.addImgStr() + p.getFacePhoto(),
						R.drawable.shopping_default_img, R.drawable.shopping_default_img);
				holder.shop_name.setText(p.getpName());
				holder.shop_description.setText("");
				
				// Sets the special and regular texts again. When the two prices are equal the text
				// is the same as the text set above.
				if (mProductDetail != null) {
					holder.shop_special.setText("￥" + mProductDetail.getSpecial());
					holder.shop_price.setText(mProductDetail.getPrcie());
				}
				// setFlags replaces every flag on the paint with strike-through alone; it does not
				// add to the existing flags.
				holder.shop_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				
				StringBuilder sb = new StringBuilder();
				List<ProductSpec> specs = mProductDetail != null ? mProductDetail.getSpecs() : null;
				// Specs color=red and size=L build "color:red;size:L;", and the cut at the last
				// semicolon leaves "color:red;size:L". No specs leave an empty string.
				if (specs!=null && specs.size() > 0) {
					for (ProductSpec productSpec : specs) {
						sb.append(productSpec.getSpecName() + ":" + productSpec.getSpecValue() + ";");
					}
				}
				String str = "";
				if (sb.length() > 0) {
					str = sb.toString().substring(0, sb.lastIndexOf(";"));
				}
				holder.shop_description.setText(str);
				holder.shop_number.setText(bean.getAmount() + "");
				// A row tap reads the bean from this tag, through the row's ViewHolder.
				holder.shop_number.setTag(bean);
				holder.shop_check.setTag(bean);
				// With no detail the box is shown unchecked.
				holder.shop_check.setChecked(mProductDetail != null && mProductDetail.selected);
			}
			break;
		}
		
		return convertView;
	}

	/**
	 * One holder serves all three layouts: header rows fill only the store fields and product rows
	 * only the shop fields.
	 */
	private final class ViewHolder {
		public ImageView shop_photo;
		public TextView shop_name;
		public TextView shop_description;
		public TextView shop_price;
		public TextView shop_special;
		public TextView shop_number;
		public CheckBox shop_check;
		public CheckBox store_check;
		public TextView store_name;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (listener != null) {
			listener.onDataCheckedChanged();
		}
	}

	@Override
	public void onClick(View arg0) {
		// CheckBox extends TextView, so it must be tested first or checkbox taps would be handled
		// as amount taps.
		if (arg0 instanceof CheckBox) {
			// 选中checkbox
			boolean ischeked = ((CheckBox) arg0).isChecked();
			if (listener != null) {
				listener.onItemCheckedChanged(arg0.getTag(), ischeked);
			}
		} else if (arg0 instanceof TextView) {
			listener.onNumberClick((Shopping) arg0.getTag());

		} else if (arg0 instanceof ViewGroup) {
			if (listener != null) {
				// A row root's tag is its ViewHolder; the Shopping comes from the amount view's
				// tag.
				ViewHolder holder = (ViewHolder) arg0.getTag();
				listener.onProductClick((Shopping) holder.shop_number.getTag());
			}

		}
	}
}
