/*
 * Shows a list of Brands in a pull-to-refresh list and opens the customer screen for a tapped row.
 * onCreateView inflates the layout once and reuses it on later calls, and initData then fills the
 * list from the list passed to setData or, failing that, from the "datas" argument. Pull-down and
 * pull-up gestures go to the registered BrandsFragmentListener, which is expected to answer with
 * setData or loadCompelete so that both spinners stop. The inner adapter binds each Brands to a
 * row that shows its logo, texts, credit percentages and two icons.
 */
package com.teltalio.union.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.teltalio.union.enity.Brands;
import com.teltalio.union.image.ImageManager;
import com.teltalio.union.ui.customer.CustomerActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.StringUtil;

import java.util.List;
import java.util.Map;

public class BrandsFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener,AdapterView.OnItemClickListener{

	private ListView listView; 
	private View contentView;
	private AbPullToRefreshView  rView; 
	private BrandsFragmentListener listener;

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated view is kept across view recreation; a reused view can still be attached to
		// its old parent, and a view may have only one parent, so it is detached first.
		if(contentView == null){
			contentView = inflater.inflate(R.layout.brand_list, null);
			initView();
		}else{
			ViewGroup vg = (ViewGroup)contentView.getParent();
			if(vg != null){
				vg.removeView(contentView);
			}
		}
		
		// Runs on every creation, so a list set while the view was gone is bound as soon as
		// listView exists again.
		initData();
		
