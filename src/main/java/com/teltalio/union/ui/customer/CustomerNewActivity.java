/*
 * Shows one merchant's storefront. The activity reads a customer id from its intent and asks
 * CustomerBean for the merchant record, sending the device location and member id. It builds the
 * whole screen in code only after the reply reaches onCompelete. loadView stacks a face photo with
 * a photo-count badge, an info block that overlaps the photo, a tab row and a ViewPager inside a
 * CustomerScrollView, and two listeners keep the tabs and the pager in step. The merchant's show
 * type picks four pages or two, and getCustomerShowType and putInfo read mCustomer with no null
 * check, so they rely on a good reply having arrived first.
 */
package com.teltalio.union.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.CustomerBean;
import com.teltalio.model.Customer;
import com.teltalio.model.mall.Product;
import com.teltalio.model.response.ResponseCode;
import com.teltalio.union.Shopping.ProductItemClickListener;
import com.teltalio.union.Shopping.product.ProductDetailActivity;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.control.ProcessController;
import com.teltalio.union.image.ImageManager;
import com.teltalio.union.ui.BaseFragmentActivity;
import com.teltalio.union.view.CustomerListViewNew;
import com.teltalio.union.view.CustomerScrollView;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import com.teltalio.util.ViewUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One instance serves as listener for the fragments, the scroll view, the network bean, product
 * taps and view clicks, so every callback below shares these fields.
 */
public class CustomerNewActivity extends BaseFragmentActivity implements CustomerFragmentListener, CustomerIndexFragment.CustomerIndexFragmentListener, CustomerScrollView.CustomerScrollViewLisener, BeanListener, ProductItemClickListener, View.OnClickListener{

	private final static String TAG = "CustomerNewActivity";
	
	@SuppressWarnings("deprecation")
	public static void launch(Context context, String customerID) {
		Intent intent = new Intent(context, CustomerNewActivity.class);
		intent.putExtra("customerID", customerID);
		context.startActivity(intent);
	}
	
	int initY = 0;
	/**
	 * Height given to the ViewPager and to each fragment's "height" argument: screen height minus
	 * status bar, header and tab row. loadView sets it before any fragment is built, so it is 0
	 * until then.
	 */
	private int contentHeight = 0;
	
	private CustomerBean mCustomerBean = null;
	private String customerID;
	private ViewPager mViewPager;
	private Fragment[] contentFragments;
	private CustomerScrollView contentView;
	
	private ImageView facePhotoView;
	private TextView customerName;
	private TextView returnCashCredit;
	private TextView returnSoloCredit;
	private TextView picWall;
	private TextView contactPhone;
	private TextView addressView;
	private TextView commicationTime;
	private CheckBox favorite;
	private ViewGroup views ,tabs;
	private View indicateView;
	private View imageView;
	 
	
	/**
	 * Handler for the photo-count badge over the face photo.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// With no photos this only shows a toast. Otherwise the whole Customer goes to
			// PictureWallActivity as the "customer" extra, so Customer must be a type an Intent
			// extra accepts.
			if(mCustomer.getPhotoes().size()<1) {
				showToastMessage("暂无图片墙");
				return;
			} else {
				Intent intent=new Intent(CustomerNewActivity.this, PictureWallActivity.class);
				intent.putExtra("customer", mCustomer);
				startActivity(intent);	
			}
		}
	};
	
	private Customer mCustomer;
	/**
	 * Labels and icons pair by index. The four-item arrays match the four fragments of
	 * initFragemts, and the two-item arrays match initFragemts2 (index page, then comments).
	 */
	private final String[] titles = {"店铺首页", "全部商品", "新品上架", "网友评论"};
	private final int[] icons = {R.drawable.customer_icon_index, R.drawable.customer_icon_allgoods, R.drawable.customer_icon_newgoods, R.drawable.customer_icon_comment};
	private final String[] titles1 = {"店铺首页", "网友评论"};
	private final int[] icons1 = {R.drawable.customer_icon_index, R.drawable.customer_icon_comment};
	/**
	 * Divisor for the tab slot width in getTableTitles. Each slot is w/4 wide, so a two-tab row
	 * covers only the left half: 540 of 1080 px.
	 */
	int titleCount = 4;
	int tlesCnt = 1;
	@Override
	protected void initView() {
		// Puts this activity into the "shopping" controller's cache; doBack and onItemClick remove
		// it again before leaving.
		ProcessController.createController("shopping").addCache(this);
		customerID = getIntent().getStringExtra("customerID");
		// The activity, which implements BeanListener, is passed as both leading arguments;
		// onStart, onCompelete and onError below are that listener's callbacks.
		mCustomerBean = new CustomerBean(this, this, UnionApplication.getBusinessAreaAccountID(), "http://api.union.example:1800/JoinCustomer.ashx?", customerID);
		
		// Only the request goes out here. No view is built until onCompelete, so every view field
		// and mCustomer stay null until then.
		getCustomerInfo();
	}
	
