/*
 * Shows a paged list of coupons from CouponsBean, filtered by the location stored in
 * UnionApplication, the business area and the logged-in member. Pull-down refresh resets to page 1
 * and turns on load-more. Pull-up asks for the next page unless the last reply marked the end. The
 * shared fields page, isRefresh and isEnd link each request to its reply: onCompelete replaces the
 * list, and onError rolls back a failed page step. The right title button opens LocationActivity,
 * and a RESULT_OK return reloads from page 1.
 */
package com.teltalio.union.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ab.view.pullview.AbPullToRefreshView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.LocationData;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CouponsBean;
import com.teltalio.model.Coupon;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.LocationAdrress;
import com.teltalio.union.ui.customer.CustomerActivity;
import com.teltalio.union.ui.nearby.CouponAdapter;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CouponsActivity extends BaseActivity implements AdapterView.OnItemClickListener,BeanListener, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	private String tag = "CouponsActivity";
	private Button btnMore;
	private ListView list;
	private List<Coupon> datas = null;
	private int page = 1;
	/**
	 * Page size sent with each request.
	 */
	private int count = 10;
	private CouponAdapter mAdapter = null;
	private CouponsBean couponsBean = null;
	private AbPullToRefreshView mAbPullToRefreshView;
	private LocationData locData = null;
	
   
	// 定位相关类
	private LocationClient mLocationClient;
    
    @Override
    protected int getLayoutId() {
        return R.layout.coupons;
    }

    /**
     * Request code 0. onActivityResult reloads on any RESULT_OK without checking the code.
     */
    @Override
	protected void doRight() {
    	Intent intent = new Intent(this,LocationActivity.class);
    	startActivityForResult(intent, 0);
	}

    /**
	 * 停止定位
	 */
	private void stopLocation(){
		if(mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.stop();
		// Stopping location also reloads the list, so the next request carries the coordinates
		// just stored.
		getData();
	}

	private void startLocation(){
        if(mLocationClient != null  && ! mLocationClient.isStarted() ){
        	showProgress("正在获取位置信息..");
    		mLocationClient.start();
    	}
	}
    
    @Override
	protected void onDestroy() {
		// Stops location updates and the bean's work before the activity is torn down.
		if(mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.stop();
		
		if(couponsBean != null){
			couponsBean.stop();
		}
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	protected void initView() {
		setTitle("优惠券");
		mAbPullToRefreshView=(AbPullToRefreshView)findViewById(R.id.accountAllNotesPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		// Load-more stays off until a refresh request has gone out, and getData turns it on then.
		mAbPullToRefreshView.setLoadMoreEnable(false);

		ListView list=(ListView)findViewById(R.id.allNotesListList);
		
		RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.all_notes_list_listview_head, null);
		RelativeLayout footerViewLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.all_notes_list_listview_footer, null);
		list.addHeaderView(hearderViewLayout);
		list.addFooterView(footerViewLayout);
		
		
		
		list = (ListView)findViewById(R.id.allNotesListList);
		btnMore = (Button)findViewById(R.id.coupon_more);
		btnMore.setVisibility(View.GONE);
		btnMore.setOnClickListener(this);
		
		datas = new ArrayList<Coupon>();
		mAdapter = new CouponAdapter(this,datas);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		
		// Empty when nobody is logged in.
		String userAccount = "";
		if(UnionApplication.isLogin()){
			userAccount = UnionApplication.getCurrentUser().getUserAccount();
		}
		
		couponsBean = new CouponsBean(this, this, userAccount, "http://api.union.example:1800/JoinCustomer.ashx?");
		
		refurshView();
	}
	
	/**
	 * The right button shows the stored city, or a placeholder when the province or city is
	 * missing. The list is then cleared and page 1 is requested, and isRefresh is left as it was.
	 */
	private void refurshView(){
		LocationAdrress mLocationAdrress = UnionApplication.onGetLocationAdrress();
		String cityInfo ;
		if(mLocationAdrress == null || StringUtil.isEmpty(mLocationAdrress.getProvice()) || StringUtil.isEmpty(mLocationAdrress.getCity()) ){
			cityInfo = "未选择城市";
		}else{
			cityInfo = mLocationAdrress.getCity();
		}
		setRight(cityInfo,0);
		
		
		datas.clear();
		page = 1;
		getData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 加载数据
	 */
	private void getData(){
		LocationAdrress mLocationAdrress = UnionApplication.onGetLocationAdrress();
		String province = mLocationAdrress == null ? "" : mLocationAdrress.getProvice();
		String city = mLocationAdrress == null ? "" : mLocationAdrress.getCity();
		String latitude = "";
		String longitude = "";
		
		if(mLocationAdrress != null && mLocationAdrress.getGeoPoint() != null){
			// Coordinates are kept in micro-degrees. For example, a latitudeE6 of 39915000 divided
			// by 1E6 gives "39.915".
			latitude = mLocationAdrress.getGeoPoint().getLatitudeE6()/1E6+"";
			longitude = mLocationAdrress.getGeoPoint().getLongitudeE6()/1E6+"";
		}
		
		LogUtil.log(tag, page+" "+count+" "+province+" "+city+" "+longitude+"   "+latitude);
		
		// The member id is sent empty when logged out. Load-more is turned on only after a refresh
		// request.
		couponsBean.getList(isRefresh,"",page+"",count+"",province,city,longitude,latitude,UnionApplication.getBusinessAreaID(),UnionApplication.isLogin() ? UnionApplication.getCurrentUser().getMemberID() : "",UnionApplication.getBusinessAreaAccountID());
		if(isRefresh){
			mAbPullToRefreshView.setLoadMoreEnable(true);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}
    
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Position 0 is the list header, so coupon i sits at position i+1. Header and footer taps
		// are ignored.
		if(position < 1 || position > datas.size())
			return;
		Coupon coupon = datas.get(position - 1);
		
		CustomerActivity.launch(this, coupon.getCustomerID());
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			refurshView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean isRefresh = false;
	private boolean isEnd = false; 
	@Override
	public void onCompelete(String arg0, Object arg1) {
		cancelProgress();
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		
		List<Coupon> coupons = (List<Coupon>)arg1;
		// This local shadows the page-size field. arg0 is the count the server reports, and text
		// that does not parse leaves -1, which counts as no coupons.
		int count = -1;
		try{
			count = Integer.parseInt(arg0);
		}catch(Exception e){}
		
		if(count <= 0){
			isEnd = true;
			showToastMessage("当前选定的城市没有优惠券");
		}else{
			// The end is reached when the reply holds exactly that count. For example, a count of
			// 10 with 10 coupons sets isEnd, while 4 of 10 leaves more to load.
			if(coupons != null && coupons.size() == count ){
				isEnd = true;
			}else{
				isEnd = false;
			}
		}
		
		// The list is cleared on every reply, so it shows only the coupons of the latest reply,
		// not all pages together.
		if(datas != null)
			datas.clear();
		if(isRefresh){
			page = 1;
		}
		
		if(coupons != null)
			datas.addAll(coupons);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onError(String arg0, String arg1, String arg2) {
		cancelProgress();
		// A failed load-more undoes its page++. For example, page 3 fails, page falls back to 2,
		// and the next pull asks for 3 again.
		if(!isRefresh){
		    page--;
		}
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		
		if(arg0 != null){
			showToastMessage(arg0);
		}
	}

	@Override
	public void onStart(String arg0) {
		showProgress("正在获取数据...");
	}
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Clears isEnd so that load-more works again after a refresh.
		isRefresh = true;
		isEnd = false;
		page = 1;
		getData();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// At the end no request is sent, but both spinners must still be stopped by hand.
		if(isEnd){
			mAbPullToRefreshView.onHeaderRefreshFinish();
			mAbPullToRefreshView.onFooterLoadFinish();
			
			showToastMessage("沒有更多的优惠券");
		}else{
			isRefresh = false;
			page++;
			getData();
		}  	
	}
	
	
	
	/**
	 * A null fix just stops locating and reloads. Otherwise the fix is stored in micro-degrees in
	 * the application's location address. For example, a latitude of 39.915 becomes 39915000.
	 * stopLocation then reloads the list with it.
	 */
	public BDLocationListener mBDLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null){
				stopLocation();
				return;
			}
			
			locData.latitude = location.getLatitude();
		    locData.longitude = location.getLongitude();
		    locData.accuracy = location.getRadius();
		    
		    locData.direction = location.getDerect();
		    
		    //经纬度x1E6
	        GeoPoint mGeoPoint = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
	        UnionApplication.onGetLocationAdrress().setGeoPoint(mGeoPoint);
	        
			stopLocation();
		}

		@Override
		public void onReceivePoi(BDLocation arg0) {}
	};
	
}
