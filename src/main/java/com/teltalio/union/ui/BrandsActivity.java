/*
 * Shows brands grouped by customer type: a strip of radio-button tabs, a ViewPager of
 * BrandsFragment pages, and a popup grid that lists the same types. initView requests the type
 * list, and its "Types" response inserts the fetched types between the local "全部" and "其他"
 * entries, then builds the tabs and the pager. Every page change goes through tabSelected, which
 * either hands cached brands to the page's fragment or registers an empty cache entry and requests
 * data. datasCache, keyed by type ID, holds the paging state shared by the request, response,
 * error, refresh and load-more handlers.
 */
package com.teltalio.union.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.BrandsBean;
import com.teltalio.bean.union.CustomerTypeBean;
import com.teltalio.model.response.ResponseCode;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.Brands;
import com.teltalio.model.CustomerType;
import com.teltalio.union.http.Api;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandsActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener, BeanListener,
		BrandsFragment.BrandsFragmentListener {
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private HorizontalScrollView mScrollView;
	private View indicate;
	/**
	 * Starts as the screen width but is replaced by the scroll view's width in initRadioButton.
	 */
	private int tabsWidth = UnionApplication.SCREEN_WIDTH;
	private int tabWidth = 0;
	private ImageView brandIv;
	private PopupWindow tabPopWindow = null;
	private List<CustomerType> mCustomerTypes = null;
	/**
	 * Most tabs that share the strip width; with more types each tab gets a quarter of the width,
	 * the strip scrolls and the popup button is shown.
	 */
	private int TITLE_COUNT = 4;
	private ViewGroup.LayoutParams params;
	Api api;
	private LayoutInflater inflater;
	/**
	 * An entry's presence marks a type as requested; onStart, onCompelete and onError ignore any
	 * tag that has no entry.
	 */
	private Map<String, BrandData> datasCache = new HashMap<String, BrandData>();
	private CustomerTypeBean mCustomerTypeBean = null;
	private BrandsBean mBrandsBean = null;
	/**
	 * Type of the checked tab; getData, onHeaderRefresh and onLoadMore read it.
	 */
	private CustomerType selectCustomerType;
	private BrandsFragment currentBrandsFragment = null;

	@Override
	protected int getLayoutId() {
		return R.layout.brands;
	}

	@Override
	protected void initView() {
		setTitle("品牌街");
		api = getApi();
		mCustomerTypes = new ArrayList<CustomerType>();

		/**
		 * 添加界面上默认的全部和其他类别
		 */
		CustomerType mAll = new CustomerType("", "全部");
		// "全部" uses an empty type ID and "其他" uses "-1"; fetched types are later inserted at index
		// 1, so "全部" stays first and "其他" last.
		mCustomerTypes.add(mAll);
		CustomerType otherCustomerType = new CustomerType("-1", "其他");
		mCustomerTypes.add(otherCustomerType);
		mCustomerTypeBean = new CustomerTypeBean(this, this, UnionApplication
				.getUserAccount(), "http://api.union.example:1800/JoinCustomer.ashx?");
		mBrandsBean = new BrandsBean(this, this,
				UnionApplication.getUserAccount(),
				"http://api.union.example:1800/JoinCustomer.ashx?");
		// The answer arrives in onCompelete with tag "Types", which builds the tabs; until then
		// mRadioGroup and mViewPager are unset.
		mCustomerTypeBean.getBrandCustomerType("Types", UnionApplication
				.getCurrentUser().getMemberID(), UnionApplication
				.getBusinessAreaAccountID(), UnionApplication
				.getBusinessAreaID());
	}

	/**
	 * 动态创建RadioButton
	 */
	private void initRadioButton() {
		if (mCustomerTypes == null || mCustomerTypes.size() <= 0) {
			return;
		}
		if (inflater == null) {
			inflater = LayoutInflater.from(BrandsActivity.this);
		}
		brandIv = (ImageView) findViewById(R.id.brand_iv);
		brandIv.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.brand_pager);
		mViewPager.setOnPageChangeListener(this);

		mScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mRadioGroup = (RadioGroup) findViewById(R.id.brands_radioGroup);
		final int tabsHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

		tabsWidth = mScrollView.getWidth();
		// Example: a 1080 strip, a 120 brand_iv and 6 types give (1080-120)/4 = 240 per tab; 3
		// types give 1080/3 = 360 with the button hidden.
		if (mCustomerTypes.size() == 0 || mCustomerTypes.size() > TITLE_COUNT) {
			int brandIvW = getResources().getDimensionPixelSize(
					R.dimen.brand_iv_width);
			tabsWidth = tabsWidth - brandIvW;
			brandIv.setVisibility(View.VISIBLE);
			tabWidth = (int) (tabsWidth / TITLE_COUNT);
		} else {
			tabWidth = (int) (tabsWidth / mCustomerTypes.size());
			brandIv.setVisibility(View.GONE);
		}
		indicate = findViewById(R.id.indicate);
		int showWidth = 80;
		params = indicate.getLayoutParams();
		params.width = tabWidth;
		// Centres an 80-pixel bar inside one tab: a 240 tab gets 80 padding on each side.
		int padding = (params.width - showWidth) / 2;
		indicate.setPadding(padding, 0, padding, 0);
		indicate.setLayoutParams(params);
		for (int i = 0; i < mCustomerTypes.size(); i++) {
			CustomerType mCustomerType = mCustomerTypes.get(i);
			RadioButton tempButton = (RadioButton) inflater.inflate(
					R.layout.brand_type_title_item, null);
			tempButton.setText(mCustomerType.getTypeName().toString());
			tempButton.setTextSize(14);
			tempButton.setTag(mCustomerType);
			RadioGroup.LayoutParams pa = new RadioGroup.LayoutParams(tabWidth,
					tabsHeight);
			pa.gravity = Gravity.CENTER;
			tempButton.setLayoutParams(pa);
			mRadioGroup.addView(tempButton);

			// onCheckedChanged subtracts 1 from this ID to get the page index, so IDs must stay
			// index + 1.
			tempButton.setId(i + 1);
			tempButton.setOnCheckedChangeListener(this);
		}
		// Set before the adapter is attached, since the pager may build pages that read the
		// selection.
		selectCustomerType = (CustomerType) mRadioGroup.getChildAt(0).getTag();
		mViewPager.setAdapter(new TabsFragmentPagerAdapter(
				getSupportFragmentManager()));
		// Loads the first page's data directly, without waiting for a swipe or click.
		this.onPageSelected(0);
	}

	private void tabSelected(int index) {
		RadioButton childAt = (RadioButton) mRadioGroup.getChildAt(index);
		// Checking the button also fires onCheckedChanged, which moves the pager to this same
		// index.
		childAt.setChecked(true);
		int left = childAt.getLeft();
		int right = childAt.getRight();
		int width = this.getWindow().getDecorView().getWidth();
		// Scrolls so the tab sits mid-window: a tab at 720..960 in a 1080 window gives 720 - 540 +
		// 120 = 300.
		int x = left - width / 2 + (right - left) / 2;
		mScrollView.scrollTo(x, 0);
		selectCustomerType = (CustomerType) childAt.getTag();
		final String typeID = selectCustomerType.getTypeID();
		// The fragment comes from the pager adapter's getItem, which reuses or fills the map keyed by type ID.
		currentBrandsFragment = (BrandsFragment) ((TabsFragmentPagerAdapter) mViewPager
				.getAdapter()).getItem(index);
		if (datasCache.containsKey(typeID)) {
			BrandData bd = datasCache.get(typeID);
			Bundle bundle = new Bundle();
			@SuppressWarnings("unchecked")
			ArrayList<Brands> brandses = (ArrayList<Brands>) bd.datas;
			bundle.putSerializable("datas", brandses);
			currentBrandsFragment.setData(bd.datas);
		} else {
			// The empty entry is registered before getData so that the response, onStart and
			// onError recognise this type's tag, and page 1 with count 10 is read from it.
			BrandData bd = new BrandData();
			datasCache.put(typeID, bd);
			getData();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.brand_iv) {
			showPop();

		}
	}

	/**
	 * 显示商标种类
	 */
	private void showPop() {
		// The arrow turns up here; the dismiss override turns it back however the popup closes.
		brandIv.setImageResource(R.drawable.bg_brand_iv_up);
		if (tabPopWindow == null) {
			View view = LayoutInflater.from(BrandsActivity.this).inflate(
					R.layout.pop_brandstab, null);
			tabPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true) {
				@Override
				public void dismiss() {
					brandIv.setImageResource(R.drawable.bg_brand_iv_down);
					super.dismiss();
				}
			};
			GridView gridview = (GridView) view.findViewById(R.id.gridview);
			gridAdapter = new CustomerGridViewAdapter();
			gridview.setAdapter(gridAdapter);
			ColorDrawable background = new ColorDrawable(Color
					.parseColor("#00000000"));
			tabPopWindow.setBackgroundDrawable(background);
			tabPopWindow.setOutsideTouchable(false);
		}
		// The popup drops below the tab strip.
		tabPopWindow.showAsDropDown(findViewById(R.id.horizontalScrollView));
	}

	@Override
	protected void onDestroy() {
		// Cancels requests still in flight before the activity goes away.
		if (api != null)
			api.cancel();
		super.onDestroy();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// The indicator's left margin follows the swipe: width*position + width*offset, so
		// position 1 at offset 0.5 with 240 tabs gives 360. The cast requires the indicator's
		// parent to be a LinearLayout.
		if (position == 0) {
			((LinearLayout.LayoutParams) params).setMargins(
					(int) (params.width * positionOffset), 0, 0, 0);
		} else {
			((LinearLayout.LayoutParams) params).setMargins(params.width
					* position + (int) (params.width * positionOffset), 0, 0, 0);
		}

		indicate.setLayoutParams(params);
	}

	@Override
	public void onPageSelected(int position) {
		tabSelected(position);
	}

	/**
	 * Paging state for one type: page is the next 1-based page to request, count is the page size,
	 * and allData is set once the list reaches the server total.
	 */
	class BrandData {
		List<Brands> datas;
		int page = 1;
		int count = 10;
		boolean allData = false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 获取类别对象
	 */
	private CustomerType getCustomerTypeFromView(int position) {
		RadioButton childAt = (RadioButton) mRadioGroup.getChildAt(position);
		return (CustomerType) childAt.getTag();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// With nothing selected, the key of "全部", the empty type ID, is used.
		String typeId = "";
		if (selectCustomerType != null) {
			typeId = selectCustomerType.getTypeID();
		}
		BrandData bd = datasCache.get(typeId);
		int page = 1;
		int count = 10;
		if (bd != null) {
			page = bd.page;
			count = bd.count;
		}
		// The type ID goes in two arguments; the response tag is matched against datasCache keys.
		mBrandsBean.getBrands(typeId, typeId, page, count, UnionApplication
				.getCurrentUser().getMemberID(), UnionApplication
				.getBusinessAreaAccountID(), UnionApplication
				.getBusinessAreaID());
	}

	/**
	 * 点击Radiobutoon的监听
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the previous button also calls this listener, with false; only the newly
		// checked one acts.
		if (isChecked) {
			int id = buttonView.getId();
			mViewPager.setCurrentItem(id - 1);
			if (tabPopWindow != null && tabPopWindow.isShowing()) {
				tabPopWindow.dismiss();
			}
		}
	}

	@Override
	public void onCompelete(String tag, Object result) {
		stopProgressDialog();
		if (tag.equals("Types")) {
			List<CustomerType> temp = CustomerType
					.getList((JSONArray) result);
			if (temp != null && temp.size() >= 0) {
				// Fetched types go between "全部" and "其他", and the tabs are built from the merged
				// list.
				mCustomerTypes.addAll(1, temp);
				initRadioButton();
			}
		} else {
			String typeId = "";
			if (selectCustomerType != null) {
				typeId = selectCustomerType.getTypeID();
			}
			// A response is stored under its own type ID; only the selected type's fragment is
			// updated.
			if (datasCache.containsKey(tag)) {
				JSONObject jsonObject = (JSONObject) result;
				// A missing or non-numeric total leaves t at 0, so the type is marked complete
				// after this response.
				String total = jsonObject.optString("total");
				int t = 0;
				try {
					t = Integer.parseInt(total);
				} catch (Exception e) {
				}
				BrandData bd = datasCache.get(tag);
				if (bd == null) {
					bd = new BrandData();
					datasCache.put(tag, bd);
				}
				List<Brands> temp = Brands.onParse(jsonObject);
				if (temp != null && temp.size() > 0) {
					if (bd.datas == null) {
						bd.datas = new ArrayList<Brands>();
					}
					// Page 1 means a first load or a refresh, so the old items are replaced; later
					// pages are appended.
					if (bd.page == 1) {
						bd.datas.clear();
					}
					bd.datas.addAll(temp);

					Bundle bundle = new Bundle();
					@SuppressWarnings("unchecked")
					ArrayList<Brands> brandses = (ArrayList<Brands>) bd.datas;
					bundle.putSerializable("datas", brandses);
					// Data for other types stays cached and is shown when their tab is selected.
					if (tag.equals(typeId)) {
						currentBrandsFragment.setData(bd.datas);
					}
				}
				// Example: a total of 25 with count 10 is reached after pages 1 to 3 (25 items),
				// and load-more then stops requesting.
				if (bd.datas == null || bd.datas.size() <= 0
						|| bd.datas.size() >= t) {
					bd.allData = true;
				}
			}

		}
	}

	private CustomerGridViewAdapter gridAdapter;

	/**
	 * Lists the same mCustomerTypes as the tabs, so a grid position equals a pager index.
	 */
	class CustomerGridViewAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater
				.from(BrandsActivity.this);

		@Override
		public int getCount() {
			return mCustomerTypes == null ? 0 : mCustomerTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return mCustomerTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pop_brandstab_item,
						null);
			}
			CustomerType item = (CustomerType) getItem(position);
			((RadioButton) convertView).setText(item.getTypeName());
			((RadioButton) convertView).setTag(position);
			// Type IDs are compared, so the grid marks the type of the current tab.
			if (item.getTypeID().equals(selectCustomerType.getTypeID())) {
				((RadioButton) convertView).setChecked(true);
			} else {
				((RadioButton) convertView).setChecked(false);
			}
			convertView.setOnClickListener(mGrivdItemListener);
			return convertView;
		}
	}

	@Override
	public void onError(String tag, String errorCode, String message) {

		stopProgressDialog();
		// A network-down error leaves paging unchanged; other errors for a known type undo the
		// page increment made by onLoadMore, never going below 1.
		if (errorCode.equals(ResponseCode.NETWORK_NOTALIVE)) {
			showToastMessage("网络未连接,请检查网络设置");
		} else {
			if (datasCache.containsKey(tag)) {
				BrandData mBrandData = datasCache.get(tag);
				if (mBrandData.page > 1) {
					mBrandData.page--;
				}
			}
			showToastMessage("获取失败!");
		}
	}

	@Override
	public void onStart(String tag) {

		// A progress dialog is shown only for the types request or for brand tags that have a
		// cache entry.
		if (tag.equals("Types")) {
			startProgressDialog("正在获取类别数据");
		} else if (datasCache.containsKey(tag)) {
			startProgressDialog("正在获取品牌");
		}
	}

	/**
	 * 类别点击监听
	 */
	private View.OnClickListener mGrivdItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Selection then flows through setCurrentItem and onPageSelected to tabSelected.
			tabPopWindow.dismiss();
			int id = (Integer) v.getTag();
			mViewPager.setCurrentItem(id);
		}
	};

	@Override
	public void onHeaderRefresh() {

		// Resets the selected type to page 1 and clears allData before fetching again;
		// loadCompelete is called right away, not when the response arrives.
		String typeId = selectCustomerType.getTypeID();
		if (datasCache.containsKey(typeId)) {
			BrandData mBrandData = datasCache.get(typeId);
			mBrandData.page = 1;
			mBrandData.allData = false;
			getData();
		}
		currentBrandsFragment.loadCompelete();
	}

	@Override
	public void onLoadMore() {

		String typeId = selectCustomerType.getTypeID();
		if (datasCache.containsKey(typeId)) {
			BrandData mBrandData = datasCache.get(typeId);
			// A completed type gets no further request, only a message.
			if (mBrandData.allData) {
				showToastMessage("已经获取全部品牌");
				currentBrandsFragment.loadCompelete();
			} else {
				// The page is raised before the request, and onError lowers it again when the
				// request fails.
				mBrandData.page++;
				getData();
			}
		}
	}

	/**
	 * One page per radio button; fragments are reused per type ID through cacheFragment.
	 */
	private class TabsFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// tabSelected also calls this directly to find a page's fragment, so it must return
			// the same instance for a type each time.
			LogUtil.log("TabsFragmentPagerAdapter", position + "");
			CustomerType type = getCustomerTypeFromView(position);
			final String typeId = type.getTypeID();
			Fragment fragment;
			if (cacheFragment.containsKey(typeId)) {
				fragment = cacheFragment.get(typeId);
			} else {
				BrandsFragment f = new BrandsFragment();
				f.setListener(BrandsActivity.this);
				cacheFragment.put(typeId, f);
				fragment = f;
			}

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fragment restored by the FragmentManager is used instead of getItem, so the map
			// follows the instance the pager actually shows.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			((BrandsFragment) fragment).setListener(BrandsActivity.this);
			// Stores the fragment the FragmentManager actually gave for this type ID, replacing
			// any instance made by getItem.
			cacheFragment.put(getCustomerTypeFromView(position).getTypeID(), fragment);
			return fragment;
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public int getCount() {
			// The page count follows the radio buttons, which initRadioButton adds before it sets
			// the adapter.
			return mRadioGroup.getChildCount();
		}

	}

	/**
	 * Maps a type ID to its BrandsFragment; filled by getItem and overwritten in instantiateItem.
	 */
	private Map<String, Fragment> cacheFragment = new HashMap<String, Fragment>();
}