	/**
	 * Marks a tab as selected by disabling it and its children and enabling every other tab, which
	 * is the state the title color list reacts to. It then moves the red indicator to the selected
	 * tab's x. Example with 1080 px and four tabs: index 2 sits at 594 (two slots of 270 plus the
	 * 54 margin). This relies on layout having run, since getX is 0 before it.
	 */
	private void setTableIndex(int index) {
		if(index < tabs.getChildCount()) {
			View selectItem = null;
			for(int i = 0; i < tabs.getChildCount(); i++) {
				View o = tabs.getChildAt(i);
				// The tab row also holds the indicator, a plain View that is not a ViewGroup, so
				// only real tabs are matched here.
				if(o instanceof ViewGroup) {
					ViewGroup item = (ViewGroup) o;
					boolean enabled = index == i ? false : true;
					if(!enabled)
						selectItem = o;
					
					item.setEnabled(enabled);
					for(int j = 0; j < item.getChildCount(); j++) {
						View view = item.getChildAt(j);
						view.setEnabled(enabled);
					}
				}
			}
			float x = 0;
			x = selectItem.getX();
			
			indicateView.setX(x);
			indicateView.setVisibility(View.VISIBLE);
			// Lets the scroll view know which page is current.
			contentView.currentIndex = index;
		}
	}
	
	/**
	 * Show type 0 builds four pages; any other value goes to the two-page set. Each fragment gets
	 * this activity as its fragment listener, and the product pages also get it as product click
	 * listener, so loads and taps come back here.
	 */
	private void initFragemts(int showType) {
		if(showType == 0) {
			// All four fragments share one arguments bundle holding the pager height and the
			// customer id.
			Bundle bundle = newArgmentBundle();
			
			contentFragments = new Fragment[4];
			contentFragments[0] = new CustomerIndexFragment();
			contentFragments[0].setArguments(bundle);
			((CustomerIndexFragment)contentFragments[0]).setListener(this);
			((CustomerIndexFragment)contentFragments[0]).setCustomerIndexFragmentListener(this);
			((CustomerIndexFragment)contentFragments[0]).setmProductItemClickListener(this);
			
			contentFragments[1] = new CustomerAllGoodsFragment();
			contentFragments[1].setArguments(bundle);
			((CustomerAllGoodsFragment)contentFragments[1]).setListener(this);
			((CustomerAllGoodsFragment)contentFragments[1]).setmProductItemClickListener(this);
			
			contentFragments[2] = new CustomerNewGoodsFragment();
			contentFragments[2].setArguments(bundle);
			((CustomerNewGoodsFragment)contentFragments[2]).setListener(this);
			((CustomerNewGoodsFragment)contentFragments[2]).setmProductItemClickListener(this);
			
			contentFragments[3] = new CustomerCommentsFragment();
			contentFragments[3].setArguments(bundle);
			((CustomerCommentsFragment)contentFragments[3]).setListener(this);
		} else {
			initFragemts2();
		}
		
		
	}
	
