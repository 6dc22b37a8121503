/*
 * Shows merchants near the user's located point or a searched address on a map, loaded page by
 * page, with distance and type filters and a coupon popup for each marker. Setup runs in onCreate
 * and initView: they prepare the map manager, the location client, the distance options, the map
 * and the request beans, then either start a location fix or reuse the cached one. A location fix
 * or a geocoded address sets searchGeoPoint, and searchNearby then calls getData. The reply comes
 * back in onCompelete: page 1 replaces the markers through showCustomer, and later pages append
 * through addCustomer while the server total is above the loaded count. Tapping a marker fetches
 * that customer's coupons into the popup, and tapping the popup opens the customer. The shared
 * state is searchGeoPoint, page, customers and markedCustomers; markedCustomers must stay in the
 * same order as the overlay items.
 */
package com.teltalio.union.ui.nearby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CouponsBean;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.bean.NearbyBean;
import com.teltalio.bean.NearbyTypeBean;
import com.teltalio.dao.NearlyTypePicture;
import com.teltalio.db.DBManager;
import com.teltalio.model.Coupon;
import com.teltalio.model.Customer;
import com.teltalio.model.CustomerType;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.User;
import com.teltalio.union.image.ImageManager;
import com.teltalio.union.ui.BaseFragment;
import com.teltalio.union.ui.BaseFragmentActivity;
import com.teltalio.union.ui.customer.CustomerActivity;
import com.teltalio.union.util.BaiDuLocation;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Network replies for customers and types arrive through the BeanListener callbacks. Picks from
 * the type popup arrive through onTypeClic. The downloaded type-icon sheet arrives through
 * cutBitmap or cutBitmapError.
 */
