/*
 * The product list and photo path come from upAdapter, or from the arguments if no list was set
 * when the view is built. setListView hands them to a ShoppingAdapter together with the item click
 * listener. A pull at either end asks shoppingListener for data, with a tag naming which end was
 * pulled. The spinners keep running until upAdapter gets a list or upfinish is called.
 */
package com.teltalio.union.Shopping;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.model.mall.Product;
import com.teltalio.union.yt.R;

import java.util.List;

/**
 * Product grid (two products a row, through ShoppingAdapter) with pull-to-refresh. The grid twin
 * of ShoppingFramentList: pulls go to shoppingListener, which later calls upAdapter or upfinish.
 */
public class ShoppingFramentGongge extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener {
	private AbPullToRefreshView mAbPullToRefreshView;
	ListView list;
	ShoppingAdapter adapter;
	List<Product> ps; // 商品列表
	public String facePhotoPath;
	private ShoppingActivity.ShoppingListener shoppingListener;
	private ProductItemClickListener mProductItemClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_shopping_frament_gongge, container, false);
		Bundle bundle = getArguments();
		// A non-null ps means upAdapter already supplied data, which takes precedence over the
		// arguments; when the view is rebuilt, the stored list is reused.
		if (bundle != null && ps == null) {
			ps = (List<Product>) bundle.getSerializable("products");
			facePhotoPath = bundle.getString("FacePhotoPath");
		}
		setListView(view);
		return view;
	}

	public void setshoppingListener(ShoppingActivity.ShoppingListener listener) {
		this.shoppingListener = listener;
	}

	/**
	 * 设置格子中商品的点击事件
	 */
	public void setProductItemClickListener(ProductItemClickListener listener) {
		this.mProductItemClickListener = listener;
	}

	private void setListView(View v) {
		mAbPullToRefreshView = (AbPullToRefreshView) v.findViewById(R.id.accountAllNotesPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		list = (ListView) v.findViewById(R.id.allNotesListList);
		RelativeLayout header = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.shopping_hearderview, null);
		RelativeLayout footer = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.shopping_footerview, null);
		// Header and footer rows are added before setAdapter, because older Android versions
		// reject addHeaderView after an adapter is set.
		list.addHeaderView(header);
		list.addFooterView(footer);
		// The click listener is captured here, so later calls to setProductItemClickListener do
		// not reach this adapter.
		adapter = new ShoppingAdapter(getActivity(), mProductItemClickListener);
		adapter.setProducts(ps);
		adapter.setFacePhotoPath(facePhotoPath);
		list.setAdapter(adapter);
	}

	/**
	 * 更新商品列表. A null list keeps the old one, like ShoppingFramentList.upAdpter.
	 */
	public void upAdapter(List<Product> ps, String str) {
		// A null list does nothing at all, not even stopping the spinners, so callers then need
		// upfinish.
		if (ps != null) {
			this.ps = ps;
			facePhotoPath = str;
			if (adapter == null) {
				// The view is not created yet: onCreateView picks the list up.
				return;
			}
			adapter.setProducts(ps);
			adapter.setFacePhotoPath(str);
			adapter.notifyDataSetChanged();
			upfinish();
		}
	}

	public void upfinish() {
		if (mAbPullToRefreshView != null) {
			// Both ends are stopped, since the reply does not say which pull it served.
			mAbPullToRefreshView.onHeaderRefreshFinish();
			mAbPullToRefreshView.onFooterLoadFinish();
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		if (shoppingListener != null) {
			// The second argument is true for both ends; only the tag string tells a footer load
			// apart from a header refresh.
			shoppingListener.refreshOrMore("onFooterLoad", true);
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		if (shoppingListener != null) {
			shoppingListener.refreshOrMore("onHeaderRefresh", true);
		}
	}
}
