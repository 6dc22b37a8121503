/*
 * Shows a paged product listing, either as a grid fragment or as a list fragment, filtered by a
 * row of condition tabs whose drop-down popups report choices back to this activity. getData
 * builds a request from the current location, the chosen category, area and sort, and the search
 * text, then sends it through shoppingMainBean. The reply arrives in onCompelete, which replaces
 * or appends to products according to TAGlogo and then shows either the data or the empty view.
 * Page, TAGlogo, isLiseDteEnd and the parity of index are shared state that decide which page is
 * requested and which fragment is refreshed. Tapping a product's "more" action loads its details
 * into a ShoppingFramentDown dialog, and confirming there adds the product to the cart through
 * ShoppingCartBean, whose callbacks reuse onStart, onError and onCompelete with the type
 * "AddProductToShoppingCart".
 */
package com.teltalio.union.Shopping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.ProductBean;
import com.teltalio.bean.union.ShoppingCartBean;
import com.teltalio.bean.union.shopping.bean.ShoppingMainBean;
import com.teltalio.model.mall.CommodiType;
import com.teltalio.model.mall.Product;
import com.teltalio.model.mall.ProductAll;
import com.teltalio.model.mall.ProductDetail;
import com.teltalio.model.mall.ScreeningBean;
import com.teltalio.model.mall.ShoppingCityType;
import com.teltalio.model.mall.SortingType;
import com.teltalio.model.response.ResponseCode;
import com.teltalio.union.Shopping.product.ProductDetailActivity;
import com.teltalio.union.Shopping.view.POPWindowListner;
import com.teltalio.union.Shopping.view.ShoppingClassificatiom;
import com.teltalio.union.Shopping.view.ShoppingDistancePOPView;
import com.teltalio.union.Shopping.view.ShoppingScreeningPopView;
import com.teltalio.union.Shopping.view.ShoppingSortingPOPView;
import com.teltalio.union.address.ShoppingCar;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.control.ProcessController;
import com.teltalio.union.login.LoginActivity;
import com.teltalio.union.ui.BaseFragmentActivity;
import com.teltalio.union.ui.nearby.NearbyBaiDuMapActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ShoppingActivity extends BaseFragmentActivity implements BeanListener,POPWindowListner {

	private String Tag = "ShoppingActivity";
	private Context context;
	private FragmentManager fragmentManager;
	private ShoppingFramentGongge framentGongge;
	private ShoppingFramentList framentList;
	private ShoppingFramentPubu framentPubu;
	private ShoppingFramentDown framentDown;

	/**
	 * The list currently shown. A header refresh or a search replaces the reference with the list
	 * from the reply, a footer load appends to it, and both fragments are given this list.
	 */
	private List<Product> products = new ArrayList<Product>();
	private String facePhotoPath;
	RelativeLayout relativeLayout;
	FrameLayout content;
	/**
	 * The page number sent to getList, counted from 1. A footer load raises it before fetching,
	 * and onError lowers it again when that fetch fails.
	 */
	private int Page = 1;
	/**
	 * Sent to getList as the count, and compared with the size of a footer page to detect the end
	 * of the data.
	 */
	private int Count = 0;
	/**
	 * The position in products of the item whose showMoreInfo flag is set, with -1 meaning none;
	 * hiderMoreInfoView and onItemClick clear it.
	 */
	public static int laout_id = -1;
	private ImageView bankcard_del,img_bujufenlei;
	private ShoppingCartBean mShoppingCartBean;
	/**
	 * The product whose details are being fetched. A detail reply is applied only if its first
	 * entry has this product's pid, so a late reply for an earlier product is ignored.
	 */
	private Product clickProduct = null;

	/**
	 * The condition tab clicked last. Each tab's tag holds its PopupWindow once that popup has
	 * been created.
	 */
	private ViewGroup selectedViewTab = null;

	/**
	 * A null filter is sent to the server as an empty string, which means no filter is applied.
	 */
	private CommodiType mCommodiType;
	private ShoppingCityType mShoppingCityType;
	private SortingType mSortingType;
	private ScreeningBean mScreeningBean;
	private ViewGroup viewConditions;
	ShoppingMainBean shoppingMainBean;
	private View loadView = null;
	ImageView icon;
	private AnimationDrawable animationDrawable;
	/**
	 * True only while the loading view is visible. It stops hideLoadingView from touching
	 * loadView, which stays null until the first showLoadingView.
	 */
	private boolean loadLoadingView = false;
	private ProductBean productBean;
	FragmentTransaction transaction;
	/**
	 * Refreshes the account on the list bean, so requests made after returning from another screen
	 * (for example, after a login) use the current account.
	 */
	protected void onResume() {
		super.onResume();
		shoppingMainBean.setUserAccount(UnionApplication.getUserAccount());
	}

	public static void lanuch(Context context){
		Intent intent = new Intent(context,ShoppingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}


	/**
	 * Attached to every child of viewConditions in initViews. Because it casts the clicked view,
	 * each condition tab must be a ViewGroup.
	 */
	private View.OnClickListener popClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popClick((ViewGroup) v);
		}
	};

	/**
	 * Finds the clicked tab's position among the condition tabs (0 if it is not found), and that
	 * position chooses the popup type. The popup is created on first use and cached in the tab's
	 * tag, then a click toggles it and restyles the tab.
	 */
	private void popClick(ViewGroup viewGroup) {
		PopupWindow pop = (PopupWindow) viewGroup.getTag();
		int count = viewConditions.getChildCount();
		int index = 0;
		for(int i = 0;i < count;i++) {
			View view = viewConditions.getChildAt(i);
			if(view.equals(viewGroup)) {
				index = i;
				break;
			}
		}
		if(pop == null) {
			pop = getPop(index);
			viewGroup.setTag(pop);
		}

		if(pop.isShowing()) {
			pop.dismiss();
			tabSelect(viewGroup,true,false);
		} else {
			tabSelect(viewGroup,true,true);
			pop.showAsDropDown(viewGroup);
		}

		// close() acts on selectedViewTab, which still points at the previous tab here, so
		// switching tabs dismisses the old popup before the field moves to the new tab.
		if(selectedViewTab == null) {
			selectedViewTab = viewGroup;
		} else if(selectedViewTab != null && !selectedViewTab.equals(viewGroup)) {
			PopupWindow lastPop = (PopupWindow) selectedViewTab.getTag();
			if(lastPop.isShowing()) {
				close();
			}
			tabSelect(selectedViewTab,false,false);
			selectedViewTab = viewGroup;
		}
	}

	/**
	 * The highlight colour and down-arrow icon apply only when the tab is pressed and its popup is
	 * shown; every other case gets the default look. Only direct TextView and ImageView children
	 * are restyled.
	 */
	private void tabSelect(ViewGroup viewGroup,boolean isPress,boolean isShow) {
		int color;
		if(isPress && isShow)
			color = Color.parseColor("#cd0000");
		else
			color = Color.parseColor("#1b2125");
		int drawId ;
		if(isPress && isShow)
			drawId = R.drawable.shopping_pop_choose_down;
		else
			drawId = R.drawable.shopping_pop_default;
		for(int i = 0 ;i < viewGroup.getChildCount();i++) {
			View v = viewGroup.getChildAt(i);
			if(v instanceof TextView)
				((TextView)v).setTextColor(color);
			else if(v instanceof ImageView)
				((ImageView)v).setImageResource(drawId);
		}
	}

	/**
	 * Position 0 gives the classification popup, 1 the distance popup, 2 the sorting popup, and
	 * any other position the screening popup. Each popup registers this activity as its listener,
	 * so choices arrive in onItemSelected and dismissals in close.
	 */
	private PopupWindow getPop(int index) {

		PopupWindow returnPop ;
		switch(index) {
			case 0 :
				ShoppingClassificatiom classificatiom = new  ShoppingClassificatiom(this);
				returnPop = classificatiom;
				classificatiom.setmPOPWindowListner(this);
				break;
			case 1 :
				ShoppingDistancePOPView mShoppingDistancePOPView = new ShoppingDistancePOPView(this);
				returnPop = mShoppingDistancePOPView;
				mShoppingDistancePOPView.setmPOPWindowListner(this);
				break;
			case 2 :
				ShoppingSortingPOPView mShoppingSortingPOPView = new ShoppingSortingPOPView(this);
				returnPop = mShoppingSortingPOPView;
				mShoppingSortingPOPView.setmPOPWindowListner(this);
				break;
			default:
				ShoppingScreeningPopView moreMeanWindow = new ShoppingScreeningPopView(this);
				returnPop = moreMeanWindow;
				moreMeanWindow.setmPOPWindowListner(this);
				break;
		}

		return returnPop;
	}


	/**
	 * Layout toggling returns early and skips super.onClick; every other id, handled or not, falls
	 * through to it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.search_bt:
				Intent intent = new Intent(this,ShoppingSearchActivity.class);
				// The search screen gets the current keyword, and its answer comes back through
				// onActivityResult with SEARCH_RESULT.
				intent.putExtra("tag", search_bt.getText().toString());
				startActivityForResult(intent,0);
				break;
			case R.id.shopping_dingwei:
				Intent intent2 = new Intent(this,NearbyBaiDuMapActivity.class);
				startActivity(intent2);
				break;
			case R.id.bankcard_del:
				search_bt.setText("");
				bankcard_del.setVisibility(View.GONE);
				break;
			case R.id.shopping_cart:
				if(!UnionApplication.isLogin()){
					startActivity(new Intent(this,LoginActivity.class));
				}else{
					Intent intent4 = new Intent(this,ShoppingCar.class);
					startActivity(intent4);
				}

				break;
			case R.id.img_bujufenlei:
					// Only the parity of index matters. Starting at 0, the first tap makes index
					// 1, so mode 1 shows the list fragment; the second tap makes it 2, so mode 0
					// shows the grid again.
					index ++;
					int layoutMode=index%2;
					if(layoutMode==1){
						img_bujufenlei.setImageResource(R.drawable.shopping_switch_9);

					}else if(layoutMode==0){
						img_bujufenlei.setImageResource(R.drawable.shopping_switch);
					}
					setTabSelection(layoutMode);
				return;

		}
		super.onClick(v);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_shopping;
	}

	/**
	 * Finds and wires the views, shows the grid fragment before any data arrives, and creates the
	 * bean that loads product details. It uses context, so initView must set context first.
	 */
	private void initViews() {
		shopping_dingwei = (ImageView) findViewById(R.id.shopping_dingwei);
		shopping_dingwei.setOnClickListener(this);
		
		shopping_cart = (ImageView) findViewById(R.id.shopping_cart);
		shopping_cart.setOnClickListener(this);
		img_bujufenlei = (ImageView) findViewById(R.id.img_bujufenlei);
		
		relativeLayout = (RelativeLayout) findViewById(R.id.data_null_rout);
		img_bujufenlei.setOnClickListener(this);
		content = (FrameLayout) findViewById(com.teltalio.p2p.R.id.content);

		viewConditions = (ViewGroup)  findViewById(R.id.search_conditions);
		search_bt = (TextView)findViewById(R.id.search_bt);
		classification_tv =(TextView) findViewById(R.id.classification_tv);
		sorting_tv =(TextView) findViewById(R.id.sorting_tv);
		location_tv =(TextView) findViewById(R.id.location_tv);
		search_bt.setOnClickListener(this);
		bankcard_del = (ImageView)findViewById(R.id.bankcard_del);
		bankcard_del.setOnClickListener(this);
		bankcard_del.setVisibility(View.GONE);

		for(int i = 0;i < viewConditions.getChildCount();i++) {
			View v = viewConditions.getChildAt(i);
			v.setOnClickListener(popClickListener);
		}

		fragmentManager = getSupportFragmentManager();
		setTabSelection(0);
		productBean = new ProductBean(context, new BeanListener() {
			
			@Override
			public void onStart(String type) {
				
			}
			
			@Override
			public void onError(String type, String code, String message) {
				
			}
			
			@Override
			public void onCompelete(String type, Object result) {
				LogUtil.log("", result.toString());
				// The result is expected to be a JSONArray of detail entries. Storing them on
				// clickProduct lets the next "more" tap reuse them without another request.
				List<ProductDetail> drumrules = (ArrayList<ProductDetail>) ProductDetail.onParse((JSONArray) result);
				if(drumrules != null && drumrules.size() > 0){
					ProductDetail m = drumrules.get(0);
					if(m.getPid().equals(clickProduct.getPid())){
						clickProduct.setmProductDetails(drumrules);
						setDownFrangment(drumrules);
					}
				}
			}
		}, UnionApplication.getUserAccount(), "http://api.mall.example:1800/BusinessPlatServiceHandel.ashx?", "");
	}

	TextView classification_tv;
	TextView sorting_tv;
	TextView location_tv;
	ImageView shopping_cart;
	private ImageView shopping_dingwei;
	private TextView search_bt;

	ProductAll productAll;
	@SuppressLint({ "NewApi", "CommitTransaction" })
	public void setTabSelection(int index) {
		transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {

		case 0:
			if (framentGongge == null) {
				framentGongge = new ShoppingFramentGongge();
				Bundle bundle = new Bundle();
				bundle.putSerializable("products", (Serializable) products);
				bundle.putString("FacePhotoPath", facePhotoPath);
				framentGongge.setArguments(bundle);
				framentGongge.setshoppingListener(shoppingListener);
				framentGongge.setProductItemClickListener(mProductItemClickListener);
				transaction.add(com.teltalio.p2p.R.id.content, framentGongge);
			} else {
				framentGongge.upAdapter(products, facePhotoPath);
				transaction.show(framentGongge);
			}
			break;
		case 1:
			if (framentList == null) {
				framentList = new ShoppingFramentList();
				framentList.setProductItemClickListener(mProductItemClickListener);
				framentList.setshoppingListener(shoppingListener);
				Bundle bundle = new Bundle();
				bundle.putSerializable("products", (Serializable) products);
				bundle.putString("FacePhotoPath", facePhotoPath);
				framentList.setArguments(bundle);
				transaction.add(com.teltalio.p2p.R.id.content, framentList);
			} else {
				framentList.upAdpter(products, facePhotoPath);
				transaction.show(framentList);
			}
			break;
		}
		transaction.commit();
	}

	/**
	 * The dialog fragment is created once and then reused. setDatas refreshes its contents on
	 * every call, so reused instances show the new details.
	 */
	public void setDownFrangment(List<ProductDetail> mProductDeatails){
		if(framentDown == null){
			framentDown = new ShoppingFramentDown();
			Bundle bundle = new Bundle();
			bundle.putSerializable("datas", (Serializable) mProductDeatails);
			framentDown.setArguments(bundle);
			framentDown.setListener(mDownListener);
		}
		framentDown.setDatas(mProductDeatails,"0");
		framentDown.show(getSupportFragmentManager(),"dialog");
		
	}
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		if (framentGongge != null) {
			transaction.hide(framentGongge);
		}
		if (framentList != null) {
			transaction.hide(framentList);
		}
		if(framentDown != null){
			transaction.hide(framentDown);
		}
	}
	/**
	 * Clearing the reference makes the next setDownFrangment create a new dialog rather than reuse
	 * one that has been dismissed.
	 */
	public void hideDownFramen(){
		if(framentDown != null){
			framentDown.dismiss();
			framentDown = null;
		}
	}
	public static final int SEARCH_RESULT = -2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case SEARCH_RESULT:
			String searchTag = data.getStringExtra("SearchTAG");
			search_bt.setText(searchTag);
			bankcard_del.setVisibility(View.VISIBLE);
			Page = 1;
			TAGlogo = "onHeaderRefresh";
			getData();
			break;

		default:
			break;
		}
	}

	/**
	 * Registers this screen under "shopping", which the login path in mDownListener clears. The
	 * order matters: context and shoppingMainBean must exist before initViews and getData use
	 * them, and the first page is then requested.
	 */
	protected void initView() {
		ProcessController.createController("shopping").addCache(this);
		context = this;
		shoppingMainBean = new ShoppingMainBean(this, this, UnionApplication
				.getUserAccount(), "http://api.mall.example:1800/BusinessPlatServiceHandel.ashx?");
		shoppingMainBean.setRequestTimeOut(10000);
		initViews();
		getData();
	}

	/**
	 * Created on first use. Its callbacks come back to this activity tagged
	 * "AddProductToShoppingCart", which onStart, onError and onCompelete use to tell cart calls
	 * apart from list loads.
	 */
	private ShoppingCartBean getShoppingCartBean() {
		if (mShoppingCartBean == null)
			mShoppingCartBean = new ShoppingCartBean(this, this,
					UnionApplication.getBusinessAreaAccountID(), "http://api.mall.example:1800/BusinessPlatServiceHandel.ashx?");
		return mShoppingCartBean;
	}

	/**
	 * A null detail only shows a toast and sends nothing. Otherwise the quantity is sent as a
	 * string.
	 */
	private void addProductToShoppingCart(ProductDetail o, int num) {
		if (o == null) {
			showToastMessage("不能添加");
		} else {
			getShoppingCartBean().add("AddProductToShoppingCart",
					o.getDetailPid(), num + "");
		}
	}

	void getData(){
		// GeoPoint holds microdegrees, so dividing by 1E6 gives degrees; for example, 39915000
		// becomes 39.915. With no point, both coordinates are sent as empty strings.
		GeoPoint geoPoint = UnionApplication.onGetLocationAdrress().getGeoPoint();
		String longitude = "";
		String latitude = "";
		if(geoPoint != null){
			longitude = geoPoint.getLongitudeE6()/1E6 + "";
			latitude =  geoPoint.getLatitudeE6()/1E6 + "";
		}

		String PTypeID = "";
		String sortIndex = "";
		if(mCommodiType != null){
			PTypeID = mCommodiType.getPTypeID();
		}
		if(mSortingType != null){
			sortIndex = mSortingType.getType();
		}
		String Area = "";	String Street = "";
		if(mShoppingCityType != null){
			Area = mShoppingCityType.getValue();
		}
		String City = UnionApplication.onGetLocationAdrress().getCity();
		String Prov = UnionApplication.onGetLocationAdrress().getProvice();
		String keyword = search_bt.getText().toString().trim();

		// Street is always empty. Page and Count are sent as strings.
		shoppingMainBean.getList(false, "", "", keyword, PTypeID, Prov,
				City, Area, Street, sortIndex+"", "",
				Page + "", Count + "", longitude,
				latitude, UnionApplication.getBusinessAreaID());
	}

	String TAGlogo = "onHeaderRefresh";
	boolean isLiseDteEnd = true;
	/**
	 * Refreshes only the fragment matching the parity of index. That fragment already exists,
	 * because setTabSelection runs for the same parity whenever index changes.
	 */
	private void notifyDataChanged(){
		if(index%2==0){
			framentGongge.upAdapter(products, facePhotoPath);
		}else if(index%2==1){
			framentList.upAdpter(products, facePhotoPath);
		}
	}

	@Override
	public void onStart(String type) {
		if(type.equals("AddProductToShoppingCart")){
			startProgressDialog("正在将宝贝搬进购物车");
		}else{
			if(products == null || products.size() <= 0){
				showLoadingView();
			}
		}
	}


	@Override
	public void onError(String type, String code, String message) {
		cancelProgress();
		stopProgressDialog();
		hideLoadingView();
		if (!type.equals("AddProductToShoppingCart") && "onFooterLoad".equals(TAGlogo) && Page > 1) {
			Page--;
		}
		if (code.equals(ResponseCode.NETWORK_NOTALIVE)) {
			showToastMessage("网络连接失败,请检查网络设置");
		} else {
			if(type.equals("AddProductToShoppingCart"))
				showToastMessage("添加出错");
			else
			{
				if (index%2==0) {
					framentGongge.upfinish();
				}else if(index%2==1){
					framentList.upfinish();
				}
				showToastMessage("数据加载失败");
			}

		}

	}

	@Override
	public void onCompelete(String type, Object result) {
		hideLoadingView();
		stopProgressDialog();
		cancelProgress();
		if(type.equals("AddProductToShoppingCart")){
			showToastMessage("添加成功");
			hiderMoreInfoView();
			hideDownFramen();
		}else{
			productAll = (ProductAll) result;
			facePhotoPath = productAll.getFacePhotoPath();
			if("onHeaderRefresh".equals(TAGlogo)){
				if(productAll.getProducts() == null){
					products.clear();
        	 }else{
        		 products = productAll.getProducts();
        	 }
			}else if("onFooterLoad".equals(TAGlogo)){
				List<Product> p = productAll.getProducts();
				if (p != null) {
					products.addAll(p);
					// A page shorter than Count, or no page at all, marks the end, so later footer
					// loads stop requesting more pages.
					if(p.size()<Count){
						isLiseDteEnd = false;
					}
				}else
					isLiseDteEnd = false;

			}else if("SearchTAG".equals(TAGlogo)){
				products = productAll.getProducts();
			}

			showDataView();
		}
	}

	/**
	 * The fragments call this with "onHeaderRefresh" or "onFooterLoad" as the object. A false
	 * isSuccess only shows a toast.
	 */
	public interface ShoppingListener {
		void refreshOrMore(Object object, boolean isSuccess);
	}

	ShoppingListener shoppingListener = new ShoppingListener() {

		@Override
		public void refreshOrMore(Object object, boolean isSuccess) {
			if (isSuccess) {
				TAGlogo = (String)object;
				// A header refresh starts again at page 1 and allows footer loads again.
				if("onHeaderRefresh".equals(TAGlogo)){
					TAGlogo = "onHeaderRefresh";
					Page = 1;
					isLiseDteEnd = true;
					getData();
				}else if("onFooterLoad".equals(TAGlogo)){
					TAGlogo = "onFooterLoad";
					// Once the end has been reached, the data is only re-rendered, so the
					// fragment's load state can finish without a request.
					if(isLiseDteEnd){
						Page++;
						getData();
					}else{
						if (index%2==0) {
							framentGongge.upAdapter(products, facePhotoPath);
						}else if (index%2==1) {
							framentList.upAdpter(products, facePhotoPath);
						}
						showToastMessage("暂无更多信息");
					}
				}
			} else {
				showToastMessage("更多");
			}
		}

	};
	private void showDataView()
	{
		// With an empty or null list, the empty-state layout replaces the content frame and
		// neither fragment is refreshed.
		if (products != null && products.size() > 0)
		{
			relativeLayout.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			notifyDataChanged();
		}
		else
		{
			relativeLayout.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
		}

	}

	// index % 2: 0 shows the grid fragment, 1 shows the list fragment
	int index = 0;
	boolean isbl = false;
	boolean isOne = true;
	/**
	 * The views are looked up on the first call only. The icon's drawable must be an
	 * AnimationDrawable, or the cast fails.
	 */
	private void showLoadingView()
	{
		if (loadView == null)
		{
			loadView = findViewById(R.id.loadingView);
			icon = (ImageView) findViewById(R.id.icon);
		}

		loadView.setVisibility(View.VISIBLE);

		animationDrawable = (AnimationDrawable) icon.getDrawable();
		animationDrawable.start();
		loadLoadingView = true;
	}

	private void hideLoadingView()
	{

		if (loadLoadingView)
		{
			loadView.setVisibility(View.GONE);
			loadLoadingView = false;
		}

	}
	@Override
	protected void onPause() {
		super.onPause();

		if(selectedViewTab != null) {
			PopupWindow pop = (PopupWindow) selectedViewTab.getTag();
			if(pop.isShowing()) {
				pop.dismiss();
			}
			tabSelect(selectedViewTab, false, false);
		}
	}
	/**
	 * Clears the expanded flag on the item at laout_id, then redraws the current fragment so the
	 * item collapses.
	 */
	protected void hiderMoreInfoView() {
        if (laout_id != -1) {
            products.get(laout_id).showMoreInfo = false;
            laout_id = -1;
        }

		int index1 = index % 2 ;
		if (index1==1) {
			framentList.upAdpter(products, facePhotoPath);
		}else if(index1==0){
			framentGongge.upAdapter(products, facePhotoPath);
		}
	}

	/**
	 * onMoreClick reuses details already stored on the product and fetches them only when none are
	 * cached. onItemClick collapses any expanded item before opening the product's detail screen.
	 */
	private ProductItemClickListener mProductItemClickListener = new ProductItemClickListener() {

		@Override
		public void onMoreClick(Object object) {
			Product p = (Product)object;
			if(p != null){
				if(p.getmProductDetails() != null && p.getmProductDetails().size() > 0){
					setDownFrangment(p.getmProductDetails());
				}else{
					clickProduct = p;
					productBean.getDetailProducts("", p.getPid());
				}
			}
		}

		@Override
		public void onItemClick(Object object) {
			Product p = (Product)object;
			if(p != null){
				if (laout_id != -1) {
					products.get(laout_id).showMoreInfo = false;
					laout_id = -1;
				}

				int index1 = index % 2 ;
				if (index1==1) {
					framentList.upAdpter(products, facePhotoPath);
				}else if(index1==0){
					framentGongge.upAdapter(products, facePhotoPath);
				}
				ProductDetailActivity.lanuch(ShoppingActivity.this,p.getPid());
			}
		}

		@Override
		public void onAddCart(Object o) {
			showToastMessage("加入购物车");
		}

	};

	private ShoppingFramentDown.ShoppingFramentDownListener mDownListener = new ShoppingFramentDown.ShoppingFramentDownListener() {

		@Override
		public void ok(Object o,int num) {
			if(!UnionApplication.isLogin()){
				Intent intent = new Intent();
				ProcessController.clearController("shopping");
				intent.setClass(ShoppingActivity.this, LoginActivity.class);
				intent.putExtra("loginshopping", "login");
				startActivity(intent);
				showToastMessage("请先登录");
			}else{
				addProductToShoppingCart((ProductDetail) o, num);
			}
		}

		@Override
		public void cancel() {
			hiderMoreInfoView();
			hideDownFramen();
		}

	};

	@Override
	public void close() {
		if(selectedViewTab != null) {
			PopupWindow pop = (PopupWindow) selectedViewTab.getTag();
			if(pop.isShowing()) {
				pop.dismiss();
			}
			tabSelect(selectedViewTab, true, false);
		}
	}

	@Override
	public void onItemSelected(int Type,Object obj) {
		close();
		if(obj instanceof CommodiType){
			mCommodiType = (CommodiType) obj;
			TextView textView = (TextView) selectedViewTab.getChildAt(0);
			textView.setText(mCommodiType.getTypeName());
		}else if(obj instanceof ShoppingCityType){
			mShoppingCityType = (ShoppingCityType) obj;
			TextView textView = (TextView) selectedViewTab.getChildAt(0);
			textView.setText(mShoppingCityType.getName());
		}else if(obj instanceof SortingType){
			mSortingType = (SortingType) obj;
			TextView textView = (TextView) selectedViewTab.getChildAt(0);
			textView.setText(mSortingType.getName());
		}else{
			classification_tv.setText("购物分类");
			location_tv.setText("全城");
			sorting_tv.setText("更多排序");
			mCommodiType = null;
			mShoppingCityType = null;
			mSortingType = null;
		}
		if(products != null && products.size() > 0){
			products.clear();
			notifyDataChanged();
		}
		Page = 1;
		TAGlogo = "onHeaderRefresh";
		getData();
	}

}