		return contentView;
	}
	
	/**
	 * The field set by setData wins over the argument bundle; the bundle is read only while no
	 * list has been pushed in.
	 */
	private void initData(){
		Bundle bundle = getArguments();
		
		if(datas != null){
			setData(datas);
		}else if(bundle != null&&bundle.containsKey("datas")){
			 List<Brands> ds = (List<Brands>) bundle.getSerializable("datas");
			 setData(ds);
		}
	}
	
	public void setListener(BrandsFragmentListener listener){
		this.listener = listener;
	}
	
	private List<Brands> datas = null;
	private BrandAdapter mAdapter = null;
	
	/**
	 * The list is always stored, but the adapter is touched only once initView has created
	 * listView. Otherwise initData applies the list later. The first call creates and attaches the
	 * adapter, and later calls swap its list and notify it.
	 */
	public void setData(List<Brands> datas){
		this.datas = datas;
		if(listView != null){
			if(mAdapter == null){
				mAdapter = new BrandAdapter();
				mAdapter.setBrands(datas);
				listView.setAdapter(mAdapter);
			}else{
				mAdapter.setBrands(datas);
				mAdapter.notifyDataSetChanged();
			}
			// Any reply ends both the refresh and the load-more animation, whichever one started
			// the request.
			rView.onFooterLoadFinish();
			rView.onHeaderRefreshFinish();
		}
	}
	
	/**
	 * For callers whose request returned nothing to show, so that the spinners still stop.
	 */
	public void loadCompelete(){
		rView.onFooterLoadFinish();
		rView.onHeaderRefreshFinish();
	}
	protected void initView() {
		// The root of brand_list must itself be the pull-to-refresh view, or this cast fails.
		rView=(AbPullToRefreshView) contentView;
        // 设置监听器
        rView.setOnHeaderRefreshListener(this);
        rView.setOnFooterLoadListener(this);
        rView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        //设置头布局
        RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.all_notes_list_listview_head, null);
        //设置脚布局
        RelativeLayout footerViewLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.all_notes_list_listview_footer, null);
        //设置ListView相关属性
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		// initView runs before initData, so the header and footer are added before setAdapter. The
		// header takes position 0, which shifts every brand row down by one in onItemClick.
		listView.addHeaderView(hearderViewLayout);
		listView.addFooterView(footerViewLayout);
    }
	
	/**
	 * Looks only inside this fragment's own content view, not the activity.
	 */
	private View findViewById(int id){
		return contentView.findViewById(id);
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder{
		public TextView cashIntegarl;
		public TextView shopIntegarl;
		public LinearLayout shopBoday;
		public LinearLayout cashBoday;
		public ImageView imgyouhui;
		public ImageView imgcuxiao;
		public ImageView imgico;
		public TextView title; 
		public TextView content; 
		public TextView type;
		public TextView item_distance;
		public TextView brandName;
	}
	
	/**
	 * Created on first use in getView and shared by all rows.
	 */
	private LayoutInflater inflater = null;
	
	/**
	 * Implemented by the owner that loads brands. Each callback should end with setData or
	 * loadCompelete.
	 */
	public interface  BrandsFragmentListener{
		public void onHeaderRefresh();
		public void onLoadMore();
	}
	
    /**
     * Does nothing while no listener is set, and the footer spinner then keeps running.
     */
    @Override
	public void onFooterLoad(AbPullToRefreshView view) {
    	if(listener != null){
    		listener.onLoadMore();
    	}
	}
	
    @Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		if(listener != null){
			listener.onHeaderRefresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one for the header row at position 0; header and footer rows are ignored.
		if(datas == null || position < 1 || position > datas.size()){
			return;
		}
		// Example: with 5 brands, tapping position 3 opens datas.get(2). Position 0 is the header
		// and position 6 is the footer, and both are rejected above.
		Brands brand = datas.get(position -1);
		
		CustomerActivity.launch(getActivity(), brand.getCustomerID());
	}
	 /**
	  * Reads the Brands stored in the view's tag under the R.id.brand_logo key. A view without
	  * that tag does nothing.
	  */
	 private View.OnClickListener brandItemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Brands brand = (Brands) v.getTag(R.id.brand_logo);
				if (brand != null) {
					CustomerActivity.launch(getActivity(),brand.getCustomerID());
				}
			}
		};

	
	/**
	 * Shares the list reference that setData passes in, so getCount and getItem always see the
	 * fragment's current list.
	 */
	private class BrandAdapter extends BaseAdapter{

		private List<Brands> brands;
		/**
		 * Maps an image request URL to the ImageView waiting for it. The image listener acts only
		 * on URLs found here.
		 */
		private Map<String,ImageView> maps;
		private ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
			
			@Override
			public void onResponse(ImageLoader.ImageContainer contairner, boolean isImmediate) {
				// A loaded bitmap is first put into the ImageManager cache and then shown from
				// that cache. Errors are ignored, so the view keeps whatever it showed before.
				if(contairner.getBitmap() != null && maps !=null ){
					String url = contairner.getRequestUrl();
					if(maps.containsKey(url)){
						ImageView v = maps.get(contairner.getRequestUrl());
						Bitmap bm = contairner.getBitmap();
						ImageManager.getInstace(getActivity()).putCache(url, bm);
						v.setImageBitmap( ImageManager.getInstace(getActivity()).getBitmap(url));
					}
				}
			}
		};
		
		@Override
		public int getCount() {
			// A null list gives an empty list with only the header and footer rows.
			return brands == null?0:brands.size();
		}
		
		public void setBrands(List<Brands> brands){
			this.brands = brands;
		}
		
		public List<Brands> getBrands(){
			return this.brands;
		}

		@Override
		public Object getItem(int arg0) {
			return brands.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the id. Brands have no stable id here.
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder ;			
			// A null view means a new row, so it is inflated and its children cached. A recycled
			// row reuses the holder stored in its tag.
			if(view == null){
				holder = new ViewHolder();
				if(inflater == null){
					inflater = LayoutInflater.from(getActivity());
				}
				view = inflater.inflate(R.layout.content_fragment_brand_list_item, null);
				holder.imgico = (ImageView)view.findViewById(R.id.item_ico);
				holder.imgyouhui=(ImageView)view.findViewById(R.id.youhui);
				holder.imgcuxiao=(ImageView)view.findViewById(R.id.cuxiao);
				holder.title = (TextView)view.findViewById(R.id.item_name);
				holder.content = (TextView)view.findViewById(R.id.item_conten);
				holder.type = (TextView)view.findViewById(R.id.item_type);
				holder.item_distance=(TextView)view.findViewById(R.id.item_distance);
				holder.shopBoday=(LinearLayout)view.findViewById(R.id.shopBoday);
				holder.cashBoday=(LinearLayout)view.findViewById(R.id.cashBoday);
				holder.cashIntegarl=(TextView)view.findViewById(R.id.cash);
				holder.shopIntegarl=(TextView)view.findViewById(R.id.shopping);
				holder.brandName = (TextView)view.findViewById(R.id.item_brandName);
				
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			Brands brand = (Brands)getItem(position);

			// The logo URL is the path prefix followed by the file name. The default_brands
			// drawable is shown when no image is loaded.
			ImageUtils.getInstace(getActivity()).displayWhithDefault(holder.imgico, brand.getLogoAndFacePhotoPath()+brand.getLogo(), R.drawable.default_brands);
			holder.title.setText(brand.getCustomerName());
			// Every field is set on each bind, including visibility and empty text, because a
			// recycled row still holds the previous brand's values.
			holder.brandName.setVisibility(View.VISIBLE);
			holder.brandName.setText(brand.getBrandName());
			if(StringUtil.isEmpty(brand.getIntro())){
				holder.content.setText("店主很忙，啥都没有留下！");
			}else{
				holder.content.setText(brand.getIntro());
			}
			
			
			if(brand.getTypeName() != null){
				holder.type.setText(brand.getTypeName());
			}else{
				holder.type.setText("");
			}
            //显示消费积分
			if("0.00".equals(brand.getSoloCreditPercent()) || "0".equals(brand.getSoloCreditPercent()) || brand.getSoloCreditPercent()==null || brand.getSoloCreditPercent().length()<=0){
				// Hidden for "0", "0.00", null or an empty string. A value such as "5" shows the
				// block with the text "5%". The same rule applies to the cash block below.
				holder.shopBoday.setVisibility(View.GONE);
			}else{
				holder.shopBoday.setVisibility(View.VISIBLE);
				holder.shopIntegarl.setText(brand.getSoloCreditPercent()+"%");
			}
			//显示现金积分
			if("0".equals(brand.getReturnCredit()) || "0.00".equals(brand.getReturnCredit()) || brand.getReturnCredit()==null || brand.getReturnCredit().length()<=0){
				holder.cashBoday.setVisibility(View.GONE);
			}else{
				holder.cashBoday.setVisibility(View.VISIBLE);
				holder.cashIntegarl.setText(brand.getReturnCredit()+"%");
			}
			//显示活动标签
			float returncredit=0;
			if(brand.getReturnCredit() != null && !brand.getReturnCredit().equals("")){
		     // Null or "" counts as 0. Any other text must parse as a float, or Float.parseFloat
		     // throws a NumberFormatException and the row is not built.
		     returncredit=Float.parseFloat(brand.getReturnCredit());
			}
			float soloCreditPercent=0;
			if(brand.getSoloCreditPercent() != null && !brand.getSoloCreditPercent().equals("")){
			 soloCreditPercent=Float.parseFloat(brand.getSoloCreditPercent());
			}
			//显示优惠图标
			if(soloCreditPercent<=0){
				// The icons go by the parsed number, not the text. For example, "0.0" passes the
				// text check above and shows the block, but it parses to 0 and hides the icon.
				holder.imgcuxiao.setVisibility(View.GONE);
			}else{
				holder.imgcuxiao.setVisibility(View.VISIBLE);
			}
			if(returncredit<=0){
				holder.imgyouhui.setVisibility(View.GONE);
			}else{
				holder.imgyouhui.setVisibility(View.VISIBLE);
			}
			return view;
		}
		
	}

}
