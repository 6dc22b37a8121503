/*
 * Home screen activity: it fetches recommended stores and advertisements for the saved province
 * and city through UnionApi on a CustomerAsyncTask, then flattens them into one mixed list that
 * MyAdapter renders as six row types. Data moves from getData to putinfo, then to downIamge, then
 * to MyAdapter.putData and finally notifyDataSetChanged. downIamge takes slide-show images from
 * the local database, or starts a download whose result cutBitmap stores back. A Baidu location
 * fix arrives through onCompelete and may save a new city, ask the user to switch, or refetch.
 * Navigation taps share the ison flag, which blocks a second launch until onResume sets it back to
 * true.
 */
package com.teltalio.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.baidu.location.BDLocation;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zxing.activity.CaptureActivity;
import com.teltalio.bean.BeanListener;
import com.teltalio.dao.ImageByte;
import com.teltalio.db.DBManager;
import com.teltalio.mode.redstripe.RedStripe;
import com.teltalio.model.BusinessAreaSetting;
import com.teltalio.model.HomeRecommendStore;
import com.teltalio.model.HomeViewShowData;
import com.teltalio.model.mall.ADKey;
import com.teltalio.model.mall.HomeAdvertising;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.UnionApi;
import com.teltalio.union.Shopping.ADDetailsWebView;
import com.teltalio.union.Shopping.product.ProductDetailActivity;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.customview.MyImageView;
import com.teltalio.union.customview.WebImage;
import com.teltalio.union.enity.SlideADEnity;
import com.teltalio.union.enity.User;
import com.teltalio.union.fixpay.FixPayDetailActivity;
import com.teltalio.union.login.LoginActivity;
import com.teltalio.union.recharge.RechargeInputMoneyActivity;
import com.teltalio.union.redstripe.RedStripeMainActivity;
import com.teltalio.union.request.CustomerAsyncTask;
import com.teltalio.union.ui.customer.CustomerActivity;
import com.teltalio.union.ui.nearby.NearbyActivity;
import com.teltalio.union.ui.nearby.NearbyBaiDuMapActivity;
import com.teltalio.union.ui.nearby.RecommendStoreActivity;
import com.teltalio.union.util.AdvertAsyncManager;
import com.teltalio.union.util.AdvertAsyncManager.AdvertAsyncManagerListener;
import com.teltalio.union.util.BaiDuLocation;
import com.teltalio.union.view.SlideADView;
import com.teltalio.union.view.SlideADView.ViewPagerItemClick;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.ImageUtils.NeedCutBitmapListener;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UnionActivity extends Activity
		implements
			OnClickListener,
			OnItemClickListener,
			OnHeaderRefreshListener,BeanListener,AdvertAsyncManagerListener,ViewPagerItemClick,NeedCutBitmapListener{

	/**
	 * Log tag for this screen's LogUtil calls; MyAdapter.getView also logs under it.
	 */
	private String tag = "ContentFragment";
	private TextView  tv_location_city;
	LinearLayout dingwei;
	LinearLayout dwLL;
	private ImageView home_positioning_img;
	private MyAdapter myAdapter = null;
	private int nowPage = 1;
	private int oType = 0;
	private int status = 0;
	private String pageCount = "1";
	private AbPullToRefreshView mAbPullToRefreshView;

	private boolean isHeader = false;
	private String provice;
	private String logoAndFacePhotoPath;
	private String city;

	public CustomerAsyncTask task;
	/**
	 * Guard for navigation taps: each guarded handler sets it false when it starts another screen,
	 * and onResume sets it true again, so repeated taps before returning launch only one activity.
	 */
	private boolean ison = true;
	/**
	 * Both flags are boolean copies taken when the activity object is built, so later changes to
	 * the UnionApplication values do not reach this screen.
	 */
	private boolean isShowADList = UnionApplication.isShowADList;
	private boolean isShowSlideView = UnionApplication.isShowSlideView;
	
	
	private BaiDuLocation baiDuLocation = null;
	/**
	 * putinfo replaces these references with the collections returned by HomeViewShowData rather
	 * than filling them, so code must read the fields each time instead of keeping its own
	 * reference.
	 */
	private ArrayList<HomeRecommendStore> homeRecommendStoreslist = new ArrayList<HomeRecommendStore>();
	private Map<String, HomeAdvertising> advertisingslsit = new HashMap<String, HomeAdvertising>();
	/**
	 * Holds five identical placeholder entries added in onCreate; putData only needs it to be
	 * non-empty to insert the red-stripe row.
	 */
	List<RedStripe> redStripes=new ArrayList<RedStripe>();
	String userAccount = "";
	User user = UnionApplication.getCurrentUser();

    /**
     * True when BusinessAreaSetting.RedGo equals "1"; selects which layout the red-stripe row
     * inflates and whether its image is bound.
     */
    private boolean IsRedStripe = false;
    private File[] files = null;
    //动态修改的图片
    Bitmap imgBitemp=null;
  /**
   * Set once deleteFile has loaded a bitmap, so the recursive walk loads at most one image.
   */
  boolean isGetBitemp = false;	
	
	private DBManager dm;
	/**
	 * Slide-show entries built by downIamge from the advertisement keyed "0000"; row type 0 shows
	 * the slide view only when this list is non-empty, otherwise the static head layout.
	 */
	private List<SlideADEnity> imageViewsList;
	private Map<String, HomeAdvertising> mItemMap;
	/**
	 * Start index handed to SlideADView.setImageUris; being static, it is shared by every instance
	 * of this activity.
	 */
	public static int adIndex = 0;
	private HomeViewShowData mHomeViewShowData;
	RelativeLayout head;
	
	private RelativeLayout zuobiao;
	
	/**
	 * Passed to the slide view each time its images are set.
	 */
	int statusBarHeight;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        statusBarHeight = UnionApplication.getStatusHeight(this);
		setContentView(R.layout.content_fragment);
		
		// On API 19 and above the status and navigation bars are made translucent, so content
		// draws beneath them.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
		
		
		UnionApplication.getBusinessAreaSetting();	
	// If the red-stripe logo file exists, it is decoded by its file name, the text after the last
	// slash. Otherwise deleteFile walks the logo directory, keeping the first image it meets in
	// imgBitemp before removing the files, and UnionApplication.showRedStripe is called.
	String imgpath=	WebImage.getImagPath(UnionActivity.this, BusinessAreaSetting.RedGoLogo);
	
	File f=new File(imgpath);
	if (f.exists()) {
		Log.v("imgdown","cun zai  ");
		imgBitemp=WebImage.getBitemp(UnionActivity.this, imgpath.substring(imgpath.lastIndexOf("/")+1,imgpath.length()));
	}else {
		Log.v("imgdown"," bu  cun zai  ");
		UnionApplication.getBusinessAreaSetting();
		String filepath= WebImage.getImagFilePath(UnionActivity.this, BusinessAreaSetting.RedGoLogo);
		File file=new File(filepath);
		deleteFile(file);
		UnionApplication.showRedStripe(this);
		}
	  	
	  // The same RedStripe object is added five times with a placeholder image path; the list only
	  // has to be non-empty for putData to insert the red-stripe row.
	  RedStripe redStripe=new RedStripe(null);
	  redStripe.setImgPath("--");
	  redStripes.add(redStripe);
	  redStripes.add(redStripe);
	  redStripes.add(redStripe);
	  redStripes.add(redStripe);
	  redStripes.add(redStripe);
	  
	  UnionApplication.getBusinessAreaSetting();
	  // Only the exact string "1" enables the red-stripe layout and image binding in MyAdapter.
	  if (BusinessAreaSetting.RedGo.equals("1")) {
		IsRedStripe=true;
	}else {
		IsRedStripe=false;
	}
	  
		initView();
	}
	
	//清除旧图，并读取目录中的第一张图片
	 public void deleteFile(File file) {  
		    if (file.exists()) {  
		     if (file.isFile()) {  
		      file.delete();  
		      Log.v("imgdown", file+"删除成功");
		     } else if (file.isDirectory()) {  
		      File files[] = file.listFiles();  
		      for (int i = 0; i < files.length; i++) { 
		    	  if (!isGetBitemp) {
		    		  files[0].toString().substring(files[0].toString().lastIndexOf("/")+1,files[0].toString().length());
						imgBitemp=WebImage.getBitemp(UnionActivity.this, files[0].toString().substring(files[0].toString().lastIndexOf("/")+1,files[0].toString().length()));
						isGetBitemp=true;
		    	  
		    	  }
        deleteFile(files[i]);  
       }  
      }  
      
     } else {  
       Log.v("imgdown", file+"文件不存在");
     }  
    }  
	
	/**
	 * Order matters here: the adapter must exist before setListView attaches it, and getData runs
	 * last because its callbacks finish mAbPullToRefreshView, which setListView assigns. The
	 * location request started here reports back through onCompelete.
	 */
	private void initView() {
		dm= DBManager.getInstance(this);
		baiDuLocation = new BaiDuLocation(getApplicationContext(), this);
		baiDuLocation.startLocation();
		
		myAdapter = new MyAdapter(this, homeRecommendStoreslist,
					advertisingslsit,redStripes);
			setListView();
		
		if (user != null){
			 userAccount = user.getUserAccount();
		}

		getData();
	}

	/**
	 * Shows the saved city in the header label, or "未知" when it is null or empty; the label stays
	 * null until MyAdapter inflates the top row, so earlier calls do nothing.
	 */
	private void putLoacition() {
		String city = UnionApplication.onGetLocationAdrress().getCity();
		if (tv_location_city != null) {
			if ("".equals(city) || city == null) {
				tv_location_city.setText("未知");
			} else {
				tv_location_city.setText(city);
			}
		}
	}
	
	/**
	 * Same rule as the no-argument version but for a given label, and a known city is also
	 * coloured red.
	 */
	private void putLoacition(TextView dingwei) {
		String city = UnionApplication.onGetLocationAdrress().getCity();
		if (dingwei != null) {
			if ("".equals(city) || city == null) {
				dingwei.setText("未知");
			} else {
				dingwei.setTextColor(Color.RED);
				dingwei.setText(city);
			}
		}
	}

	/**
	 * Each return to this screen re-enables navigation taps, empties the current advertisement map
	 * and store list, and starts a new request.
	 */
	public void onResume() {
		super.onResume();
		ison = true;
		if (advertisingslsit != null ) {
			advertisingslsit.clear();
		}
		if (homeRecommendStoreslist != null) {
			homeRecommendStoreslist.clear();
		}
		getData();
	}

	/**
	 * Latest fix from onLocationCompelete; the positive button in dialog reads it, so it must be
	 * set before dialog is shown.
	 */
	BDLocation location;

	/**
	 * Asks whether to switch to the located city. Accepting saves the fix's province and city and
	 * stores a GeoPoint in microdegrees: latitude 31.2304 times 1E6, cast to int, gives 31230400.
	 * It then updates the label and refetches; cancelling keeps the saved city.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当前城市和定位城市不一样,是否切换城市");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String provice = location.getProvince();
						String city = location.getCity();
						UnionApplication.onSaveLocationAdrress(provice, city);
						GeoPoint mGeoPoint = new GeoPoint(
								(int) (location.getLatitude() * 1E6),
								(int) (location.getLongitude() * 1E6));
						UnionApplication.onGetLocationAdrress().setGeoPoint(
								mGeoPoint);
						UnionApplication.onGetLocationAdrress().setBdLocation(
								location);
						putLoacition();
						getData();
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void getData() {

		// The province and city are copied into fields that the task's doInBack reads, so the
		// request uses the values current at this call.
		provice = UnionApplication.onGetLocationAdrress().getProvice();
		city = UnionApplication.onGetLocationAdrress().getCity();
		LogUtil.log(tag, provice + "   " + city);
		// The task object is built on the first call only; later calls just call excute again on
		// the same object.
		if (task == null) {
			task = new CustomerAsyncTask(this) {
				Response res = null;
				public void doInBack() {
					res = null;
					// The member ID falls back to an empty string when no user is logged in, and
					// res stays null if the request throws PayException.
					try {
						UnionApi api = new UnionApi(UnionActivity.this,
								"http://api.union.example:1800/JoinCustomer.ashx?",
								UnionApplication.getUserAccount(),
								UnionApplication.getBusinessAreaAccountID());
						res = api.getHomeViewShowData(
								UnionApplication.getBusinessAreaAccountID(),
								UnionApplication.getCurrentUser() == null ? "" : UnionApplication.getCurrentUser().getMemberID(),
								UnionApplication.getBusinessAreaID(),
								provice, city,
								"", "", "1");
					} catch (PayException e) {
						e.printStackTrace();
					}
				}

				public void onPosExcute() {
					super.onPosExcute();
					// A null result and a FAIL flag both end the pull-to-refresh animation so the
					// header spinner does not stay visible; only FAIL shows the server's
					// errorMessage.
					if (res == null) {
						mAbPullToRefreshView.onHeaderRefreshFinish();
						return;
					}
					if (res.flag == Response.FLAG.FAIL) {
						mAbPullToRefreshView.onHeaderRefreshFinish();
						Toast.makeText(UnionActivity.this, res.errorMessage,
								Toast.LENGTH_LONG).show();
					} else {
						JSONObject jsonObject = (JSONObject) res.data;
						putinfo(jsonObject);

					}

				};
			};
		}
		task.excute();
	}

	/**
	 * Ends the refresh, drops the old data, then takes the new stores and advertisement map from
	 * HomeViewShowData. downIamge runs before the adapter refresh so that imageViewsList is ready
	 * when the top row binds.
	 */
	protected void putinfo(JSONObject jsonObject) {
		mAbPullToRefreshView.onHeaderRefreshFinish();
		isHeader = true;
		if (homeRecommendStoreslist != null) {
			homeRecommendStoreslist.clear();
		}
		if (advertisingslsit != null) {
			advertisingslsit.clear();
		}
		mHomeViewShowData = new HomeViewShowData(jsonObject);
		if (mHomeViewShowData != null) {
			homeRecommendStoreslist = (ArrayList<HomeRecommendStore>) mHomeViewShowData
					.getHomeRecommendStores();
		}
		advertisingslsit = mHomeViewShowData.getAdvertisings();
		downIamge(advertisingslsit);
		myAdapter.putData(homeRecommendStoreslist, advertisingslsit,redStripes);
		myAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Tap handler for the slide show. A null entry opens AdvertNotSettingActivity. Otherwise
	 * ADType picks the target: 0 opens the product by PID, 1 the customer page by CID, 2 a web
	 * view of its URL. An empty ADType becomes -1 and, like any value other than 0 to 2, does
	 * nothing.
	 */
	public void itemClick(SlideADEnity slideADEnity) {
		if (slideADEnity == null) {
			
			//跳转到广告未设置的界面
			
			Intent intent = new Intent(this, AdvertNotSettingActivity.class);
			startActivity(intent);
			
		}else {
			int adType = -1;
			if (!StringUtil.isEmpty(slideADEnity.getADType())) {
				adType=Integer.valueOf(slideADEnity.getADType());
			}
			switch (adType) {
			case 0:
				String pid = slideADEnity.getPID();
				 ProductDetailActivity.lanuch(UnionActivity.this,pid);
				break;
			case 1:

				CustomerActivity.launch(this,slideADEnity.getCID());
				break;
			case 2:
				String url = slideADEnity.getWebViewUrl();
				ADDetailsWebView.launch(this,url);
				break;
			default:
				break;
			}
			
		}
	}

	/**
	 * Builds imageViewsList from the advertisement keyed "0000". Each ADKey's path is the shared
	 * AD image path plus its image name. If ImageByte has bytes stored for that path, they are
	 * decoded into the entry's bitmap; otherwise displayCut starts a download and the entry gets a
	 * null bitmap. When the map has no "0000" key, imageViewsList keeps its previous value.
	 */
	private void downIamge(Map<String, HomeAdvertising> advertisingslsit) {
		// Registering first lets cutBitmap receive the images that displayCut downloads below.
		ImageUtils.getInstace(this).setmCutBitmapListener(UnionActivity.this);
		if (advertisingslsit != null&&advertisingslsit.size()>0) {
			String key="0000";
			if (advertisingslsit.containsKey(key)) {
					imageViewsList = new ArrayList<SlideADEnity>();
					HomeAdvertising m = advertisingslsit.get(key);
					if (m != null) {
						List<ADKey> listAdKey = m.getListAdKey();
						for (int i = 0; i < listAdKey.size(); i++) {
							String path = HomeAdvertising.getADImagePath()+ listAdKey.get(i).getADImage();
							boolean exist = ImageByte.isExist(HomeAdvertising.getADImagePath()+ listAdKey.get(i).getADImage(), dm);
							LogUtil.log("Test", "exist:"+exist);
							if (exist) {
								byte[] picture = ImageByte.getBitmapByte(path, dm);
								// A stored path whose bytes come back null ends the whole method,
								// leaving imageViewsList with only the entries built so far.
								if (picture==null) {
									return;
								}
								 Bitmap byte2Bitmap = ImageUtils.getInstace(this).byte2Bitmap(picture);
								 imageViewsList.add(new SlideADEnity(listAdKey.get(i).getPID(),
											listAdKey.get(i).getCID(),listAdKey.get(i).getADType(),
											listAdKey.get(i).getWebViewUrl(),path,byte2Bitmap));
							} else {
								 ImageUtils.getInstace(this).displayCut(true, path,-1);
								 imageViewsList.add(new SlideADEnity(listAdKey.get(i).getPID(),
											listAdKey.get(i).getCID(),listAdKey.get(i).getADType(),
											listAdKey.get(i).getWebViewUrl(),path,null));
							}
						}
					}
			}
		}
	}

	/**
	 * Called by ImageUtils with a downloaded image. Its bytes are stored under imagePath, the same
	 * key that downIamge checks with ImageByte.isExist, so a later load can decode the image from
	 * the database instead of downloading it.
	 */
	@Override
	public void cutBitmap(View view, Bitmap bitmap, String imagePath) {
		int i = 1;
		 LogUtil.log("cutBitmap", "cutBitmap次数：" + (i++));
		byte[] bitmap2Byte = ImageUtils.getInstace(this).bitmap2Byte(bitmap);
		ImageByte.insertOrder(imagePath, bitmap2Byte, dm);
		
	}
	
	
	@Override
	public void cutBitmapError() {
		
	}

	/**
	 * Flattens the home data into one list of mixed objects and maps each object's kind to a row
	 * type. The holder fields hold only the most recently bound holder; each row's own holder
	 * lives in its convertView tag.
	 */
	private class MyAdapter extends BaseAdapter  implements OnClickListener{

		Context context;
		private LayoutInflater mInflater;
		private List<Object> datas;

		private ViewOneHolder viewOneHolder = null;
		private ViewTwoHolder viewTwoHolder = null;
		private ViewThreeHolder viewThreeHolder = null;

		private ViewGengduoHolder viewGengduoHolder = null;
		private ViewRedStripeHolder viewRedStripeHolder=null;
		
		
	// 广告图片的点击事件
		private View.OnClickListener onAdvertClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The tag is the ADKey set when the four-image row was bound. A slot with no tag
				// opens AdvertNotSettingActivity; otherwise the same ADType dispatch as itemClick
				// applies.
				ADKey m = (ADKey) view.getTag();
				if (m == null) {
					//跳转到广告未设置的界面
					Intent intent = new Intent(UnionActivity.this, AdvertNotSettingActivity.class);
					startActivity(intent);
				}else {
					int adType = -1;
					if (!StringUtil.isEmpty(m.getADType())) {
						
						adType=Integer.valueOf(m.getADType());
					}
					switch (adType) {
					case 0:
						String pid = m.getPID();
						 ProductDetailActivity.lanuch(UnionActivity.this,pid);
						break;
					case 1:

						CustomerActivity.launch(UnionActivity.this,m.getCID());
						break;
					case 2:
						String url = m.getWebViewUrl();
						ADDetailsWebView.launch(UnionActivity.this,url);
						break;
					default:
						break;
					}
				}

			}
		};

		public MyAdapter(Context context,
				ArrayList<HomeRecommendStore> homeRecommendStoreslist,
				Map<String, HomeAdvertising> advertisingslsit,List<RedStripe> redStripes) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			putData(homeRecommendStoreslist, advertisingslsit,redStripes);
		}

		/**
		 * 重新组装列表数据
		 */
		private void putData(
				List<HomeRecommendStore> homeRecommendStoreslist,
				Map<String, HomeAdvertising> advertisingslsit,List<RedStripe> redStripes) {
			// The list always starts with a placeholder Object, the top row of type 0, and always
			// ends with the "全部店铺" footer. Between them come the advertisement map when it is
			// non-null and isShowADList is true, the red-stripe list when non-empty, the "推荐店铺"
			// title and every store. With ads shown and three stores that gives: top, map, red
			// stripes, title, three stores, footer, eight items in all.
			if (datas == null) {
				datas = new ArrayList<Object>();
			}
			datas.clear();
			datas.add(new Object());

			if (advertisingslsit == null) {
				// A null map also clears AdvertAsyncManager's local cache; the empty map made here
				// only replaces the parameter and is never added to the list.
				AdvertAsyncManager.getInstance(context).clearLocalCache();
				advertisingslsit = new HashMap<String, HomeAdvertising>();
			} else {
				boolean needShowAdvert = true;
				if (isShowADList&& needShowAdvert) {
					datas.add(advertisingslsit);
					
				}
			}
			
			//插入红条
			if (redStripes!=null&&redStripes.size()>0) {
				datas.add(redStripes);
			}
			datas.add("推荐店铺");
			if (homeRecommendStoreslist != null
					&& homeRecommendStoreslist.size() > 0) {
				datas.addAll(homeRecommendStoreslist);
			}
			
			datas.add("全部店铺");
		}

		@Override
		public int getViewTypeCount() {
			// Six view types, 0 to 5, matching what getItemViewType returns; ListView only hands a
			// recycled convertView to a row of the same type.
			return 6;
		}

		@Override
		public int getItemViewType(int position) {
			// The order of tests matters: the Map and List checks run first, and only then is
			// toString compared with the two title strings. The plain placeholder Object matches
			// none of them and falls through to type 0.
			Object o = getItem(position);
			if (o instanceof Map<?, ?>) {
				return 1;
			}else if (o instanceof List<?>) {
				return 2;
			} else if ("推荐店铺".equals(o.toString())) {
				return 3;
			} else if (o instanceof HomeRecommendStore) {
				return 4;
			} else if ("全部店铺".equals(o.toString())) {
				return 5;
			} else {
				return 0;
			}
		}
		
	

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int type = getItemViewType(position);
			LogUtil.log(tag, "type:" + type);
			// Rows are inflated and wired only when no recycled view is given; the second switch
			// below binds data on every call.
			if (convertView == null) {

				switch (type) {
				case 0:
					convertView = mInflater.inflate(R.layout.content_item_one,
							null);
					viewOneHolder = new ViewOneHolder();
					viewOneHolder.slideADView = (SlideADView) convertView.findViewById(R.id.slideshowView);
					// The top row stores its head layout, location button and city label in
					// activity fields, so putLoacition and the slide-show toggle act on the latest
					// inflated top row.
					head = ( RelativeLayout) convertView.findViewById(com.teltalio.p2p.R.id.head);
					dingwei = (LinearLayout) convertView.findViewById(R.id.dingwei);//定位按钮
					dingwei.setOnClickListener(UnionActivity.this);
					tv_location_city = (TextView) convertView.findViewById(R.id.tv_location_city);//定位地址
					home_positioning_img = (ImageView) convertView.findViewById(R.id.home_positioning_img);//定位图标
			
					home_positioning_img.setOnClickListener(UnionActivity.this);
					// The slide view spans the screen width at a 4:3 ratio, and the integer
					// division runs first: width 1080 gives 1080/4*3 = 810, and width 1081 also
					// gives 810.
					ViewGroup.LayoutParams layoutParams2 = viewOneHolder.slideADView.getLayoutParams();
					layoutParams2.width = UnionApplication.SCREEN_WIDTH;
					layoutParams2.height = UnionApplication.SCREEN_WIDTH/4*3;
					viewOneHolder.slideADView.setLayoutParams(layoutParams2);
															
					viewOneHolder.surrounding = (RelativeLayout) convertView
							.findViewById(R.id.surrounding);
					viewOneHolder.surrounding.setOnClickListener(this);
					viewOneHolder.brandstreet = (RelativeLayout) convertView
							.findViewById(R.id.brandstreet);
					viewOneHolder.brandstreet.setOnClickListener(this);
					viewOneHolder.main_cart = (RelativeLayout) convertView
							.findViewById(R.id.main_cart);
					viewOneHolder.main_cart.setOnClickListener(this);
					viewOneHolder.man_scan = (RelativeLayout) convertView
							.findViewById(R.id.man_scan);
					viewOneHolder.man_scan.setOnClickListener(this);
					viewOneHolder.main_bill = (RelativeLayout) convertView
							.findViewById(R.id.main_bill);
					viewOneHolder.main_bill.setOnClickListener(this);
					viewOneHolder.youhuiquan = (RelativeLayout) convertView
							.findViewById(R.id.youhuiquan);
					viewOneHolder.youhuiquan.setOnClickListener(this);
					convertView.setTag(viewOneHolder);
					break;
				case 1:
					convertView = mInflater.inflate(R.layout.content_item_two,
							null);
					viewTwoHolder = new ViewTwoHolder();
					viewTwoHolder.one_ico = (ImageView) convertView
							.findViewById(R.id.left1);
					viewTwoHolder.two_ico = (ImageView) convertView
							.findViewById(R.id.righttop);
					viewTwoHolder.tree_ico = (ImageView) convertView
							.findViewById(R.id.rightbottom1);
					viewTwoHolder.for_ico = (ImageView) convertView
							.findViewById(R.id.rightbottom2);

					viewTwoHolder.for_ico.setOnClickListener(onAdvertClickListener);
					viewTwoHolder.tree_ico.setOnClickListener(onAdvertClickListener);
					viewTwoHolder.two_ico.setOnClickListener(onAdvertClickListener);
					viewTwoHolder.one_ico.setOnClickListener(onAdvertClickListener);

					
					convertView.setTag(viewTwoHolder);
					break;


				case 2:
					// With IsRedStripe false, a plain layout is inflated with no holder tag; the
					// binding below reads that tag as null and uses it only when IsRedStripe is
					// true.
					if (!IsRedStripe) {
						 convertView = mInflater.inflate(R.layout.red_list_item_0,
									null);
					}else {
						convertView = mInflater.inflate(R.layout.redstripe_home, null);
						viewRedStripeHolder=new ViewRedStripeHolder();
						viewRedStripeHolder.redstripe_home_lout=(LinearLayout) convertView.findViewById(R.id.redstripe_home_lout);
						viewRedStripeHolder.img=(MyImageView) convertView.findViewById(R.id.redstripe_img);
						viewRedStripeHolder.img.setOnClickListener(redstripeMainClickListener);
						convertView.setTag(viewRedStripeHolder);
					}
					break;
				case 3:
					convertView = mInflater.inflate(R.layout.content_item_three,
							null);

					break;
				case 4:
					convertView = mInflater.inflate(
							R.layout.content_fragment_list_item, null);
					ViewHolder holder = new ViewHolder();
					holder.imgico = (ImageView) convertView
							.findViewById(R.id.item_ico);
					holder.imgyouhui = (ImageView) convertView
							.findViewById(R.id.youhui);
					holder.imgcuxiao = (ImageView) convertView
							.findViewById(R.id.cuxiao);
					holder.title = (TextView) convertView
							.findViewById(R.id.item_name);
					holder.content = (TextView) convertView
							.findViewById(R.id.item_conten);
					holder.type = (TextView) convertView
							.findViewById(R.id.item_type);
					holder.cashBoday = (LinearLayout) convertView
							.findViewById(R.id.cashBoday);
					holder.shopBoday = (LinearLayout) convertView
							.findViewById(R.id.shopBoday);
					holder.cashIntegarl = (TextView) convertView
							.findViewById(R.id.cash);
					holder.shopIntegarl = (TextView) convertView
							.findViewById(R.id.shopping);
					convertView.setTag(holder);
					break;
				case 5:
					convertView = mInflater.inflate(R.layout.content_list_gengduo, null);
					
					viewGengduoHolder = new ViewGengduoHolder();
					viewGengduoHolder.item_allstore = (TextView) convertView.findViewById(R.id.item_allstore);
					viewGengduoHolder.item_allstore.setOnClickListener(this);
					convertView.setTag(viewGengduoHolder);
					
					break;
				}

			}

			switch (type) {

			case 0:
				viewOneHolder = (ViewOneHolder) convertView.getTag();
				// The slide view replaces the static head only when slide views are enabled and
				// downIamge produced at least one entry; otherwise the head is shown and the slide
				// view hidden.
				if (isShowSlideView) {

					if (imageViewsList!=null&&imageViewsList.size()>0) {
						viewOneHolder.slideADView.setVisibility(View.VISIBLE);
						viewOneHolder.slideADView.setItemClick(UnionActivity.this);
						head.setVisibility(View.GONE);
						viewOneHolder.slideADView.setImageUris(imageViewsList,statusBarHeight,adIndex);
						
						
					}else {
						viewOneHolder.slideADView.setVisibility(View.GONE);
						head.setVisibility(View.VISIBLE);
					}
					
					
				}else {
					viewOneHolder.slideADView.setVisibility(View.GONE);
					head.setVisibility(View.VISIBLE);
				}
				// The city label is refreshed every time the top row binds.
				putLoacition();
			break;
			case 1:

				viewTwoHolder = (ViewTwoHolder) convertView.getTag();
				ColorDrawable cd = new ColorDrawable(0x000000);
				mItemMap = (Map<String, HomeAdvertising>) getItem(position);
				if (mItemMap != null&&mItemMap.size()>0) {
					// Keys "0001" to "0004" each fill one of the four image slots from the first
					// ADKey of that advertisement. That ADKey becomes the slot's tag for
					// onAdvertClickListener. A missing key leaves the slot's image and tag as they
					// were.
					String key="0001";
					if (mItemMap.containsKey(key)) {
						HomeAdvertising m = mItemMap.get(key);
							ADKey adKey = m.getListAdKey().get(0);
							if (!TextUtils.isEmpty(HomeAdvertising.getADImagePath())) {
								LogUtil.log(tag, "AD_url:"+HomeAdvertising.getADImagePath()+ m.getListAdKey().get(0).getADImage());
							}
							ImageUtils.getInstace(context).display(
									viewTwoHolder.one_ico,
									HomeAdvertising.getADImagePath()+ m.getListAdKey().get(0).getADImage(),R.drawable.left1,R.drawable.left1);
							viewTwoHolder.one_ico.setTag(adKey);
						}
					
					 key="0002";
					if (mItemMap.containsKey(key)) {
						HomeAdvertising m = mItemMap.get(key);
						ADKey adKey = m.getListAdKey().get(0);
						if (!TextUtils.isEmpty(HomeAdvertising.getADImagePath())) {
							LogUtil.log(tag, "AD_url:"+HomeAdvertising.getADImagePath()+ m.getListAdKey().get(0).getADImage());
						}
						ImageUtils.getInstace(context).display(
								viewTwoHolder.two_ico,
								HomeAdvertising.getADImagePath()+ m.getListAdKey().get(0).getADImage(),R.drawable.righttop,R.drawable.righttop);
						viewTwoHolder.two_ico.setTag(adKey);
					}
					 key="0003";
					if (mItemMap.containsKey(key)) {
						HomeAdvertising m = mItemMap.get(key);
						ADKey adKey = m.getListAdKey().get(0);
						if (!TextUtils.isEmpty(HomeAdvertising.getADImagePath())) {
							LogUtil.log(tag, "AD_url:"+HomeAdvertising.getADImagePath()+ m.getListAdKey().get(0).getADImage());
						}
						ImageUtils.getInstace(context).display(
								viewTwoHolder.tree_ico,
								HomeAdvertising.getADImagePath()+ m.getListAdKey().get(0).getADImage(),R.drawable.rightbottom1,R.drawable.rightbottom1);
						viewTwoHolder.tree_ico.setTag(adKey);
					}
					 key="0004";
					if (mItemMap.containsKey(key)) {
						HomeAdvertising m = mItemMap.get(key);
						ADKey adKey = m.getListAdKey().get(0);
						if (!TextUtils.isEmpty(HomeAdvertising.getADImagePath())) {
							LogUtil.log(tag, "AD_url:"+HomeAdvertising.getADImagePath()+ m.getListAdKey().get(0).getADImage());
						}
						ImageUtils.getInstace(context).display(
								viewTwoHolder.for_ico,
								HomeAdvertising.getADImagePath()+ m.getListAdKey().get(0).getADImage(),R.drawable.rightbottom2,R.drawable.rightbottom2);
						viewTwoHolder.for_ico.setTag(adKey);
					}
				

				}

				break;

			case 2:
				
				viewRedStripeHolder=(ViewRedStripeHolder) convertView.getTag();
				
				// imgBitemp is the logo loaded in onCreate; when it is null the layout's own image
				// stays.
				if (IsRedStripe) {
					convertView.setVisibility(View.VISIBLE);
					if (imgBitemp!=null) {
						viewRedStripeHolder.img.setImageBitmap(imgBitemp);	
					}
					
				}
				
				
				
				break;
			case 3:
				break;

			case 4:
				ViewHolder holder = (ViewHolder) convertView.getTag();
				HomeRecommendStore m = (HomeRecommendStore) getItem(position);
				 // The logo URL joins the store's path prefix, the size segment from getImgSize(1)
				 // and the logo name.
				 String url = m.getLogoAndFacePhotoPath()
						+ UnionApplication.getImgSize(1) + m.getLogo();

				 LogUtil.log(tag, "url" + url);
				ImageUtils.getInstace(context).display(holder.imgico, url,
						holder.imgico.getWidth(),holder.imgico.getHeight(),
						R.drawable.default_brands, R.drawable.default_brands);
				holder.title.setText(m.getCustomerName());
				holder.content.setText(m.getIntro());
				holder.type.setText(m.getTypeName());
				// Each credit block shows only when its value is neither "0" nor "0.00": "5" shows
				// "5%", while "0.00" hides the block.
				if (!"0".equals(m.getReturnCredit())
						&& !"0.00".equals(m.getReturnCredit())) {
					holder.cashBoday.setVisibility(View.VISIBLE);
					holder.cashIntegarl.setText(m.getReturnCredit() + "%");
				} else {
					holder.cashBoday.setVisibility(View.GONE);
				}
				if (!"0".equals(m.getSoloCreditPercent())
						&& !"0.00".equals(m.getSoloCreditPercent())) {
					holder.shopBoday.setVisibility(View.VISIBLE);
					holder.shopIntegarl.setText(m.getSoloCreditPercent() + "%");
				} else {
					holder.shopBoday.setVisibility(View.GONE);
				}
				if (StringUtil.isEmpty(m.getIntro())) {
					holder.content.setText("店主很忙，啥都没有留下！");
				} else {
					holder.content.setText(m.getIntro());
				}
				holder.type.setText(m.getTypeName());
				
				
				// The small icons go by the parsed number instead: an empty string counts as 0,
				// and a value of 0 or less hides the icon, so "3.5" shows it.
				float youhui = 0;

				if (!m.getReturnCredit().equals("")) {
					youhui = Float.parseFloat(m.getReturnCredit());
				}
				float cuxiao = 0;
				if (!m.getSoloCreditPercent().equals("")) {
					cuxiao = Float.parseFloat(m.getSoloCreditPercent());
				}
				if (cuxiao <= 0) {
					holder.imgcuxiao.setVisibility(View.GONE);

				} else {
					holder.imgcuxiao.setVisibility(View.VISIBLE);
				}
				if (youhui <= 0) {
					holder.imgyouhui.setVisibility(View.GONE);
				} else {
					holder.imgyouhui.setVisibility(View.VISIBLE);
				}
				
				
				break;
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.surrounding:
				if (ison) {
					ison = false;
					startActivity(new Intent(UnionActivity.this,
							NearbyActivity.class));
				}
				break;
			case R.id.brandstreet:
				if (ison) {
					ison = false;
					startActivity(new Intent(UnionActivity.this,
							BrandsActivity.class));
				}
				break;
			case R.id.youhuiquan:

				if (UnionApplication.isLogin()) {
					startActivity(new Intent(UnionActivity.this,
							RechargeInputMoneyActivity.class));
				} else {
					gotoLogin();
				}
				break;
			case R.id.main_cart:
				if (ison) {
					ison = false;
					if (UnionApplication.isLogin()) {
						startActivity(new Intent(UnionActivity.this,
								RecommendStoreActivity.class));	
					}else {
						gotoLogin();
					}
				}
				break;
			case R.id.main_bill:
				if (ison) {
					ison = false;
					if (UnionApplication.isLogin()) {

						startActivity(new Intent(UnionActivity.this,OrderLogActivity.class));
						
					}else {
						gotoLogin();
					}
				}
				break;
			case R.id.man_scan:
				if (ison) {
					ison = false;
					fixpay();
				}
				break;
				case R.id.item_allstore:
					if (ison) {
						ison = false;
						startActivity(new Intent(UnionActivity.this,
								RecommendStoreActivity.class));	
					}
					
					
					
					break;
			}
		}
		
	}

    /**
     * Opens RedStripeMainActivity from the red-stripe image; unlike the tiles it does not check
     * ison.
     */
    OnClickListener redstripeMainClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(UnionActivity.this,RedStripeMainActivity.class);
			startActivity(intent);
		}
	};
	
	private void gotoLogin() {
		Intent intent = new Intent(UnionActivity.this,LoginActivity.class);
		startActivity(intent);
	}
	
	
	private void notOpenFunction() {
		Toast.makeText(UnionActivity.this, "该功能还未开放", Toast.LENGTH_SHORT).show();
		
	}
	
	private void login() {
		Intent login = new Intent(this, LoginActivity.class);
		startActivity(login);
	}

	/**
	 * Without login this opens LoginActivity. With login it starts the scanner CaptureActivity
	 * under request code 0, and onActivityResult turns that result into a fix-pay detail screen.
	 */
	private void fixpay() {
		
		if (!UnionApplication.isLogin()) {
			login();

		} else {
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, 0);
		}
	
	}
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.log(tag, "onActivityResult");
		// Only a successful result for request code 0 is handled, and its "data" extra is passed
		// on as the order ID; results under UnionApplication.CityNubs are not acted on here.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				String orderId = data.getStringExtra("data");
				FixPayDetailActivity.launch(this, orderId);
			}
		}

	}

	/**
	 * Stops the location updates that initView started while the screen is not in front.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (baiDuLocation != null) {
			baiDuLocation.stopLocation();
		}
	}

	/**
	 * Views of one store row, type 4, looked up once at inflation and kept in the row's tag.
	 */
	public final class ViewHolder {

		public Button bt;
		public TextView content, title, type;
		public TextView shopIntegarl;
		public TextView cashIntegarl;
		public ImageView imgico, imgcuxiao, imgyouhui;
		public LinearLayout cashBoday, shopBoday;
	}

	// 一一一一一一一一一一一一一一一一一一一一一一一一一一一一轮播
	public final class ViewOneHolder {
		RelativeLayout brandstreet;
		SlideADView slideADView;
		RelativeLayout main_bill;
		RelativeLayout main_cart;
		RelativeLayout man_scan;
		RelativeLayout rl_slide,surrounding ;
		TextView tv_location_city_slide;
		RelativeLayout youhuiquan;
	}

	// 一一一一一一一一一一一一一一一一一一一一一一一一一一一一4个
	public final class ViewTwoHolder {
		public SlideADView slideADView;
		public ImageView one_ico, two_ico, tree_ico, for_ico;
	}

	// 一一一一一一一一一一一一一一一一一一一一一一一一一一一一推荐
	public final class ViewThreeHolder {
		public TextView title;
		public TextView text;
		public Button bt;
	}

	// 一一一一一一一一一一一一一一一一一一一一一一一一一一一一更多
	public final class ViewGengduoHolder {
		public TextView item_allstore;
	}
	
	// 一一一一一一一一一一一一一一一一一一一一一一一一一一一一红条
	public final class ViewRedStripeHolder{
		LinearLayout redstripe_home_lout;
		public MyImageView img;
	}

	/**
	 * listview 头部显示
	 */
	private void setListView() {
		// Load-more is disabled, so the only refresh is pull-down through onHeaderRefresh.
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.accountAllNotesPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setLoadMoreEnable(false);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		ListView list = (ListView) findViewById(R.id.allNotesListList);
		
		
		RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.all_notes_list_listview_head,
						null);
		// The header view takes list position 0, so every list position is the adapter index plus
		// one; the click handler below relies on this offset.
		list.addHeaderView(hearderViewLayout);
		
		
		list.setAdapter(myAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 3 are the header, the top row and the next two rows. With the
				// advertisement row shown, position 4 is the "推荐店铺" title and stores start at 5;
				// without it, stores start at 4. These offsets assume the red-stripe row is
				// present, which the five placeholders in redStripes ensure. The size check keeps
				// out the footer: with ads and three stores, stores sit at 5 to 7, and the footer
				// at 8 gives 8-5 = 3, which is not below 3, so nothing opens.
				if (position ==0||position == 1||position == 3||position == 2) {
					return ;
				}
				
				if (homeRecommendStoreslist != null) {
					if (isShowADList) {
						if (position != 4 && position - 5 < homeRecommendStoreslist.size()) {
							CustomerActivity.launch(UnionActivity.this,
									homeRecommendStoreslist.get(position - 5)
											.getCustomerID());
						} 
					}else if (position - 4 < homeRecommendStoreslist.size()) {
						CustomerActivity.launch(UnionActivity.this,
								homeRecommendStoreslist.get(position - 4)
										.getCustomerID());
					}
					
					
				}
			}
		});

	}
	/**
	 * The list uses the anonymous listener set in setListView, so this interface method has no
	 * body.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	// 定位
	public void onClickDingWei() {
		// Same action as tapping dingwei in onClick: opens LocationActivity for a result under
		// UnionApplication.CityNubs.
		if (ison) {
			startActivityForResult(new Intent(this,
					LocationActivity.class),
					UnionApplication.CityNubs);
			ison = false;
		}
	}

	public void onClickZuobiao() {
		if (ison) {
			ison = false;
			startActivity(new Intent(this,
					NearbyBaiDuMapActivity.class));
		}
	}

	@Override
	public void onClick(View v) {
		// Header taps: dingwei opens city selection for a result, and the positioning icon opens
		// the Baidu map screen; ison guards both.
		switch (v.getId()) {
		case R.id.dingwei:
			if (ison) {
				startActivityForResult(new Intent(UnionActivity.this,
						LocationActivity.class),
						UnionApplication.CityNubs);
				ison = false;
			}
			break;
		case R.id.home_positioning_img:
			if (ison) {
				ison = false;
				startActivity(new Intent(UnionActivity.this,
						NearbyBaiDuMapActivity.class));
			}
			
			break;
		}

	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Pull-down refresh clears the data and refetches; putinfo or the failure paths in getData
		// end the spinner.
		if (advertisingslsit != null ) {
			advertisingslsit.clear();
		}
		if (homeRecommendStoreslist != null) {
			homeRecommendStoreslist.clear();
		}
		getData();
	}

	@Override
	public void onCompelete(String tag, Object result) {
		// Only callbacks tagged BaiDuLocation.tag are handled, and their result is treated as a
		// location fix.
		if (BaiDuLocation.tag.equals(tag)) {
			onLocationCompelete(result);
		}
	}

	@Override
	public void onStart(String tag) {
	}

	@Override
	public void onError(String tag, String errorCode, String message) {
		LogUtil.log(this.tag, "推荐店铺onError： ");
		// Any reported error ends the refresh spinner so the header does not stay in its loading
		// state.
		mAbPullToRefreshView.onHeaderRefreshFinish();
	}
	/**
	 * Handles a location fix in one of four ways. Without an address, a toast asks the user to
	 * turn on GPS and network. With no saved city, the fix is saved, the label updated and the
	 * data refetched. If the saved city matches the fix, only the coordinates are updated and
	 * nothing is refetched. If it differs, dialog asks before switching.
	 */
	private void onLocationCompelete(Object arg1) {
		LogUtil.log(tag, "定位成功");
		location = (BDLocation) arg1;
		String city = UnionApplication.onGetLocationAdrress().getCity();
		String provices = location.getProvince();
		String citys = location.getCity();
		if (location.hasAddr()) {
			if (StringUtil.isEmpty(city)) {
				UnionApplication.onSaveLocationAdrress(provices, citys);
				GeoPoint mGeoPoint = new GeoPoint(
						(int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				UnionApplication.onGetLocationAdrress().setGeoPoint(mGeoPoint);
				UnionApplication.onGetLocationAdrress().setBdLocation(location);
				putLoacition();
				getData();
			} else {
				if (city.equals(location.getCity())) {
					LogUtil.log(tag, "当前城市和定位城市一样");
					UnionApplication.onSaveLocationAdrress(
							location.getProvince(), location.getCity());
					GeoPoint mGeoPoint = new GeoPoint(
							(int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					UnionApplication.onGetLocationAdrress().setGeoPoint(
							mGeoPoint);
					UnionApplication.onGetLocationAdrress().setBdLocation(
							location);
				} else {
					LogUtil.log(tag, "当前城市和定位城市不一样");
					dialog();

				}
			}

		} else {
			String str = "无法获取位置，请打开GPS和网络！";
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStart(int position, int needDownLoadCount) {
	}

	@Override
	public void onDownloadCompelete(int position) {
	}

	@Override
	public void onDownloadError(int position, String message) {
	}

	// 全部图片下载完成后刷新列表
	@Override
	public void onAllDownloadCompelete() {
		// Uses the current store list and advertisement map as they stand; no new request is made.
		myAdapter.putData(homeRecommendStoreslist, advertisingslsit,redStripes);
		myAdapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
