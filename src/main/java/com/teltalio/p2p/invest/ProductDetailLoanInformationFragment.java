/*
 * Shows the loan details of one product and fetches them again on every resume, using the id from
 * the host activity. A background step calls the product-detail service. On success, refresh fills
 * the text fields, the collateral fields and the image grid, and builds the bundle that the buy
 * button passes on; on failure the buy button is hidden. The buy button opens the purchase screen
 * if the user was logged in at the last create or resume, and otherwise opens registration. The
 * detail button asks the host to switch to the bid-records fragment, and the image grid shows at
 * most four tiles, opening a full image view when one is tapped.
 */
package com.teltalio.p2p.invest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.image.AbImageLoader;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.ProductDetailEnity;
import com.teltalio.p2p.R;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ProductDetailLoanInformationFragment extends Fragment implements
		View.OnClickListener {
	
	/**
	 * Built on the first loadData call and run again on every later onResume.
	 */
	private P2PAsyncTask mLoginTask = null;

	//借款详情
	private TextView productTitil;
	private TextView productNumber;
	private TextView productTime;
	private TextView productBorrowMoneyNum;
	private TextView productProfitNum;
	private TextView productCycleNum;
	private TextView productWayContent;
	private TextView productEveryMoneyNum;
	private TextView productAlreadyBuyNum;
	private Button productMoneyDetailButton;
	private TextView productBottomNowBuyButton;
	/**
	 * Refreshed from P2PApplication in onCreateView and in onResume. onClick uses it to choose
	 * between the purchase screen and registration.
	 */
	private Boolean isLogin = false;
	/**
	 * Created only in refresh. onClick adds the product id to it before starting the purchase
	 * screen.
	 */
	private Bundle bundle;
	
	private TextView matterText;					//质押物名称文本
	private TextView priseText;						//质押物市值文本
	private TextView brand;							//标的物品牌，型号，里程
	private TextView brandText;						//具体品牌，住宅地址
	private TextView model;
	private TextView modelText;						//具体型号
	private TextView mileage;
	private TextView mileageText;					//具体里程
	private TextView buyDateText;					//购买时间文本
	private TextView otherText;						//其他信息文本
	private GridView imagGridView;					//本地图片显示网格图
	/**
	 * Image file names split from the product's "|"-separated list. Grid tiles load each one as
	 * sImgPath plus the name, and the image viewer receives the whole array.
	 */
	private String[] Imgs;							//图片名字数据
	private String sImgPath;					    //图片文件保存的小图地址
	private String bImgPath;						//图片文件保存的大图地址
	
	private LinearLayout linearProjectCheck;		//资料审核一行

	View    view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.product_detail_loan_information_fragment,null);
		// Assigned here and not by its field initializer, which runs earlier, at construction.
		mAbImageLoader = AbImageLoader.newInstance(getActivity());
		mAbImageLoader.setLoadingImage(R.drawable.loadtu);
		mAbImageLoader.setErrorImage(R.drawable.morentupian);
		mAbImageLoader.setEmptyImage(R.drawable.morentupian);
		mAbImageLoader.setMaxWidth(0);
		mAbImageLoader.setMaxHeight(0);
		MyView(view);
		setClick();
		// No data is loaded here; onResume, which follows creation, calls loadData.
		judgeLogin();
		return view;
	}
	
	private void loadData() {
		if (mLoginTask == null) {
			mLoginTask = new P2PAsyncTask (getActivity()){
				Response res = null;
				@Override
				public void doInBack() {
					try {
						String productID = getID();
						res = P2PNetworkInterface.P2PProductDetail(ProductDetailLoanInformationFragment.this.getActivity(), P2PApplication.baseUrl,productID);
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}
				
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if(res.flag == 0) {
						showMsg(res.errorMsg);
						// On failure the buy button is hidden, so no purchase can start without
						// loaded details.
						productBottomNowBuyButton.setVisibility(View.GONE);
					} else {
						JSONObject data = (JSONObject) res.data;
						ProductDetailEnity productDetailEnity = ProductDetailEnity.onParseResponse(data);
						refresh(productDetailEnity);
					}
				}
			};
			mLoginTask.setMessage("正在加载");
		}
		mLoginTask.excute();
	}

	private void refresh(ProductDetailEnity productDetailEnity) {
		if (productDetailEnity != null){
			FormatString formatString = new FormatString();
			productTitil.setText("["+productDetailEnity.getName()+"]");
			productNumber.setText(productDetailEnity.getLoanId());
			productTime.setText(productDetailEnity.getTenderTime());
			Double dou = 0.0;
			// Loan amount is shown with a yen sign prefix and a 元 suffix.
			productBorrowMoneyNum.setText("\u00a5 "+formatString.formatStringToTwoDecimal(productDetailEnity.getLoanMoney())+"元");
			if (!StringUtil.isEmpty(productDetailEnity.getYieldRate())) {
				// The rate arrives as a fraction and is scaled to a percent. For example, "0.085"
				// becomes 8.5 before formatting and gets a "%" suffix. An empty rate shows as 0.
				dou = Double.valueOf (productDetailEnity.getYieldRate()) * 100;
			}
			productProfitNum.setText(formatString.formatStringToTwoDecimal(dou.toString())+"%");
			productCycleNum.setText(productDetailEnity.getLoanExpect()+"个月");

			if (!StringUtil.isEmpty(productDetailEnity.getRepaymentType())) {
				Integer money = Integer.valueOf(productDetailEnity.getRepaymentType());
				// Only codes 1, 3 and 4 set a label. Any other code leaves the text unchanged, and
				// that text is also what the bundle stores under "way".
				switch (money) {
				case 1:
					productWayContent.setText("一次付息还本");
					break;
				case 3:
					productWayContent.setText("月付等额本息");
					break;
				case 4:
					productWayContent.setText("月付等额本金");
					break;
				}
			}

			dou = 0.0;
			if (!StringUtil.isEmpty(productDetailEnity.getArLoanMoney())) {
				dou = Double.valueOf (productDetailEnity.getArLoanMoney()) ;
			}

			productEveryMoneyNum.setText("\u00a5 "+formatString.formatStringToTwoDecimal(productDetailEnity.getArLoanMoney())+"元");
			
			Double dou1 = 0.0;
			if (!StringUtil.isEmpty(productDetailEnity.getLoanMoney())) {
				dou1 = Double.valueOf (productDetailEnity.getLoanMoney()) ;
			}
			// The remaining amount is the loan amount minus arLoanMoney. For example, 10000 minus
			// 2500 gives 7500. Double.toString gives "7500.0", which is the value stored under
			// "canBuy".
			dou1 = dou1 -dou;
			productAlreadyBuyNum.setText("\u00a5 "+formatString.formatStringToTwoDecimal(dou1.toString())+"元");
			
			// Carries the loan values to the purchase screen.
			bundle = new Bundle();
			bundle.putString("name", productDetailEnity.getName());
			bundle.putString("money", productDetailEnity.getLoanMoney());
			bundle.putString("arLoanMoney", productDetailEnity.getArLoanMoney());
			bundle.putString("profitNum", productDetailEnity.getYieldRate());
			bundle.putString("time", productDetailEnity.getLoanExpect());
			bundle.putString("way", productWayContent.getText().toString());
			bundle.putString("canBuy", dou1.toString());
			Activity activit = getActivity();
			// When the host was opened with whereIn "-1", the buy button stays hidden whatever the
			// invest status. Otherwise it is shown only for status 0.
			if (activit != null && "-1".equals(activit.getIntent().getStringExtra("whereIn"))) {
				productBottomNowBuyButton.setVisibility(View.GONE);
			} else {
				Integer investStatus = Integer.valueOf(productDetailEnity.getInvestStatus());
				if (investStatus == 0) {
					productBottomNowBuyButton.setVisibility(View.VISIBLE);
				} else {
					productBottomNowBuyButton.setVisibility(View.GONE);
				}
			}

			if (StringUtil.isEmpty(productDetailEnity.getAuditProject())) {
				linearProjectCheck.setVisibility(View.GONE);
			} else {
				otherText.setText(productDetailEnity.getAuditProject());
			}

			//抵押物照片相关
			sImgPath = productDetailEnity.getSImgPath();
			bImgPath = productDetailEnity.getBImgPath();
			// The argument is a regex, so the pipe is escaped. For example, "a.jpg|b.jpg" gives
			// two names.
			Imgs = productDetailEnity.getImgs().split("\\|");
			adapter.notifyDataSetChanged();

			// Collateral fields are filled only for loan type "1". For any other type, the whole
			// collateral section is hidden.
			if ("1".equals(productDetailEnity.getLoanTypeCode())) {
				refreshMatterAttribute(productDetailEnity);
			} else {
				view.findViewById(R.id.item_matters).setVisibility(View.GONE);
			}
		}
	}
	
	private void refreshMatterAttribute(ProductDetailEnity productDetailEnity) {
		priseText.setText(productDetailEnity.getMarketValue());   //质押物市值文本
		buyDateText.setText(productDetailEnity.getBuyDate());      //购买时间文本
		// An empty or blank matter type falls back to 1. Type 1 fills the labels and values from
		// the house fields, type 2 from the car fields, and any other type leaves both unchanged.
		Integer matterType = 1;
		if (productDetailEnity.getMatterType() != null && !"".equals(productDetailEnity.getMatterType().trim())) {
			matterType = Integer.valueOf(productDetailEnity.getMatterType());
		}
		switch(matterType) {
		case 1:
			matterText.setText(getString(R.string.guaranty_hour));
			brand.setText(getString(R.string.guaranty_hour_diduan));
			model.setText(getString(R.string.guaranty_hour_modle));
			mileage.setText(getString(R.string.guaranty_hour_mileage));
			brandText.setText(productDetailEnity.getHAddress());
			modelText.setText(productDetailEnity.getNodel());
			mileageText.setText(productDetailEnity.getHSize());
			break;
		case 2:
			matterText.setText(getString(R.string.guaranty_car));
			brand.setText(getString(R.string.guaranty_car_brand));
			model.setText(getString(R.string.guaranty_car_modle));
			mileage.setText(getString(R.string.guaranty_car_mileage));
			brandText.setText(productDetailEnity.getBrand());
			modelText.setText(productDetailEnity.getNodel());
			mileageText.setText(productDetailEnity.getMieage());
			break;
		}

	}
	
	/**
	 * 获取当前产品id
	 */
	private String getID() {
		// Returns null when the host activity does not implement ProductDetailInterface.
		String productID = null;
		Activity activity = getActivity(); 
		if(activity instanceof ProductDetailInterface) {
			ProductDetailInterface mMainActivity = (ProductDetailInterface) activity;
			productID = mMainActivity.getProductID();
		}
		return productID;
	}

	private void MyView(View view) {
		productMoneyDetailButton = (Button) view.findViewById(R.id.productMoneyDetailButton);
		productBottomNowBuyButton = (TextView) view.findViewById(R.id.productBottomNowBuyButton);
		
		productTitil = (TextView) view.findViewById(R.id.productTitil);
		productNumber = (TextView) view.findViewById(R.id.productNumber);
		productTime = (TextView) view.findViewById(R.id.productTime);
		productBorrowMoneyNum = (TextView) view.findViewById(R.id.productBorrowMoneyNum);
		productProfitNum = (TextView) view.findViewById(R.id.productProfitNum);
		productCycleNum = (TextView) view.findViewById(R.id.productCycleNum);
		productWayContent = (TextView) view.findViewById(R.id.productWayContent);
		productEveryMoneyNum = (TextView) view.findViewById(R.id.productEveryMoneyNum);
		productAlreadyBuyNum = (TextView) view.findViewById(R.id.productAlreadyBuyNum);

		matterText = (TextView)view.findViewById(R.id.loan_detail_matter_text);
		priseText = (TextView)view.findViewById(R.id.loan_detail_prise_text);
		brand = (TextView) view.findViewById(R.id.loan_detail_brand);
		brandText = (TextView)view.findViewById(R.id.loan_detail_brand_text);
		model = (TextView) view.findViewById(R.id.loan_detail_model);
		modelText = (TextView)view.findViewById(R.id.loan_detail_model_text);
		mileage = (TextView) view.findViewById(R.id.loan_detail_mileage);
		mileageText = (TextView)view.findViewById(R.id.loan_detail_mileage_text);
		buyDateText = (TextView)view.findViewById(R.id.loan_detail_buy_date_text);
		otherText = (TextView)view.findViewById(R.id.loan_detail_other_text);
		imagGridView = (GridView) view.findViewById(R.id.product_detail_image_gridview);
		linearProjectCheck = (LinearLayout)view.findViewById(R.id.linear_project_check);
		// The adapter and listener are fields with initializers, so they already exist when this
		// runs from onCreateView.
		imagGridView.setAdapter(adapter);
		imagGridView.setOnItemClickListener(listener);

	}
	
	private void setClick() {
		productMoneyDetailButton.setOnClickListener(this);
		productBottomNowBuyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Activity activity = getActivity(); 
		switch (v.getId()) {
		case R.id.productMoneyDetailButton:
			if(activity instanceof ProductDetailInterface) {
				ProductDetailInterface mMainActivity = (ProductDetailInterface) activity;
				mMainActivity.cutBidNotesFragment();
			}
			break;
		case R.id.productBottomNowBuyButton:
			if(isLogin) {
				if(activity instanceof ProductDetailInterface) {
					ProductDetailInterface mMainActivity = (ProductDetailInterface) activity;
					String productID = getID();
					// Adds the product id to the bundle built by refresh, then hands the bundle to
					// the purchase screen.
					bundle.putString("ProductID", productID);
					mMainActivity.goActivity(ProductCertainBuyActivity.class, bundle);
				}
			} else {
				if(activity instanceof ProductDetailInterface) {
					ProductDetailInterface mMainActivity = (ProductDetailInterface) activity;
					mMainActivity.goRegist();
				}
			}
			break;
		}
	}
	
	private void judgeLogin() {
		if(P2PApplication.isLogin()){
			isLogin = true;
		} else {
			isLogin = false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		judgeLogin();
		// Reloads the details each time the fragment resumes, so the buy button and the amounts
		// match the latest response.
		loadData();
	}
	
	protected void showMsg(String msg) {
		if (msg != null && msg.length() > 0) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the image viewer with the large-image path, every image name and the tapped position.
	 * At most four tiles exist, so the position is 0 to 3.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent(getActivity(), ProductImageActivity.class);
			intent.putExtra("bImgPath", bImgPath);
			intent.putExtra("Imgs", Imgs);
			intent.putExtra("position", position);
			startActivity(intent);
		}
	};
	// **********************************图片显示**************************************************************



	private AbImageLoader mAbImageLoader = null;               //得到实例

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View   getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.product_detail_image_gridview_item_, null);
			} else {
				view = convertView;
			}
			ImageView imageview = (ImageView) view.findViewById(R.id.product_detail_image_gridview_item);
			TextView textview = (TextView) view.findViewById(R.id.product_detail_image_gridview_item_text);
			// Tiles 0 to 2 show an image. Tile 3, which exists only when there are four or more
			// names, shows the total count instead. For example, with 6 names it reads "共6张".
			if (position != 3){
				mAbImageLoader.display(imageview,sImgPath+Imgs[position]);
				imageview.setVisibility(View.VISIBLE);
				textview.setVisibility(View.GONE);
			}else {
				//设置 textview背景色
				textview.setBackgroundColor(Color.parseColor("#e8e8e8"));
				//设置显示
				imageview.setVisibility(View.GONE);
				textview.setVisibility(View.VISIBLE);
				textview.setText("共"+Imgs.length+"张");
			}
			return view;
		}
		@Override
		public long getItemId(int position) {
			if (Imgs != null)
				return position;
			else
				return 0;
		}
		@Override
		public Object getItem(int position) {
			if (Imgs != null)
				return Imgs[position];
			else
				return null;
		}
		@Override
		public int getCount() {
			// The count is capped at four tiles and is zero before any response has set Imgs.
			if (Imgs != null) {
				if (Imgs.length < 4) {
					return Imgs.length; // 显示全部图片
				}
				return 4; // 最大显示4张图片
			}
			return 0;
		}
	};
}