	/**
	 * Reads contentHeight, so it must run after loadView has set it; before that, fragments would
	 * get a height of 0.
	 */
	private Bundle newArgmentBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("height", contentHeight);
		bundle.putString("customerId", customerID);
		return bundle;
	}
	
	private View getTableTitles(int w, int showType) {
		// The width is always split by titleCount (4), even when only two tabs are
		// shown. With w = 1080: itemW 270, row height 189, indicator height 9, side margin 54, tab
		// width 162.
		int itemW = w / titleCount;
		int h = (int) ((itemW) * 0.7);
		int indicateH = h/20;
		
		// Four tabs appear only for showType 0, which matches the four fragments built in
		// initFragemts. Any other value gives two tabs (index and comments) and two fragments.
		// Keep both counts in step, because the pager count comes from the fragment array.
		int itemsize = showType == 0 ? 4 : 2;
		
		tabs = new RelativeLayout(this);
		tabs.setBackgroundColor(Color.TRANSPARENT);
		
		RelativeLayout.LayoutParams rgParam = new RelativeLayout.LayoutParams(w, h);
		
		// Each tab carries this margin on both sides, so margin + width + margin = itemW/5 +
		// 3·itemW/5 + itemW/5 fills one slot: 54 + 162 + 54 = 270.
		int marging = itemW/5;
		
		for(int i = 0; i < itemsize; i++) {
			LinearLayout item = new LinearLayout(this);
			item.setBackgroundColor(Color.TRANSPARENT);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			int width = itemW*3/5;
			// Tab height leaves the bottom indicateH pixels free for the indicator strip.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, h - indicateH);
			if(itemsize == 1) {
				param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else {
				param.setMargins(marging, 0, marging, 0);
			}
			
			ImageView icon = new ImageView(this);
			icon.setBackgroundColor(Color.TRANSPARENT);
			icon.setImageResource(itemsize == 4 ? icons[i] : icons1[i]);
			LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(width/2, width/2);
			icon.setLayoutParams(iconParam);
			
			item.addView(icon);
			
			TextView title = new TextView(this);
			title.setBackgroundColor(Color.TRANSPARENT);
			title.setTextSize(13);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(Color.parseColor("#08202B"));
			
			// The state list chooses the title color from the enabled flag that setTableIndex
			// toggles, so it overrides the fixed color set just above.
			ColorStateList colorList = getResources().getColorStateList(R.color.customer_table_title);
			title.setTextColor(colorList);
			title.setText(itemsize == 4 ? titles[i] : titles1[i]);
			title.setPadding(0, 10, 0, 10);
			
			// Tab 0 starts disabled, which marks it selected and matches the pager's first page.
			// Each later tab is chained right of the previous one, whose id is i because ids are
			// index + 1.
			if(i != 0) {
				param.addRule(RelativeLayout.RIGHT_OF, i);
				param.addRule(RelativeLayout.ALIGN_TOP, i);
				item.setEnabled(true);
				title.setEnabled(true);
				icon.setEnabled(true);
			} else {
				item.setEnabled(false);
				title.setEnabled(false);
				icon.setEnabled(false);
			}
			
			item.setLayoutParams(param);
			// The id, index + 1, is the anchor for the next tab; the tag holds the page index that
			// tabClickListener hands to the pager.
			item.setId(i+1);
			item.addView(title);
			item.setTag(i);
			item.setOnClickListener(tabClickListener);
			
			tabs.addView(item);
		}
		
		
		// Red bar the width of a tab's content, pinned to the bottom of the row and starting over
		// tab 0 at x = marging; setTableIndex slides it later.
		indicateView = new View(this);
		indicateView.setBackgroundColor(Color.parseColor("#cd0000"));
		
		RelativeLayout.LayoutParams indicateViewParam = new RelativeLayout.LayoutParams(itemW * 3 / 5, indicateH);
		indicateViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if(itemsize == 1) {
			indicateViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else {
			indicateView.setX(marging);
		}
		indicateView.setLayoutParams(indicateViewParam);
		
		tabs.addView(indicateView);
		tabs.setLayoutParams(rgParam);
		
		return tabs;
	}
	
	/**
	 * Builds the info block: a translucent band of customerInfosH·110/230 with name and credit
	 * rates, then an address row, a 2 px divider and an hours/phone row. The negative top margin
	 * pulls the block up by the band height so the band lies over the bottom of the photo.
	 * Example: customerInfosH 354 gives a band of 169, padding 30 and two rows of 92.
	 */
	private View getCustomerInfosView(int width, int customerInfosH) {
		int customerInfos1H = customerInfosH * 110 / 230;
		int padding = (customerInfosH - customerInfos1H)/6;
		RelativeLayout customerInfos = new RelativeLayout(this);
		customerInfos.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams customerInfosParam = new RelativeLayout.LayoutParams(width, customerInfosH);
		customerInfosParam.setMargins(0, -customerInfos1H, 0, 0);
		customerInfos.setLayoutParams(customerInfosParam);
		
				
		RelativeLayout customerInfos1 = new RelativeLayout(this);
		customerInfos1.setBackgroundColor(Color.parseColor("#80FFFFFF"));
		customerInfos1.setPadding(padding, 0, padding, 0);
		RelativeLayout.LayoutParams customerInfos1Param = new RelativeLayout.LayoutParams(width, customerInfos1H);
		customerInfos1.setLayoutParams(customerInfos1Param);
		// The ids 1–4 here are scoped to the children of each RelativeLayout. The band's children
		// reuse 1–4 without clashing with the outer rows, because rules resolve only among
		// siblings.
		customerInfos1.setId(1);
		
		this.customerName = new TextView(this);
		int customerNameH = customerInfos1H*68/110;
		this.customerName.setText("店铺名称");
		this.customerName.setTextSize(14);
		this.customerName.setSingleLine();
		this.customerName.setGravity(Gravity.CENTER_VERTICAL);
		this.customerName.setCompoundDrawablePadding(10);
		
		// Measuring with unbounded specs gives the height of one line of name text, which sizes
		// the square name icon to match the text.
		int tW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int tH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		this.customerName.measure(tW, tH);
		int  height = this.customerName.getMeasuredHeight();
		
		Drawable customerNameIcon = getResources().getDrawable(R.drawable.customer_icon_cusotmername);
		customerNameIcon.setBounds(0,0,height, height);
		this.customerName.setCompoundDrawables(customerNameIcon, null, null, null);
		this.customerName.setTextColor(Color.parseColor("#322A2A"));
		RelativeLayout.LayoutParams customerNameParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, customerNameH );
		this.customerName.setLayoutParams(customerNameParam);
		this.customerName.setId(1);
		customerInfos1.addView(this.customerName);
		
		int returnCashCreditW = width/3;
		this.returnCashCredit = new TextView(this);
		this.returnCashCredit.setText("返现:0%");
		this.returnCashCredit.setTextSize(12);
		this.returnCashCredit.setSingleLine();
		this.returnCashCredit.setTextColor(Color.parseColor("#322A2A"));
		RelativeLayout.LayoutParams returnCashCreditParam = new RelativeLayout.LayoutParams(returnCashCreditW, customerInfos1H/2);
		// Sits under the name at its left edge; the point-rate label then chains to the right of
		// it through id 2.
		returnCashCreditParam.addRule(RelativeLayout.ALIGN_LEFT, 1);
		returnCashCreditParam.addRule(RelativeLayout.BELOW, 1);
		this.returnCashCredit.setLayoutParams(returnCashCreditParam);
		this.returnCashCredit.setId(2);
		customerInfos1.addView(this.returnCashCredit);
		
		this.returnSoloCredit = new TextView(this);
		this.returnSoloCredit.setText("返积分:0%");
		this.returnSoloCredit.setTextSize(12);
		this.returnSoloCredit.setSingleLine();
		this.returnSoloCredit.setTextColor(Color.parseColor("#322A2A"));
		RelativeLayout.LayoutParams returnSoloCreditParam = new RelativeLayout.LayoutParams(returnCashCreditW, customerInfos1H/2);
		returnSoloCreditParam.addRule(RelativeLayout.BELOW, this.customerName.getId());
		returnSoloCreditParam.addRule(RelativeLayout.ALIGN_TOP, 2);
		returnSoloCreditParam.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
		returnSoloCreditParam.addRule(RelativeLayout.RIGHT_OF, 2);
		returnSoloCreditParam.addRule(RelativeLayout.BELOW, this.customerName.getId());
		this.returnSoloCredit.setLayoutParams(returnSoloCreditParam);
		this.returnSoloCredit.setId(3);
		customerInfos1.addView(this.returnSoloCredit);
		
		this.favorite = new CheckBox(this);
		// Starts hidden. The ColorDrawable 0x000000 has alpha 0, so it replaces the checkbox box
		// with nothing and only the background icon would show.
		this.favorite.setVisibility(View.GONE);
		this.favorite.setText("");
		ColorDrawable cd = new ColorDrawable(0x000000);
		this.favorite.setButtonDrawable(cd);
		this.favorite.setBackgroundResource(R.drawable.customer_icon_favorite);
		RelativeLayout.LayoutParams favoriteParam = new RelativeLayout.LayoutParams(padding * 2, padding * 2);
		favoriteParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		favoriteParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		favoriteParam.setMargins(padding, 0, 0, padding*12/20 );
		this.favorite.setLayoutParams(favoriteParam);
		this.favorite.setId(4);
		customerInfos1.addView(this.favorite);
		
		customerInfos.addView(customerInfos1);
		
		
		// The address row and the hours row share the space below the band equally: (354 − 169) /
		// 2 = 92 with the example sizes.
		int h = (customerInfosH - customerInfos1H) / 2;
		
		this.addressView = new TextView(this);
		this.addressView.setBackgroundColor(Color.WHITE);
		this.addressView.setTextColor(Color.parseColor("#322A2A"));
		this.addressView.setTextSize(14);
		this.addressView.setSingleLine();
		this.addressView.setGravity(Gravity.CENTER_VERTICAL);
		this.addressView.setPadding(padding, 0, padding, 0);
		this.addressView.setText("商户地址");
		this.addressView.setCompoundDrawablePadding(10);
		Drawable leftIcon = getResources().getDrawable(R.drawable.customer_icon_address);
		Drawable rightIcon = getResources().getDrawable(R.drawable.arrow_right);
		this.addressView.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, rightIcon, null);
		
		
		
		
		RelativeLayout.LayoutParams addressViewParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h);
		addressViewParam.addRule(RelativeLayout.BELOW, 1);
		this.addressView.setLayoutParams(addressViewParam);
		
		this.addressView.setId(2);
		// Address and phone clicks both land in this activity's onClick.
		this.addressView.setOnClickListener(this);
		
		customerInfos.addView(this.addressView);
		
		// 添加水平线
		View lineView=new View(this);
		lineView.setBackgroundColor(Color.parseColor("#D7D7D7"));
		RelativeLayout.LayoutParams lineViewParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
		lineViewParam.addRule(RelativeLayout.BELOW, 2);
		lineView.setLayoutParams(lineViewParam);
		lineView.setId(3);
		customerInfos.addView(lineView);
		
		LinearLayout lly=new LinearLayout(this);
		lly.setOrientation(LinearLayout.HORIZONTAL);
		lly.setBackgroundColor(Color.WHITE);
		lly.setGravity(Gravity.CENTER_VERTICAL);
		lly.setPadding(padding, 0, padding, 0);
		RelativeLayout.LayoutParams llyViewParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h);
		llyViewParam.addRule(RelativeLayout.BELOW, 3);
		lly.setLayoutParams(llyViewParam);
		
		lly.setId(4);
		
		commicationTime = new TextView(this);
		commicationTime.setTextSize(12);
		commicationTime.setTextColor(Color.parseColor("#22222D"));
		commicationTime.setSingleLine();
		commicationTime.setGravity(Gravity.CENTER_VERTICAL);
		commicationTime.setText("营业时间: 00:00-00:00");
		
		// Hours take 2/5 of the width and the phone the rest: 432 and 648 px at 1080.
		int commicationTimeW=width*2/5;
		LinearLayout.LayoutParams commicationTimeParam=new LinearLayout.LayoutParams(commicationTimeW, LayoutParams.MATCH_PARENT);
		commicationTime.setLayoutParams(commicationTimeParam);
		lly.addView(commicationTime);
		
		this.contactPhone = new TextView(this);
		contactPhone.setTextSize(12);
		contactPhone.setTextColor(Color.parseColor("#22222D"));
		contactPhone.setSingleLine();
		contactPhone.setGravity(Gravity.CENTER_VERTICAL);
		contactPhone.setText("13800000000");
		contactPhone.setCompoundDrawablePadding(10);
		
		Drawable phoneIcon = getResources().getDrawable(R.drawable.customer_icon_phone);
		contactPhone.setCompoundDrawablesWithIntrinsicBounds(phoneIcon, null, null, null);
		
		int contactPhoneW=width-commicationTimeW;
		LinearLayout.LayoutParams contactPhoneParam=new LinearLayout.LayoutParams(contactPhoneW, LayoutParams.MATCH_PARENT);
		contactPhone.setLayoutParams(contactPhoneParam);
		
		this.contactPhone.setOnClickListener(this);
		
		lly.addView(contactPhone);
		customerInfos.addView(lly);
		
		return customerInfos;
	}
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The tag set in getTableTitles is the page index. Changing the page fires
			// onPageSelected, which then updates the look of the tabs.
			int index = (Integer) arg0.getTag();
			mViewPager.setCurrentItem(index, true);
		}
	};

	@Override
	public void onClick(View view){
		// Phone taps dial and address taps open the map; every click is also passed on to the base
		// class afterwards.
		if(view.equals(contactPhone))
			call();
		else if(view.equals(addressView)){
			CustomerMapActivity.lanuch(this, mCustomer);
		}
		super.onClick(view);
	}
	
	/**
	 * 简介: the merchant's intro page (CustomerActivity), with sharing, posting and listing comments
	 * and the coupon list.
	 */
	@Override
	protected void doRight() {
		Intent intent = new Intent(this, CustomerActivity.class);
		intent.putExtra("customerID", customerID);
		startActivity(intent);
	}

	@Override
	protected void doBack() {
		// Leaves the "shopping" cache before the base class closes the screen.
		ProcessController.createController("shopping").removeCache(this);
		super.doBack();
	}

	/**
	 * Builds the scrolling page under the layout's R.id.views container. Photo, info block and
	 * tabs get ids 1, 2 and 3 in that order, each is placed BELOW the previous one, and the pager
	 * (id 1000) goes below the tabs. It needs mCustomer, because the show type decides the tab row
	 * and the fragments.
	 */
	private void loadView() {
		View v;
		// Example: screen 1920, status bar 60 and header 150 leave 1710; once the 189 px tab row
		// is taken off further down, the pager gets 1521.
		int contentH = UnionApplication.SCREEN_HEIGHT;
		
		contentH -= ViewUtil.getStatusHeight(this);
		int headerH = (int) getResources().getDimension(com.teltalio.p2p.R.dimen.header);
		contentH -= headerH;
		
		this.contentHeight = contentH;
		
		this.views = (ViewGroup)findViewById(R.id.views);
		// The cast requires the container's direct parent in customer_new to be a
		// CustomerScrollView.
		this.contentView = (CustomerScrollView) this.views.getParent();
		this.contentView.setListener(this);
		int id = 1;
		
		this.facePhotoView = new ImageView(this);
		this.facePhotoView.setBackgroundColor(Color.BLACK);
		this.facePhotoView.setImageResource(R.drawable.default_ads);
		int width = UnionApplication.SCREEN_WIDTH;
		// The photo is 60% of the screen width: 648 px at 1080.
		int facePhotoViewH = (int) (width*0.6);
		RelativeLayout.LayoutParams facePhotoViewParam= new RelativeLayout.LayoutParams(width, facePhotoViewH);
		this.facePhotoView.setLayoutParams(facePhotoViewParam);
		this.facePhotoView.setScaleType(ScaleType.FIT_XY);
		this.facePhotoView.setId(id++);
		
		this.picWall = new TextView(this);
		RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Placeholder count that putInfo replaces with the photo count. The badge is pinned to the
		// top-right corner of the photo (id 1).
		picWall.setText("11111");
		picWall.setTextColor(Color.parseColor("#000000"));
		picWall.setGravity(Gravity.CENTER);
		picWall.setBackgroundResource(R.drawable.sunt);
		param.addRule(RelativeLayout.ALIGN_TOP, 1); 
		param.addRule(RelativeLayout.ALIGN_RIGHT, 1);  
        param.setMargins(0, 20, 30, 0);
		picWall.setLayoutParams(param);
		picWall.setOnClickListener(clickListener);
		this.views.addView(this.facePhotoView);
		this.views.addView(picWall);
		
		contentH -= facePhotoViewH;
		
		// 230/420 of the photo height in integer math: 648·230/420 = 354.
		int customerInfosH = (int) (facePhotoViewH * 230 / 420);
		v = getCustomerInfosView(width, customerInfosH);
		
		RelativeLayout.LayoutParams customerInfosParam = (RelativeLayout.LayoutParams) v.getLayoutParams();
		customerInfosParam.addRule(RelativeLayout.BELOW, 1);
		v.setId(id++);
		this.views.addView(v);
		// topMargin is negative, so only the part below the photo is subtracted: 354 − 169 = 185.
		contentH -= (customerInfosParam.topMargin + customerInfosH);
		
		v = getTableTitles(width, getCustomerShowType());
		
		RelativeLayout.LayoutParams rgParam = (RelativeLayout.LayoutParams) v.getLayoutParams();
		rgParam.addRule(RelativeLayout.BELOW, 2);
		v.setId(id++);
		this.views.addView(v);
		int tabsHeight = rgParam.height +rgParam.topMargin;
		
		// Hands the scroll view the height above the tab row: 648 + 354 − 169 = 833 at 1080 width.
		contentView.setStopScrollY(facePhotoViewH + customerInfosH +customerInfosParam.topMargin);
		contentH -= (tabsHeight);
		
		// contentHeight loses only the tab row, not the photo or the info block, so the pager
		// height equals the space under the header minus the tabs.
		this.contentHeight -= tabsHeight;
		
		// contentH, unlike contentHeight, also subtracts the photo and info block, and it is
		// floored at a quarter of the screen height.
		if(contentH < UnionApplication.SCREEN_HEIGHT/4) {
			contentH = UnionApplication.SCREEN_HEIGHT/4;
		}
		
		mViewPager = new ViewPager(this);
		mViewPager.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout.LayoutParams contentsParam = new RelativeLayout.LayoutParams(width, contentHeight);
		contentsParam.addRule(RelativeLayout.BELOW, 3);
		// Swipes reach setTableIndex through this listener, keeping the tab row in step.
		mViewPager.setOnPageChangeListener(pageChangerListener);
		mViewPager.setId(1000);
		mViewPager.setLayoutParams(contentsParam);
		this.views.addView(mViewPager);
		
		// Runs after contentHeight is final, because newArgmentBundle puts it into every
		// fragment's arguments.
		initFragemts(getCustomerShowType());
		
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.customer_new;
	}

	private ViewPager.OnPageChangeListener pageChangerListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			setTableIndex(arg0);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};

	@Override
	public void onLoadCompelete(CustomerListViewNew listView) {
		// Fragments report their list view here once it is loaded, and it is handed to the scroll
		// view.
		this.contentView.addListView(listView);
	}

	@Override
	public void showAllGoods() {
		// Page 1 is all goods in the four-page layout but comments in the two-page one.
		mViewPager.setCurrentItem(1);
	}

	@Override
	public void onSrollToTop() {
		LogUtil.log(TAG, "onSrollToTop...");
	}

	@Override
	public void onSroll() {
		
	}

	@Override
	public void onSrollToBottom() {
		LogUtil.log(TAG, "onSrollToBottom...");
	}

	private void getCustomerInfo() {
		
		// Location comes from the application's last address; with no GeoPoint, empty strings are
		// sent.
		GeoPoint mGeoPoint = UnionApplication.onGetLocationAdrress().getGeoPoint();
		String longitude="";
		String latitude="";
		if(mGeoPoint!=null){
			// E6 values are micro-degrees, so 39916527 / 1E6 gives "39.916527".
			longitude= mGeoPoint.getLongitudeE6()/1E6+"";
			latitude= mGeoPoint.getLatitudeE6()/1E6+"";
		}
		
		// A member id is sent only when a user is logged in; otherwise it is empty.
		mCustomerBean.getCustomerInfo("GetCustomerInfo", longitude, latitude, (UnionApplication.isLogin() ? UnionApplication.getCurrentUser().getMemberID() : ""), UnionApplication.getBusinessAreaAccountID(), UnionApplication.getBusinessAreaID());
	
	}
	
	private int getCustomerShowType() {
		// Called while building views; mCustomer must already be set by onCompelete.
		return mCustomer.getShowType();
	}
	
	private void putInfo() {
		// The image URL is the merchant's path, then the size segment from getImgSize(2), then the
		// file name.
		ImageManager.getInstace(this).display(this.facePhotoView, mCustomer.getLogoAndFacePhotoPath()+UnionApplication.getImgSize(2)+mCustomer.getFacePhoto(), this.facePhotoView.getWidth(), this.facePhotoView.getHeight());
		this.customerName.setText(mCustomer.getCustomerName());
		float ReturnCredit = 0, ReturnSoloCredit = 0;
		// A value that fails to parse, null included, leaves 0, which hides the label below. For
		// example, "5" shows "返现 5%", while "0" or "abc" hides the label.
		try {
			ReturnCredit = Float.parseFloat(mCustomer.getReturnCredit());
		} catch(Exception ex) {
			
		}
		try {
			ReturnSoloCredit = Float.parseFloat(mCustomer.getSoloCreditPercent());
		} catch(Exception ex) {
			
		}
		
		if(ReturnCredit <= 0) {
			returnCashCredit.setVisibility(View.GONE);
		} else {
			returnCashCredit.setVisibility(View.VISIBLE);
			returnCashCredit.setText("返现 " + mCustomer.getReturnCredit() + "%");
		}
		
		if(ReturnSoloCredit <= 0) {
			returnSoloCredit.setVisibility(View.GONE);
		} else {
			returnSoloCredit.setVisibility(View.VISIBLE);
			returnSoloCredit.setText("返积分 " + mCustomer.getSoloCreditPercent() + "%");
		}
		
		picWall.setText(mCustomer.getPhotoes().size()+"");
		this.contactPhone.setText(mCustomer.getMobilePhone());
		this.addressView.setText(mCustomer.getAddr());
		this.commicationTime.setText("营业时间: " + mCustomer.getCommercialTime());

		this.facePhotoView.setFocusable(true);
		this.facePhotoView.setFocusableInTouchMode(true);
		this.facePhotoView.requestFocus();
	}
	
	/**
	 * Serves the prebuilt fragments by position; the count is the array length, so the page count
	 * follows the show type.
	 */
	private class TabsFragmentPagerAdapter extends FragmentPagerAdapter{

		public TabsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			LogUtil.log("TabsFragmentPagerAdapter", arg0+"");
			Fragment fragment = contentFragments[arg0];
			// A null slot would get a fresh index fragment with no arguments, but both builders
			// fill every slot.
			if(fragment == null){
				fragment = new CustomerIndexFragment();
				contentFragments[arg0] = fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return contentFragments.length;
		}
	}

	@Override
	public void onCompelete(String arg0, Object arg1) {
		// A reply that does not parse yields null, and then nothing is built. loadView must
		// precede putInfo, which fills its views, and setAdapter, which needs contentFragments.
		mCustomer=Customer.onParseResponse((JSONObject) arg1);
		if(mCustomer == null) {
			showToastMessage("获取商户信息错误, 或商户已被停用");
		} else {
			loadView();
			putInfo();
			mViewPager.setAdapter(new TabsFragmentPagerAdapter(getSupportFragmentManager()));
			// Name and id are stored statically on CustomerIndexFragment.
			CustomerIndexFragment.setCustomerNmae(mCustomer.getCustomerName());
			CustomerIndexFragment.setCustomerid(mCustomer.getCustomerId());
		}
	}

	@Override
	public void onError(String arg0, String arg1, String arg2) {
		// arg1 carries the response code; only the network-down code gets its own message.
		if(arg1.equals(ResponseCode.NETWORK_NOTALIVE)) {
			showToastMessage("网络连接失败,请检查网络设置");
		} else {
			showToastMessage("获取商户信息错误, 或商户已被停用");
		}
	}

	@Override
	public void onStart(String arg0) {
		
	}

	@Override
	public void onMoreClick(Object o) {
		
	}

	@Override
	public void onItemClick(Object o) {
		// Only Product taps open details, and the cache entry is dropped before leaving.
		if(o instanceof Product) {
			ProcessController.createController("shopping").removeCache(this);
			Product p = (Product)o;
			ProductDetailActivity.lanuch(this, p.getPid());
		}
	}

	@Override
	public void onAddCart(Object o) {
		
	}
	
	/**
	 * 调用电话
	 */
	private void call() {
		// Dials only with a loaded merchant and a number StringUtil accepts, handing a tel: URI to
		// ACTION_VIEW.
		if(mCustomer != null) {
			String tel = mCustomer.getMobilePhone();
			if(StringUtil.isPhoneNumber(tel)) {
				Uri uri = Uri.parse("tel:" + tel);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri); 
				startActivity(intent);
			}
		}
	}

	/**
	 * Two-page set: index page and comments, sharing one bundle.
	 */
	private void initFragemts2() {
		Bundle bundle = newArgmentBundle();
		contentFragments = new Fragment[2];
		contentFragments[0] = new CustomerIndexFragment();
		contentFragments[0].setArguments(bundle);
		// The cast needs getPhotoes to return an ArrayList, or it throws ClassCastException. Both
		// fragments hold this same bundle object, and the photo keys go in after fragment 0 has
		// taken it.
		bundle.putStringArrayList("photoes", (ArrayList<String>) mCustomer.getPhotoes());
		bundle.putString("photoePath", mCustomer.getPhotoPath());
		((CustomerIndexFragment)contentFragments[0]).setListener(this);
		((CustomerIndexFragment)contentFragments[0]).setCustomerIndexFragmentListener(this);
		((CustomerIndexFragment)contentFragments[0]).setmProductItemClickListener(this);
		contentFragments[1] = new CustomerCommentsFragment();
		contentFragments[1].setArguments(bundle);
		((CustomerCommentsFragment)contentFragments[1]).setListener(this);
	}
}
