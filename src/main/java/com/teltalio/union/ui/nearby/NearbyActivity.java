/*
 * Shows merchants near the user, found either from a device location fix or from an address the
 * user types, in a pull-to-refresh list with optional list and map fragments. initView wires up
 * the Baidu search and location clients, the paging request helper `nearbyBean` and an async load
 * of merchant types. Whenever a centre point is known, `searchNearby` resets paging and calls
 * `getData`, and the server reply comes back through `onCompelete` or `onError`. Paging state
 * (`nowPage`, `dataIsAll`), the shared `customers` list, `searchGeoPoint` and `typeID` are shared
 * by the location, search, popup and refresh paths. Type icons are cut out of a single image
 * fetched from the database cache or downloaded and reported back through `cutBitmap`.
 */
package com.teltalio.union.ui.nearby;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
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
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerAsyncTask;
import com.teltalio.bean.NearbyBean;
import com.teltalio.dao.NearlyTypePicture;
import com.teltalio.db.DBManager;
import com.teltalio.model.Customer;
import com.teltalio.model.CustomerType;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.ui.BaseFragment;
import com.teltalio.union.ui.BaseFragmentActivity;
import com.teltalio.union.ui.customer.CustomerActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 附近商户
 * 
 */
public class NearbyActivity extends BaseFragmentActivity implements
        AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, BeanListener,
        TypeConditionPopupWindow.TypeOnClick, ImageUtils.NeedCutBitmapListener {

    private static final String TAG = "NearbyActivity";

    // 地图管理器
    private BMapManager mBMapManager = null;
    // 检索模块，也可去掉地图模块独立使用
    private MKSearch mMKSearch = null;
    // 百度定位地图
    private GeoPoint searchGeoPoint = null;
    // 百度定位
    private LocationClient mLocClient;
    // 地址
    private String locString;
    // 商户集合
    private List<Customer> customers = new ArrayList<Customer>();
    // List适配器
    private NearbyAdapter nearbyAdapter = null;
    // 当前第几页
    int nowPage = 1;
    /**
     * Sends the "GetCustomer" page requests; this activity is passed in as its listener, so
     * replies arrive in onCompelete, onError and onStart.
     */
    private NearbyBean nearbyBean = null;
    /**
     * Built on the first getnearbyType call and reused on every later call, so its anonymous
     * subclass keeps the last Response in its own field.
     */
    private CustomerAsyncTask nearbyTypeTask;
    private boolean isRefush = false;
    // 每页加载的数量
    private int count = 10;
    /**
     * Set once a response shows the server total has been reached. Footer loads are refused until
     * a header refresh, a type change or a new search clears it.
     */
    private boolean dataIsAll = false;
    /**
     * Database handle through which NearlyTypePicture looks up, stores and clears the cached bytes
     * of the type icon image, keyed by its path.
     */
    private DBManager dm;
    // 商户类型集合
    private List<CustomerType> CustomerTypes;
    // 商户类型
    private Map<String, Bitmap> maps;
    /**
     * One single-entry map per merchant type, type name to cropped icon (or null), in the same
     * order as `types` and `typeNames`.
     */
    private List<Map<String, Bitmap>> listMaps;
    /**
     * Type IDs in the server's order; index i here and in typeNames describes the same
     * CustomerType.
     */
    List<String> types;
    List<String> typeNames;
    /**
     * Decimal-degree strings and radius (km) of the most recent getData request; onTypeClic reuses
     * them to request a new type without recomputing the point.
     */
    public String longitude;
    public String latitude;
    public int radius;
    /**
     * Type sent with each request; null until a type is picked, and getData then falls back to the
     * first loaded type.
     */
    public String typeID;
    String userAccount = "";
    // 附近商家列表
    private BaseFragment mNearbyListFragment;
    // 附近商户图
    private BaseFragment mNearbyMapFragment;
    /**
     * The fragment now shown (list or map), or null before either has been added; showCustomers
     * compares against it so it only swaps when the mode changes.
     */
    private BaseFragment currentFragment;
    // 左上角
    private ImageView headers_left;
    // 全部分类条件区
    LinearLayout nearby_quanbufenlei_lout;
    private ImageView img_quanbufenlei;
    private TextView nearby_quanbufenlei;
    // 距离条件区
    LinearLayout nearby_juli_lout;
    private ImageView img_nrarby_juli;
    // 智能排序
    LinearLayout nearby_paixu_lout;
    private ImageView img_nearby_paixu;
    private TextView tv_nearby_paixu, tv_nearby_juli;
    ImageView header_nearby_sousuo;
    private ImageView header_nearby_dingwei;
    // 搜索区
    LinearLayout search_lout;
    EditText search_et;
    TextView search_bt;
    // 下拉刷新
    private AbPullToRefreshView mAbPullToRefreshView;

    // 接收百度返回数据
    private MKSearchListener mMKSearchListener = new MKSearchListener() {
        /**
         * 返回定位 地址信息
         * 
         * @param res
         * @param error
         */
        public void onGetAddrResult(MKAddrInfo res, int error) {
            // A geocode reply ends the progress shown by search(); on a non-zero error code the
            // previous searchGeoPoint is kept and no search runs.
            cancelProgress();
            if (error != 0) {
                showToastMessage("\u672a\u627e\u5230\u5730\u5740\u4fe1\u606f");
                return;
            }
            // The point is stored before the type check, so a reverse-geocode reply also moves the
            // search centre even though it only shows a toast.
            searchGeoPoint = res.geoPt;
            // Type 0 is the reply to mMKSearch.geocode in search(), so a typed address becomes the
            // new centre and the merchant list is reloaded around it.
            if (res.type == 0) {
                // 地理编码：通过地址检索坐标点
                searchNearby();
            } else if (res.type == 1) {
                // 反地理编码：通过坐标点检索详细地址
                String strInfo = res.strAddr;
                Toast.makeText(NearbyActivity.this, strInfo, Toast.LENGTH_LONG)
                        .show();
            }
        }

        // Only reports failures as toasts; POI results are not used to fill the list.
        public void onGetPoiResult(MKPoiResult res, int type, int error) {
            if (error != 0) {
                Toast.makeText(NearbyActivity.this, "\u62b1\u6b49\uff0c\u672a\u67e5\u627e\u5230\u7ed3\u679c",
                        Toast.LENGTH_SHORT).show();
            } else if (res == null) {
                Toast.makeText(NearbyActivity.this,
                        "\u62b1\u6b49\uff0c\u60a8\u586b\u5199\u7684\u641c\u7d22\u6761\u4ef6\uff0c\u672a\u67e5\u627e\u5230\u7ed3\u679c\uff0c\u6362\u4e2a\u6761\u4ef6\u8bd5\u8bd5\uff01", Toast.LENGTH_SHORT)
                        .show();
            }
        }

        public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
        }

        public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
        }

        public void onGetPoiDetailSearchResult(int type, int error) {
            if (error != 0) {
                Toast.makeText(NearbyActivity.this, "\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(NearbyActivity.this, "\u6210\u529f\uff0c\u67e5\u770b\u8be6\u60c5\u9875\u9762",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onGetShareUrlResult(MKShareUrlResult res, int type, int error) {
        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult res, int error) {

        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult result, int iError) {
        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
        }
    };
    // 接收百度定位信息
    private BDLocationListener mBDLocationListener = new BDLocationListener() {
        @Override
        public void onReceivePoi(BDLocation poiLocation) {

        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Baidu reports the fix in degrees; it is stored as a GeoPoint in microdegrees, so
            // 39.915123 becomes 39915123 after the int cast truncates any further digits.
            cancelProgress();
            if (location == null) {
                // A null fix only stops the client and logs, leaving searchGeoPoint unchanged and
                // starting no search.
                stopLocation("");
            } else {
                searchGeoPoint = new GeoPoint(
                        (int) (location.getLatitude() * 1e6),
                        (int) (location.getLongitude() * 1e6));
                // The fix, the raw location and an update time go into the application-wide
                // holder, whose isLoss() check in initView decides whether the next start needs a
                // fresh fix.
                UnionApplication.onGetLocationAdrress().setGeoPoint(
                        searchGeoPoint);
                UnionApplication.onGetLocationAdrress().setBdLocation(location);
                UnionApplication.onGetLocationAdrress().UpdateTime();
                onLocationSucess();
            }
        }
    };

    private MKGeneralListener mGeneralListener = new MKGeneralListener() {

        @Override
        public void onGetPermissionState(int iError) {
            // Only codes 2 and 3 produce a toast; any other permission state is ignored.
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

    /**
     * Registers the three condition bars; onClick maps the first two to showConditions and leaves
     * the sort bar with no action.
     */
    private void intLout() {
        nearby_paixu_lout = (LinearLayout) findViewById(R.id.nearby_paixu_lout);
        nearby_paixu_lout.setOnClickListener(this);
        nearby_juli_lout = (LinearLayout) findViewById(R.id.nearby_juli_lout);
        nearby_juli_lout.setOnClickListener(this);
        nearby_quanbufenlei_lout = (LinearLayout) findViewById(R.id.nearby_quanbufenlei_lout);
        nearby_quanbufenlei_lout.setOnClickListener(this);
    }

    /**
     * Runs after a fresh fix or with the cached one: recentres the map if it is on screen, shows
     * the stored address, then loads merchants around searchGeoPoint.
     */
    private void onLocationSucess() {
        if (currentFragment instanceof NearbyMapFragment) {
            ((NearbyMapFragment) currentFragment)
                    .setMapCenter(searchGeoPoint);
        }
        // An empty address string is replaced by a fixed message, so stopLocation always gets
        // non-empty text and pushes it to the adapter.
        stopLocation(TextUtils.isEmpty(UnionApplication.onGetLocationAdrress()
                .getBdLocation().getAddrStr()) ? "\u672a\u77e5\u4f4d\u7f6e,\u8bf7\u6253\u5f00GPS\u548c\u7f51\u7edc\uff01"
                        : UnionApplication.onGetLocationAdrress().getBdLocation()
                        .getAddrStr());
        searchNearby();
    }

    @Override
    protected void onCreate(Bundle arg0) {
        // The map manager is fetched and initialised before super.onCreate; initView hands
        // mBMapManager to MKSearch.init, so it must already be set whenever initView runs.
        mBMapManager = UnionApplication.getBManager();
        mBMapManager.init(mGeneralListener);

        super.onCreate(arg0);

    }

    /**
     * Setup order matters: setListView must create nearbyAdapter and the ListView, and
     * initSearchData must fill distanceDatas, before the location branch at the end, because that
     * branch can reach stopLocation, getRadius and onCompelete at once.
     */
    @Override
    protected void initView() {
        // 百度查找地图
        mMKSearch = new MKSearch();
        mMKSearch.init(mBMapManager, mMKSearchListener);

        dm = DBManager.getInstance(this);
        // 百度定位
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(mBDLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all"); // 返回的定位结果包含地址信息
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
        option.setScanSpan(0); // 不设置扫描间隔则只定位一次
        option.setPriority(1); // 设置GPS优先，网络其次
        mLocClient.setLocOption(option);
        // Label-to-kilometre map for the distance filter; each key is a number followed by a
        // two-character suffix, which SortComparator depends on.
        scopes = new HashMap<String, Integer>();
        scopes.put("1\u516c\u91cc", 1);
        scopes.put("3\u516c\u91cc", 3);
        scopes.put("5\u516c\u91cc", 5);
        scopes.put("100\u516c\u91cc", 100);
        // The activity passes itself as listener, so every request made through nearbyBean reports
        // back to the BeanListener methods below.
        nearbyBean = new NearbyBean(this, NearbyActivity.this,
                UnionApplication.getUserAccount(),
                "http://api.host.example:1800/JoinCustomer.ashx?");
        initview();
        getnearbyType();
        setListView();
        intLout();
        initSearchData();
        // With a missing or stale stored location a one-shot fix is started and the search waits
        // for onReceiveLocation; otherwise the stored point is used right away.
        if (UnionApplication.onGetLocationAdrress().isLoss()) {
            startLocation();
        } else {
            onLocationSucess();
        }
    }

    /*
     * 获取当前位置的商户分类
     */
    private void getnearbyType() {
        // The task object is created only once; later calls run the same instance again.
        if (nearbyTypeTask == null) {
            nearbyTypeTask = new CustomerAsyncTask(this) {

                Response res = null;

                @Override
                public void doInBack() {
                    UnionApi api = new UnionApi(NearbyActivity.this,
                            "http://api.host.example:1800/JoinCustomer.ashx?");
                    // A logged-out user is sent as an empty member ID; business area values come
                    // from application state.
                    res = api.getCustomerTypeList(
                            (UnionApplication.isLogin() ? UnionApplication.getCurrentUser().getMemberID() : ""),
                            UnionApplication.getBusinessAreaAccountID(),
                            UnionApplication.getBusinessAreaID());
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    // A null reply or a parse failure lands in the catch and is only logged, so no
                    // types load and the type popup gets nothing new.
                    try {
                        if (res.flag.equals(Response.FLAG.SUCCESS)) {
                            JSONObject jsonObject = (JSONObject) res.data;
                            putTypeInfo(jsonObject);
                        } else {
                            showToastMessage("\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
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
     * Rebuilds all type state from the server reply, starts loading the shared icon image, then
     * reruns the merchant search from the stored location.
     */
    protected void putTypeInfo(JSONObject jsonObject) {
        // This activity receives cutBitmap or cutBitmapError if the icon image has to be
        // downloaded below.
        ImageUtils.getInstace(this).setmCutBitmapListener(this);
        if (listMaps != null) {
            listMaps.clear();
        }
        CustomerTypes = CustomerType.onPare(jsonObject);
        if (types != null) {
            types.clear();
        }
        if (typeNames != null) {
            typeNames.clear();
        }
        // types and typeNames are filled in one loop, so they always have the same length and
        // order as CustomerTypes.
        types = new ArrayList<String>();
        typeNames = new ArrayList<String>();
        for (int i = 0; i < CustomerTypes.size(); i++) {
            types.add(CustomerTypes.get(i).getTypeID());
            typeNames.add(CustomerTypes.get(i).getTypeName());
        }
        listMaps = new ArrayList<Map<String, Bitmap>>();
        // The first type's title icon path names one image holding every type's icon; each type's
        // bound picks its part out of it.
        String titleIconPath = CustomerTypes.get(0).getTitleIconPath();
        LogUtil.log(TAG, "titleIconPath\uff1a" + titleIconPath);
        if (titleIconPath != null && !"".equals(titleIconPath)) {
            // A cached copy in the database is decoded and cut at once; otherwise displayCut
            // downloads it and the result comes back through cutBitmap or cutBitmapError.
            boolean exist = NearlyTypePicture.isExist(titleIconPath, dm);
            if (exist) {
                byte[] picture = NearlyTypePicture.getPicture(titleIconPath,
                        dm);
                Bitmap byte2Bitmap = ImageUtils.getInstace(this).byte2Bitmap(
                        picture);
                cut(byte2Bitmap);
            } else {
                ImageUtils.getInstace(this).displayCut(true, titleIconPath, -1);
            }
        }
        // The centre is reset to the application's stored point before searching, so the first
        // list after types load is based on the device location.
        searchGeoPoint = UnionApplication.onGetLocationAdrress().getGeoPoint();
        searchNearby();
    }

    /**
     * Crops one icon per type from the shared image into listMaps; a null image adds nothing.
     */
    public void cut(Bitmap bitmap) {
        if (bitmap != null) {
            if (maps != null) {
                maps.clear();
            }
            if (CustomerTypes != null && CustomerTypes.size() > 0) {
                for (int i = 0; i < CustomerTypes.size(); i++) {
                    // A bound with exactly four comma-separated parts is cropped by reSetBitmap;
                    // any other bound, or a null one, stores a null icon so listMaps still gets
                    // one entry for that type.
                    String bound = CustomerTypes.get(i).getBound();
                    String typeName = CustomerTypes.get(i).getTypeName();
                    String[] subStr = subStr(bound);
                    if (subStr != null && subStr.length == 4) {
                        maps = new HashMap<String, Bitmap>();
                        maps.put(typeName, reSetBitmap(subStr, bitmap));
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

    /**
     * Binds header and filter-bar views; the type label is set here only if typeNames were already
     * loaded.
     */
    void initview() {
        headers_left = (ImageView) findViewById(R.id.header_lefts);
        headers_left.setOnClickListener(this);
        img_quanbufenlei = (ImageView) findViewById(R.id.img_quanbufenlei);
        img_nrarby_juli = (ImageView) findViewById(R.id.img_nrarby_juli);
        img_nrarby_juli.setOnClickListener(this);
        img_nearby_paixu = (ImageView) findViewById(R.id.img_nearby_paixu);
        header_nearby_dingwei = (ImageView) findViewById(R.id.header_nearby_dingwei);
        header_nearby_dingwei.setOnClickListener(this);
        nearby_quanbufenlei = (TextView) findViewById(R.id.nearby_quanbufenlei);
        if (typeNames != null && typeNames.size() > 0) {
            nearby_quanbufenlei.setText(typeNames.get(0));
        }
        img_quanbufenlei.setOnClickListener(this);
        tv_nearby_juli = (TextView) findViewById(R.id.tv_nearby_juli);
        img_nrarby_juli.setOnClickListener(this);
        tv_nearby_paixu = (TextView) findViewById(R.id.tv_nearby_paixu);
        search_et = (EditText) findViewById(R.id.search_et);
        search_bt = (TextView) findViewById(R.id.search_bt);
        search_bt.setOnClickListener(this);
        search_lout = (LinearLayout) findViewById(R.id.search_lout);
        // The inline search area stays hidden until the header search icon is tapped.
        search_lout.setVisibility(View.GONE);
        header_nearby_sousuo = (ImageView) findViewById(R.id.header_nearby_sousuo);
        header_nearby_sousuo.setOnClickListener(this);
    }

    /**
     * Sets up the pull-to-refresh container, the list header and footer, the item click handler
     * and the adapter over the shared customers list.
     */
    private void setListView() {
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.accountAllNotesPullRefreshView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        list = (ListView) findViewById(R.id.allNotesListList);

        /**** 设置ListView头部和尾部 **/
        RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater
                .from(this).inflate(R.layout.all_notes_list_listview_head,
                        null);
        RelativeLayout footerViewLayout = (RelativeLayout) LayoutInflater
                .from(this).inflate(R.layout.all_notes_list_listview_footer,
                        null);
        // 这里一定要放在 setAdapter 之前
        list.addHeaderView(hearderViewLayout);
        list.addFooterView(footerViewLayout);

        // Positions count the list's header rows, so position p opens customers[p - 2]; positions
        // 0 and 1 are ignored, and with 3 customers positions 2 to 4 open customers 0 to 2 while
        // position 5 (index 3, equal to size) is skipped.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                    int arg2, long arg3) {
                LogUtil.log(TAG, "arg2:" + arg2);
                if (arg2 > 1 && customers.size() > 0
                        && customers.size() != arg2 - 2) {
                    CustomerActivity.launch(NearbyActivity.this, customers
                            .get(arg2 - 2).getCustomerId());
                }
            }
        });

        // The adapter gets the same customers list the activity fills, and locString as it is at
        // this point; stopLocation later pushes the real address.
        nearbyAdapter = new NearbyAdapter(this, locString, customers);
        list.setAdapter(nearbyAdapter);

    }

    private ListView list = null;

    private void getCustomerType() {
    }

    /**
     * Switches between the list fragment (selectDisplay 1) and the map fragment (selectDisplay 0),
     * doing nothing if the wanted one is already current.
     */
    private void showCustomers() {
        // 选中列表显示那么显示fragemnt 否则显示mapFragment
        if (selectDisplay == 1
                && (currentFragment == null || currentFragment instanceof NearbyMapFragment)) {

            // The first switch creates the fragment with the current customers, centre and radius
            // as arguments; later switches only show it and push the current customers.
            if (mNearbyListFragment == null) {
                mNearbyListFragment = new NearbyListFragment();
                Bundle bundle = new Bundle();
                // Coordinates go to the fragment in microdegrees, with 0 used when no point is
                // known yet.
                int latitude = searchGeoPoint != null ? searchGeoPoint.getLatitudeE6() : 0;
                int longitude = searchGeoPoint != null ? searchGeoPoint.getLongitudeE6() : 0;
                bundle.putSerializable("customers",
                        (Serializable) customers);
                bundle.putInt("latitude", latitude);
                bundle.putInt("longitude", longitude);
                bundle.putInt("selectDistance", getRadius());
                mNearbyListFragment.setArguments(bundle);
                ((NearbyListFragment) mNearbyListFragment)
                        .setListener(listener);
                // The list fragment is added into the content container on top of the hidden map
                // fragment rather than replacing it, so both instances persist for later switches.
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                ft.hide(mNearbyMapFragment);
                ft.add(com.teltalio.p2p.R.id.content,
                        mNearbyListFragment);
                ft.commit();
            } else {
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                ft.hide(mNearbyMapFragment);
                ft.show(mNearbyListFragment);
                ft.commit();
                ((NearbyListFragment) mNearbyListFragment)
                        .showCustomer(customers);
            }
            currentFragment = mNearbyListFragment;

        } else if (selectDisplay == 0
                && (currentFragment == null || currentFragment instanceof NearbyListFragment)) {

            // The map fragment is added without hiding anything, which fits the first call when no
            // fragment is current.
            if (mNearbyMapFragment == null) {
                mNearbyMapFragment = new NearbyMapFragment();
                Bundle bundle = new Bundle();
                int latitude = searchGeoPoint != null ? searchGeoPoint.getLatitudeE6() : 0;
                int longitude = searchGeoPoint != null ? searchGeoPoint.getLongitudeE6() : 0;
                bundle.putSerializable("customers",
                        (Serializable) customers);
                bundle.putInt("latitude", latitude);
                bundle.putInt("longitude", longitude);
                bundle.putInt("selectDistance", getRadius());
                ((NearbyMapFragment) mNearbyMapFragment)
                        .setListener(listener);
                mNearbyMapFragment.setArguments(bundle);
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                ft.add(com.teltalio.p2p.R.id.content,
                        mNearbyMapFragment);
                ft.commit();
            } else {
                // Returning to the map pushes the centre, the distance index and customers again,
                // since the data may have changed while the list was shown.
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                ft.hide(mNearbyListFragment);
                ft.show(mNearbyMapFragment);
                ft.commit();
                ((NearbyMapFragment) mNearbyMapFragment).showCustomer(
                        searchGeoPoint.getLatitudeE6(),
                        searchGeoPoint.getLongitudeE6(), selectDistance,
                        customers);
            }
            currentFragment = mNearbyMapFragment;
        }
    }

    /**
     * Skips the call if the client is already running, so repeated taps do not open extra progress
     * dialogs.
     */
    private void startLocation() {
        if (mLocClient != null && !mLocClient.isStarted()) {
            mLocClient.start();
            startProgressDialog("\u6b63\u5728\u5b9a\u4f4d\u7528\u6237\u5f53\u524d\u4f4d\u7f6e");
        }
    }

    /**
     * Closes the location dialog, stores a non-empty address for the list header, and in every
     * case stops a running client.
     */
    private void stopLocation(String loc) {
        stopProgressDialog();
        // An empty string marks a failed fix: it is only logged and the adapter keeps its previous
        // address.
        if (TextUtils.isEmpty(loc)) {
            LogUtil.log(TAG, "\u8bbe\u7f6e\u5931\u8d25:" + loc);
        } else {
            LogUtil.log(TAG, "\u6240\u5728\u4f4d\u7f6e:" + loc);
            locString = loc;
            nearbyAdapter.updata(loc);
            nearbyAdapter.notifyDataSetChanged();
        }
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
    }

    /**
     * Maps the selected distance index to kilometres through the sorted labels; with the default
     * index 3 and labels sorted as 1, 3, 5, 100, the radius is 100.
     */
    private int getRadius() {
        String disKey = distanceDatas.get(selectDistance).toString();
        int radius = scopes.get(disKey);
        return radius;
    }

    /**
     * Builds and sends one page request around the given point; a null point sends nothing.
     */
    private void getData(GeoPoint mGeoPoint) {
        if (mGeoPoint != null) {
            radius = getRadius();
            LogUtil.log(TAG, "radius: " + radius);
            // Microdegrees go back to decimal-degree strings, for example 39915123 / 1e6 gives
            // "39.915123".
            longitude = (mGeoPoint.getLongitudeE6() / 1e6) + "";
            // The radius goes out in metres as a string, so 3 km becomes "3000"; nowPage and count
            // (10 per page) select the slice the server returns.
            latitude = (mGeoPoint.getLatitudeE6() / 1e6) + "";
           
            // Falls back to the first type only when none is chosen and types have loaded;
            // "全部分类" is the chosen type "".
            if (typeID == null && types != null && types.size() > 0) {
                typeID = types.get(0);
                nearby_quanbufenlei.setText(typeNames.get(0));
            }
            // 获取商户
            nearbyBean
                    .getList("GetCustomer", false, longitude, latitude, radius
                            * 1000 + "", typeID, nowPage, count,
                            UnionApplication.getBusinessAreaID(),
                            (UnionApplication.isLogin() ? UnionApplication.getCurrentUser().getMemberID() : ""),
                            UnionApplication.getBusinessAreaAccountID());
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        // Dispatches on the clicked view's id; the first two filter groups each accept their bar,
        // label and arrow so any of them opens the same popup.
        int id = v.getId();

        if (id == R.id.nearby_location) {
            startLocation();
        } else if (id == R.id.header_lefts) {
            finish();
        } else if (id == R.id.nearby_quanbufenlei_lout
                || id == R.id.nearby_quanbufenlei
                || id == R.id.img_quanbufenlei) {
            showConditions(1);
        } else if (id == R.id.nearby_juli_lout
                || id == R.id.tv_nearby_juli
                || id == R.id.img_nrarby_juli) {
            showConditions(0);
        } else if (id == R.id.nearby_paixu_lout) {

        } else if (id == R.id.header_nearby_dingwei) {
            // Opening the full map view also finishes this screen.
            Intent intent = new Intent(NearbyActivity.this,
                    NearbyBaiDuMapActivity.class);
            startActivity(intent);
            finish();
        }
        else if (id == R.id.search_bt) {
            // The inline search geocodes the typed address; the list reloads only when
            // onGetAddrResult reports a point.
            if (TextUtils.isEmpty(search_et.getText().toString())) {
                showToastMessage("\u8bf7\u8f93\u5165\u5730\u5740");
            } else {
                // 隐藏软件盘
                InputMethodManager imm = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_et.getWindowToken(), 0);
                search(search_et.getText().toString());
                search_lout.setVisibility(View.GONE);
            }
        } else if (id == R.id.header_nearby_sousuo) {
            search_lout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Item handler for ConditionPopupWindow; each item's tag holds its index in the popup's data.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // In distance mode (selectIndex 0) the chosen index is stored and the label updated;
            // in display mode (selectIndex 2) the fragment is switched only if the mode changed.
            int tag = (Integer) v.getTag();
            boolean needRefurshData = false;
            if (selectIndex == 0) {
                if (selectDistance != 5) {
                    selectDistance = tag;
                    needRefurshData = true;
                }
                setConditions();
            } else if (selectIndex == 2) {
                if (selectDisplay != tag) {
                    selectDisplay = tag;
                    showCustomers();
                }
            }
            // A new distance restarts paging from page 1 through searchNearby.
            if (needRefurshData) {
                searchNearby();
            }

            mPopupWindow.dismiss();
        }
    };

    /**
     * Stops the location client and pending merchant requests before the base class teardown.
     */
    @Override
    protected void onDestroy() {
        if (mLocClient != null)
            mLocClient.stop();
        if (nearbyBean != null)
            nearbyBean.stop();
        super.onDestroy();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.nearbys;
    }

    // --------------------------商户搜索------------------------------------
    // 查询条件
    private List<Object> distanceDatas = null;
    // 默认选中的距离索引
    private int selectDistance = 3;
    // 默认为所有分类
    private int selectType = 0;
    // 查看模式 显示地图
    private int selectDisplay = 0;
    // 查看条件选择索引
    private int selectIndex = 0;
    // 搜索范围 1公里 3公里 5公里 100公里
    private Map<String, Integer> scopes = null;
    /**
     * View both condition popups drop down from; looked up on first use.
     */
    private View mAnchorView = null;
    /**
     * Distance/display popup and merchant-type popup; each is created once by showConditions and
     * reused.
     */
    ConditionPopupWindow mPopupWindow = null;
    TypeConditionPopupWindow typeConditionPopupWindow = null;

    /**
     * 全部分类线区出现的点击事件
     * 
     * @param index
     *            0：距离 1:分类 2：显示方式
     */
    private void showConditions(int index) {
        // Index 1 is the type popup, other indexes use the distance/display popup; the kind not
        // being opened is dismissed first so the two never show together.
        if (mAnchorView == null) {
            mAnchorView = findViewById(R.id.lout_match);
        }

        if (index == 1) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } else {

            if (typeConditionPopupWindow != null
                    && typeConditionPopupWindow.isShowing()) {
                typeConditionPopupWindow.dismiss();
            }
        }
        // Tapping the bar of the popup that is already open closes it and restores the highlight
        // colours for that bar.
        if (index == selectIndex && mPopupWindow != null
                && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();

            if (index == 0) {
                img_nrarby_juli
                        .setImageResource(R.drawable.bg_brand_iv_down_on);
                nearby_juli_lout.setBackgroundColor(getResources().getColor(
                        R.color.pop_reout_down));
                tv_nearby_juli.setTextColor(getResources().getColor(
                        R.color.pop_name_down));

                nearby_quanbufenlei.setTextColor(getResources().getColor(
                        R.color.nearbys_type_up));
                nearby_quanbufenlei_lout.setBackgroundColor(getResources()
                        .getColor(R.color.pop_reout_up));
            } else if (index == 1) {
                img_quanbufenlei
                        .setImageResource(R.drawable.bg_brand_iv_down_on);
                nearby_quanbufenlei.setTextColor(getResources().getColor(
                        R.color.pop_name_down));
                nearby_quanbufenlei_lout.setBackgroundColor(getResources()
                        .getColor(R.color.pop_reout_down));
                tv_nearby_juli.setTextColor(getResources().getColor(
                        R.color.nearbys_type_up));
                nearby_juli_lout.setBackgroundColor(getResources().getColor(
                        R.color.pop_reout_up));
            }
        } else if (index == selectIndex && typeConditionPopupWindow != null
                && typeConditionPopupWindow.isShowing()) {
            // Same closing path for the type popup when its own bar is tapped again.
            typeConditionPopupWindow.dismiss();

            if (index == 0) {
                img_nrarby_juli
                        .setImageResource(R.drawable.bg_brand_iv_down_on);
                nearby_juli_lout.setBackgroundColor(getResources().getColor(
                        R.color.pop_reout_down));
                tv_nearby_juli.setTextColor(getResources().getColor(
                        R.color.pop_name_down));

                nearby_quanbufenlei.setTextColor(getResources().getColor(
                        R.color.nearbys_type_up));
                nearby_quanbufenlei_lout.setBackgroundColor(getResources()
                        .getColor(R.color.pop_reout_up));
            } else if (index == 1) {
                img_quanbufenlei
                        .setImageResource(R.drawable.bg_brand_iv_down_on);
                nearby_quanbufenlei.setTextColor(getResources().getColor(
                        R.color.pop_name_down));
                nearby_quanbufenlei_lout.setBackgroundColor(getResources()
                        .getColor(R.color.pop_reout_down));
                tv_nearby_juli.setTextColor(getResources().getColor(
                        R.color.nearbys_type_up));
                nearby_juli_lout.setBackgroundColor(getResources().getColor(
                        R.color.pop_reout_up));
            }
        } else {
            // Otherwise the tapped bar is highlighted, the other bar is greyed, and the matching
            // popup is filled and shown below the anchor.
            if (index == 0) {
                img_quanbufenlei
                        .setImageResource(R.drawable.bg_brand_iv_down_off);
                img_nrarby_juli
                        .setImageResource(R.drawable.bg_brand_iv_up_on);
                nearby_juli_lout.setBackgroundColor(getResources()
                        .getColor(R.color.pop_reout_down));
                tv_nearby_juli.setTextColor(getResources().getColor(
                        R.color.pop_name_down));
                nearby_quanbufenlei.setTextColor(getResources().getColor(
                        R.color.nearbys_type_up));
                nearby_quanbufenlei_lout.setBackgroundColor(getResources()
                        .getColor(R.color.pop_reout_up));
                // 区内状态:距离--鲜艳 分类--灰色
            } else if (index == 1) {
                // 区内状态:分类--鲜艳 距离--灰色
                nearby_quanbufenlei.setTextColor(getResources().getColor(
                        R.color.pop_name_down));
                nearby_quanbufenlei_lout.setBackgroundColor(getResources()
                        .getColor(R.color.pop_reout_down));
                tv_nearby_juli.setTextColor(getResources().getColor(
                        R.color.nearbys_type_up));
                nearby_juli_lout.setBackgroundColor(getResources().getColor(
                        R.color.pop_reout_up));
                img_nrarby_juli
                        .setImageResource(R.drawable.bg_brand_iv_down_off);
                img_quanbufenlei
                        .setImageResource(R.drawable.bg_brand_iv_up_on);
            }
            // selectIndex records which popup is open, so the onClickListener above knows whether
            // a tapped item is a distance or a display mode.
            List<Object> datas = null;
            int si = 0;
            // 点击哪个出来的pop
            selectIndex = index;
            if (index == 0) {
                // 数据源
                datas = distanceDatas;
                // 选中状态
                si = selectDistance;
            } else if (index == 1) {
                si = selectType;

            } else if (index == 2) {
                si = selectDisplay;
            }
            // The popup is built with the first index used; later calls pass their selection
            // through setData.
            if (mPopupWindow == null) {
                mPopupWindow = new ConditionPopupWindow(this, mAnchorView,
                        onClickListener, si);
            }
            // The type popup receives the index of the first call only, when it is created.
            if (typeConditionPopupWindow == null) {
                typeConditionPopupWindow = new TypeConditionPopupWindow(
                        this, mAnchorView, index);
            }

            // For the type popup datas stays null; the type list is passed to the type popup
            // separately below.
            mPopupWindow.setData(datas, si);
            if (index == 1) {
                typeConditionPopupWindow.setOnTypeClick(this);
                typeConditionPopupWindow.setData(listMaps, types, typeNames);
                typeConditionPopupWindow.showAsDropDown(mAnchorView);
            } else {
                mPopupWindow.showAsDropDown(mAnchorView);
            }
        }
    }

    /**
     * Builds the distance labels from the scopes keys once; HashMap key order is not defined, so
     * they are sorted to give fixed indexes.
     */
    private void initSearchData() {
        if (distanceDatas == null) {
            distanceDatas = new ArrayList<Object>();
            Iterator<String> keys = scopes.keySet().iterator();
            while (keys.hasNext()) {
                distanceDatas.add(keys.next());
            }
            // 排序
            Comparator comp = new SortComparator();
            // A numeric sort gives 1, 3, 5, 100 in that order; a plain string sort would put the
            // 100 label before the 3 label.
            Collections.sort(distanceDatas, comp);
        }
    }

    /**
     * Shows the chosen distance label and resets its arrow to the closed state.
     */
    private void setConditions() {
        tv_nearby_juli.setText(distanceDatas.get(selectDistance).toString());
        img_nrarby_juli.setImageResource(R.drawable.bg_brand_iv_down_off);
    }

    private void setfenlei() {
        nearby_quanbufenlei.setText(listMaps.get(selectType).toString());
        img_quanbufenlei.setImageResource(R.drawable.bg_brand_iv_down_off);
    }

    // --------------------------------搜索------------------------------------

    private PopupWindow searchView = null;
    private EditText etSearch = null;
    private Button btnSearch = null;

    // 右部按钮起作用
    @Override
    protected void doRight() {
        // The header's right button toggles the pop-up address search bar.
        showSearchView();
    }

    // 右部按钮点击之后弹出搜索视图
    private void showSearchView() {
        // The pop-up bar is built once, sized to the measured height of the filter row and the
        // full screen width.
        if (searchView == null) {
            searchView = new PopupWindow(this);
            // An UNSPECIFIED spec lets the row report its natural height instead of one limited by
            // a parent.
            int width = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            View view = findViewById(R.id.lout_match);
            view.measure(width, height);

            int h = view.getMeasuredHeight();

            searchView.setHeight(h);
            searchView.setWidth(UnionApplication.SCREEN_WIDTH);

            // 0x000000 has a zero alpha byte, so the background is fully transparent.
            ColorDrawable cd = new ColorDrawable(0x000000);
            searchView.setBackgroundDrawable(cd);
            searchView.showAsDropDown(findViewById(R.id.nearby_head), 0, 0);

            searchView.setFocusable(true);
            searchView.setOutsideTouchable(false);
            RelativeLayout contentView = new RelativeLayout(this);

            ViewGroup.LayoutParams contentViewParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            contentView.setLayoutParams(contentViewParams);
            contentView.setBackgroundColor(Color.WHITE);
            // 搜索按钮
            btnSearch = new Button(this);
            btnSearch.setTextColor(Color.BLACK);
            btnSearch.setTextSize(18);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, 88);

            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            params.addRule(RelativeLayout.CENTER_VERTICAL, 1);

            btnSearch.setLayoutParams(params);
            btnSearch.setPadding(5, 5, 15, 5);
            btnSearch.setText("\u641c\u7d22");
            // The button gets id 1 so the text field can be laid out LEFT_OF it.
            btnSearch.setId(1);
            btnSearch.setGravity(Gravity.CENTER);
            btnSearch.setBackgroundColor(Color.TRANSPARENT);
            btnSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String addr = etSearch.getText().toString();

                    // An empty address only shows a toast; otherwise the address is geocoded and
                    // the bar closed.
                    if (TextUtils.isEmpty(addr)) {
                        showToastMessage("\u8bf7\u8f93\u5165\u5730\u5740");
                    } else {
                        search(addr);
                        searchView.dismiss();
                    }
                }

            });
            contentView.addView(btnSearch);

            // 搜索内容
            etSearch = new EditText(this);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 88);
            params.addRule(RelativeLayout.LEFT_OF, 1);
            params.addRule(RelativeLayout.CENTER_VERTICAL, 1);

            etSearch.setLayoutParams(params);
            etSearch.setHint("\u8bf7\u8f93\u5165\u5730\u5740");
            etSearch.setSingleLine();
            etSearch.setPadding(5, 0, 0, 0);
            etSearch.setBackgroundResource(R.drawable.bg_edit_1);

            etSearch.setTextColor(Color.parseColor("#000000"));
            etSearch.getPaint().setFakeBoldText(true);

            contentView.addView(etSearch);
            searchView.setContentView(contentView);
            // However the bar closes, the right header button returns to its icon and the keyboard
            // is hidden.
            searchView
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            setRight(R.drawable.bg_header_right_nearby);
                            // 隐藏软件盘
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                    etSearch.getWindowToken(), 0);

                        }
                    });
        }
        // 控制显示与隐藏

        if (searchView.isShowing()) {
            searchView.dismiss();
        } else {
            // While the bar is open the right header button shows a text label with a different
            // background, and the keyboard is forced open for the field.
            setRight("\u53d6\u6d88", R.drawable.bg_header_right_login);
            searchView.showAsDropDown(findViewById(R.id.nearby_head), 0, 0);

            etSearch.requestFocus();
            // 强制显示软件盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Every new search goes through here: it clears the end-of-data flag and asks for page 1, and
     * does nothing until a centre point exists.
     */
    private void searchNearby() {
        if (searchGeoPoint != null) {
            startProgressDialog("\u6b63\u5728\u52aa\u529b\u83b7\u53d6\u5468\u8fb9\u5546\u6237");
            nowPage = 1;
            dataIsAll = false;
            getData(searchGeoPoint);
        }
    }

    /**
     * Geocodes the address with an empty city; the result goes to onGetAddrResult, which sets the
     * point and calls searchNearby.
     */
    private void search(String addr) {

        showProgress("\u6b63\u5728\u641c\u7d22\u5730\u5740...");
        // 按地址检索坐标点
        mMKSearch.geocode(addr, "");

    }

    private AlertDialog mAddrDialog = null;

    /**
     * The dialog is built once; its positive button reruns searchNearby around the current point,
     * and each call only changes the message.
     */
    private void showAddrDialog(String content) {
        if (mAddrDialog == null) {
            mAddrDialog = new AlertDialog.Builder(this).create();
            mAddrDialog.setTitle("\u9009\u62e9\u641c\u7d22\u7684\u4f4d\u7f6e\u70b9");
            mAddrDialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u786e\u5b9a",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0,
                                int arg1) {
                            searchNearby();

                        }
                    });
            mAddrDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "\u53d6\u6d88", (DialogInterface.OnClickListener) null);
        }

        mAddrDialog.setMessage(content);
        mAddrDialog.show();
    }

    /**
     * Footer pull: after the last page both indicators are closed and no request is sent;
     * otherwise the next page is asked for.
     */
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        if (dataIsAll) {
            showToastMessage("\u5df2\u7ecf\u83b7\u53d6\u5468\u8fb9\u5168\u90e8\u5546\u6237");
            mAbPullToRefreshView.onHeaderRefreshFinish();
            mAbPullToRefreshView.onFooterLoadFinish();
        } else {
            // The page is advanced before the request; onError steps it back so a failed page is
            // asked for again on the next pull.
            nowPage++;
            getData(searchGeoPoint);
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Header pull restarts from page 1 without opening a progress dialog.
        nowPage = 1;
        dataIsAll = false;
        getData(searchGeoPoint);

    }

    /**
     * Handles every nearbyBean reply; only "GetCustomer" updates the list.
     */
    @Override
    public void onCompelete(String type, Object result) {

        LogUtil.log(TAG, "\u6210\u529f");
        // Both progress styles are closed because requests can start from either showProgress or
        // startProgressDialog.
        cancelProgress();
        stopProgressDialog();
        if ("GetCustomer".equals(type)) {
            mAbPullToRefreshView.onHeaderRefreshFinish();
            mAbPullToRefreshView.onFooterLoadFinish();
            if (customers == null) {
                customers = new ArrayList<Customer>();
            }
            // Page 1 replaces the list and later pages append, so header refresh, a type change or
            // a new search never mix with old results.
            if (nowPage == 1) {
                customers.clear();
            }
            int radius = getRadius();
            if (result != null) {
                JSONObject object = ((JSONObject) result);
                // total stays -2 when the field is missing or not a number, which makes the end
                // check below true at once and stops further footer loads.
                int total = -2;
                try {
                    String tString = object.optString("total");
                    total = Integer.parseInt(tString);
                } catch (Exception e) {
                }
                List<Customer> temp = Customer.onParse(((JSONObject) result));
                // Only the first page reports the count, using the km radius from getRadius and
                // the server total, and scrolls back to the top.
                if (nowPage == 1) {
                    if (temp != null && temp.size() > 0) {
                        customers.addAll(temp);
                        showToastMessage("\u60a8\u9644\u8fd1" + radius + "\u516c\u91cc \u5185 \u6709" + total
                                + " \u4e2a\u5546\u5bb6");
                        list.setSelection(0);
                    } else {
                        showToastMessage("\u60a8\u9644\u8fd1" + radius + "\u516c\u91cc\u5185\u6ca1\u6709\u5546\u5bb6");
                    }
                } else {
                    if (temp != null && temp.size() > 0) {
                        customers.addAll(temp);
                    }
                }
                // 增加列表内容
                nearbyAdapter.uplist(customers);
                // The adapter is handed the same list again and redrawn with the merged pages.
                nearbyAdapter.notifyDataSetChanged();

                // The end is reached once the loaded count meets the server total; for total 25
                // with 10 per page, page 3 brings the size to 25 and sets dataIsAll.
                if (total <= customers.size()) {
                    dataIsAll = true;
                }
            }
        } else if ("CustomerType".equals(type)) {

        }
    }

    /**
     * Orders distance labels by their numeric part.
     */
    private class SortComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Drops the last two characters of each label and parses the rest, so a label without
            // exactly a two-character suffix after the number throws NumberFormatException.
            String l = lhs.toString().substring(0,
                    lhs.toString().length() - 2);
            String r = rhs.toString().substring(0,
                    rhs.toString().length() - 2);
            int lInt = Integer.parseInt(l);
            int rInt = Integer.parseInt(r);
            // The difference of two small positive radii cannot overflow, so it gives a correct
            // ascending order.
            return lInt - rInt;
        }
    }

    /**
     * Any failed request closes the dialog and shows a busy toast; for "GetCustomer" it also ends
     * both pull indicators.
     */
    @Override
    public void onError(String type, String code, String message) {
        LogUtil.log(TAG, "\u5931\u8d25");
        stopProgressDialog();
        if ("GetCustomer".equals(type)) {
            mAbPullToRefreshView.onHeaderRefreshFinish();
            mAbPullToRefreshView.onFooterLoadFinish();
            // Undoes the increment from onFooterLoad, never going below page 1.
            if (nowPage > 1) {
                nowPage--;
            }
        }

        showToastMessage("\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");

    }

    @Override
    public void onStart(String type) {
    }

    /**
     * Opens the merchant detail screen when a customer is chosen in either fragment.
     */
    private NearbyMapFragment.CustomerOverlayClickListener listener = new NearbyMapFragment.CustomerOverlayClickListener() {
        @Override
        public void onClick(Customer customer) {
            CustomerActivity.launch(NearbyActivity.this,
                    customer.getCustomerId());
        }
    };

    /**
     * Crops one icon out of the shared image using a bound of left, top, right and bottom pixel
     * positions.
     */
    private Bitmap reSetBitmap(String[] subStr, Bitmap bitmap) {

        Bitmap bitmap1 = null;
        float height = bitmap.getHeight();
        float width = bitmap.getWidth();

        // Each part is parsed with Integer.valueOf, so a part with spaces or other non-digits
        // throws NumberFormatException.
        int left = Integer.valueOf(subStr[0]);
        int top = Integer.valueOf(subStr[1]);
        int right = Integer.valueOf(subStr[2]);
        int bottom = Integer.valueOf(subStr[3]);

        int cHeight = 0;
        int cWidth = 0;

        // Width and height are absolute differences, so swapped corners still give a positive
        // size, for example "0,0,40,40" gives a 40 by 40 icon at the origin.
        if (bottom > top) {
            cHeight = bottom - top;
        } else {
            cHeight = top - bottom;
        }

        if (left > right) {
            cWidth = left - right;
        } else {
            cWidth = right - left;
        }

        // A bound reaching past the image's bottom or right edge yields null, and that type has no
        // icon.
        if (bottom > height || right > width) {
            return bitmap1;
        }

        // The crop starts at the given left and top and copies the pixels without scaling or
        // filtering.
        bitmap1 = Bitmap.createBitmap(bitmap, left, top, cWidth, cHeight, null,
                false);

        return bitmap1;
    }

    /**
     * Splits a bound on commas; a null or empty bound gives null, which cut treats the same as a
     * wrong part count.
     */
    private String[] subStr(String bound) {

        String[] subStr = null;
        if (bound != null && bound.length() > 0) {
            subStr = bound.split(",");
        }

        return subStr;
    }

    /**
     * Called when the downloaded icon image is ready: the cached copy for that path is replaced in
     * the database so the next load skips the download, then the image is cut.
     */
    @Override
    public void cutBitmap(View view, Bitmap bitmap, String path) {
        if (view != null) {
            NearlyTypePicture.clean(path, dm);
            byte[] bitmap2Byte = ImageUtils.getInstace(this)
                    .bitmap2Byte(bitmap);
            NearlyTypePicture.insertNearlyTypePicture(bitmap2Byte, path, dm);
            cut(bitmap);
        }
    }

    /**
     * On download failure every type still gets a null icon entry, so the type popup has one row
     * per type.
     */
    @Override
    public void cutBitmapError() {
        if (CustomerTypes != null && CustomerTypes.size() > 0) {
            for (int i = 0; i < CustomerTypes.size(); i++) {
                String typeName = CustomerTypes.get(i).getTypeName();
                Map<String, Bitmap> mapTypes = new HashMap<String, Bitmap>();
                mapTypes.put(typeName, null);
                listMaps.add(mapTypes);
            }
        }
    }

    /**
     * Type popup selection: stores the type and requests page 1 with the coordinates and radius
     * saved by the last getData, then closes both popups.
     */
    @Override
    public void onTypeClic(String type, String typeName) {
        typeID = type;
        img_quanbufenlei.setImageResource(R.drawable.bg_brand_iv_down_on);
        nearby_quanbufenlei.setText(typeName);
        // 切换分类后从第一页重新加载
        nowPage = 1;
        // Clearing the end flag lets footer loads continue for the new type.
        dataIsAll = false;
        // 获取商户
        nearbyBean.getList("GetCustomer", false, longitude, latitude, radius
                * 1000 + "", type, nowPage, count,
                UnionApplication.getBusinessAreaID(), (UnionApplication.isLogin() ? UnionApplication
                        .getCurrentUser().getMemberID() : ""),
                UnionApplication.getBusinessAreaAccountID());
        // Both popups are closed after any type choice.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        if (typeConditionPopupWindow != null
                && typeConditionPopupWindow.isShowing()) {
            typeConditionPopupWindow.dismiss();
        }

    }
}
