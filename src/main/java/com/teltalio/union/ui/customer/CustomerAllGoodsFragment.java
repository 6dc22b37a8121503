/*
 * Builds a screen of all of one customer's products in code: a white title bar with three sort or
 * filter buttons and an image, above a list that shows two products per row. onCreateView builds
 * the views once through initView and then calls getData each time the fragment's view is created.
 * getData asks the CustomerBean for products, and the bean calls back into onCompelete. putData
 * then splits the returned products into pairs that the inner Adapter binds to its rows. A click
 * on a product cell goes to onClick, which passes the product to the registered
 * ProductItemClickListener.
 */
package com.teltalio.union.ui.customer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.CustomerBean;
import com.teltalio.model.mall.Product;
import com.teltalio.union.Shopping.ProductItemClickListener;
import com.teltalio.union.Shopping.view.ProductViewHolder;
import com.teltalio.union.Shopping.view.ShoppingListViewItem;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.image.ImageManager;
import com.teltalio.union.view.CustomerListViewNew;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 所有商品列表 */
public class CustomerAllGoodsFragment extends Fragment implements
		CustomerFragmentInterface, BeanListener, View.OnClickListener {
	private LinearLayout contentView;
	private CustomerListViewNew listview = null;
	private RadioGroup titles = null;
	private String customerId;
	private Context mContext;
	/**
	 * Saved and restored under the key "content" in onSaveInstanceState and onCreate; nothing else
	 * here reads it.
	 */
	private Serializable data;
	private List<Product> products;
	/**
	 * Each element is a Product[2] that backs one list row; the second slot is null when a row has
	 * only one product.
	 */
	private List<Object> datas;
	private CustomerBean mCustomerBean;
	private Adapter adapter = null;
	/**
	 * Never changed here, so every request asks for page 1 with up to 100 products.
	 */
	private int page = 1, count = 100;
	private int height;
	private ProductItemClickListener mProductItemClickListener;
	private CustomerFragmentListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A Bundle is only passed in when the fragment is being recreated, so data stays null on
		// the first creation.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("content")) {
				data = savedInstanceState.getSerializable("content");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();

		// The view tree is kept across view destruction, so it is built only once and the bean
		// exists before getData runs.
		if (contentView == null) {
			initView();
			getData(true);
		} else {
			// A View can have only one parent, so the kept tree is detached from its old container
			// before it is returned again.
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
			getData(true);
		}

		return contentView;
	}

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
		// The refrush flag is ignored: each call repeats the same request, and putData replaces
		// the old rows rather than adding to them.
		mCustomerBean.getProducts("", page, count);
	}

	@Override
	public void onScrollToBottom() {
	}

	@Override
	public void onCompelete(String key, Object result) {
		// Results are cast to JSONObject without checking the key, so every bean callback is
		// treated as a product list.
		if (result != null) {
			putData((JSONObject) result);
		}
	}

	@Override
	public void onError(String key, String errorCode, String message) {

	}

	@Override
	public void onStart(String key) {
	}

	private void putData(JSONObject jsonObject) {
		JSONArray jsonArray = jsonObject.optJSONArray("list");
		// An empty or missing "list" leaves the current rows and adapter as they were instead of
		// clearing them.
		if (jsonArray == null || jsonArray.length() <= 0) {
			return;
		}
		if (products == null) {
			products = new ArrayList<Product>();
		} else {
			products.clear();
		}

		if (datas == null) {
			datas = new ArrayList<Object>();
		} else {
			datas.clear();
		}

		// Replaces the list that was just created or cleared with the one the parser returns,
		// which may be null.
		products = Product.onParse(jsonObject);

		Product[] ps = null;
		if (products != null) {
			int size = products.size();
			if (size > 0) {
				// two products per list row
				int index = 0;
				// With 5 products this gives rows [0,1], [2,3], [4,null]: 3 rows, and the break
				// ends the loop after the lone last item.
				while (index < size) {
					ps = new Product[2];
					datas.add(ps);
					ps[0] = products.get(index++);
					if (index < size) {
						ps[1] = products.get(index++);
					} else {
						break;
					}
				}
				// The adapter is attached on the first successful load, so an empty first result
				// leaves the list with no adapter.
				if (adapter == null) {
					adapter = new Adapter();
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// Called only after rows were built, so the listener learns of loads that produced
				// at least one product.
				if (listener != null) {
					listener.onLoadCompelete(listview);
				}
			}
		}
	}

	private void initView() {
		Bundle bundle = getArguments();
		// getArguments must return a Bundle holding "height" and "customerId"; a missing Bundle
		// throws here.
		height = bundle.getInt("height");
		customerId = bundle.getString("customerId");

		int width = UnionApplication.SCREEN_WIDTH;
		contentView = new LinearLayout(mContext);
		contentView.setBackgroundColor(0);
		contentView.setOrientation(LinearLayout.VERTICAL);

		titles = (RadioGroup) getTitle(width);
		LinearLayout.LayoutParams titlePartam = (LinearLayout.LayoutParams) titles
				.getLayoutParams();
		contentView.addView(titles);

		listview = new CustomerListViewNew(mContext);
		listview.setCacheColorHint(0);
		listview.index = 1;

		LinearLayout.LayoutParams listVP = new LinearLayout.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		listVP.setMargins(0, 1, 0, 0);
		listview.setLayoutParams(listVP);
		contentView.addView(listview);
		// Scales the row gap to the screen: a width of 720 gives a 10-pixel divider.
		listview.setDividerHeight(width / 72);

		// The height from the arguments fixes the whole fragment, so the list gets whatever space
		// the title bar leaves.
		contentView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		setTitle(0);
		// Created last, with this fragment as its listener, so onCompelete and onError get its
		// results; getData relies on this having run.
		mCustomerBean = new CustomerBean(mContext, this,
				UnionApplication.getBusinessAreaAccountID(),
				"http://api.example:1800/BusinessPlatServiceHandel.ashx?", customerId);
	}

	/**
	 * 0，综合排序 1，新品 2，筛选
	 */
	private View getTitle(int width) {
		RadioGroup titlelly = new RadioGroup(mContext);
		titlelly.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams param;
		// The bar keeps an 80:720 ratio to the screen width: a 1080-pixel screen gives a 120-pixel
		// bar.
		int titleH = width * 80 / 720;
		titlelly.setBackgroundColor(Color.WHITE);
		titlelly.setGravity(Gravity.CENTER_VERTICAL);
		titlelly.setLayoutParams(new LinearLayout.LayoutParams(width, titleH));

		LinearLayout sortLLY = new LinearLayout(mContext);
		sortLLY.setGravity(Gravity.CENTER);
		// The three button cells take 3/8, 2/8 and 2/8 of the width and the image takes 1/8, with
		// a 1-pixel divider between them.
		sortLLY.setLayoutParams(new LinearLayout.LayoutParams(width * 3 / 8,
				titleH));

		RadioButton sort = new RadioButton(mContext);
		ColorStateList colorList = getResources().getColorStateList(
				R.color.customer_allgoods_title);
		sort.setTextColor(colorList);
		sort.setGravity(Gravity.CENTER);
		sort.setTextSize(14);
		sort.setText("综合排序");
		// A transparent drawable replaces the radio circle, so only the text colours from the
		// color state list show the selection.
		sort.setButtonDrawable(new ColorDrawable(0));
		sort.setCompoundDrawablePadding(5);
		sort.setBackgroundColor(0);
		sort.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, titleH));
		sortLLY.addView(sort);
		// Tags 0 to 3 are what titleClickListener reads to tell the four tappable items apart.
		sort.setTag(0);
		sort.setOnClickListener(titleClickListener);
		titlelly.addView(sortLLY);

		LinearLayout newGoodsLLY = new LinearLayout(mContext);
		newGoodsLLY.setGravity(Gravity.CENTER);
		newGoodsLLY.setLayoutParams(new LinearLayout.LayoutParams(
				width * 2 / 8, titleH));
		RadioButton newGoods = new RadioButton(mContext);
		newGoods.setTextColor(colorList);
		newGoods.setGravity(Gravity.CENTER);
		newGoods.setTextSize(14);
		newGoods.setText("新品");
		newGoods.setButtonDrawable(new ColorDrawable(0));
		newGoods.setBackgroundColor(0);
		newGoods.setLayoutParams(new LinearLayout.LayoutParams(
				width * 2 / 8, titleH));
		newGoods.setTag(1);
		newGoods.setOnClickListener(titleClickListener);
		newGoodsLLY.addView(newGoods);
		titlelly.addView(newGoodsLLY);

		LinearLayout guolvLLY = new LinearLayout(mContext);
		guolvLLY.setGravity(Gravity.CENTER);
		guolvLLY.setLayoutParams(new LinearLayout.LayoutParams(width * 2 / 8,
				titleH));
		RadioButton guolv = new RadioButton(mContext);
		guolv.setTextColor(colorList);
		guolv.setGravity(Gravity.CENTER);
		guolv.setTextSize(14);
		guolv.setText("筛选");
		guolv.setButtonDrawable(new ColorDrawable(0));
		guolv.setCompoundDrawablePadding(5);
		guolv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		guolv.setBackgroundColor(0);
		guolv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, titleH));
		guolvLLY.addView(guolv);

		guolv.setTag(2);
		guolv.setOnClickListener(titleClickListener);
		titlelly.addView(guolvLLY);

		View line = new View(mContext);
		param = new LinearLayout.LayoutParams(1, titleH);
		line.setBackgroundColor(Color.parseColor("#D7D7D7"));
		line.setLayoutParams(param);
		titlelly.addView(line);

		ImageView iv = new ImageView(mContext);
		iv.setLayoutParams(new LinearLayout.LayoutParams(width / 8, titleH));
		iv.setBackgroundColor(0);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setImageResource(R.drawable.qrcode);
		iv.setTag(3);
		iv.setOnClickListener(titleClickListener);
		titlelly.addView(iv);
		return titlelly;
	}

	private void setTitle(int index) {
		// Each button sits in its own wrapper layout, so its checked state is set by hand: the
		// button at index is checked and every other one is unchecked.
		if (index < titles.getChildCount()) {
			for (int i = 0; i < titles.getChildCount(); i++) {
				View o = titles.getChildAt(i);

				boolean checked = index == i ? true : false;
				RadioButton item = null;
				if (o instanceof RadioButton) {
					item = (RadioButton) o;
				} else if (o instanceof ViewGroup) {
					// Takes the first child of a wrapper as its button; the divider line and the
					// image are not ViewGroups and are skipped.
					item = (RadioButton) ((ViewGroup) o).getChildAt(0);
				} else {
					continue;
				}
				item.setChecked(checked);
				if (checked) {
					LogUtil.log("setTitle ", "title selected " + item.getText());
				}
			}
		}
	}

	private void changeShowView() {
	}

	private View.OnClickListener titleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every view using this listener carries an Integer tag, so the cast holds; tag 3, the
			// image, does not change which button is selected.
			int index = (Integer) v.getTag();
			if (index == 3) {
				changeShowView();
			} else {
				setTitle(index);
			}
		}
	};

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 until putData has run once, so the list can be attached before any data
			// arrives.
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
			ProductViewHolder[] productViewHolders;
			if (contentView == null) {
				// Builds a row with two product cells and stores their ProductViewHolder array as
				// the row's tag for reuse.
				contentView = ShoppingListViewItem.getProductItemView(mContext,
						UnionApplication.SCREEN_WIDTH, 2);
				productViewHolders = (ProductViewHolder[]) contentView
						.getTag();
				int length = productViewHolders.length;
				for (int i = 0; i < length; i++) {
					ProductViewHolder productViewHolder = productViewHolders[i];
					// Click listeners are set only once, when a row is created; reused rows keep
					// them.
					productViewHolder.mainreout.setOnClickListener(CustomerAllGoodsFragment.this);
				}
			} else {
				productViewHolders = (ProductViewHolder[]) contentView
						.getTag();
			}
			Product[] ps = (Product[]) getItem(position);
			Product p = null;
			ProductViewHolder viewHolder = null;
			for (int i = 0; i < productViewHolders.length; i++) {
				viewHolder = productViewHolders[i];
				// Fills cells left to right, and a null second slot hides that cell and stops the
				// loop for this row.
				p = ps[i];

				viewHolder.mainreout.setVisibility(p == null ? View.GONE
						: View.VISIBLE);
				if (p == null) {
					break;
				}
				viewHolder.pname.setText(p.getpName());
				// Prefixes the price with the yuan sign and adds a "people bought" suffix to the
				// sale count.
				viewHolder.price.setText("¥" + p.getPrice());
				viewHolder.saleCount.setText(p.getPayCount() + "人已买");
				String facePhoto = p.getFacePhoto();
				// Shows the default image when no photo name is given, so a reused cell never
				// keeps the photo of a product it showed earlier.
				if (!StringUtil.isEmpty(facePhoto)) {
					ImageManager.getInstace(mContext).display(
							viewHolder.facePhoto,
							p.getFacePhotoPath() + UnionApplication.addImgStr()
									+ facePhoto);
				} else {
					viewHolder.facePhoto.setImageResource(R.drawable.shopping_default_img);
				}
				// Stores the product on the name view so onClick can find it from the holder
				// without knowing the row's position.
				viewHolder.pname.setTag(p);

			}
			return contentView;
		}
	}

	@Override
	public void onClick(View v) {
		Object object = v.getTag();
		// Tags of any other type are ignored, and clicks are dropped silently when no item
		// listener has been set.
		if (object != null && object instanceof ProductViewHolder) {
			ProductViewHolder holder = (ProductViewHolder) v.getTag();
			Product mProduct = (Product) holder.pname.getTag();
			if (mProductItemClickListener != null) {
				mProductItemClickListener.onItemClick(mProduct);
			}
		}
	}

}
