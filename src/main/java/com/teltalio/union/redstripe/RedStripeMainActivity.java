/*
 * Screen that lists mall products filtered to red-stripe goods, page by page, with pull-down
 * refresh and pull-up loading, and leads a chosen product into the shopping-program screen. Both
 * beans report to this one listener: results tagged TAG_DETAIL are specs, and any other tag is
 * taken as a list page. A tap stores clickProduct, then reuses the product's cached details or
 * fetches them. page and isRefresh are set before each list request and read when its result
 * arrives.
 */
package com.teltalio.union.redstripe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.ProductBean;
import com.teltalio.bean.union.shopping.bean.ShoppingMainBean;
import com.teltalio.model.mall.Product;
import com.teltalio.model.mall.ProductAll;
import com.teltalio.model.mall.ProductDetail;
import com.teltalio.model.mall.ProductSpec;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.control.ProcessController;
import com.teltalio.union.enity.LocationAdrress;
import com.teltalio.union.login.LoginActivity;
import com.teltalio.union.ui.BaseFragmentActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 红条首页：分页列出可用红条购买的商品，选中商品(及规格)后进入购物方案
 */
public class RedStripeMainActivity extends BaseFragmentActivity implements BeanListener,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	private static final String MALL_URL = "http://api.mall.example:1800/BusinessPlatServiceHandel.ashx?";
	/** 商品列表的筛选条件：只要红条商品 */
	private static final String SCREENING_REDGO = "RedGo";
	private static final String TAG_DETAIL = "Detail";
	/**
	 * Page size, sent as text with every list request.
	 */
	private static final int COUNT = 10;

	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView mListView;
	private TextView tvEmpty;
	private ShoppingMainBean mShoppingMainBean;
	private ProductBean mProductBean;
	private List<Product> products = new ArrayList<Product>();
	/**
	 * Base path returned with each list page; an image URL is this, then
	 * UnionApplication.addImgStr(), then the product's photo name.
	 */
	private String facePhotoPath = "";
	private Adapter mAdapter;
	/**
	 * Next page to request: reset to 1 on refresh and advanced only when a page brings products.
	 */
	private int page = 1;
	/**
	 * Records what the pending list request was for, so onCompelete knows whether to clear the
	 * list first.
	 */
	private boolean isRefresh = true;
	/**
	 * Product whose spec is being chosen; the spec result handler and openPrograms both read it.
	 */
	private Product clickProduct;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_red_stripe_main;
	}

	@Override
	protected void initView() {
		setTitle("红条购物");
		// Registers this screen with the "red" controller, which onDestroy clears.
		ProcessController.createController("red").addCache(this);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.accountAllNotesPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mListView = (ListView) findViewById(R.id.redstripe_list);
		tvEmpty = (TextView) findViewById(R.id.redstripe_empty);
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header view is added to the list here, so position maps straight onto
				// products.
				onProductClick(products.get(position));
			}
		});
		String userAccount = UnionApplication.getUserAccount();
		mShoppingMainBean = new ShoppingMainBean(this, this, userAccount, MALL_URL);
		mProductBean = new ProductBean(this, this, userAccount, MALL_URL, "");
		// The first page loads as a refresh.
		getData(true);
	}

	private void getData(boolean refresh) {
		isRefresh = refresh;
		if (refresh) {
			page = 1;
		}
		LocationAdrress location = UnionApplication.onGetLocationAdrress();
		String longitude = "";
		String latitude = "";
		// Without a GeoPoint the coordinates are sent as empty strings.
		if (location.getGeoPoint() != null) {
			// GeoPoint holds microdegrees, so 116397000 / 1E6 gives 116.397, turned into text by
			// the string concatenation.
			longitude = location.getGeoPoint().getLongitudeE6() / 1E6 + "";
			latitude = location.getGeoPoint().getLatitudeE6() / 1E6 + "";
		}
		// The query is fixed to red-stripe goods, with page and COUNT as strings plus the user's
		// business area and account; the empty and "0" arguments are passed as they are.
		mShoppingMainBean.getList(false, UnionApplication.getBusinessAreaAccountID(), "", "", "",
				location.getProvice(), location.getCity(), "", "", "0", SCREENING_REDGO,
				page + "", COUNT + "", longitude, latitude, UnionApplication.getBusinessAreaID());
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		getData(true);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		getData(false);
	}

	private void onProductClick(Product product) {
		clickProduct = product;
		// Details fetched earlier for this product are reused, so a second tap makes no network
		// call.
		List<ProductDetail> details = product.getmProductDetails();
		if (details != null && details.size() > 0) {
			selectDetail(details);
		} else {
			// The reply arrives in onCompelete under TAG_DETAIL.
			mProductBean.getDetailProducts(TAG_DETAIL, product.getPid());
		}
	}

	/**
	 * 只有一个规格时直接进入购物方案，多个时先选规格
	 */
	private void selectDetail(final List<ProductDetail> details) {
		if (details.size() == 1) {
			openPrograms(details.get(0));
			return;
		}
		// Each choice reads like "Color:Red Size:L ￥99": every spec as name:value, then the price;
		// with no specs it is just the price.
		String[] items = new String[details.size()];
		for (int i = 0; i < details.size(); i++) {
			ProductDetail d = details.get(i);
			StringBuilder sb = new StringBuilder();
			if (d.getSpecs() != null) {
				for (ProductSpec s : d.getSpecs()) {
					sb.append(s.getSpecName()).append(":").append(s.getSpecValue()).append(" ");
				}
			}
			sb.append("￥").append(d.getPrcie());
			items[i] = sb.toString().trim();
		}
		new AlertDialog.Builder(this).setTitle("选择规格")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the row index, and items were built in the same order as
						// details.
						openPrograms(details.get(which));
					}
				}).setNegativeButton("取消", null).create().show();
	}

	private void openPrograms(ProductDetail detail) {
		// Login is checked only at this last step, so browsing and choosing specs work while
		// logged out; after the login screen opens nothing resumes here, and the user must tap
		// again.
		if (!UnionApplication.isLogin()) {
			showToastMessage("请先登录");
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		// clickProduct and the chosen detail go to the next screen together.
		RedStripeShoppingProgramsActivity.onRedStripeShoppingProgramsActivity(this, clickProduct, detail);
	}

	@Override
	public void onStart(String tag) {
		// Only the spec request shows a progress dialog; list loading relies on the pull
		// indicators.
		if (TAG_DETAIL.equals(tag)) {
			showProgress("正在获取商品规格");
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onCompelete(String tag, Object result) {
		cancelProgress();
		if (TAG_DETAIL.equals(tag)) {
			// The spec reply must be a JSONArray; anything else counts as no details.
			List<ProductDetail> details = result instanceof JSONArray ? ProductDetail.onParse((JSONArray) result) : null;
			// An empty spec list or a missing clickProduct blocks the purchase with a message.
			if (details == null || details.size() == 0 || clickProduct == null) {
				showToastMessage("该商品信息不完整不能购买");
				return;
			}
			// Cached on the product, so the next tap on it skips the request.
			clickProduct.setmProductDetails(details);
			selectDetail(details);
			return;
		}
		// Both pull indicators are finished, since this result may answer either gesture.
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		// Any result not tagged TAG_DETAIL is cast to ProductAll, so another type throws here.
		ProductAll all = (ProductAll) result;
		// Clearing only once the reply arrives keeps the old rows on screen while a refresh is
		// pending.
		if (isRefresh) {
			products.clear();
		}
		if (all != null) {
			facePhotoPath = all.getFacePhotoPath();
			if (all.getProducts() != null && all.getProducts().size() > 0) {
				products.addAll(all.getProducts());
				// page moves on only after a non-empty page, so an empty load-more asks for the
				// same page next time; after pages 1 and 2 have loaded, page is 3.
				page++;
			} else if (!isRefresh) {
				showToastMessage("没有更多商品了");
			}
		}
		mAdapter.notifyDataSetChanged();
		// The empty view shows whenever nothing is listed, whether after a refresh or after an
		// empty load.
		tvEmpty.setVisibility(products.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onError(String tag, String errorCode, String errorMessage) {
		// On error, products and page stay as they were, so pulling again requests the same page.
		cancelProgress();
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		showToastMessage(errorMessage);
	}

	@Override
	protected void onDestroy() {
		// Both beans are stopped and the "red" controller entry made in initView is removed before
		// the base class tears down.
		if (mShoppingMainBean != null) {
			mShoppingMainBean.stop();
		}
		if (mProductBean != null) {
			mProductBean.stop();
		}
		ProcessController.clearController("red");
		super.onDestroy();
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflated with a null parent, so the item root's layout_ attributes are not
				// applied against the ListView.
				convertView = LayoutInflater.from(RedStripeMainActivity.this).inflate(R.layout.redstripe_main_one_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.redstripe_item_img);
				holder.name = (TextView) convertView.findViewById(R.id.redstripe_item_name);
				holder.price = (TextView) convertView.findViewById(R.id.redstripe_item_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Product p = products.get(position);
			// The image URL is facePhotoPath, then addImgStr(), then the photo name; the same
			// default drawable is passed for both fallback arguments.
			ImageUtils.getInstace(RedStripeMainActivity.this).display(holder.img,
					facePhotoPath + UnionApplication.addImgStr() + p.getFacePhoto(),
					R.drawable.shopping_default_img, R.drawable.shopping_default_img);
			holder.name.setText(p.getpName());
			holder.price.setText("￥" + p.getPrice());
			holder.price.setTextColor(Color.RED);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView img;
		TextView name, price;
	}
}
