/*
 * Runs a loan application form: the user enters an amount, a purpose and a password, picks a loan
 * type, a car or house as collateral and a repayment scheme from drop-down popups, attaches up to
 * six photos, and submits. Each photo from the camera or gallery is downscaled, compressed and
 * uploaded at once by an async task. The server's file name is then added to photoName, and
 * submission joins those names with "|". All four drop-downs share one PopupWindow and one
 * Adapter; before each opening the fragment swaps the adapter's backing list,
 * downPopWindowContent. The Boolean tags on the four select buttons record which drop-down is
 * open, and onItemClick uses them to send the chosen item to the right field. Repayment schemes
 * are cached through SharedPreferenceUtils and filtered by mLoanType.
 */
package com.teltalio.p2p.loan;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.image.AbImageLoader;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.enity.PaybackSchemeEntity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.P2PAgreementActivity;
import com.teltalio.p2p.login_register.DatePikerView;
import com.teltalio.p2p.yjfastpayment.ui.AddPicturePopupWindowUI;
import com.teltalio.p2p.yjfastpayment.ui.MyGridView;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.LogUtil;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.SharedPreferenceUtils;
import com.teltalio.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons and for the picture popup's buttons. It also
 * serves as the item listener for both the photo grid and the drop-down list, and onItemClick
 * tells the two apart by the parent's id.
 */
