/*
 * Shows customers as markers on a Baidu map: either one customer, centered with its bubble open,
 * or a list around a given center with a zoom chosen from a distance. One CustomerOverlay is
 * reused. getCustomerOverlay empties it together with shownCustomers, addCustomer fills both in
 * step, and the tap listener uses the marker index to look up the customer and fill the bubble.
 * Tapping a filled bubble forwards the customer to the listener set by setListener.
 */
package com.teltalio.union.ui.nearby;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.teltalio.model.Customer;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.image.ImageManager;
import com.teltalio.union.ui.BaseFragment;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上显示商户。参数 "customer" 显示单个商户；或 "customers"、"latitude"、"longitude"、
 * "selectDistance" 显示一个中心点周围的商户。点击商户气泡回调 CustomerOverlayClickListener。
 */
public class NearbyMapFragment extends BaseFragment {

	/**
	 * 商户气泡点击回调
	 */
	public interface CustomerOverlayClickListener {
		void onClick(Customer customer);
	}

	private LocationView mMapView;
	private MapController mMapController;
	private CustomerOverlay mCustomerOverlay;
	private CustomerOverlayClickListener listener;
	/** 与覆盖物中的标记一一对应的商户 */
	private List<Customer> shownCustomers = new ArrayList<Customer>();

	private final int screen_w = 8;
	/**
	 * getZoomLevel compares these entries with the requested width divided by screen_w; the
	 * nearest entry's index plus 3 becomes the map zoom level.
	 */
	private final int[] ds = new int[] { 2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000,
			2000, 1000, 500, 200, 100, 50, 50 };

	public void setListener(CustomerOverlayClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.nearby_map;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initView() {
		View root = getView();
		mMapView = (LocationView) root.findViewById(R.id.mMapView);
		mMapController = mMapView.getController();
		mMapController.setZoom(15);
		mMapView.setBuiltInZoomControls(false);
		mMapController.enableClick(true);
		((ZoomControlView) root.findViewById(R.id.ZoomControlView)).setMapView(mMapView);

		// Centering on the current location gives a default view; a customer or center point in
		// the arguments then overrides it.
		GeoPoint g = UnionApplication.onGetLocationAdrress().getGeoPoint();
		if (g != null) {
			setMapCenter(g);
		}

		Bundle args = getArguments();
		if (args == null) {
			return;
		}
		Customer customer = (Customer) args.getSerializable("customer");
		if (customer != null) {
			showCustomer(customer);
		} else if (args.containsKey("customers")) {
			// Missing latitude, longitude or selectDistance read as 0.
			showCustomer(args.getInt("latitude"), args.getInt("longitude"), args.getInt("selectDistance"),
					(List<Customer>) args.getSerializable("customers"));
		}
	}

	public void setMapCenter(GeoPoint geoPoint) {
		if (mMapView == null || geoPoint == null) {
			return;
		}
		mMapView.getController().setCenter(geoPoint);
		mMapView.refresh();
	}

	/**
	 * 显示单个商户并打开它的气泡
	 */
	private void showCustomer(Customer customer) {
		CustomerOverlay co = getCustomerOverlay();
		// Removing before adding keeps the overlay in the list exactly once.
		mMapView.getOverlays().remove(co);
		mMapView.getOverlays().add(co);
		GeoPoint point = addCustomer(co, customer);
		if (point != null) {
			mMapView.getController().setCenter(point);
			mMapView.refresh();
			// Index 0 is this customer, the only marker after the overlay was emptied.
			co.onTap(0);
		}
	}

	/**
	 * 以 (latitude, longitude) 为中心显示 km 公里内的商户，坐标为百万分之一度
	 */
	public void showCustomer(int latitude, int longitude, int km, List<Customer> customers) {
		if (mMapView == null) {
			return;
		}
		CustomerOverlay co = getCustomerOverlay();
		mMapView.getOverlays().remove(co);
		mMapView.getOverlays().add(co);
		if (customers != null) {
			for (Customer customer : customers) {
				addCustomer(co, customer);
			}
		}
		// The zoom covers twice the radius in meters, e.g. km 5 gives 10000.
		mMapController.setZoom(getZoomLevel(km * 2 * 1000));
		mMapView.refresh();
		setMapCenter(new GeoPoint(latitude, longitude));
	}

	/**
	 * 没有坐标的商户不加标记，返回 null
	 */
	private GeoPoint addCustomer(CustomerOverlay co, Customer customer) {
		String strLatitude = customer.getLatitude();
		String strLongitude = customer.getLongitude();
		if (StringUtil.isEmpty(strLatitude) || StringUtil.isEmpty(strLongitude)) {
			return null;
		}
		try {
			double lat = Double.parseDouble(strLatitude);
			double lon = Double.parseDouble(strLongitude);
			// Degrees become integer millionths, e.g. "39.915" gives 39915000; the cast drops any
			// further fraction.
			GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
			co.addItem(new OverlayItem(point, customer.getCustomerName(), customer.getAddr()));
			shownCustomers.add(customer);
			return point;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 唯一的商户覆盖物，每次取用时清空
	 */
	private CustomerOverlay getCustomerOverlay() {
		if (mCustomerOverlay == null) {
			Drawable mark = getResources().getDrawable(R.drawable.bg_map_customer_n);
			mCustomerOverlay = new CustomerOverlay(getActivity(), mark, mMapView);
			mCustomerOverlay.setLayoutId(R.layout.pop_customer);
			mCustomerOverlay.setOnTapListener(new CustomerOverlay.OnTapListener() {
				@Override
				public void onTap(int index, View popupView) {
					// The range check ignores taps whose index has no customer entry.
					if (index >= 0 && index < shownCustomers.size()) {
						putCustomerInPop(popupView, shownCustomers.get(index));
					}
				}
			});
		}
		// Every call empties the overlay, so each caller starts from no markers.
		mCustomerOverlay.removeAll();
		shownCustomers.clear();
		return mCustomerOverlay;
	}

	private void putCustomerInPop(View popupView, final Customer customer) {
		ImageView customerLogo = (ImageView) popupView.findViewById(R.id.customer_logo);
		TextView customerName = (TextView) popupView.findViewById(R.id.customer_name);
		// The bubble layout's listview and goThere views are hidden, leaving only logo and name.
		popupView.findViewById(R.id.listview).setVisibility(View.GONE);
		popupView.findViewById(R.id.goThere).setVisibility(View.GONE);
		ImageManager.getInstace(getActivity()).display(customerLogo,
				customer.getLogoAndFacePhotoPath() + UnionApplication.getImgSize(2) + customer.getLogo(),
				customerLogo.getWidth(), customerLogo.getHeight(), R.drawable.default_logo);
		customerName.setText(customer.getCustomerName());
		popupView.setTag(customer);
		popupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(customer);
				}
			}
		});
	}

	/**
	 * 根据显示的距离宽度（米）取地图缩放级别
	 */
	private int getZoomLevel(int distance) {
		// distance is divided by screen_w and matched to the nearest ds entry, and ties keep the
		// earlier index. Example: 10000 / 8 = 1250 is nearest 1000 at index 11, giving level 14.
		int diff, m = 0, flagDiff = Integer.MAX_VALUE;
		distance = distance / screen_w;
		for (int i = 0; i < ds.length; i++) {
			diff = Math.abs(ds[i] - distance);
			if (diff < flagDiff) {
				flagDiff = diff;
				m = i;
			}
		}
		return m + 3;
	}

	@Override
	public void onDestroy() {
		// The map view is destroyed before the fragment's own teardown.
		if (mMapView != null) {
			mMapView.destroy();
		}
		super.onDestroy();
	}
}
