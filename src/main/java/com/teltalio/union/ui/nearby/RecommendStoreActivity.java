/*
 * Shows the stores around the user's location as a paged list with pull-to-refresh. initView
 * builds a HomeRecommendStoreBean with this activity as its listener, shows a progress dialog and
 * asks for page 1. Each request goes through getdata, which reads the location and the current
 * user from UnionApplication. The bean reports back through onCompelete or onError. The header
 * gesture resets paging to page 1, and the footer gesture asks for the next page. onCompelete
 * replaces the list on page 1 and appends on later pages, then sets isCompelete once the list
 * holds as many stores as the server's reported total.
 */
package com.teltalio.union.ui.nearby;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ab.view.pullview.AbPullToRefreshView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.HomeRecommendStoreBean;
import com.teltalio.bean.NearbyTypeBean;
import com.teltalio.model.HomeRecommendStore;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.model.CustomerType;
import com.teltalio.union.enity.LocationAdrress;
import com.teltalio.union.enity.User;
import com.teltalio.union.ui.BaseFragmentActivity;
import com.teltalio.union.ui.customer.CustomerActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class RecommendStoreActivity extends BaseFragmentActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener,BeanListener {
	private static final String TAG = "RecommendStoreActivity";
	
	private List<CustomerType> datas = new ArrayList<CustomerType>();
	private ArrayList<HomeRecommendStore> mHomeRecommendStore = new ArrayList<HomeRecommendStore>();
	private HomeRecommendStoreBean homeRecommendStoreBean = null;
	private RecommendStoreAdapter storeAdapter = null;
	private String userAccount;
	private AbPullToRefreshView mAbPullToRefreshView ;
	/**
	 * Becomes true once the accumulated list size reaches the server's total. While true, footer
	 * loads make no request; only a header refresh resets it.
	 */
	private boolean isCompelete=false;//是否已加载全部数据
	/**
	 * Page numbers start at 1 and are sent as a string. onFooterLoad raises the page before
	 * requesting, and onError lowers it again.
	 */
	private int page=1;//第几页，刷新为第一页，加载加一页
	/**
	 * Page size, sent as a string with every request.
	 */
	private String count ="15";//每页显示个数
	private String city = "";//市
	private String provice = "";//省
	private List<Object> distanceDatas = null;//距离memu数据
	private List<Object> typeDatas = null;//类别memu数据
	private String  locString;
	private int selectIndex = 0;
	private NearbyTypeBean nearbyTypeBean = null;
	ConditionPopupWindow mPopupWindow = null;// 窗口帮助类
	private View mAnchorView = null;
	private int selectDistance = 3;
	private int selectType = 0;
	private int selectDisplay = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		initview();
		setListView();
	}

	void initview() {
		this.setTitle("全部店铺");
		
		User user= UnionApplication.getCurrentUser();
		if(user!=null){
			userAccount =user.getUserAccount();
		}
		homeRecommendStoreBean = new HomeRecommendStoreBean(this,this,userAccount,
				"http://api.store-service.example:1800/JoinCustomer.ashx?");
		startProgressDialog("正在努力加载中");
		getdata(false);
	}
	
	/**
	 * 获取数据
	 * @param isRefresh刷新时true
	 */
	private void getdata(boolean isRefresh){
		// The location object is dereferenced here without a null check, so it must exist before
		// any request. Longitude and latitude stay empty strings when no GeoPoint is available.
		GeoPoint geoPoint = UnionApplication.onGetLocationAdrress().getGeoPoint();
		String longitude="";
        String latitude="";
        if(geoPoint!=null){
        	// Coordinates come in millionths of a degree; for example 39915000 / 1E6 becomes the
        	// string "39.915".
        	longitude = geoPoint.getLongitudeE6()/1E6+"";
        	latitude = geoPoint.getLatitudeE6()/1E6+"";
        }
		LocationAdrress ld = UnionApplication.onGetLocationAdrress();
		city=ld.getCity();
		provice=ld.getProvice();
	    User user = UnionApplication.getCurrentUser();
		if(user!=null){
			userAccount=user.getUserAccount();
		}
		// The member ID is sent only when logged in and is an empty string otherwise. The
		// isRefresh flag is passed on to the bean unchanged.
		homeRecommendStoreBean.getHomeListall("", isRefresh,provice,city,
				longitude,latitude, page+"",  count,UnionApplication.getBusinessAreaID(),(UnionApplication.isLogin() ? UnionApplication.getCurrentUser().getMemberID() : ""),UnionApplication.getBusinessAreaAccountID());
	}
    /**
     * 搜索数据，有定位信息时才请求
     */
    private void searchNearby(){
    	// Footer loads go through here so that no page request is made while the location object
    	// is null.
    	if(UnionApplication.onGetLocationAdrress()!=null)
    		getdata(false);
    }
    private void getData(GeoPoint mGeoPoint){
    	String longitude="";
        String latitude="";
        if(mGeoPoint!=null){
        	longitude = mGeoPoint.getLongitudeE6()/1E6+"";
        	latitude = mGeoPoint.getLatitudeE6()/1E6+"";
        }
		startProgressDialog("正在努力加载中");
		homeRecommendStoreBean.getHomeListall("", false,provice,city,
				longitude,latitude, page+"",  count,UnionApplication.getBusinessAreaID() ,(UnionApplication.isLogin() ? UnionApplication.getCurrentUser().getMemberID() : ""),UnionApplication.getBusinessAreaAccountID());
	
    }
	private void setListView(){
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.accountAllNotesPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular)); 
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular)); 
		
		ListView list = (ListView) findViewById(R.id.allNotesListList);
		RelativeLayout	hearderViewLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.all_notes_list_listview_head, null);
		RelativeLayout footerViewLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.all_notes_list_listview_footer, null);
		list.addHeaderView(hearderViewLayout);
		list.addFooterView(footerViewLayout);
		
		// Load-more stays off until a response reports a positive total (see onCompelete).
		mAbPullToRefreshView.setLoadMoreEnable(false);
		// The adapter gets the same list instance that onCompelete later clears and fills. Its row
		// count only changes when uplist is called.
		storeAdapter = new RecommendStoreAdapter(this, mHomeRecommendStore);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.log(TAG, position+"");
				// 第0项为列表头部
				if(position>0&&position<=mHomeRecommendStore.size()){
					int inde=position-1;
					CustomerActivity.launch(RecommendStoreActivity.this, mHomeRecommendStore.get(inde).getCustomerID());
				}
			}
		});
		list.setAdapter(storeAdapter);
	}


	private void getCustomerType(){
	
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}
	@Override
	protected int getLayoutId() {
		
		return R.layout.allstore;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// No request is sent in this branch, so the footer spinner must be finished here by hand.
		if(isCompelete){
			showToastMessage("已经获取全部商家");
			mAbPullToRefreshView.onFooterLoadFinish();
		}else{
			page++;
			searchNearby();
		}
		
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// The old rows stay visible until the response arrives, because the list is cleared in
		// onCompelete only when page is 1.
		page=1;
		isCompelete=false;
		getdata(true);
	}

	@Override
	public void onStart(String url) {
		
	}

	@Override
	public void onCompelete(String url, Object result) {
		LogUtil.log(TAG,"成功");
		stopProgressDialog();
		// Both spinners are finished whichever gesture started the request.
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		if(result!=null){
			JSONObject json =(JSONObject)result;
			String totalString = json.optString("total");
			int total=0;
			try{
				// A missing or non-numeric total leaves total at 0, which is handled like an empty
				// result.
				total=Integer.parseInt(totalString);
			}catch(Exception e){
				
			}
		    
			List<HomeRecommendStore> temp = HomeRecommendStore.getList(json);
			// When the total is 0 or less, the list and adapter are left as they were.
			if(total<=0){
				showToastMessage("当前还没有商家");
			}else{
				mAbPullToRefreshView.setLoadMoreEnable(true);
				// On page 1 the data is replaced; later pages are appended.
				if(page==1&&mHomeRecommendStore!=null){
					mHomeRecommendStore.clear();
				}
			if(temp!=null&&temp.size()>0){
				mHomeRecommendStore.addAll(temp);
				// uplist recomputes the adapter's cached count, because getCount would otherwise
				// keep returning the old size.
				storeAdapter.uplist(mHomeRecommendStore);
				storeAdapter.notifyDataSetChanged();
			 }
			// Example: a total of 40 with pages of 15 gives list sizes 15, 30 and then 40, and
			// only the third page sets isCompelete.
			if(total<=mHomeRecommendStore.size()){
				isCompelete=true;
			 }
			
			}
		}else{
			
			
			showToastMessage("当前还没有商家");
		}
		
	}

	@Override
	public void onError(String message, String code, String detail) {
		LogUtil.log(TAG,"失败");
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		stopProgressDialog();
		// The failed page is undone so that the next footer load asks for it again; page never
		// drops below 1.
		if(page>1) page--;
		if(detail!=null)
		showToastMessage(detail);
		
	}
	private class SortComparator implements Comparator {//定义排序
		
		@Override
		public int compare(Object lhs, Object rhs) {
			String l = lhs.toString().substring(0, lhs.toString().length()-2);
			String r = rhs.toString().substring(0, rhs.toString().length()-2);
			int lInt=Integer.parseInt(l);
			int rInt = Integer.parseInt(r);
			return lInt-rInt;
		}
		
	}
}