public class LoanFragmentAppleFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Set from outside. After a successful submission it is called through goLoanNotesFragment,
	 * but only if it implements LoanFragmentInterface.
	 */
	public Fragment parentFragment = null;
	private EditText moneyText;
	private EditText describeText;
	private TextView wayText;
	private TextView wayArrowhead;
	/**
	 * Its tag holds a Boolean that is true while its drop-down is open. setTag sets it to false
	 * first, because the tag is unboxed on every click.
	 */
	private Button waySelectButton;
	/**
	 * 利率
	 */
	private TextView textAnnualRate;

	//担保
	private TextView loanFragmentAppleFragmentArticleText;
	private TextView loanFragmentAppleFragmentArticleArrowhead;
	private Button loanFragmentAppleFragmentArticleSelectButton;

	private EditText editModel;
	private EditText editBrand;
	private EditText editMileage;
	private EditText editPurchaseDateYear;
	private EditText editPurchaseDateDay;
	private EditText editPurchasePrice;
	private EditText editDesciptWhy;
	private EditText editItemDescript;
	
	private TextView tvBuyDate;

	//借款类型
	private TextView loanFragmentAppleFragmentLoanTypeText;
	private TextView loanFragmentAppleFragmentLoanTypeArrowhead;
	private Button loanFragmentAppleFragmentLoanTypeSelectButton;

	private EditText loanFragmentAppleFragmentAppleDescribeText;
	private EditText loanFragmentAppleFragmentPasswordText;
	private Button saveButton;

	//還款方式還款期限
	private TextView textPaybackStyle;
	private TextView textPaybackTimes;

	private AddPicturePopupWindowUI popupWindow;

	
	private byte[] photo1 = null;
	private Resources resources;

	private List<Object> listWayContent;
	private List<Object> listAricleContent;
	private List<Object> listLoanTypeContent;

	/**
	 * Shows up to six cells: one per bitmap in gridList, plus a trailing "add" cell while there
	 * are fewer than six. For example, two bitmaps give three cells, and the third shows the
	 * placeholder background.
	 */
	private BaseAdapter gridViewAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new item view and does not reuse convertView.
			View view = getActivity().getLayoutInflater().inflate(R.layout.product_detail_image_gridview_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.product_detail_image_gridview_item);
			ImageView imgDel = (ImageView) view.findViewById(R.id.product_detail_image_gridview_item_del);
			// Positions past the last bitmap are the add cell, so that cell shows the placeholder
			// and hides the delete icon.
			if(position >= gridList.size()){
				img.setBackgroundResource(R.drawable.loan_fragment_apple_fragment_photo_bg);
				imgDel.setVisibility(View.GONE);
			}else{
				img.setImageBitmap(gridList.get(position));
				imgDel.setVisibility(View.VISIBLE);
			}
			
			
			return view;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			// The add cell has no bitmap behind it, so it returns null.
			return position<gridList.size() ? gridList.get(position) : null;
		}
		
		@Override
		public int getCount() {
			
			// With 0 to 5 bitmaps the count is size + 1. At 6 it is capped, so the add cell
			// disappears and no more photos can be chosen from the grid.
			return gridList.size()<6 ? gridList.size()+1 : 6;
		}
	};
	/**
	 * A bitmap is appended here before its upload starts, but its name goes into photoName only
	 * after the upload succeeds. The two lists can therefore differ in length.
	 */
	private List<Bitmap> gridList;

	private MyGridView gridView;
	private ScrollView linearLayout;

	/**
	 * The order of setup matters. getView binds the views and, through findViewById, creates
	 * gridList. setTag gives the select buttons Boolean tags. setClick then attaches listeners to
	 * views the first two steps have bound.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		resources = getResources();

		View view = inflater.inflate(R.layout.loan_fragment_apple_fragment_94,
				null);
		// Created before any upload can finish, because updataPhoto appends to it.
		photoName = new ArrayList<String>();
		getView(view);
		setTag();
		setClick();

		// Loaded once. It backs the house-type drop-down through Arrays.asList.
		arrayHouseType = resources.getStringArray(R.array.array_type_house);
		
		// For members the loan-type row is hidden, so loanTypeTextChange never runs and mLoanType
		// keeps its initial value of 1.
		if(P2PApplication.isMember()){
			relativeLayoutLoanType.setVisibility(View.GONE);
			viewLine.setVisibility(View.GONE);
		}
		
		return view;
	}

	/**
	 * Overloads the Fragment method by taking the freshly inflated root view. It configures the
	 * image loader and binds the main form views, then hands the rest to findViewById.
	 */
	private void getView(View view) {
		mAbImageLoader = AbImageLoader.newInstance(getActivity());
		mAbImageLoader.setLoadingImage(R.drawable.loadtu);
		mAbImageLoader.setErrorImage(R.drawable.morentupian);
		mAbImageLoader.setEmptyImage(R.drawable.morentupian);
		mAbImageLoader.setMaxWidth(0);
		mAbImageLoader.setMaxHeight(0);
		
		moneyText = (EditText) view.findViewById(R.id.loanFragmentAppleFragmentMoneyText);
		describeText = (EditText) view.findViewById(R.id.loanFragmentAppleFragmentDescribeText);
		wayText = (TextView) view.findViewById(R.id.loanFragmentAppleFragmentWayText);
		wayArrowhead = (TextView) view.findViewById(R.id.loanFragmentAppleFragmentWayArrowhead);
		waySelectButton = (Button) view.findViewById(R.id.loanFragmentAppleFragmentWaySelectButton);

		textAnnualRate = (TextView) view.findViewById(R.id.annualRateText);
		loanFragmentAppleFragmentArticleText = (TextView) view.findViewById(R.id.loanFragmentAppleFragmentArticleText);
		loanFragmentAppleFragmentArticleArrowhead = (TextView) view.findViewById(R.id.loanFragmentAppleFragmentArticleArrowhead);
		
		tvBuyDate = (TextView) view.findViewById(R.id.nian);
		// Tapping the purchase-date text goes to the date-picker case in onClick.
		tvBuyDate.setOnClickListener(this);
		loanFragmentAppleFragmentArticleSelectButton = (Button) view.findViewById(R.id.loanFragmentAppleFragmentArticleSelectButton);
		loanFragmentAppleFragmentLoanTypeText = (TextView) view.findViewById(R.id.loanFragmentAppleFragmentLoanTypeText);
		loanFragmentAppleFragmentLoanTypeArrowhead = (TextView) view.findViewById(R.id.loanFragmentAppleFragmentLoanTypeArrowhead);
		loanFragmentAppleFragmentLoanTypeSelectButton = (Button) view.findViewById(R.id.loanFragmentAppleFragmentLoanTypeSelectButton);
		loanFragmentAppleFragmentAppleDescribeText = (EditText) view.findViewById(R.id.loanFragmentAppleFragmentAppleDescribeText);
		loanFragmentAppleFragmentPasswordText = (EditText) view.findViewById(R.id.loanFragmentAppleFragmentPasswordText);
		saveButton = (Button) view.findViewById(R.id.accountAutomaticPidSaveButton);
		textPaybackStyle = (TextView) view.findViewById(R.id.loanFragmentAppleFragmentFSText);
		textPaybackTimes = (TextView) view.findViewById(R.id.loanFragAppleFragPaybackTimesText);
		
		editModel = (EditText) view.findViewById(R.id.loanFragmentAppleFragmentCarXinhaoText);
		editMileage = (EditText) view.findViewById(R.id.loanFragmentAppleFragmentCarLichengText);
		editPurchasePrice = (EditText) view.findViewById(R.id.loanFragmentAppleFragmentBuyMoneyText);
		//对应选中的担保物品，现只有这两种类型，包括车,房子
		relativeLayout = (RelativeLayout)view.findViewById(R.id.loanFragmentAppleFragmentAticleLayout);
		
		relativeLayoutLoanType = (RelativeLayout)view.findViewById(R.id.loanFragmentAppleFragmentLoanTypeBG);
		
		viewLine = view.findViewById(R.id.loan_apple_line_loan_type);
		
		// Binds the collateral-dependent views and the photo grid. The select-button fields bound
		// there are used later by setClick.
		findViewById(view);

	}
	
	/**
	 * 对应选中的担保物品，现只有这两种类型，包括车,房子
	 */
	private RelativeLayout relativeLayout;
	
	private RelativeLayout relativeLayoutLoanType;
	
	private View viewLine;
	
	/**
	 * Binds the labels that articleTextChange rewrites, the photo grid and the house-type row.
	 * editModel and editMileage are bound again here with the same ids.
	 */
	private void findViewById(View view){
		editModel = (EditText) view.findViewById(R.id.loanFragmentAppleFragmentCarXinhaoText);
		editBrand = (EditText) view.findViewById(R.id.loanFragmentAppleFragmentArticleNameText);
		editMileage = (EditText) view.findViewById(R.id.loanFragmentAppleFragmentCarLichengText);
		editPurchaseDateYear = (EditText) view.findViewById(R.id.loanFragmentAppleFragmentBuyTimeText);
		editPurchaseDateDay = (EditText) view.findViewById(R.id.loanFragmentAppleFragmentBuyTimeText2);

		textBrand = (TextView) view.findViewById(R.id.loanFragmentAppleFragmentArticleNameLeft);
		textModel = (TextView) view.findViewById(R.id.loanFragmentAppleFragmentCarXinhao);
		textMileage = (TextView) view.findViewById(R.id.loanFragmentAppleFragmentLicheng);
		textMileageUnit = (TextView) view.findViewById(R.id.loanFragmentAppleFragmentLichengUnit);
		imgRefresh = (ImageButton) view.findViewById(R.id.loanSchemeRefresh);
		gridView = (MyGridView) view.findViewById(R.id.loanFragmentAppleFragmentPhotoGridView);
		linearLayout = (ScrollView) view.findViewById(R.id.loanFragmentAppleFragmentScrollView);
		// Grid taps go to onItemClick, where the grid's id selects the add-or-delete branch.
		gridView.setOnItemClickListener(this);
	
		// Must exist before setAdapter, because the adapter's getCount reads gridList.
		gridList = new ArrayList<Bitmap>();
		gridView.setAdapter(gridViewAdapter);
		
		regist_tv = (TextView) view.findViewById(R.id.regist_tv);
		relat = (RelativeLayout) view.findViewById(R.id.loan_apple_fragment_rela_house_type);
		//房屋类型
		loanFragmentAppleFragmentHouseTypeText = (TextView) view.findViewById(R.id.loanFragmentAppleFragmenthouseTypeText);
		loanFragmentAppleFragmentHouseTypeArrowhead = (TextView) view.findViewById(R.id.loanFragmentAppleFragmenthouseTypeArrowhead);
		loanFragmentAppleFragmentHouseTypeSelectButton = (Button) view.findViewById(R.id.loanFragmentAppleFragmenthouseTypeSelectButton);
		
	}

	private TextView regist_tv;
	/**
	 * 品牌
	 */
	private TextView textBrand;
	/**
	 * 型号
	 */
	private TextView textModel;
	/**
	 * 里程
	 */
	private TextView textMileage;
	/**
	 * 里程单位
	 */
	private TextView textMileageUnit;
	/**
	 * 刷新
	 */
	private ImageButton imgRefresh;

	/**
	 * Overwritten only when a submission goes through the first loan type's branch. Other loan
	 * types send whatever value is stored last, which starts as this one.
	 */
	private String dataPurchaseStr = "2014-5";
	
	// 购买日期
	private String getPurchaseData() throws PayException {
		// Parses tvBuyDate and returns "year-month" without zero padding; March 2015 becomes
		// "2015-3". A parse failure leaves date null, which is reported as a PayException.
		// Date.getYear counts from 1900 and getMonth starts at 0, hence the +1900 and +1; the
		// variable named day holds the month.
		Date date = null;
		try {
			date = DatePikerView.getPase(tvBuyDate.getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(date == null){
			throw new PayException("购买日期不能为空");
		}
		
		String year = String.valueOf(date.getYear() + 1900);
		String day = String.valueOf(date.getMonth() + 1);
		
		if(StringUtil.isEmpty(day) || StringUtil.isEmpty(year)){
			throw new PayException("购买日期不能为空");
		}
		
		// Time.month also starts at 0, so +1 turns it into a calendar month for comparison with
		// the parsed month.
		Time t = new Time("GMT+8");
		t.setToNow(); // 取得系统时间。
		int y = t.year;
		int m = t.month + 1;
		// If today is 2015-3, a date in 2016 fails here, 2015-4 fails the check below, and 2014-12
		// passes.
		if (Integer.valueOf(year) > y) {
			throw new PayException("购买日期: " + year + "年？");
		}
		if (Integer.valueOf(day) > 12) {
			throw new PayException("购买日期: " + day + "月？");
		}
		if (Integer.valueOf(year) == y && Integer.valueOf(day) > m) {
			throw new PayException("购买日期不能大于当前日期!");
		}
		return year + "-"+ day;
	}

	/**
	 * Besides wiring the listeners, it makes characters 13 to 17 of the agreement string bold and
	 * tappable; a tap opens P2PAgreementActivity with extra "data" set to "1". The string resource
	 * must be at least 17 characters long, or setSpan throws.
	 */
	private void setClick() {
		waySelectButton.setOnClickListener(this);
		loanFragmentAppleFragmentArticleSelectButton.setOnClickListener(this);
		loanFragmentAppleFragmentLoanTypeSelectButton.setOnClickListener(this);
		loanFragmentAppleFragmentHouseTypeSelectButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		imgRefresh.setOnClickListener(this);
		
		SpannableString word = new SpannableString(getString(R.string.text_note_protool_loan));
		word.setSpan(new StyleSpan(Typeface.BOLD), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		word.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View arg0) {
				Intent loanIntent = new Intent(getActivity(), P2PAgreementActivity.class);
				loanIntent.putExtra("data", "1");
				startActivity(loanIntent);
			}
		}, 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		regist_tv.setText(word);
		// Without LinkMovementMethod the ClickableSpan would not receive taps.
		regist_tv.setMovementMethod(LinkMovementMethod.getInstance());
		
	}

	/**
	 * changeArrowhead and onItemClick cast these tags to Boolean. If the tags were null, unboxing
	 * them would throw a NullPointerException, so they must be set before the first click.
	 */
	private void setTag() {
		waySelectButton.setTag(false);
		loanFragmentAppleFragmentArticleSelectButton.setTag(false);
		loanFragmentAppleFragmentLoanTypeSelectButton.setTag(false);
		loanFragmentAppleFragmentHouseTypeSelectButton.setTag(false);
	}

	/**
	 * Each drop-down case first points downPopWindowContent at its list, then lets changeArrowhead
	 * open or close the shared popup. The photo-button ids are not bound in this layout; they
	 * arrive from the picture popup, which is built with this fragment.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.loanFragmentAppleFragmentWaySelectButton:// 借款方案
			// Starts empty. showDownPopwindow replaces the content with cached or freshly loaded
			// schemes when this button opens.
			if (listWayContent == null) {
				listWayContent = new ArrayList<Object>();
			}
			
			downPopWindowContent = listWayContent;
			changeArrowhead(view, wayArrowhead);
			break;

		case R.id.loanFragmentAppleFragmentArticleSelectButton:// 对应选中的担保物品，现只有这两种类型，包括车,房子
			// Built on the first tap and reused after that; it holds exactly two entries, car then
			// house.
			if (listAricleContent == null) {
				listAricleContent = new ArrayList<Object>();
				listAricleContent.add(resources.getString(R.string.guaranty_car));// 车
				listAricleContent.add(resources.getString(R.string.guaranty_hour));// 房子
			}

			
			downPopWindowContent = listAricleContent;
			changeArrowhead(view, loanFragmentAppleFragmentArticleArrowhead);
			break;

		case R.id.loanFragmentAppleFragmentLoanTypeSelectButton:// 借款类型
			if (listLoanTypeContent == null) {
				listLoanTypeContent = new ArrayList<Object>();
				listLoanTypeContent.add(resources.getString(R.string.loan_apple_loan_type_1));
				listLoanTypeContent.add(resources.getString(R.string.loan_apple_loan_type_3));
				listLoanTypeContent.add(resources.getString(R.string.loan_apple_loan_type_4));
			}

			downPopWindowContent = listLoanTypeContent;
			changeArrowhead(view, loanFragmentAppleFragmentLoanTypeArrowhead);
			break;
		case R.id.loanFragmentAppleFragmenthouseTypeSelectButton:// 房屋类型
			// Arrays.asList wraps the string array as a fixed-size list; no copy is needed,
			// because the adapter only reads it.
			List list = Arrays.asList(arrayHouseType);
			downPopWindowContent = list;
			changeArrowhead(view, loanFragmentAppleFragmentHouseTypeArrowhead);
			break;
		case R.id.accountAutomaticPidSaveButton:// 借款
			// applyLoan only starts the async task, so the keyboard is hidden without waiting for
			// the result.
			applyLoan();
			recoverKeyboard();
			break;
		case R.id.loanSchemeRefresh:
			loadSchemes();
			break;
		case R.id.btn_take_photo:
			// Dismissing before the camera launches keeps the popup from still showing when the
			// fragment comes back.
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			getImgfromCamera();
			
			
			break;
		case R.id.btn_pick_photo:
			getImgfromAlbum();
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			break;
		case R.id.nian:
			// The picker writes its result into tvBuyDate, which getPurchaseData parses at
			// submission time.
			DatePikerView.datePikerForResult(getActivity(), tvBuyDate, tvBuyDate.getText().toString());
			hideKeybo();
			break;

		default:

			break;
		}
	}
	
	/**
	 * Hides the soft keyboard only when the input method is active and the focused view has a
	 * window token; otherwise the calls it makes could not be made.
	 */
	protected void hideKeybo() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getActivity().getCurrentFocus() != null) {
			if (getActivity().getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Created on the first submission and reused for later ones. The task reads the form views
	 * each time it runs, not when it is created.
	 */
	private P2PAsyncTask mapplyLoanTask = null;

	// 借款操作
	private void applyLoan() {
		if (mapplyLoanTask == null) {
			mapplyLoanTask = new P2PAsyncTask(getActivity()) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						LoginEnity loginUser = P2PApplication.getCurrentUser();
						
						String weyTextStr = wayText.getText().toString();
						
						//借款方案
						if(weyTextStr.equals("请选择")){
							// wayText still matching the placeholder literal means no scheme has
							// been picked yet.
							throw new PayException("请选择借款方案");
						}
						if(weyTextStr.equals(resources.getString(R.string.payback_style_1))
									|| wayText.getText().toString().equals(resources.getString(R.string.payback_style_3))
									|| wayText.getText().toString().equals(resources.getString(R.string.payback_style_2))){
						}
						
						String model = editModel.getText().toString();
						String brand = editBrand.getText().toString();
						//抵押物品
						String AMatterType = "2"; //2：车  1：房子
						// For a house, the brand field holds the location, so the same
						// special-character test runs under a location-specific message.
						if(loanFragmentAppleFragmentArticleText.getText().toString().equals(resources.getString(R.string.guaranty_hour))){
							AMatterType = "1"; //1：房子
							//地段内容存在非法字符
							if(!StringUtil.isEmpty(brand) && FormatString.containsSpcChar(brand)){
								throw new PayException("地段内容存在非法字符");
							}
						}
						
						//车辆品牌内容存在非法字符
						if(!StringUtil.isEmpty(brand) && FormatString.containsSpcChar(brand)){
							throw new PayException("车辆品牌内容存在非法字符");
						}
						
						//车辆型号内容存在非法字符
						if(!StringUtil.isEmpty(model) && FormatString.containsSpcChar(model)){
							throw new PayException("车辆型号内容存在非法字符");
						}
						
						//借款类型
						String AProductCode = "1";
						String typeText = loanFragmentAppleFragmentLoanTypeText.getText().toString();
						if(typeText.equals(resources.getString(R.string.loan_apple_loan_type_1))){
							AProductCode = "1";
							//购买日期
							dataPurchaseStr = getPurchaseData();
						}else if(loanFragmentAppleFragmentLoanTypeText.getText().toString().equals(resources.getString(R.string.loan_apple_loan_type_3))){
							AProductCode = "3";
							AMatterType = "1"; //房子
						}else{
							AProductCode = "4";
							AMatterType = "1"; //房子
						}
						
						//图片上传校验
						if(photoName.size() <=0){
							throw new PayException("请上传图片！");
						}
						
						//图片名以 | 拼接
						PhotoNames = photoName.get(0);
						for(int i = 1 ; i<photoName.size();i ++){
							PhotoNames = PhotoNames + "|" + photoName.get(i);
						}
						
						// onItemClick sets this tag to the chosen PaybackSchemeEntity; it is still
						// null if no scheme was ever picked.
						Object tag = wayText.getTag();
						if(tag == null){
							throw new PayException("借款方案不能为空");
						}
						String workType = loanFragmentAppleFragmentArticleText.getText().toString();
						String HouseType = "";
						// For a car, the model text goes in the HouseType field. Otherwise a house
						// type must be chosen, and leaving it at please_choice fails.
						if(getString(R.string.guaranty_car).equals(workType)){//汽车抵押
							// 型号
							HouseType = editModel.getText().toString();
						}else{
							//房屋类型
							HouseType = loanFragmentAppleFragmentHouseTypeText.getText().toString();
							if(getString(R.string.please_choice).equals(HouseType)){
								throw new PayException("请选择房屋类型！");
							}
						}
						PaybackSchemeEntity payScheme = (PaybackSchemeEntity)tag;
						String APass = loanFragmentAppleFragmentPasswordText.getText().toString();						
						
						String AMoney = moneyText.getText().toString();
						String APurpose = describeText.getText().toString();
						//描述
						String HouseDesc = loanFragmentAppleFragmentAppleDescribeText.getText().toString();
						String ABuyPrice = editPurchasePrice.getText().toString();
						
						//地段
						String APlotName = editBrand.getText().toString();
						String ADrivingMileage = editMileage.getText().toString();
						
						// Amount, purpose, password, price and mileage are sent as typed; this
						// method does no local checks on them.
						res = P2PNetworkInterface.P2PApplyLoanV194(getActivity(), P2PApplication.baseUrl, loginUser.getMemberId(),
								APass, payScheme.getSchemeId(),
								AMoney, APurpose,
								AMatterType, AProductCode, HouseDesc, 
								PhotoNames, ABuyPrice, dataPurchaseStr, 
								HouseType, APlotName, ADrivingMileage);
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
					showMsg(res.errorMsg);

					if(res.flag != 0){
						if(parentFragment != null && parentFragment instanceof LoanFragmentInterface){
							LoanFragmentInterface mMainActivity = (LoanFragmentInterface) parentFragment;
							mMainActivity.goLoanNotesFragment();
						}
					}
				}
			};

			mapplyLoanTask.setMessage(resources
					.getString(R.string._myPurse_in_up));

		}
		mapplyLoanTask.excute();
	}

	/**
	 * Rebuilt from photoName on each submission.
	 */
	private String PhotoNames = null;
	/**
	 * One popup serves all four drop-downs. It is created lazily on the first opening.
	 */
	private PopupWindow downPopWindow = null;
	/**
	 * The backing list of Adapter, read at display time. onClick, refreshScheme and loadSchemes
	 * each replace it.
	 */
	private List<Object> downPopWindowContent;
	private Adapter adapter;
	private P2PAsyncTask mupdataPhotoTask = null;
	String[] arrayHouseType;
	private Button btPledgeObject;
	private TextView textpPledgeObject;

	private TextView textpPledgeObjectImg;

	private Button btLoanScheme;

	private TextView textLoanScheme;

	private TextView textLoanSchemeImg;

	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static final int WRITE_PHOTO = 10;
	private static final int LOAD_PHOTO = 11;
	private PaybackSchemeEntity selectedPaybackScheme;
	
	private RelativeLayout relat ;
	private TextView loanFragmentAppleFragmentHouseTypeText;
	private TextView loanFragmentAppleFragmentHouseTypeArrowhead;
	private Button loanFragmentAppleFragmentHouseTypeSelectButton;

	/**
	 * resultCode -1 equals Activity.RESULT_OK. Each successful branch adds a compressed thumbnail
	 * to gridList, stores PNG bytes of the image in photo, and starts updataPhoto.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == WRITE_PHOTO && resultCode == -1) {
			// 拍照
			Bitmap bt = null;
			// capturePath is an instance field set by getImgfromCamera, so this file is found only
			// when the same instance launched the camera.
			File tempFile = new File(Environment.getExternalStorageDirectory(),capturePath+".jpg");
			String s  = tempFile.toString();
			bt = getimage(s);
			// The thumbnail and the upload bytes come from two separate compressImage calls on the
			// same source bitmap.
			gridList.add(compressImage(bt));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap bitmap  = compressImage(bt);
			// PNG is lossless and ignores the quality argument, so the uploaded bytes can be
			// larger than the 34 KB JPEG target of compressImage.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			photo = baos.toByteArray();
			updataPhoto();
		} else if (requestCode == LOAD_PHOTO && resultCode == -1) {
			// 图库
			Bitmap bt = null;
			Uri uri = data.getData();
			// When the result has a MIME type, the first seven characters of the URI string are
			// dropped and the rest is tried as a file path. If no such file exists, the image is
			// read through the content resolver instead.
			if (data.getType() != null) {
				File mFile = null;
				
				String uriStr = uri.toString();
				String flispath = uriStr.substring(7, uriStr.length());
				mFile = new File(flispath);
				if (mFile.exists()) {
					bt = BitmapFactory.decodeFile(flispath);
				} else {
					try {
						InputStream in = getActivity().getContentResolver().openInputStream(uri);
						bt = BitmapFactory.decodeStream(in);
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// dealPoto starts the upload and the next lines add the thumbnail; both skip a
				// null bitmap, so an image that fails to decode adds nothing and shows no message.
				dealPoto(bt);
				if (bt != null) {
					gridList.add(compressImage(bt));
				}
			} else {
				// Without a MIME type, the file path is looked up in the "_data" column and
				// decoded through getimage, as on the camera path.
				String[] proj = { "_data" };
				@SuppressWarnings("deprecation")
				Cursor cursor = getActivity().managedQuery(uri, proj, null,
						null, null);
				int actual_image_column_index = cursor
						.getColumnIndexOrThrow("_data");
				cursor.moveToFirst();
				String img_path = cursor
						.getString(actual_image_column_index);

				bt = getimage(img_path);

				gridList.add(compressImage(bt));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Bitmap bitmap = compressImage(bt);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				photo = baos.toByteArray();
				updataPhoto();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Holds the most recent image bytes. updataPhoto reads this field when its task runs, so a
	 * reused task always sends the latest photo.
	 */
	byte[] photo = null;

	private String capturePath = null;

	/**
	 * Does the compress-and-upload step for the gallery path with a MIME type; a null bitmap is
	 * ignored.
	 */
	void dealPoto(Bitmap bt) {
		if (bt != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap bitmap = compressImage(bt);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			photo = baos.toByteArray();
			updataPhoto();
		}
	}

	private P2PAsyncTask loadSchemesTask = null;

	/**
	 * Fetches the member's schemes, caches the JSON array with SharedPreferenceUtils, and replaces
	 * downPopWindowContent with every scheme, without filtering by loan type. The adapter shows
	 * the new list at its next notifyDataSetChanged, and showDownPopwindow issues one at each
	 * opening.
	 */
	private void loadSchemes() {
		if (loadSchemesTask == null) {
			loadSchemesTask = new P2PAsyncTask(getActivity()) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PGetSchemes(getActivity(),
								P2PApplication.baseUrl,
								P2PApplication.getCurrentUser().getMemberId());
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
					if (res.flag == 0) {
						showMsg(res.errorMsg);
					} else {
						JSONObject json = (JSONObject) res.data;
						if (json != null) {
							List<Object> listscheme = new ArrayList<Object>();
							PaybackSchemeEntity scheme = null;
							JSONArray schemes;
							try {
								schemes = json.getJSONArray("Schemes");
								// Once cached, the next opening of the scheme drop-down uses
								// refreshScheme on the stored array instead of the network.
								SharedPreferenceUtils.saveSchemeList(getActivity(),schemes);
								for (int i = 0; i < schemes.length(); i++) {
									scheme = PaybackSchemeEntity
											.Purse(schemes.getJSONObject(i));
										listscheme.add(scheme);
								}
								downPopWindowContent = listscheme;
								showMsg("更新完成");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			loadSchemesTask.setMessage(resources.getString(R.string.load_));
		}
		loadSchemesTask.excute();
	}

	/**
	 * Uploads the current photo bytes. On success it appends the returned FileName to photoName
	 * and redraws the grid; on failure it shows the error, and the bitmap stays in gridList
	 * without a name.
	 */
	private void updataPhoto() {
		if (mupdataPhotoTask == null) {
			mupdataPhotoTask = new P2PAsyncTask(getActivity()) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PUpdataPhoto(
								getActivity(),
								P2PApplication.baseUrl,
								photo);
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
					if (res.flag == 0) {
						showMsg(res.errorMsg);
					} else {
						JSONObject json = (JSONObject) res.data;
						if (json != null) {
							// optString returns an empty string when FileName is missing, so an
							// empty name would be appended.
							String photo = json.optString("FileName");
							photoName.add(photo);
						}
						gridViewAdapter.notifyDataSetChanged();
						gridView.invalidate();
						linearLayout.invalidate();
					}
				}
			};
			mupdataPhotoTask.setMessage(resources
					.getString(R.string.up_load));
		}
		mupdataPhotoTask.excute();
	}

	/**
	 * Decodes in two passes: first only the bounds, then the pixels, with a sample size aimed at
	 * 480 by 800. For 3264 by 2448, be = 3264/480 = 6, and BitmapFactory rounds that down to a
	 * power of two (4), which gives 816 by 612. A square image matches neither branch and is
	 * decoded at full size.
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, the decoder returns null and only fills outWidth and
		// outHeight.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// If the file cannot be decoded, bitmap is null, and compressImage throws when it calls
		// compress.
		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}

	/**
	 * Encodes to JPEG at quality 50 and scales both sides by sqrt(34816 / size), so the pixel
	 * count scales by the ratio of target to current size. A 139264-byte encode gives zoom 0.5,
	 * which halves each side. A 17408-byte encode gives about 1.41, which enlarges the image.
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 质量压缩方法，把压缩后的数据存放到baos中
		float zoom = (float) Math.sqrt(34 * 1024 / (float) baos.toByteArray().length);

		Matrix matrix = new Matrix();
		matrix.setScale(zoom, zoom);

		Bitmap result = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
				image.getHeight(), matrix, true);

		baos.reset();// 重置baos即清空baos
		result.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
		// Each pass shrinks each side by 10 percent, about 19 percent fewer pixels, until the JPEG
		// at quality 50 fits in 34816 bytes. The method returns the bitmap, not the bytes.
		while (baos.toByteArray().length > 34 * 1024) { // 循环判断如果压缩后图片是否大于34kb,大于继续压缩
			System.out.println(baos.toByteArray().length);
			matrix.setScale(0.9f, 0.9f);
			result = Bitmap.createBitmap(result, 0, 0, result.getWidth(),
					result.getHeight(), matrix, true);
			baos.reset();// 重置baos即清空baos
			result.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
		}
		return result;
	}

	/**
	 * When the tapped button is closed, it resets all four buttons, opens the popup, then marks
	 * the button open. The order matters: showDownPopwindow may dismiss a showing popup, whose
	 * dismiss listener clears every tag, so setTag(true) has to come after it. When the button is
	 * already open, this closes it.
	 */
	private void changeArrowhead(View bt, TextView tv) {
		if (!(Boolean) bt.getTag()) {
			changeArrowheadUp(waySelectButton, wayArrowhead);
			changeArrowheadUp(loanFragmentAppleFragmentArticleSelectButton, loanFragmentAppleFragmentArticleArrowhead);
			changeArrowheadUp(loanFragmentAppleFragmentLoanTypeSelectButton, loanFragmentAppleFragmentLoanTypeArrowhead);
			changeArrowheadUp(loanFragmentAppleFragmentHouseTypeSelectButton, loanFragmentAppleFragmentHouseTypeArrowhead);
			showDownPopwindow(bt);
			bt.setTag(true);
			tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.account_automatic_pid_select_repayment_arrowhead_down));
		}else {
			changeArrowheadUp(bt, tv);
			if (downPopWindow != null) {
				downPopWindow.dismiss();
			}
		}
	}

	/**
	 * Marks the button closed and shows the up arrow; the down arrow means the drop-down is open.
	 */
	private void changeArrowheadUp(View bt, TextView tv) {
		bt.setTag(false);
		tv.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.account_automatic_pid_select_repayment_arrowhead_up));
	}

	/**
	 * Only the view inflated on the first call becomes the popup's content and gets the adapter;
	 * views inflated on later calls are not attached.
	 */
	private void showDownPopwindow(View view) {
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.account_automatic_pop, null);

		if (downPopWindow == null) {
			downPopWindow = new PopupWindow(v, view.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);

			((ListView) v).setOnItemClickListener(this);

			downPopWindow.setTouchable(true);
			downPopWindow.setFocusable(true);
			// A background drawable is set so the focusable popup can be dismissed by touches
			// outside it.
			downPopWindow.setBackgroundDrawable(new BitmapDrawable());
			// Clears all four tags so the next tap on any button opens its drop-down again.
			downPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					changeArrowheadUp(waySelectButton, wayArrowhead);
					changeArrowheadUp(loanFragmentAppleFragmentArticleSelectButton, loanFragmentAppleFragmentArticleArrowhead);
					changeArrowheadUp(loanFragmentAppleFragmentLoanTypeSelectButton, loanFragmentAppleFragmentLoanTypeArrowhead);
					changeArrowheadUp(loanFragmentAppleFragmentHouseTypeSelectButton, loanFragmentAppleFragmentHouseTypeArrowhead);
				}
			});
		}
		if (adapter == null) {
			adapter = new Adapter();
			((ListView) v).setAdapter(adapter);
		}
		
		// For the scheme button, cached schemes are filtered by loan type right away. With no
		// cache, loadSchemes runs in the background and later fills the list with unfiltered
		// schemes.
		if(view.getId() == R.id.loanFragmentAppleFragmentWaySelectButton){
			JSONArray jsonArray = SharedPreferenceUtils.getSchemeList(getActivity());
			if (jsonArray == null) {
				loadSchemes();
			}else{
				LogUtil.log("JSONArray schemeList", jsonArray.toString());
				refreshScheme(jsonArray);
			}
		}
		
		adapter.notifyDataSetChanged();
		// The width is set again at each opening so the popup matches the button that is opening
		// it.
		downPopWindow.setWidth(view.getWidth());
		if (downPopWindow.isShowing()) {
			downPopWindow.dismiss();
		}
		downPopWindow.showAsDropDown(view, 0, 0);
	}

	
	/**
	 * Keeps only the schemes whose getLoanType equals mLoanType as text; with mLoanType 3, only
	 * the schemes with loan type "3" are listed. If an entry fails to parse, scheme keeps the
	 * previous entry's value, or stays null on the first entry.
	 */
	private void refreshScheme(JSONArray jsonArray){
		List<Object> listscheme = new ArrayList<Object>();
		PaybackSchemeEntity scheme = null;
		
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				scheme = PaybackSchemeEntity.Purse(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
				if(String.valueOf(mLoanType).equals(scheme.getLoanType())){
					listscheme.add(scheme);
				}
		}
		downPopWindowContent = listscheme;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * In the photo grid, the add cell's position equals gridList.size() and opens the picture
	 * popup. Any other position removes that bitmap and, if it exists, the name at the same index.
	 * For drop-down items, the tag set by Adapter.getView is routed to whichever select button is
	 * marked open.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		if (parent.getId() == R.id.loanFragmentAppleFragmentPhotoGridView) {
			if(position == gridList.size()){
				startAnimation();
			}else{
				gridList.remove(position);
				if (position < photoName.size()) {
					photoName.remove(position);
				}
				gridViewAdapter.notifyDataSetChanged();
				
			}
		} else {
			Object data = itemView.getTag();
				if ((Boolean) waySelectButton.getTag()) {
					selectItem(waySelectButton, wayArrowhead, wayText,
							data.toString());
					// The tag keeps the whole PaybackSchemeEntity, because applyLoan and
					// wayTextChange read the scheme from it.
					wayText.setTag(data);
					wayTextChange();
				} else if ((Boolean) loanFragmentAppleFragmentArticleSelectButton.getTag()) {
					selectItem(loanFragmentAppleFragmentArticleSelectButton, loanFragmentAppleFragmentArticleArrowhead, loanFragmentAppleFragmentArticleText,
							data.toString());
				
					// Stored as a String, which articleTextChange casts back; the collateral list
					// holds only Strings.
					loanFragmentAppleFragmentArticleText.setTag(data);
					articleTextChange();
				} else if ((Boolean) loanFragmentAppleFragmentLoanTypeSelectButton.getTag()) {
					selectItem(loanFragmentAppleFragmentLoanTypeSelectButton, loanFragmentAppleFragmentLoanTypeArrowhead,
							loanFragmentAppleFragmentLoanTypeText, data.toString());
					loanFragmentAppleFragmentLoanTypeText.setTag(data);
					
					loanTypeTextChange();
				} else if ((Boolean) loanFragmentAppleFragmentHouseTypeSelectButton.getTag()) {
					selectItem(loanFragmentAppleFragmentHouseTypeSelectButton, loanFragmentAppleFragmentHouseTypeArrowhead,
							loanFragmentAppleFragmentHouseTypeText, data.toString());
					loanFragmentAppleFragmentHouseTypeText.setTag(data);
				}
				
			
		}
	}

	/**
	 * Sets mLoanType, which refreshScheme filters by, and shows the collateral row only for the
	 * first loan type. It also clears the scheme text and its details, because the schemes that
	 * fit depend on the loan type.
	 */
	private void loanTypeTextChange() {
		if(loanFragmentAppleFragmentLoanTypeText.getText().toString().equals(resources.getString(R.string.loan_apple_loan_type_1))){
			mLoanType = 1;
			setVisiable(true);
		}else if(loanFragmentAppleFragmentLoanTypeText.getText().toString().equals(resources.getString(R.string.loan_apple_loan_type_3))){
			mLoanType = 3;
			setVisiable(false);
		}else {
			mLoanType = 4;
			setVisiable(false);
		}
		wayText.setText(resources.getString(R.string.please_choice));
		textPaybackStyle.setText("");
		textPaybackTimes.setText("");
		textAnnualRate.setText("");
	}
	/**
	 * 设置担保物品类型显示隐藏	 
	 */
	private void setVisiable(boolean visiable){
		// Shows or hides only the collateral-choice row.
		if(visiable){
			relativeLayout.setVisibility(View.VISIBLE);
		}else{
			relativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Relabels the shared fields for the chosen collateral. For a car, it shows the model input
	 * and hides the house-type row. For a house, it hides the model input and shows the house-type
	 * row. In both cases the brand input is sent as APlotName.
	 */
	private void articleTextChange() {
		String object = (String) loanFragmentAppleFragmentArticleText.getTag();
		
		if(object.equals(getString(R.string.guaranty_car))){
			//品牌
			textBrand.setText(getString(R.string.guaranty_car_brand));
			//型号
			textModel.setText(getString(R.string.guaranty_car_modle));
			//里程
			textMileage.setText(getString(R.string.guaranty_car_mileage));
			//里程单位
			textMileageUnit.setText(getString(R.string.guaranty_car_mileage_unit));
			//房屋类型
			relat.setVisibility(View.GONE);
			//型号
			editModel.setVisibility(View.VISIBLE);
			editMileage.setHint(R.string.guaranty_car_mileage_hint);
			editModel.setHint(R.string.guaranty_car_modle_hint);
			editBrand.setHint(R.string.guaranty_car_brand_hint);
			
		}else{
			// 地段
			textBrand.setText(getString(R.string.guaranty_hour_diduan));
			// 型号
			textModel.setText(getString(R.string.guaranty_hour_modle));
			textMileage.setText(getString(R.string.guaranty_hour_mileage));
			// 里程单位
			textMileageUnit.setText(getString(R.string.guaranty_hour_mileage));

			editMileage.setHint(R.string.guaranty_hour_mileage);
			editModel.setHint(R.string.guaranty_hour_modle_hint);
			editBrand.setHint(R.string.guaranty_hour_diduan_hint);
			relat.setVisibility(View.VISIBLE);
			//型号
			editModel.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns the chosen scheme into display text. A payment type from 1 to 4 selects a style
	 * string, and any other number leaves the style empty. A non-numeric payment type makes
	 * Integer.valueOf throw.
	 */
	private void wayTextChange() {
		PaybackSchemeEntity schem = (PaybackSchemeEntity) wayText.getTag();
		
		String textString = "";
		if(Integer.valueOf(schem.getPaymentType()) == 1){
			textString = getString(R.string.payback_style_1);
		}else if(Integer.valueOf(schem.getPaymentType()) == 2){
			textString = getString(R.string.payback_style_2);
		}else if(Integer.valueOf(schem.getPaymentType()) == 3){
			textString = getString(R.string.payback_style_3);
		}else if(Integer.valueOf(schem.getPaymentType()) == 4){
			textString = getString(R.string.payback_style_4);
		}
		// The rate is a fraction turned into a percentage; 0.085 becomes "8.50%".
		float toFloat = Float.valueOf(schem.getLoanRate());
		String toStringValue = String.format("%.2f",toFloat*100) ;
		textPaybackStyle.setText(
				textString
				);
		// Fills the qishu format with the scheme's payment term.
		textPaybackTimes.setText(String.format(getString(R.string.qishu), schem.getPaymentTerm()));
		textAnnualRate.setText(toStringValue + "%");
		
	}

	/**
	 * Writes the choice into the field and closes the drop-down. Dismissing the popup also fires
	 * the listener that resets every button.
	 */
	private void selectItem(View button, TextView arrowhead, TextView textView,
			String data) {
		textView.setText(data);
		changeArrowheadUp(button, arrowhead);
		if (downPopWindow != null) {
			downPopWindow.dismiss();
		}
	}

	/**
	 * Reads downPopWindowContent at call time, so swapping the list and then calling
	 * notifyDataSetChanged is enough to change what the popup shows. Each row displays the item's
	 * toString and carries the item as its tag for onItemClick.
	 */
	private class Adapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are plain TextViews built in code: transparent background, 18sp text and
				// fixed padding, reused through convertView.
				convertView = new TextView(getActivity());
				((TextView) convertView).setBackgroundColor(0x00000000);
				((TextView) convertView).setTextSize(18);
				((TextView) convertView).setPadding(8, 16, 8, 16);
			}
			Object data = getItem(position);

			((TextView) convertView).setText(data.toString());
			((TextView) convertView).setTag(data);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return downPopWindowContent.get(position);
		}

		@Override
		public int getCount() {
			return downPopWindowContent.size();
		}
	}

	/**
	 * Hides the keyboard when the fragment is no longer in the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		recoverKeyboard();
	}

	/**
	 * Same checks as hideKeybo, but it uses HIDE_NOT_ALWAYS, so a keyboard the user opened
	 * explicitly stays open.
	 */
	protected void recoverKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getActivity().getCurrentFocus() != null) {
			if (getActivity().getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Null or empty messages are skipped, so callers can pass a Response's errorMsg without
	 * checking it.
	 */
	protected void showMsg(String msg) {
		if (msg == null || msg.length() <= 0) {
			return;
		}
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * Creates the picture popup once and shows it at the bottom of the window, anchored on the
	 * scroll view found through the activity.
	 */
	private void startAnimation() {
		if (popupWindow == null) {
			popupWindow = new AddPicturePopupWindowUI(getActivity(), this);
		}
		popupWindow
				.showAtLocation((View) getActivity().findViewById(R.id.loanFragmentAppleFragmentScrollView),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private AbImageLoader mAbImageLoader = null;
	/**
	 * Starts at 1, the first loan type; loanTypeTextChange changes it, and refreshScheme filters
	 * schemes by it.
	 */
	private int mLoanType = 1;
	/**
	 * Uploaded file names in upload order; applyLoan requires at least one name.
	 */
	private List<String> photoName;
	
	/**
	 * Asks for any openable image; the result comes back in onActivityResult under LOAD_PHOTO.
	 */
	private void getImgfromAlbum() {
		//图库
		Intent intentBy = new Intent("android.intent.action.GET_CONTENT");
		intentBy.addCategory("android.intent.category.OPENABLE");
		intentBy.setType("image/*");
		startActivityForResult(intentBy, LOAD_PHOTO);
	}

	private void getImgfromCamera() {
		//相机
		Intent initentcapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The current time in milliseconds names the output file. It is kept in a field so
		// onActivityResult can find the same file on external storage.
		capturePath = String.valueOf(System.currentTimeMillis());

		initentcapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),capturePath+".jpg")));
		initentcapture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 图片质量（非存储）
		startActivityForResult(initentcapture, WRITE_PHOTO);

	
	}

}