public class NearbyBaiDuMapActivity extends BaseFragmentActivity implements
		BeanListener, TypeConditionPopupWindow.TypeOnClick, ImageUtils.NeedCutBitmapListener {

	private static final String TAG = "NearbyBaiDuMapActivity";
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	private LocationView mMapView;
	private LocationClient mLocClient;
	private ZoomControlView mZoomControlView;
	EditText search_et;
	LinearLayout nearby_juli_lout, nearby_quanbufenlei_lout, search_lout,
			nearby_paixu_lout;
	TextView search_bt;
	private ImageView headers_left, img_quanbufenlei,
			img_nrarby_juli,dingwei_baidu;
	private TextView zhoubian_liebiao, dingwei_tv,tv_nearby_juli,nearby_quanbufenlei;
	/**
	 * 头部控件
	 */
	ImageView header_nearby_sousuo, header_nearby_sousuo_shopping,
			header_nearby_dingwei, header_nearby_sousuo_m;

	/**
	 * Set by onLocationCompelete from the callback payload.
	 */
	BDLocation location;
	/**
	 * initView appends each instance of this activity here.
	 */
	public static List<Activity> activityList = new LinkedList<Activity>();

	private BaseFragment currentFragment;
	/**
	 * 地图管理器
	 */
	private BMapManager mBMapManager;
	private MKSearch mMKSearch = null;
	private String mCity;
	private NearbyTypeBean nearbyTypeBean;
	private NearbyBean nearbyBean;
	private boolean isRefush = false;
	private DBManager dm;
	/**
	 * 地图控制
	 */
	private MyLocationOverlay mMyLocationOverlay = null;
	private CustomerOverlay mCustomerOverlay = null;
	private MapController mMapController = null;
	private PopupOverlay pop = null;// 弹出泡泡图层
	private LocationData locData = null;
	/**
	 * One-based page of the GetCustomers paging. searchNearby and onTypeClic reset it to 1,
	 * onCompelete increments it while more merchants remain, and onError steps it back.
	 */
	private int page = 1;
	/**
	 * Page size sent with every GetCustomers request.
	 */
	private int count = 10;
	/**
	 * All merchants loaded for the current search. Page 1 sets it to the reply list and later
	 * pages append to it.
	 */
	private List<Customer> customers; // 商家集合
	/**
	 * Degree strings written by getData and reused by onTypeClic, so a type pick searches around
	 * the point of the last request.
	 */
	public String longitude;
	public String latitude;
	/**
	 * Radius in the units of the scopes values. getData multiplies it by 1000 before sending it.
	 */
	int radius;
	/**
	 * Cleared in onDestroy so replies that arrive later skip all view work.
	 */
	private boolean isRunning = true;
	/**
	 * Types parsed in putTypeInfo. The types and typeNames lists hold their ids and names at the
	 * same indexes.
	 */
	private List<CustomerType> CustomerTypes;
	List<String> types;
	List<String> typeNames;// 分类
	private List<CustomerType> datas = new ArrayList<CustomerType>();
	private MyBaseAdapter myBaseAdapter;// 点击商城弹出框
	/**
	 * One single-entry map per type, in CustomerTypes order, from type name to its cropped icon or
	 * null. It is handed to the type popup.
	 */
	private List<Map<String, Bitmap>> listMaps;
	private Map<String, Bitmap> maps;
	/**
	 * 定位显示
	 */
	GeoPoint pt;
	private int tag = 1;
	private AlertDialog mAddrDialog = null;
	/**
	 * Only address results and POI results are acted on; the other search callbacks are left
	 * empty.
	 */
	private MKSearchListener mMKSearchListener = new MKSearchListener() {

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// Closes the progress that search() opened with showProgress.
			cancelProgress();
			if (error != 0) {
				showToastMessage("\u672a\u627e\u5230\u5730\u5740\u4fe1\u606f");
			} else {
				// The geocoded point becomes the centre of the next merchant search.
				searchGeoPoint = res.geoPt;
				if (res.type == 0) {
					// 地理编码结果
					searchNearby();
				} else if (res.type == 1) {
					// 反地理编码结果
					String strInfo = res.strAddr;
					Toast.makeText(NearbyBaiDuMapActivity.this, strInfo,
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
			if (error != 0) {
				Toast.makeText(NearbyBaiDuMapActivity.this, "\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(NearbyBaiDuMapActivity.this, "\u6210\u529f\uff0c\u67e5\u770b\u8be6\u60c5\u9875\u9762",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int error) {
			// 检索执行结果
			if (error != 0) {
				Toast.makeText(NearbyBaiDuMapActivity.this, "\u62b1\u6b49\uff0c\u672a\u67e5\u627e\u5230\u7ed3\u679c",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// A null result only shows a message; no marker is drawn.
			if (result == null) {
				Toast.makeText(NearbyBaiDuMapActivity.this,
						"\u62b1\u6b49\uff0c\u60a8\u586b\u5199\u7684\u641c\u7d22\u6761\u4ef6\uff0c\u672a\u67e5\u627e\u5230\u7ed3\u679c\uff0c\u6362\u4e2a\u6761\u4ef6\u8bd5\u8bd5\uff01", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_nearby_bai_du_map;
	}

	/**
	 * Takes microdegrees with longitude first, although GeoPoint takes latitude first; the swap
	 * happens inside. For example, 116.404° is passed as 116404000.
	 */
	private void setMapCenter(int longitude, int latitude) {
		GeoPoint geo = new GeoPoint(latitude, longitude);
		mMapView.getController().setCenter(geo);
		mMapView.refresh();
	}

	private BDLocationListener mBDLocationListener = new BDLocationListener() {

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix goes through stopLocation with an empty string, which shows the failure
			// text and stops the client.
			if (null == location) {
				stopLocation("");
			} else {
				// Degrees are scaled by 1E6 and truncated to int microdegrees, e.g. 39.9151239
				// becomes 39915123.
				searchGeoPoint = new GeoPoint(
						(int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				// Caches the fix application-wide. initView checks isLoss on this holder to decide
				// whether to locate again or reuse the cached point.
				UnionApplication.onGetLocationAdrress().setGeoPoint(
						searchGeoPoint);
				UnionApplication.onGetLocationAdrress().setBdLocation(location);
				UnionApplication.onGetLocationAdrress().UpdateTime();
				onLocationSucess(location);
			}
		}
	};

	/**
	 * Ignores its parameter. It reads searchGeoPoint and the cached location, so both must be set
	 * before the call; both callers set them first.
	 */
	private void onLocationSucess(BDLocation location) {
		if (currentFragment instanceof NearbyMapFragment) {
			((NearbyMapFragment) currentFragment).setMapCenter(searchGeoPoint);
		}
		// LocationData wants degrees, so the microdegrees are divided back by 1E6.
		locData.longitude = (searchGeoPoint.getLongitudeE6() / 1E6);
		locData.latitude = (searchGeoPoint.getLatitudeE6() / 1E6);
		locData.accuracy = 0F;
		mMyLocationOverlay.setData(locData);
		mMyLocationOverlay
				.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
		// Removing first keeps the location overlay in the overlay list exactly once, even when
		// this runs again after a new fix.
		mMapView.getOverlays().remove(mMyLocationOverlay);
		mMapView.getOverlays().add(mMyLocationOverlay);
		setMapCenter(searchGeoPoint.getLongitudeE6(),
				searchGeoPoint.getLatitudeE6());
		// If the cached location has no address string, a fixed message is shown instead of the
		// address.
		stopLocation(TextUtils.isEmpty(UnionApplication
				.onGetLocationAdrress().getBdLocation().getAddrStr()) ? "\u672a\u77e5\u4f4d\u7f6e,\u8bf7\u6253\u5f00GPS\u548c\u7f51\u7edc\uff01"
				: UnionApplication.onGetLocationAdrress().getBdLocation()
						.getAddrStr());
		// Every successful fix restarts the merchant search around the new point.
		searchNearby();
	}

	/**
	 * Only permission codes 2 and 3 produce a toast; other codes and network state changes are
	 * ignored.
	 */
	private MKGeneralListener mGeneralListener = new MKGeneralListener() {

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 2) {
				showToastMessage("\u60a8\u7684\u7f51\u7edc\u51fa\u9519\u5566\uff01");
			} else if (iError == 3) {
				showToastMessage("\u8f93\u5165\u6b63\u786e\u7684\u68c0\u7d22\u6761\u4ef6\uff01");
			}

		}

		@Override
		public void onGetNetworkState(int iError) {

		}
	};
	private NearbyMapFragment.CustomerOverlayClickListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/**
		 *  百度地图
		 */
			mBMapManager = UnionApplication.getBManager();
			mBMapManager.init(mGeneralListener);
		isRunning = true;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Wires the filter bar and the search bar. The search bar starts hidden until the header
	 * shopping icon is tapped.
	 */
	private void intLout(){
		nearby_juli_lout=(LinearLayout) findViewById(R.id.nearby_juli_lout);
		nearby_juli_lout.setOnClickListener(this);
		nearby_quanbufenlei_lout=(LinearLayout) findViewById(R.id.nearby_quanbufenlei_lout);
		nearby_quanbufenlei_lout.setOnClickListener(this);
		search_lout=(LinearLayout) findViewById(R.id.search_lout);
		search_lout.setVisibility(View.GONE);
		search_et=(EditText) findViewById(R.id.search_et);
		search_bt=(TextView) findViewById(R.id.search_bt);
		search_bt.setOnClickListener(this);
	}
	@Override
	protected void initView() {
		activityList.add(this);
		dm = DBManager.getInstance(this);
		/**
		 * 头部控件
		 */
		header_nearby_sousuo = (ImageView) findViewById(R.id.header_nearby_sousuo);
		header_nearby_sousuo.setVisibility(View.GONE);
		header_nearby_sousuo_shopping = (ImageView) findViewById(R.id.header_nearby_sousuo_shopping);
		header_nearby_sousuo_shopping.setVisibility(View.VISIBLE);
		header_nearby_sousuo_shopping.setOnClickListener(this);
		header_nearby_dingwei = (ImageView) findViewById(R.id.header_nearby_dingwei);
		header_nearby_dingwei.setVisibility(View.GONE);

		// 弹出框
		myBaseAdapter = new MyBaseAdapter();
		/**
		 * 地图搜索
		 */
		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapManager, mMKSearchListener);
		/**
		 * 百度定位
		 */
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(mBDLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(0);
		option.setPriority(1);
		mLocClient.setLocOption(option);
		// Keys are the labels shown in the distance popup; each is a number followed by a
		// two-character suffix. Values are the radius numbers sent to the server.
		scopes = new HashMap<String, Integer>();
		scopes.put("1\u516c\u91cc", 1);
		scopes.put("3\u516c\u91cc", 3);
		scopes.put("5\u516c\u91cc", 5);
		scopes.put("100\u516c\u91cc", 100);
		/**
		 * 获得商家类型列表
		 */
		nearbyTypeBean = new NearbyTypeBean(this, this,
				UnionApplication.getBusinessAreaID(), (UnionApplication.isLogin() ? UnionApplication
						.getCurrentUser().getMemberID() : ""),
				UnionApplication.getBusinessAreaAccountID(),
				"http://api.example:1800/JoinCustomer.ashx?");
		getCustomerType();

		initview();
		intLout();
		initViewMap();
		initData();

		// Without a usable cached fix a new location is started; otherwise the cached point is
		// reused and the success path runs straight away.
		if (UnionApplication.onGetLocationAdrress().isLoss()) {
			startLocation();
		} else {
			searchGeoPoint = UnionApplication.onGetLocationAdrress()
					.getGeoPoint();
			onLocationSucess(UnionApplication.onGetLocationAdrress()
					.getBdLocation());
		}
	}


	/**
	 * The first type name is shown only if the types have already loaded by the time this runs.
	 */
	void initview() {
		headers_left = (ImageView) findViewById(R.id.header_lefts);
		headers_left.setOnClickListener(this);
		img_quanbufenlei = (ImageView) findViewById(R.id.img_quanbufenlei);
		img_quanbufenlei.setOnClickListener(this);
		img_nrarby_juli=(ImageView) findViewById(R.id.img_nrarby_juli);
		img_nrarby_juli.setOnClickListener(this);
		dingwei_baidu=(ImageView) findViewById(R.id.dingwei_baidu);
		dingwei_baidu.setOnClickListener(this);
		zhoubian_liebiao=(TextView) findViewById(R.id.zhoubian_liebiao);
		zhoubian_liebiao.setOnClickListener(this);
		dingwei_tv=(TextView) findViewById(R.id.dingwei_tv);
		nearby_quanbufenlei=(TextView) findViewById(R.id.nearby_quanbufenlei);
		if (typeNames != null && typeNames.size() > 0) {
			nearby_quanbufenlei.setText(typeNames.get(0));
		}
		nearby_quanbufenlei.setOnClickListener(this);
		tv_nearby_juli=(TextView) findViewById(R.id.tv_nearby_juli);
		tv_nearby_juli.setOnClickListener(this);

	}

	/**
	 * Starts at zoom 15 and hides the built-in zoom buttons, because the custom ZoomControlView
	 * drives the map instead.
	 */
	protected void initViewMap() {
		mMapView = (LocationView) findViewById(R.id.mMapView);
		mMapController = mMapView.getController();
		mMapController.setZoom(15);

		mMapView.setBuiltInZoomControls(false);
		mMapController.enableClick(true);
		mZoomControlView = (ZoomControlView) findViewById(R.id.ZoomControlView);
		mZoomControlView.setMapView(mMapView);

		// Centres on the cached point, if any, before a new fix arrives.
		GeoPoint g = UnionApplication.onGetLocationAdrress().getGeoPoint();
		if (g != null) {
			mMapController.setCenter(g);
			mMapView.refresh();
		}
		
		mMapView.regMapViewListener(mBMapManager, new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
				
				// The scale from getBiLI is only computed once merchants are loaded; the returned
				// value is not used here.
				if (customers != null) {
					getBiLI();
				}
			}

			@Override
			public void onMapLoadFinish() {
				LogUtil.log(TAG, "onMapLoadFinish \u7f29\u653e\u7b49\u7ea7"
						+ mMapView.getZoomLevel());
			}

			@Override
			public void onMapAnimationFinish() {
				LogUtil.log(TAG, "onMapAnimationFinish \u7f29\u653e\u7b49\u7ea7"
						+ mMapView.getZoomLevel());
			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
				LogUtil.log(TAG,
						"onGetCurrentMap \u7f29\u653e\u7b49\u7ea7" + mMapView.getZoomLevel());
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				LogUtil.log(TAG,
						"onClickMapPoi \u7f29\u653e\u7b49\u7ea7" + mMapView.getZoomLevel());

			}
		});
		// locData and the location overlay are created here and filled by onLocationSucess on each
		// fix.
		locData = new LocationData();
		// 自定义我的位置
		mMyLocationOverlay = new MyLocationOverlay(mMapView) {
			@Override
			protected boolean dispatchTap() {
				return true;
			}
		};
		mMyLocationOverlay.enableCompass();
		// The zoom button handlers only log.
		final ZoomControls zoomControls = (ZoomControls) mMapView
				.getZoomControls();
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.log(TAG, "\u653e\u5927");
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.log(TAG, "\u7f29\u5c0f");
			}
		});
	}

	/**
	 * Reads the integer zoom level from the float's string form, then scales ds[level-3] up by the
	 * fractional part. For example, level 15.5 gives index 15, ds[12] = 500, and 500 + 500 × 0.5 =
	 * 750. The level must lie between 3 and 19 to stay inside the 17 entries of ds.
	 */
	protected int getBiLI() {
		float level = this.mMapView.getZoomLevel();
		// For example, "15.5" splits to {"15", "5"}, and only the part before the dot is used.
		String[] bl = ("" + level).split("\\.");
		int index = Integer.parseInt(bl[0]);
		float inde = index;
		float bili = (ds[index - 3] + ds[index - 3] * (level - inde));
		LogUtil.log(TAG, " onMapMoveFinish \u7f29\u653e\u7b49\u7ea7 \u7f29\u653e\u7b49\u7ea7" + bili);
		LogUtil.log(TAG, " onMapMoveFinish \u7f29\u653e\u7b49\u7ea7 \u7f29\u653e\u7b49\u7ea7" + mMapView.getZoomLevel());
		return (int) bili;
	}
	/**
	 * Distance from DistanceUtil between the first two loaded merchants. The list needs at least
	 * two merchants whose coordinate strings parse as doubles.
	 */
	public double getJuli() {

		GeoPoint ge1 = new GeoPoint((int) (Double.parseDouble(customers.get(0).getLatitude())*1E6),(int)(Double.parseDouble(customers.get(0).getLongitude())*1E6));
		GeoPoint ge2 = new GeoPoint((int) (Double.parseDouble(customers.get(1).getLatitude())*1E6),(int)(Double.parseDouble(customers.get(1).getLongitude())*1E6));
		/**
		 * 获得两点间距离
		 */
		double jul =  DistanceUtil
				.getDistance(ge1, ge2);

		LogUtil.log(TAG, "\u4e24\u70b9\u95f4\u8ddd\u79bb\uff1a "+jul);
		return jul;
	}
	/**
	 * Divides the distance between the two merchants by the current scale and multiplies by 10.
	 * For example, 1500 / 750 × 10 = 20; any integer part above 0 is only logged.
	 */
	public void getPingmuJuli(){
		/**
		 * 获得两点间在屏幕上的距离
		 */
		double juli = getJuli();
		double pingmujuli=juli/getBiLI()*10;
		LogUtil.log(TAG, "\u4e24\u70b9\u95f4\u5728\u5c4f\u5e55\u4e0a\u8ddd\u79bb\u8ddd\u79bb\uff1a "+pingmujuli+"  \u6beb\u7c73");
		String[] split = (""+pingmujuli).split("\\.");
		// 判断是否重合
		int parseInt = Integer.parseInt(split[0]);
		if (parseInt>0) {
			LogUtil.log(TAG, "\u4e24\u70b9\u95f4\u5c4f\u5e55\u8ddd\u79bb\u8ddd\u79bb\u5c0f\u4e8e1\u6beb\u7c73 \u5408\u5e76");
		}
	}

	/**
	 * getCustomerOverlay empties the overlay and markedCustomers, so afterwards only this customer
	 * is marked. Missing coordinates leave the overlay empty.
	 */
	public void showCustomer(Customer customer) {
		CustomerOverlay co = getCustomerOverlay();
		mMapView.getOverlays().remove(co);
		mMapView.getOverlays().add(co);
		String strLatitude = customer.getLatitude();
		String strLongitude = customer.getLongitude();
		if (StringUtil.isEmpty(strLatitude) || StringUtil.isEmpty(strLongitude)) {

		} else {
			double latitude = Double.parseDouble(strLatitude);
			double longitude = Double.parseDouble(strLongitude);
			GeoPoint mGeoPoint = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));
			OverlayItem item = new OverlayItem(mGeoPoint,
					customer.getCustomerName(), customer.getAddr());
			co.addItem(item);
			markedCustomers.add(customer);
			mMapView.getController().setCenter(mGeoPoint);
			mMapView.refresh();
			// Opens the popup for item 0, which is this customer at markedCustomers index 0.
			co.onTap(0);
		}
	}

	/**
	 * Appends to the loaded list and the overlay without clearing them; onCompelete uses it for
	 * pages after the first. The overlay is added to the map only when it is first created here.
	 */
	public void addCustomer(List<Customer> customers) {

		if (this.customers == null) {
			this.customers = new ArrayList<Customer>();
		}
		this.customers.addAll(customers);
		CustomerOverlay co;
		if (mCustomerOverlay == null) {
			co = getCustomerOverlay();
			mMapView.getOverlays().add(co);
		} else {
			co = mCustomerOverlay;
		}
		if (customers != null) {
			for (Customer customer : customers) {
				try {
					String strLatitude = customer.getLatitude();
					String strLongitude = customer.getLongitude();
					if (StringUtil.isEmpty(strLatitude)
							|| StringUtil.isEmpty(strLongitude)) {
						// Merchants without coordinates get no item and are kept out of
						// markedCustomers too, so item indexes stay aligned.
						continue;
					}
					double lat = Double.parseDouble(strLatitude);
					double lon = Double.parseDouble(strLongitude);
					GeoPoint mGeoPoint = new GeoPoint((int) (lat * 1E6),
							(int) (lon * 1E6));
					OverlayItem item = new OverlayItem(mGeoPoint,
							customer.getCustomerName(), customer.getAddr());
					co.addItem(item);
					markedCustomers.add(customer);
				} catch (Exception e) {

				}
			}
		}
		mMapView.refresh();
	}

	/**
	 * Replaces every marker with the given merchants, then zooms to fit the radius and centres on
	 * the search point. Coordinates are in microdegrees.
	 */
	public void showCustomer(int latitude, int longitude, int selectDistance,
			List<Customer> customers) {
		// Keeps the list passed in as customers. Later pages read from this list; the tap
		// listener reads markedCustomers.
		this.customers = customers;
		CustomerOverlay co = getCustomerOverlay();
		mMapView.getOverlays().remove(co);
		mMapView.getOverlays().add(co);
		if (customers != null) {
			for (Customer customer : customers) {
				try {
					String strLatitude = customer.getLatitude();
					String strLongitude = customer.getLongitude();
					if (StringUtil.isEmpty(strLatitude)
							|| StringUtil.isEmpty(strLongitude)) {
						continue;
					}
					double lat = Double.parseDouble(strLatitude);
					double lon = Double.parseDouble(strLongitude);
					GeoPoint mGeoPoint = new GeoPoint((int) (lat * 1E6),
							(int) (lon * 1E6));
					OverlayItem item = new OverlayItem(mGeoPoint,
							customer.getCustomerName(), customer.getAddr());
					co.addItem(item);
					markedCustomers.add(customer);
				} catch (Exception e) {

				}
			}
		}

		// The radius is turned into a diameter in metres. For example, radius 3 gives 6000, and
		// getZoomLevel returns 14.
		int zoomLevel = getZoomLevel(selectDistance * 2 * 1000);
		mMapController.setZoom((zoomLevel));
		mMapView.refresh();
		setMapCenter(longitude, latitude);
	}

	/**
	 * The overlay and its tap listener are created once. Every call also empties its items and
	 * markedCustomers, so callers must add items again after calling.
	 */
	private CustomerOverlay getCustomerOverlay() {
		if (mCustomerOverlay == null) {
			Drawable mark = getResources().getDrawable(
					R.drawable.bg_map_customer_n);
			mCustomerOverlay = new CustomerOverlay(this, mark, mMapView);
			mCustomerOverlay.setLayoutId(R.layout.pop_customer);
			mCustomerOverlay
					.setOnTapListener(new CustomerOverlay.OnTapListener() {
						// index is the position of the tapped overlay item; markedCustomers holds
						// the customer of each item in the same order.
						@Override
						public void onTap(int index, View popupView) {
							// Taps are ignored while no merchants are loaded.
							if(customers!=null&&customers.size()>0){
							final Customer customer = markedCustomers.get(index);
							// Requests this customer's coupons, page "1" with size "100". The
							// reply arrives later in onCompelete below.
							new CouponsBean(NearbyBaiDuMapActivity.this, new BeanListener() {
								@Override
								public void onStart(String tag) {
								}

								@Override
								public void onError(String arg0, String arg1, String arg2) {
								}

								@Override
								public void onCompelete(String arg0, Object arg1) {
									// Only the reply for the latest tap fills the popup.
									if (customer == customerpopupView && popupView == couponspopupView) {
										putCustomerInPop(popupView, customer, (List<Coupon>) arg1);
									}
								}
							}, UnionApplication.getUserAccount(), "http://api.example:1800/JoinCustomer.ashx?").getList(true,
									customer.getCustomerId(), "1", "100",
									customer.getProvice(), customer.getCity(),
									customer.getLongitude(),
									customer.getLatitude(),
									UnionApplication.getBusinessAreaID(),
									(UnionApplication.isLogin() ? UnionApplication.getCurrentUser()
											.getMemberID() : ""), UnionApplication
											.getBusinessAreaAccountID());
							// These two fields record the latest tap; replies for earlier taps
							// are dropped in the callback.
							customerpopupView = customer;
							couponspopupView = popupView;
							}
						}
					});
		}
		// Items and markedCustomers are cleared together so that index n in both still refers to
		// the same customer.
		mCustomerOverlay.removeAll();
		markedCustomers.clear();
		return mCustomerOverlay;
	}

	/**
	 * The popup view and the customer of the latest marker tap. onCompelete compares against them
	 * to drop older replies.
	 */
	View couponspopupView = null;
	Customer customerpopupView = null;
	/**
	 * Customer for each overlay item, in item order. The tap listener reads it by the item index.
	 */
	private List<Customer> markedCustomers = new ArrayList<Customer>();

	/**
	 * Fills a marker popup with the logo, name and coupon list. The customer is stored as the view
	 * tag, where mCustomerOnClickListener reads it.
	 */
	private void putCustomerInPop(View popupView, Customer customer,
			List<Coupon> coupons) {
		ImageView customerLogo = (ImageView) popupView
				.findViewById(R.id.customer_logo);
		TextView customerName = (TextView) popupView
				.findViewById(R.id.customer_name);
		ListView customerlist = (ListView) popupView
				.findViewById(R.id.listview);
		TextView rl_goThere = (TextView) popupView.findViewById(R.id.goThere);
		rl_goThere.setOnClickListener(gtl);
		TextView view = (TextView) popupView.findViewById(R.id.goThere);
		// The logo URL is the customer's photo path, then the size segment from
		// UnionApplication.getImgSize(2), then the logo name.
		ImageManager
				.getInstace(this)
				.display(
						customerLogo,
						customer.getLogoAndFacePhotoPath()
								+ UnionApplication.getImgSize(2)
								+ customer.getLogo(),
						customerLogo.getWidth(), customerLogo.getHeight(),
						R.drawable.default_logo);
		customerName.setText(customer.getCustomerName());
		// One adapter is shared by every popup, so each fill replaces the previous coupon list.
		customerlist.setAdapter(myBaseAdapter);
		myBaseAdapter.uodate(coupons);
		popupView.setTag(customer);
		popupView.setOnClickListener(mCustomerOnClickListener);
	}

	/**
	 * Divisor that getZoomLevel applies to the distance before looking it up in ds.
	 */
	private final int screen_w = 8;
	/**
	 * Entry i belongs to zoom level i + 3. There are 17 entries, covering levels 3 to 19, and the
	 * last two are equal.
	 */
	private final int[] ds = new int[] {2000000, 1000000,500000, 200000, 100000,
			50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50,50 };

	/**
	 * 
	 * 根据距离区域值获得地图缩放级别
	 * 
	 * @param distance
	 * 
	 * 距离宽度值
	 * 
	 * @return
	 */

	private int getZoomLevel(int distance) {
		// Finds the ds entry nearest to distance / screen_w and returns its index plus 3. For
		// example, 6000 / 8 = 750 is 250 away from both 1000 (index 11) and 500 (index 12), so the
		// result is 14. 25000 matches index 6 exactly, giving 9.
		int diff, m = 0, flagDiff = Integer.MAX_VALUE;
		distance = distance / screen_w;
		for (int i = 0; i < ds.length; i++) {
			diff = Math.abs(ds[i] - distance);
			// The strict comparison keeps the earlier index on a tie, which is the lower zoom
			// level.
			if (diff < flagDiff) {
				flagDiff = diff;
				m = i;
			}
		}
		LogUtil.log(TAG, "index +3:" + (m + 3));
		// 最小缩放级别为3
		return (m + 3);
	}

	/**
	 * The task is built once and run again on each call. doInBack makes the request, and
	 * onPosExcute hands the reply to putTypeInfo.
	 */
	private void getCustomerType() {
		if (nearbyTypeTask == null) {
			nearbyTypeTask = new CustomerAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					UnionApi u = new UnionApi(NearbyBaiDuMapActivity.this,
							"http://api.example:1800/JoinCustomer.ashx?");
					res = u.getCustomerTypeList((UnionApplication.isLogin() ? UnionApplication
							.getCurrentUser().getMemberID() : ""),
							UnionApplication.getBusinessAreaAccountID(),
							UnionApplication.getBusinessAreaID());
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// Any exception here, including one from a null res, is caught and only
					// logged.
					try {
						if (res.flag.equals(Response.FLAG.SUCCESS)) {
							JSONObject jsonObject = (JSONObject) res.data;
							NearbyBaiDuMapActivity.this.putTypeInfo(jsonObject);
						} else {
							NearbyBaiDuMapActivity.this.showToastMessage("\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
						}
					} catch (Exception e) {
						LogUtil.log(TAG, e.getMessage());
					}
				}
			};
		}
		nearbyTypeTask.excute();
	}

	/**
	 * Rebuilds the type id and name lists. The first type's titleIconPath names a single icon
	 * sheet. A copy stored in the database is decoded and cut now; otherwise displayCut fetches it
	 * and cutBitmap or cutBitmapError is called later. Finally the merchant search reruns around
	 * the cached point.
	 */
	protected void putTypeInfo(JSONObject jsonObject) {
		ImageUtils.getInstace(this).setmCutBitmapListener(this);
		if (listMaps != null)
			listMaps.clear();
		CustomerTypes = CustomerType.onPare(jsonObject);
		if (types != null)
			types.clear();
		if (typeNames != null)
			typeNames.clear();
		types = new ArrayList<String>();
		typeNames = new ArrayList<String>();
		for (int i = 0; i < CustomerTypes.size(); i++) {
			types.add(CustomerTypes.get(i).getTypeID());
			typeNames.add(CustomerTypes.get(i).getTypeName());
		}
		listMaps = new ArrayList<Map<String, Bitmap>>();
		// An empty type list throws here, which onPosExcute catches and logs, so no search starts.
		String titleIconPath = CustomerTypes.get(0).getTitleIconPath();
		LogUtil.log(TAG, "titleIconPath\uff1a" + titleIconPath);
		if (titleIconPath != null) {
			if (!"".equals(titleIconPath)) {
				boolean exist = NearlyTypePicture.isExist(titleIconPath, dm);
				if (exist) {
					byte[] picture = NearlyTypePicture.getPicture(
							titleIconPath, dm);
					Bitmap byte2Bitmap = ImageUtils.getInstace(this)
							.byte2Bitmap(picture);
					cut(byte2Bitmap);
				} else {
					ImageUtils.getInstace(this).displayCut(true, titleIconPath,
							-1);
				}
			}
		}
		searchGeoPoint = UnionApplication.onGetLocationAdrress().getGeoPoint();
		searchNearby();
	}

	/**
	 * For each type, in order, appends to listMaps a map from the type name to the icon cropped by
	 * its bound string. A missing bound, or one without exactly four parts, gives a null icon. A
	 * null sheet adds nothing.
	 */
	protected void cut(Bitmap bitmap) {
		if (bitmap != null) {
			if (maps != null)
				maps.clear();
			if (CustomerTypes != null && CustomerTypes.size() > 0) {
				for (int i = 0; i < CustomerTypes.size(); i++) {
					String bound = CustomerTypes.get(i).getBound();
					String typeName = CustomerTypes.get(i).getTypeName();
					String[] subStr = subStr(bound);
					if (subStr == null) {
						maps = new HashMap<String, Bitmap>();
						maps.put(typeName, null);
						listMaps.add(maps);
					} else {
						if (subStr.length == 4) {
							maps = new HashMap<String, Bitmap>();
							maps.put(
									typeName,
									reSetBitmap(
											subStr,
											bitmap
											));
							listMaps.add(maps);
						} else {
							maps = new HashMap<String, Bitmap>();
							maps.put(typeName, null);
							listMaps.add(maps);
						}
					}

				}
			}
		}
	}

	/**
	 * The crop starts at (x1, y1) with width |x2 − x1| and height |y2 − y1|. For example, bound
	 * "0,0,40,40" gives a 40 × 40 icon at the origin. It returns null when x2 or y2 lies past the
	 * sheet's width or height.
	 */
	private Bitmap reSetBitmap(String[] subStr, Bitmap bitmap) {
		Bitmap result = null;
		float y1, y2, x1, x2, height, width;
		height = bitmap.getHeight();
		width = bitmap.getWidth();
		x1 = Integer.valueOf(subStr[0]);
		y1 = Integer.valueOf(subStr[1]);
		x2 = Integer.valueOf(subStr[2]);
		y2 = Integer.valueOf(subStr[3]);
		int cropheight;
		if (y2 > y1)
			cropheight = (int) (y2 - y1);
		else
			cropheight = (int) (y1 - y2);
		int cropwidth;
		if (x1 > x2) {
			cropwidth = (int) (x1 - x2);
		} else
			cropwidth = (int) (x2 - x1);
		if (y2 > height || x2 > width) {
			return result;
		}
		result = Bitmap.createBitmap(bitmap, (int) x1, (int) y1, cropwidth,
				cropheight, null, false);

		return result;
	}

	/**
	 * Null or empty input gives null; otherwise the bound is split on commas, e.g. "10,20,50,60"
	 * gives four parts.
	 */
	private String[] subStr(String bound) {
		String[] subStr = null;
		if (bound != null) {
			if (bound.length() > 0) {
				subStr = bound.split(",");
			}
		}
		return subStr;
	}

	/**
	 * The client is started only if it is not already running. The result comes to
	 * mBDLocationListener.
	 */
	private void startLocation() {
		startProgressDialog("\u6b63\u5728\u83b7\u53d6\u7528\u6237\u4f4d\u7f6e");
		if (mLocClient != null && !mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	/**
	 * Stopping the client after each result means every startLocation call yields one fix.
	 */
	private void stopLocation(String loc) {
		stopProgressDialog();
		if (TextUtils.isEmpty(loc)) {
			LogUtil.log(TAG, "\u8bbe\u7f6e\u5931\u8d25:" + loc);
			dingwei_tv.setText("\u83b7\u53d6\u5931\u8d25");
		} else {
			LogUtil.log(TAG, "\u6240\u5728\u4f4d\u7f6e:" + loc);
			dingwei_tv.setText(loc);
		}
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}

	}

	private CustomerAsyncTask nearbyTypeTask;

	/**
	 * Index into the sorted distanceDatas. Once the labels are sorted as 1, 3, 5, 100, the default
	 * index 3 selects radius 100.
	 */
	private int selectDistance = 3;
	/**
	 * Index into typeDatas, read by setfenlei.
	 */
	private int selectType = 0;
	private int selectDisplay = 0;
	private List<Object> distanceDatas = null; // 距离选择框数据
	private List<Object> typeDatas = null; // 商家类型选择框数据

	/**
	 * Which filter popup was opened last: 0 for distance, 1 for type. onClickListener reads it to
	 * decide which selection a click changes.
	 */
	private int selectIndex = 0; // 当前选择下拉框索引
	/**
	 * Centre of the merchant search. It is set by a location fix, a geocoded address or the cached
	 * location.
	 */
	private GeoPoint searchGeoPoint = null; // 地图搜索坐标

	/**
	 * 距离选项（公里）
	 */
	private Map<String, Integer> scopes = null;

	/**
	 * Looks up the selected label in scopes. For example, selectDistance 0 picks the "1…" label,
	 * whose value is 1.
	 */
	private int getRadius() {
		String disKey = distanceDatas.get(selectDistance).toString();
		int radius = scopes.get(disKey);
		return radius;
	}

	/**
	 * Sends page `page` of GetCustomers around the point. The point is sent as degree strings
	 * (116404000 becomes "116.404"), the radius is multiplied by 1000, and the type id comes from
	 * the CustomerType tag on nearby_quanbufenlei, or "" when there is none. nearbyBean and
	 * distanceDatas must already exist.
	 */
	private void getData(GeoPoint mGeoPoint) {
		if (mGeoPoint != null) {
			radius = getRadius();
			longitude = ""+mGeoPoint.getLongitudeE6() / 1E6;
			latitude = ""+mGeoPoint.getLatitudeE6() / 1E6;
			CustomerType type = (CustomerType) nearby_quanbufenlei.getTag();
			String typeID = "";
			if (type != null) {
				typeID = type.getTypeID();
			}
			nearbyBean.getList("GetCustomers", false, longitude, latitude,
					radius * 1000 + "", typeID, page,
					count, UnionApplication.getBusinessAreaID(),
					(UnionApplication.isLogin() ? UnionApplication.getCurrentUser().getMemberID() : ""),
					UnionApplication.getBusinessAreaAccountID());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int vid = v.getId();

		// Both the location button and dingwei_baidu start a new fix, whose success reruns the
		// search.
		if (vid == R.id.nearby_location) {
			startLocation();
		} else if (vid == R.id.header_lefts) {
			finish();
		} else if (vid == R.id.nearby_quanbufenlei
				|| vid == R.id.img_quanbufenlei
				|| vid == R.id.nearby_quanbufenlei_lout) {
			// Index 1 opens the type popup and index 0 the distance popup.
			showConditions(1);
		} else if (vid == R.id.tv_nearby_juli
				|| vid == R.id.img_nrarby_juli
				|| vid == R.id.nearby_juli_lout) {

			showConditions(0);
		} else if (vid == R.id.tv_nearby_paixu) {

		} else if (vid == R.id.tv_nearby_shaixuan) {
			finish();
		} else if (vid == R.id.zhoubian_liebiao) {
			/**
			 * 切换周边列表界面
			 */
			Intent intent = new Intent(NearbyBaiDuMapActivity.this,
					NearbyActivity.class);
			// Switches to the list screen and closes this one.
			startActivity(intent);
			finish();
		} else if (vid == R.id.dingwei_baidu) {
			/**
			 * 重新定位
			 */
			startLocation();
		} else if (vid == R.id.search_bt) {
			// 搜索
			String addr = search_et.getText().toString();
			if (TextUtils.isEmpty(addr)) {
				showToastMessage("\u8bf7\u8f93\u5165\u5730\u5740");
			} else {
				// The keyboard is hidden before the address is geocoded.
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search_et.getWindowToken(), 0);
				search(search_et.getText().toString());
				search_lout.setVisibility(View.GONE);
			}
		} else if (vid == R.id.header_nearby_sousuo_shopping) {
			// 显示搜索栏
			search_lout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// isRunning is cleared so that replies arriving after destruction skip view updates.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mMapView.destroy();
		if (nearbyBean != null) {
			nearbyBean.stop();
		}
		isRunning = false;
		super.onDestroy();
	}

	private View mAnchorView = null;

	/**
	 * Tapping a tab whose popup is already open closes it and resets the tab colours. Otherwise
	 * the tapped tab is highlighted and its popup is shown under lout_match. The popup of the
	 * other kind is closed first in every case.
	 */
	private void showConditions(int index) {
		if (mAnchorView == null) {
			mAnchorView = findViewById(R.id.lout_match);
		}
		if (index==1) {
			if (mPopupWindow!=null&&mPopupWindow.isShowing())
				mPopupWindow.dismiss();
		}else{
			if (typeConditionPopupWindow!=null&&typeConditionPopupWindow.isShowing())
				typeConditionPopupWindow.dismiss();
		}
		// Both open branches use the same colours, and the tab's arrow is reset to the down icon.
		if (index == selectIndex && mPopupWindow != null
				&& mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			if (index == 0) {
				img_nrarby_juli.setImageResource(R.drawable.bg_brand_iv_down_on);
				nearby_juli_lout.setBackgroundColor(getResources().getColor(R.color.pop_reout_down));
				tv_nearby_juli.setTextColor(getResources().getColor(R.color.pop_name_down));
				nearby_quanbufenlei.setTextColor(getResources().getColor(R.color.nearbys_type_up));
				nearby_quanbufenlei_lout.setBackgroundColor(getResources().getColor(R.color.pop_reout_up));
			}else if(index==1){
				img_quanbufenlei.setImageResource(R.drawable.bg_brand_iv_down_on);
				nearby_quanbufenlei.setTextColor(getResources().getColor(R.color.pop_name_down));
				nearby_quanbufenlei_lout.setBackgroundColor(getResources().getColor(R.color.pop_reout_down));
				tv_nearby_juli.setTextColor(getResources().getColor(R.color.nearbys_type_up));
				nearby_juli_lout.setBackgroundColor(getResources().getColor(R.color.pop_reout_up));
			}
		}else if (index == selectIndex && typeConditionPopupWindow != null
				&& typeConditionPopupWindow.isShowing()) {
			typeConditionPopupWindow.dismiss();
			if (index == 0) {
				img_nrarby_juli.setImageResource(R.drawable.bg_brand_iv_down_on);
				nearby_juli_lout.setBackgroundColor(getResources().getColor(R.color.pop_reout_down));
				tv_nearby_juli.setTextColor(getResources().getColor(R.color.pop_name_down));
				nearby_quanbufenlei.setTextColor(getResources().getColor(R.color.nearbys_type_up));
				nearby_quanbufenlei_lout.setBackgroundColor(getResources().getColor(R.color.pop_reout_up));
			}else if(index==1){
				img_quanbufenlei.setImageResource(R.drawable.bg_brand_iv_down_on);
				nearby_quanbufenlei.setTextColor(getResources().getColor(R.color.pop_name_down));
				nearby_quanbufenlei_lout.setBackgroundColor(getResources().getColor(R.color.pop_reout_down));
				tv_nearby_juli.setTextColor(getResources().getColor(R.color.nearbys_type_up));
				nearby_juli_lout.setBackgroundColor(getResources().getColor(R.color.pop_reout_up));
			}
		} else {

			if (index == 0) {
				img_quanbufenlei.setImageResource(R.drawable.bg_brand_iv_down_off);
				img_nrarby_juli.setImageResource(R.drawable.bg_brand_iv_up_on);
				nearby_juli_lout.setBackgroundColor(getResources().getColor(R.color.pop_reout_down));
				tv_nearby_juli.setTextColor(getResources().getColor(R.color.pop_name_down));
				nearby_quanbufenlei.setTextColor(getResources().getColor(R.color.nearbys_type_up));
				nearby_quanbufenlei_lout.setBackgroundColor(getResources().getColor(R.color.pop_reout_up));
			} else if (index == 1) {
				nearby_quanbufenlei.setTextColor(getResources().getColor(R.color.pop_name_down));
				nearby_quanbufenlei_lout.setBackgroundColor(getResources().getColor(R.color.pop_reout_down));
				tv_nearby_juli.setTextColor(getResources().getColor(R.color.nearbys_type_up));
				nearby_juli_lout.setBackgroundColor(getResources().getColor(R.color.pop_reout_up));
				img_nrarby_juli.setImageResource(R.drawable.bg_brand_iv_down_off);
				img_quanbufenlei.setImageResource(R.drawable.bg_brand_iv_up_on);
			}


			List<Object> datas = null;
			int si = 0;
			// Recorded before showing, so onClickListener knows which selection the picked row
			// belongs to.
			selectIndex = index;
			if (index == 0) {
				datas = distanceDatas;
				si = selectDistance;
			} else if (index == 1) {
				si = selectType;
			} else if (index == 2) {
				si = selectDisplay;
			}
			// Both popups are created lazily, once. The type popup is given the index in effect at
			// its first creation.
			if (mPopupWindow == null) {
				mPopupWindow = new ConditionPopupWindow(this, mAnchorView,
						onClickListener, si);
			}
			if (typeConditionPopupWindow == null) {
				typeConditionPopupWindow = new TypeConditionPopupWindow(this, mAnchorView,
						index);
			}
			mPopupWindow.setData(datas, si);
			if (index==1) {
				typeConditionPopupWindow.setOnTypeClick(this);
				typeConditionPopupWindow.setData(listMaps,
						types,typeNames);
				typeConditionPopupWindow.showAsDropDown(mAnchorView);
			}else{
				mPopupWindow.showAsDropDown(mAnchorView);
			}
		}
	}

	/**
	 * Row views carry their position as an Integer tag. A changed selection updates the label and
	 * restarts the search from page 1; picking the same row only refreshes the label.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			boolean needRefurshData = false;
			int tag = (Integer) v.getTag();
			if (selectIndex == 0) {
				if (selectDistance != tag) {
					selectDistance = tag;
					needRefurshData = true;
				}
				setConditions();
			} else if (selectIndex == 1) {
				if (selectType != tag) {
					selectType = tag;
					needRefurshData = true;
				}
				setfenlei();
			}
			if (needRefurshData) {
				searchNearby();
			}
			mPopupWindow.dismiss();
		}

	};
	ConditionPopupWindow mPopupWindow = null;
	TypeConditionPopupWindow typeConditionPopupWindow = null;

	/**
	 * HashMap key order is unspecified, so the distance labels are sorted numerically. getRadius
	 * and the default selectDistance depend on that order. typeDatas starts with a single
	 * all-types entry whose id is empty.
	 */
	private void initData() {
		String userAccount = "";
		User user = UnionApplication.getCurrentUser();
		if (user != null) {
			userAccount = user.getUserAccount();
		}
		nearbyBean = new NearbyBean(this, this, userAccount,
				"http://api.example:1800/JoinCustomer.ashx?");
		if (distanceDatas == null) {
			distanceDatas = new ArrayList<Object>();
			Iterator<String> keys = scopes.keySet().iterator();
			while (keys.hasNext()) {
				distanceDatas.add(keys.next());
			}
			Comparator comp = new SortComparator();
			Collections.sort(distanceDatas, comp);
		}
		if (typeDatas == null) {
			typeDatas = new ArrayList<Object>();
			CustomerType allType = new CustomerType("", "\u5168\u90e8");
			typeDatas.add(allType);
		}
	}

	private void setConditions() {
		tv_nearby_juli.setText(distanceDatas.get(selectDistance).toString());
	}

	/**
	 * The tag is the CustomerType that getData reads for the type id.
	 */
	private void setfenlei() {
		CustomerType type = (CustomerType) typeDatas.get(selectType);
		nearby_quanbufenlei.setTag(type);
		nearby_quanbufenlei.setText(type.toString());
	}

	@Override
	protected void doRight() {
		showSearchView();
	}

	private PopupWindow searchView = null;

	/**
	 * The popup is built once. Its height is the measured height of nearby_conditions, and it
	 * holds a search button on the right and an address field to its left. Later calls toggle it.
	 */
	private void showSearchView() {
		if (searchView == null) {
			searchView = new PopupWindow(this);
			int width = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int height = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);

			View view = findViewById(R.id.nearby_conditions);
			view.measure(width, height);
			int h = view.getMeasuredHeight();
			searchView.setHeight(h);
			searchView.setWidth(UnionApplication.SCREEN_WIDTH);
			ColorDrawable cd = new ColorDrawable(0x0000);
			searchView.setBackgroundDrawable(cd);
			searchView.showAsDropDown(findViewById(R.id.nearby_head), 0, 0);
			searchView.setFocusable(true);
			searchView.setOutsideTouchable(false);

			RelativeLayout contentView = new RelativeLayout(this);
			contentView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			contentView.setBackgroundColor(Color.WHITE);

			btnSearch = new Button(this);
			btnSearch.setTextColor(Color.BLACK);
			btnSearch.setTextSize(18);
			RelativeLayout.LayoutParams btnSearchParam = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 88);
			btnSearchParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			btnSearchParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			btnSearch.setLayoutParams(btnSearchParam);
			btnSearch.setPadding(5, 5, 15, 5);
			btnSearch.setText("\u641c\u7d22");
			// The id 1 is the anchor for the field's LEFT_OF rule below.
			btnSearch.setId(1);
			btnSearch.setGravity(Gravity.CENTER);
			btnSearch.setBackgroundColor(Color.TRANSPARENT);
			btnSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 搜索
					String addr = etSearch.getText().toString();
					if (TextUtils.isEmpty(addr)) {
						showToastMessage("\u8bf7\u8f93\u5165\u5730\u5740");
					} else {
						search(addr);
						searchView.dismiss();
					}
				}
			});
			contentView.addView(btnSearch);

			etSearch = new EditText(this);
			RelativeLayout.LayoutParams etSearchParam = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 88);
			etSearchParam.addRule(RelativeLayout.LEFT_OF, 1);
			etSearchParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			etSearch.setLayoutParams(etSearchParam);
			etSearch.setHint("\u8bf7\u8f93\u5165\u5730\u5740");
			etSearch.setSingleLine();
			etSearch.setPadding(5, 0, 0, 0);
			etSearch.setBackgroundResource(R.drawable.bg_edit_1);
			etSearch.setTextColor(Color.parseColor("#000000"));
			etSearch.getPaint().setFakeBoldText(true);
			contentView.addView(etSearch);
			searchView.setContentView(contentView);
			// Closing the popup restores the header button and hides the keyboard.
			searchView.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					setRight(R.drawable.bg_header_right_nearby);
					InputMethodManager imm = (InputMethodManager) getSystemService(NearbyBaiDuMapActivity.this.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
				}
			});
		}
		if (searchView.isShowing()) {
			searchView.dismiss();
		} else {
			setRight("\u53d6\u6d88", R.drawable.bg_header_right_login);
			searchView.showAsDropDown(findViewById(R.id.nearby_head), 0, 0);
			etSearch.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(NearbyBaiDuMapActivity.this.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private Button btnSearch;

	private EditText etSearch;

	/**
	 * Does nothing until a centre point exists. Restarting at page 1 makes the reply replace the
	 * markers instead of appending.
	 */
	private void searchNearby() {
		if (searchGeoPoint != null) {
			startProgressDialog("\u6b63\u5728\u52aa\u529b\u83b7\u53d6\u5468\u8fb9\u5546\u6237");
			page = 1;
			getData(searchGeoPoint);
		}
	}

	private void search(String addr) {
		// The geocode result arrives in onGetAddrResult, which closes this progress and reruns the
		// search around the found point.
		showProgress("\u6b63\u5728\u641c\u7d22\u5730\u5740...");
		mMKSearch.geocode(addr, "");
	}

	@Override
	public void onStart(String tag) {
	}

	@Override
	public void onCompelete(String arg0, Object arg1) {
		LogUtil.log(TAG, "\u6210\u529f");

		stopProgressDialog();
		if (isRunning) {

			/**
			 * 获得商家列表回调
			 */
			if ("GetCustomers".equals(arg0)) {
				cancelProgress();
				// The radius is read from the current selection for the zoom and the messages.
				int radius = getRadius();
				if (arg1 != null) {
					JSONObject jsonObject = (JSONObject) arg1;
					int total = 0;
					try {
						// A missing or non-numeric total leaves it at 0, which ends the paging
						// after this page.
						String tString = jsonObject.optString("total");
						total = Integer.parseInt(tString);
					} catch (Exception e) {

					}
					List<Customer> temp = Customer.onResponse(jsonObject);
					// The first page is centred on searchGeoPoint, the point the search ran
					// around.
					GeoPoint mGeoPoint = searchGeoPoint;
					int longitude = mGeoPoint.getLongitudeE6();
					int latitude = mGeoPoint.getLatitudeE6();
					if (!isRunning) {
						return;
					}
					// Page 1 replaces the markers and stores temp as customers. It stops early
					// with a message when the reply is empty or when total is already covered.
					if (page == 1) {
						showCustomer(latitude, longitude, radius, temp);
						if (temp == null || temp.size() <= 0) {
							showToastMessage("\u60a8\u9644\u8fd1" + radius + "\u516c\u91cc\u5185\u6ca1\u6709\u5546\u5bb6");
							return;
						} else if (customers != null && total <= customers.size()) {
							showToastMessage("\u60a8\u9644\u8fd1" + radius + "\u516c\u91cc" + " \u5185 \u6709" + total
									+ " \u4e2a\u5546\u5bb6");
							return;
						}

						showToastMessage("\u60a8\u9644\u8fd1" + radius + "\u516c\u91cc" + " \u5185 \u6709" + total
								+ " \u4e2a\u5546\u5bb6,\u6b63\u5728\u9646\u7eed\u4e3a\u60a8\u83b7\u53d6");
					} else if (temp != null && temp.size() > 0) {
						addCustomer(temp);
					}
					// Keeps requesting while the server total exceeds what is loaded. For example,
					// with total 25 and count 10, pages 1, 2 and 3 load 10, 20 and 25 merchants,
					// and then the done message is shown.
					if (customers != null && total > customers.size()) {
						page++;
						getData(searchGeoPoint);
					} else if (page != 1) {
						showToastMessage("\u5df2\u7ecf\u83b7\u53d6\u5468\u56f4\u5168\u90e8\u5546\u5bb6");
					}
				}
			} else {
				if (typeDatas == null) {
					typeDatas = new ArrayList<Object>();
				}
				typeDatas.clear();
				CustomerType otherType = new CustomerType("", "\u5168\u90e8\u5206\u7c7b");
				typeDatas.add(otherType);
				List<CustomerType> onPareTypes = CustomerType
						.onPare((JSONObject) arg1);
				if (onPareTypes != null) {
					typeDatas.addAll(onPareTypes);
				}
				CustomerType otherType1 = new CustomerType("-1", "\u5176\u4ed6"); // 其他分类
				typeDatas.add(otherType1);
				searchGeoPoint = UnionApplication.onGetLocationAdrress()
						.getGeoPoint();
				searchNearby();
			}

			if (BaiDuLocation.tag.equals(arg0)) {
				onLocationCompelete(arg1);
			}
		}
	}

	/**
	 * Saves the province, city, point and fix to the application cache only when the fix has an
	 * address and a cached city name already exists.
	 */
	private void onLocationCompelete(Object arg1) {
		LogUtil.log("NB", "\u5b9a\u4f4d\u6210\u529f");
		location = (BDLocation) arg1;
		mCity = UnionApplication.onGetLocationAdrress().getCity();
		String provices = location.getProvince();
		String citys = location.getCity();
		if (!location.hasAddr()) {
			String message = "\u65e0\u6cd5\u83b7\u53d6\u4f4d\u7f6e\uff0c\u8bf7\u6253\u5f00GPS\u548c\u7f51\u7edc\uff01";
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else {
			if (!StringUtil.isEmpty(mCity)) {

				UnionApplication.onSaveLocationAdrress(provices, citys);
				pt = new GeoPoint(
						(int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				UnionApplication.onGetLocationAdrress().setGeoPoint(pt);
				UnionApplication.onGetLocationAdrress().setBdLocation(
						location);
			}
		}
	}

	/**
	 * Steps a failed GetCustomers page back, e.g. a failure on page 3 leaves page 2; page 1 is
	 * never lowered.
	 */
	@Override
	public void onError(String arg0, String arg1, String arg2) {
		LogUtil.log(TAG, "\u5931\u8d25");

		stopProgressDialog();
		if ("GetCustomers".equals(arg0)) {
			if (page > 1) {
				page--;
			}
		}
		showToastMessage("\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
	}

	private View.OnClickListener gtl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}

	};

	/**
	 * Uses the outside listener when one is set; otherwise opens the customer screen for the
	 * tagged customer.
	 */
	private View.OnClickListener mCustomerOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (listener != null) {
				Customer customer = (Customer) view.getTag();
				listener.onClick(customer);
			} else {
				Customer customer = (Customer) view.getTag();
				CustomerActivity.launch(NearbyBaiDuMapActivity.this,
						customer.getCustomerId());
			}
		}
	};

	@SuppressWarnings("rawtypes")
	private class SortComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			String l = lhs.toString().substring(0,
					lhs.toString().length() - 2);
			String r = rhs.toString().substring(0,
					rhs.toString().length() - 2);
			int lInt = Integer.parseInt(l);
			int rInt = Integer.parseInt(r);
			return lInt - rInt;
		}

	}

	/**
	 * Lists the coupons of the tapped customer in the marker popup. A fresh row is inflated for
	 * every position.
	 */
	class MyBaseAdapter extends BaseAdapter {

		private List<Coupon> coupons = null;

		@Override
		public int getCount() {
			return coupons == null ? 0 : coupons.size();
		}

		/**
		 * Replaces the list and redraws; null shows no rows.
		 */
		public void uodate(List<Coupon> coupons) {
			this.coupons = coupons;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = null;
			itemView = LayoutInflater.from(NearbyBaiDuMapActivity.this)
					.inflate(R.layout.customer_pop_list_item, null);
			TextView customer_info = (TextView) itemView
					.findViewById(R.id.customer_info);
			TextView priva = (TextView) itemView.findViewById(R.id.priva);
			customer_info.setText(coupons.get(position).getCouponName());
			priva.setText(coupons.get(position).getPrice());
			return itemView;
		}
	}

	@Override
	public void cutBitmap(View view, Bitmap bitmap, String path) {
		if (view != null) {
			NearlyTypePicture.clean(path, dm);
			byte[] bitmap2Byte = ImageUtils.getInstace(this).bitmap2Byte(
					bitmap);
			NearlyTypePicture.insertNearlyTypePicture(bitmap2Byte, path, dm);
			cut(bitmap);
		}
	}

	@Override
	public void cutBitmapError() {
		if (CustomerTypes != null && CustomerTypes.size() > 0) {
			for (int i = 0; i < CustomerTypes.size(); i++) {
				String typeName = CustomerTypes.get(i).getTypeName();
				maps = new HashMap<String, Bitmap>();
				maps.put(typeName, null);
				listMaps.add(maps);
			}

		}
	}
	/**
	 * Page number sent by onTypeClic; nothing in this class changes it from 1.
	 */
	int nowPage=1;
	@Override
	public void onTypeClic(String type, String typeName) {
		img_quanbufenlei.setImageResource(R.drawable.bg_brand_iv_down_on);
		nearby_quanbufenlei.setText(typeName);
		// kept for the later pages and searches, which restart at page 1
		nearby_quanbufenlei.setTag(new CustomerType(type, typeName));
		page = 1;
		nearbyBean.getList("GetCustomers", false, longitude, latitude,
				radius * 1000 + "", type, nowPage,
				 count, UnionApplication.getBusinessAreaID(),
				(UnionApplication.isLogin() ? UnionApplication.getCurrentUser().getMemberID() : ""),
				UnionApplication.getBusinessAreaAccountID());
		if (mPopupWindow!=null&&mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		if (typeConditionPopupWindow!=null&&typeConditionPopupWindow.isShowing()) {
			typeConditionPopupWindow.dismiss();
		}
	}

}
