/*
 * Shows the signed-in member's bank card, lets them edit it and sends the change to the P2P
 * server. initView wires the views and calls loadData, which fetches the member's cards, saves
 * them locally through NativeBankCardList and fills a locked form from the first card that parses;
 * the header's right button (doRight) unlocks it. The bank comes back from SupportBankActivity
 * through onActivityResult, while province and city come from one shared popup list whose open
 * state lives in the two select buttons' Boolean tags. The next button validates the form and,
 * when it is editable, runs alterBankCard, which rewrites the stored card list and returns the
 * card to the caller.
 */
package com.teltalio.p2p.yjfastpayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.BindBankCardEnity;
import com.teltalio.enity.LoginEnity;
import com.teltalio.model.City;
import com.teltalio.model.Province;
import com.teltalio.model.fastpayment.Bank;
import com.teltalio.p2p.R;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.systemdefine.Define;
import com.teltalio.systemdefine.Item;
import com.teltalio.util.LoadAssetUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.NativeBankCardList;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;
import com.teltalio.yjfastpayment.BaseActivity;
import com.teltalio.yjfastpayment.Global;
import com.teltalio.yjfastpayment.SupportBankActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, focus and popup item listener; fields such as bankCard, selectedBank,
 * editEnable and dataArray are shared between the UI callbacks and the async tasks below.
 */
public class YJBankCardInfoActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener,AdapterView.OnItemClickListener{
	private TextView tvBankName;				/** 银行名称*/
	private TextView tvCardNumber;			/** 银行卡号*/
	private EditText etValidateMonth;		/** 有效期月*/
	private EditText etValidateYear;		/** 有效期年*/
	private EditText etCardHolder;			/** 持卡人*/
	private EditText etCVV2;				/** CVV2*/
	private EditText etIDs;					/** 身份证号*/
	private EditText etMobilePhone;			/** 手机号码*/
	/**
	 * True while the form may be edited; only setEditable changes it, and next() submits only when
	 * it is true, otherwise it just closes the screen.
	 */
	private boolean editEnable = true;

	private CheckBox rbAccountType;		/** 账户类型*/
	private CheckBox rbAccountType1;		/** 账户类型1*/
	private RadioGroup rg;					/** 类型*/
	private ViewGroup creditInfo;			/** 信用卡附加*/
	/**
	 * Null until SupportBankActivity returns a bank; once set, alterBankCard copies its code and
	 * name into bankCard before sending.
	 */
	private Bank selectedBank; 				/**选择银行*/
	/**
	 * Card kind passed to SupportBankActivity; only selectCreditCard changes it.
	 */
	private Define.BankCardType type = Define.BankCardType.DEBIT; 			/**选择银行type*/
	private EditText etFenBankText=null;	/**开户支行*/
	private EditText editPassword;          /**支付密码*/
	
	private EditText etZhiBankText=null;  /**分行名称*/
	/**
	 * Created on first use and then reused for both the province and the city list.
	 */
	private PopupWindow downPopWindow = null;
	private Context mContext=this;

	private Button provinceSelectButton;		/** 省份选择按钮*/
	private TextView provinceText;				/** 省份文本*/
	private TextView provinceArrowhead;			/** 省份箭头*/
	private Button citySelectButton;			/** 城市选择按钮*/
	private TextView cityText;					/** 城市文本*/
	private TextView cityArrowhead;				/** 城市箭头*/

	/**
	 * Backing list of the popup adapter; replaced on each province or city button press before the
	 * popup opens.
	 */
	private List<String> downPopWindowContent; 	/** 弹出下拉选择内容*/
	private List<Object> mAccountTypes;	 		/** 银行账户类型*/
	/**
	 * Province objects loaded from assets, each holding its City list; the city popup looks its
	 * entries up here by the shown province name.
	 */
	private List<Object> pcs;					/** 城市和省份列表*/
	private List<Object> citys;					/** 城市列表*/

	private Adapter adapter;
	private P2PAsyncTask mAlterBankCardTesk = null;
	private P2PAsyncTask mLoginTask = null;
	private LoginEnity loginEnity; 			/**用户信息列表 **/
	
	private NativeBankCardList	nativeBankCardList ;
	/**
	 * Rebuilt from local storage after a successful server call; nativeAdd appends to it and saves
	 * the whole list, so it must be filled first.
	 */
	private List<BindBankCardEnity> dataArray;
	/**
	 * Card shown in the form, taken from the first parseable entry of the server or stored list;
	 * alterBankCard sends its bank code.
	 */
	private BindBankCardEnity bankCard;	/**修改银行卡信息**/
	private Boolean isAddBankCard;
	/**
	 * Flip-flop for setAccountType: its value before each call decides whether the second
	 * account-type box shows and the first is checked.
	 */
	private boolean isShow = false;
	private P2PAsyncTask mTradeNotesTask = null;
	
	/**
	 * 启动
	 * @param activity
	 * @param type
	 */
	public static void lanuch(Activity activity, String type) {
		Intent intent = new Intent(activity, YJBankCardInfoActivity.class);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	@Override
	protected void initView() {
		super.initView();
		setLeft(R.drawable.p2p_yj_icon_header_back);

		tvBankName = (TextView)findViewById(R.id.bankName);
		tvBankName.setOnClickListener(this);

		tvCardNumber = (TextView)findViewById(R.id.cardnumber);
		etValidateMonth = (EditText)findViewById(R.id.validate_month);
		etValidateYear = (EditText)findViewById(R.id.validate_year);
		editPassword = (EditText)findViewById(R.id.edit_password);  //支付密码
		etCardHolder = (EditText)findViewById(R.id.cardHolder);
		etCVV2 = (EditText)findViewById(R.id.cvv2);
		etIDs = (EditText)findViewById(R.id.ids);
		etMobilePhone = (EditText)findViewById(R.id.mobile);
	
		creditInfo = (ViewGroup)findViewById(R.id.creditInfo);
		etFenBankText = (EditText)findViewById(R.id.fenBankText);
		etZhiBankText = (EditText)findViewById(R.id.zhiBankText);

		provinceText = (TextView)findViewById(R.id.provinceText);
		provinceArrowhead = (TextView)findViewById(R.id.provinceArrowhead);
		provinceSelectButton = (Button)findViewById(R.id.provinceSelectButton);
		cityText = (TextView)findViewById(R.id.cityText);
		cityArrowhead = (TextView)findViewById(R.id.cityArrowhead);
		citySelectButton = (Button)findViewById(R.id.citySelectButton);
		// Both select buttons start with a false tag, meaning their list is closed;
		// changeArrowhead and onItemClick cast these tags to Boolean, so this must run before any
		// click.
		setTag();

		provinceSelectButton.setOnClickListener(this);
		citySelectButton.setOnClickListener(this);

		pcs = new ArrayList<Object>();
		// Replaces the empty list just created; the entries are Province objects.
		pcs = LoadAssetUtil.loadPC(this); // 加载地区和省份

		findViewById(R.id.next).setOnClickListener(this);

		rbAccountType = (CheckBox)findViewById(R.id.accountType);
		rbAccountType1 = (CheckBox)findViewById(R.id.accountType1);
		rbAccountType1.setOnClickListener(this);
		rbAccountType.setOnClickListener(this);
		/* 账户类型 */
		mAccountTypes = Define.getAccountTypes();
		// Needs at least two account types: the first fills the visible box, the second the box
		// setAccountType offers as the alternative. The tags hold the Item keys, which
		// getAccountType and setAccountType cast to Define.AccountType.
		Item i1 = (Item)mAccountTypes.get(0);
		Item i2 = (Item)mAccountTypes.get(1);
		rbAccountType.setTag(i1.key);
		rbAccountType1.setTag(i2.key);
		rbAccountType1.setText(i2.value);
		rbAccountType.setText(i1.value);

		// This user's member id keys both the server query and the local card store, so it must be
		// set before loadData runs.
		loginEnity = P2PApplication.getCurrentUser();
		nativeBankCardList = new NativeBankCardList();
		setCenter("我的银行卡");
		loadData();
	}


	/**
	 * 从原生中读取银行卡信息
	 */
	private void readBankCarInfo(){
		// Reads the member's locally stored cards; only the first entry that parses fills the form
		// and locks it, an entry that fails to parse is passed over for the next, and with nothing
		// stored it falls back to the server through loadData.
		JSONArray array = nativeBankCardList.getBankCards(mContext, loginEnity.getMemberId());
		if(array!=null)
		{
			LogUtil.log("BankCardsInfo__JSONArray",array.toString());
			for(int i = 0 ; i<array.length() ;i++ ){
				try {
					bankCard  = BindBankCardEnity.onParseResponse(array.getJSONObject(i));  
					refreshView();
					setEditable(false);
					break;
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		else
		{
			//net 查询
			loadData();
		}
	}

	/**
	 * 刷新银行卡信息
	 */
	private void  refreshView(){
		if(bankCard!=null){
			tvBankName.setText(bankCard.getBankName());
			tvCardNumber.setText(bankCard.getBankCardNumber());
			etFenBankText.setText(bankCard.getBankFenName());
			etZhiBankText.setText(bankCard.getBankSubName());
			provinceText.setText(bankCard.getProvince());
			cityText.setText(bankCard.getCity());
			// Account type "1" keeps the box labels as initView set them; any other value makes
			// setAccountType swap the two boxes so rbAccountType carries the second type. Either
			// call also flips isShow.
			if(bankCard.getAccountType().equals("1")){
				setAccountType(false);
			}else{
				setAccountType(true);
			}
			etCardHolder.setText(bankCard.getAccountName());
			etIDs.setText(bankCard.getAccountUserID());
			etMobilePhone.setText(bankCard.getMobileNumber());
		}

	}

	private void setTag() {
		Boolean b = false;
		provinceSelectButton.setTag(b);
		citySelectButton.setTag(b);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.p2p_yj_bankcardinfo;
	}
	@Override
	protected void  doRight(){
		// The right header button only has a label while the form is locked, so this runs from the
		// locked state and unlocks the fields.
		super.doRight();
		isAddBankCard = false;
		setEditable(true);
		Toast.makeText(mContext, "修改要谨慎哦~~", Toast.LENGTH_LONG).show();
	}
	private void setEditable(boolean b) {
		editEnable = b;
		// Editable mode clears the right button label; locked mode shows the edit label so doRight
		// can be reached again.
		if(editEnable == true)
			setRight("");
		else  setRight(getString(R.string.title_person_info_right_button));
		// Text fields are locked by removing focusability, while the bank, province, city and
		// account-type controls are locked by removing clickability.
		editPassword.setFocusable(editEnable);
		editPassword.setFocusableInTouchMode(editEnable);
		etValidateYear.setFocusable(editEnable);
		etValidateYear.setFocusableInTouchMode(editEnable);
		tvCardNumber.setFocusable(editEnable);
		tvCardNumber.setFocusableInTouchMode(editEnable);
		etValidateMonth.setFocusable(editEnable);
		etValidateMonth.setFocusableInTouchMode(editEnable);
		etCardHolder.setFocusable(editEnable);
		etCardHolder.setFocusableInTouchMode(editEnable);
		etCVV2.setFocusable(editEnable);
		etCVV2.setFocusableInTouchMode(editEnable);
		etIDs.setFocusable(editEnable);
		etIDs.setFocusableInTouchMode(editEnable);
		etMobilePhone.setFocusable(editEnable);
		etMobilePhone.setFocusableInTouchMode(editEnable);
		etFenBankText.setFocusable(editEnable);
		etFenBankText.setFocusableInTouchMode(editEnable);
		etZhiBankText.setFocusable(editEnable);
		etZhiBankText.setFocusableInTouchMode(editEnable);
		tvBankName.setClickable(editEnable);
		provinceSelectButton.setClickable(editEnable);
		citySelectButton.setClickable(editEnable);
		rbAccountType.setClickable(editEnable);
		rbAccountType1.setClickable(editEnable);
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		if(id == R.id.bankName)
		{
			// Global is set up only while it is still null, so later presses reuse the first URL
			// and order time.
			if (Global.mGlobal == null) {
				// SupportBankActivity asks the pay server that Global names for the banks.
				Intent pay = new Intent();
				pay.putExtra("url", P2PApplication.PayUrl);
				pay.putExtra("orderTime", new Date());
				Global.initGlobal(pay);
			}
			// The picked bank comes back through onActivityResult.
			SupportBankActivity.lanuch(this, selectedBank, type);  //支持银行
		}
		else if(id == R.id.accountType1)  //账户类型1
		{
			setAccountType(true);
		}
		else if(id == R.id.accountType)  //账户类型
		{
			setAccountType(false);
		}
		else if(id == R.id.next) //下一步
		{
			recoverKeyboard();
			next();
		}
		else if(id == R.id.provinceSelectButton) // 选择省份
		{
			// Rebuilds the popup content from every province name, in pcs order, before opening.
			downPopWindowContent = new ArrayList<String>();
			Province province = new Province();
			for(int i = 0; i < pcs.size(); i++)
			{
				province = (Province) pcs.get(i);
				downPopWindowContent.add(province.getName());
			}
			changeArrowhead(v, provinceArrowhead);
		}
		else if(id == R.id.citySelectButton) // 选择城市
		{
			downPopWindowContent = new ArrayList<String>();
			citys = new ArrayList<Object>();
			City city = new City();
			Province pro = new Province();
			// Finds the province whose name equals the shown province text; when none matches, as
			// while it still shows the placeholder, citys stays empty and the popup opens with no
			// rows.
			for(int ii = 0; ii < pcs.size(); ii++)
			{
				pro = (Province) pcs.get(ii);
				String str = provinceText.getText().toString();
				if(str.equals(pro.getName()))
				{
					citys = pro.getCities();
					break;
				}
			}

			for(int iii = 0; iii < citys.size(); iii++)
			{
				city = (City)citys.get(iii);
				downPopWindowContent.add(city.getName());
			}

			changeArrowhead(v, cityArrowhead);
		}
	}

	/**
	 * Hides the soft keyboard for the focused view, if there is one, before validation may show an
	 * error.
	 */
	protected void recoverKeyboard() {
		InputMethodManager in =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (in.isActive()&&getCurrentFocus()!=null){
			if (getCurrentFocus().getWindowToken()!=null) {
				in.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}
	/**
	 * A false tag means this button's list is closed: both buttons are reset to closed first, so
	 * at most one reads as open, and then the popup opens under this button.
	 */
	private void changeArrowhead(View bt, TextView tv) {
		if(!((Boolean) bt.getTag()))
		{
			changeArrowheadUp(provinceSelectButton, provinceArrowhead);
			changeArrowheadUp(citySelectButton, cityArrowhead);
			showDownPopwindow(bt);
			// The tag is set after showDownPopwindow because that call dismisses a popup that is
			// already open, and the dismiss listener would clear a tag set earlier.
			Boolean b = true;
			bt.setTag(b);
			tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.p2p_yj_icon_arrow_up));
		}
		else
		{
			// Pressing the button of the open list again closes it.
			changeArrowheadUp(bt, tv);
			if(downPopWindow != null){downPopWindow.dismiss();};
		}
	}

	private void changeArrowheadUp(View bt, TextView tv)
	{
		Boolean b = false;
		bt.setTag(b);
		tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.p2p_yj_icon_arrow_down));
	}

	private void showDownPopwindow(View view)
	{
		// A fresh layout is inflated on every call but is used only when the popup is first
		// created.
		View v = (View) getLayoutInflater().inflate(R.layout.account_automatic_pop,null);
		if(downPopWindow == null)
		{
			downPopWindow = new PopupWindow(v, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

			ListView down_list = (ListView) v;
			down_list.setOnItemClickListener(this);

			downPopWindow.setTouchable(true);
			downPopWindow.setFocusable(true);
			// A background drawable lets touches outside the focusable popup dismiss it, which
			// fires the listener below.
			downPopWindow.setBackgroundDrawable(new BitmapDrawable());

			downPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss() {
					// Any dismissal marks both lists closed and points both arrows down.
					changeArrowheadUp(provinceSelectButton, provinceArrowhead);
					changeArrowheadUp(citySelectButton, cityArrowhead);
				}

			});

			// The adapter reads the downPopWindowContent field on every call, so replacing that
			// list and calling notifyDataSetChanged is enough to switch between provinces and
			// cities.
			adapter = new Adapter();
			((ListView) v).setAdapter(adapter);
		}

		downPopWindow.setWidth(view.getWidth());
		adapter.notifyDataSetChanged();
		if(downPopWindow.isShowing())
		{
			downPopWindow.dismiss();
		}
		downPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// When the last entry equals "其它" the height is fixed at 600 pixels instead of wrapping
		// the content; otherwise the wrap height set just above stays.
		if(downPopWindowContent != null && downPopWindowContent.size() > 0  && downPopWindowContent.get(downPopWindowContent.size() - 1).equals("其它")) {
			downPopWindow.setHeight(600);
		}
		// The width matches the anchor button and the list drops directly below it.
		downPopWindow.showAsDropDown(view, 0, 0);
	}

	private class Adapter extends BaseAdapter
	{

		@Override
		public int getCount() { return downPopWindowContent.size(); }

		@Override
		public Object getItem(int position) { return downPopWindowContent.get(position); }

		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are plain TextViews built here and reused through convertView, so only the text
			// changes per position.
			if (convertView == null)
			{
				convertView = new TextView(YJBankCardInfoActivity.this);
				((TextView) convertView).setBackgroundColor(Color.TRANSPARENT);
				((TextView) convertView).setTextSize(18.0f);
				((TextView) convertView).setPadding(8,16,8,16);
			}
			((TextView) convertView).setText(downPopWindowContent.get(position));
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The true tag tells which list is open, so the pick goes into that field.
		if((Boolean)provinceSelectButton.getTag() == true)
		{
			selectItem(provinceSelectButton, provinceArrowhead, provinceText, downPopWindowContent.get(position));
			// A new province puts the city back to the placeholder, since the city list is looked
			// up from the province text.
			if(!cityText.getText().toString().equals("请选择"))
			{
				cityText.setText("请选择");
			}
		}
		else if((Boolean)citySelectButton.getTag() == true)
			selectItem(citySelectButton, cityArrowhead, cityText, downPopWindowContent.get(position));
	}

	private void selectItem(View button, TextView arrowhead, TextView textView, String text)
	{
		textView.setText(text);
		changeArrowheadUp(button, arrowhead);
		if(downPopWindow != null) {downPopWindow.dismiss();}
	}

	private void setBankName() {
		tvBankName.setText(selectedBank.getName());
	}
	/***
	 * 对银行卡信息进行验证
	 * @return
	 */
	private boolean packageMakeParam()
	{
		// Checks in this order and stops at the first failure, showing its message: bank name not
		// empty, card number by StringUtil.isBankCardNumber, holder name not empty, ID number by
		// isIDs, mobile by isPhoneNumber. Password, branch, province and city are not checked
		// here.
		boolean b = false;
		String str = tvBankName.getText().toString();
		if(StringUtil.isEmpty(str))
		{
			showErrorMsg("没有选择银行");
		}
		else
		{
			str = tvCardNumber.getText().toString();
			if(!StringUtil.isBankCardNumber(str))
			{
				showErrorMsg("银行卡号不正确");
			}
			else
			{
				str = etCardHolder.getText().toString();

				if(StringUtil.isEmpty(str))
				{
					showErrorMsg("请输入持卡人姓名");
				}
				else
				{
					str = etIDs.getText().toString();
					if(!StringUtil.isIDs(str))
					{
						showErrorMsg("请输入正确的身份证号码");
					}
					else
					{
						str = etMobilePhone.getText().toString();
						if(!StringUtil.isPhoneNumber(str))
						{
							showErrorMsg("请输入正确的手机号码");
						}
						else
						{
							b = true;
						}
					}
				}
			}
		}
		return b;
	}

	private Define.BankCardType getBankCardType()
	{
		Define.BankCardType type = Define.BankCardType.DEBIT;
		RadioButton rb = (RadioButton) findViewById(rg.getCheckedRadioButtonId());
		Define.BankCardType t = (Define.BankCardType) rb.getTag();
		return t;
	}


	private  String getAccountType(){
		// rbAccountType holds the chosen type because setAccountType swaps tags into it; Define
		// maps that type to the string the server takes.
		return  Define.getBankAccountType((Define.AccountType)rbAccountType.getTag());
	}

	/**
	 * 校验通过后，可编辑时提交修改，否则关闭页面
	 */
	private void next()
	{
		// With the form locked, a valid form only closes the screen and nothing is sent.
		if(packageMakeParam())
		{
			if(editEnable == true)
				alterBankCard();
			else
				finish();
		}
	}

	/**
	 * The task is built once and reused, so each submit runs the same doInBack, which reads the
	 * current view text when it runs.
	 */
	private void alterBankCard(){
		//注册异步回调
		if(mAlterBankCardTesk == null)
		{
			//密码,类型,银行编号,银行卡号卡别,户主,身份证号,
			//开户银行,开户支行,分行名称,省份,地市,手机号码
			mAlterBankCardTesk = new P2PAsyncTask(this) {

				com.teltalio.pay.http.Response res = null;

				@Override
				public void doInBack() {
					try {
						LoginEnity loginEnity = P2PApplication.getCurrentUser();
						// A province or city still showing the "请选择" placeholder is sent as an
						// empty string.
						String province = "";
						String city = "";
						if(provinceText.getText() != null)
						{
							province = provinceText.getText().toString();
							if(province.equals("请选择"))
								province = "";
						}
						if(cityText.getText() != null)
						{
							city = cityText.getText().toString();
							if(city.equals("请选择"))
								city = "";
						}

						// A bank chosen in SupportBankActivity overrides the loaded card's bank
						// code and name; with neither a loaded card nor a chosen bank the call
						// fails with a PayException, which becomes a flag 0 response below.
						if(selectedBank != null)
						{
							if(bankCard == null)
								bankCard = new BindBankCardEnity();
							bankCard.setBankCode(selectedBank.getCode());
							bankCard.setBankName(selectedBank.getName());
						}
						if(bankCard == null) {
							throw new PayException("请选择银行");
						}
						res = P2PNetworkInterface.P2PAlterBankCardV194(
								YJBankCardInfoActivity.this, 
								P2PApplication.baseUrl,
								loginEnity.getMemberId(),
								editPassword.getText().toString(),
								getAccountType(),
								bankCard.getBankCode(),
								tvCardNumber.getText().toString(), 
								etCardHolder.getText().toString(),
								etIDs.getText().toString(),
								etFenBankText.getText().toString(),
								etZhiBankText.getText().toString(),
								province, 
								city, 
								etMobilePhone.getText().toString());
					} catch (PayException e) {
						e.printStackTrace();
						// A PayException becomes a flag 0 response carrying its message, so
						// onPosExcute shows it as an error.
						res = new com.teltalio.pay.http.Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();

					// A non-zero flag is success; data must then hold a JSONObject with the
					// server's BankCardID.
					if(res.flag != 0){
						/**写入JSONArray**/

						JSONObject json = (JSONObject)res.data;
						// The first stored card that parses is the one being edited and is not added.
						// All other entries stay in dataArray.
						String bankCardID = json.optString("BankCardID");
						dataArray = new ArrayList<BindBankCardEnity>();
						BindBankCardEnity bankCard = new BindBankCardEnity();
						boolean shownSkipped = false;
						// Storage is read again on each pass and for each index. An entry that
						// fails to parse puts the previously parsed entity, or an empty one if
						// none parsed yet, into dataArray. Example: stored entries A, B and C that
						// all parse give dataArray [B, C].
						for(int i = 0; i<nativeBankCardList.getBankCards(mContext, loginEnity.getMemberId()).length(); i++){
							try {
								bankCard  = BindBankCardEnity.onParseResponse(nativeBankCardList.getBankCards(mContext, loginEnity.getMemberId()).getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
								dataArray.add(bankCard);
								continue;
							}
							if(shownSkipped)
								dataArray.add(bankCard);
							shownSkipped = true;
						}
						
						// The stored copy takes its bank code and name from the card sent, which
						// holds a newly chosen bank. The text fields supply the rest.
						bankCard = nativeAdd(getAccountType(),bankCardID,YJBankCardInfoActivity.this.bankCard.getBankCode(),YJBankCardInfoActivity.this.bankCard.getBankName(),
								tvCardNumber.getText().toString(),etCardHolder.getText().toString(),etIDs.getText().toString(),
								etZhiBankText.getText().toString(),
								etFenBankText.getText().toString(), provinceText.getText().toString(),
								cityText.getText().toString(), etMobilePhone.getText().toString(),"");
						// The new entity carries province and city text as shown, placeholder
						// included, and an empty entry time; it goes to setResultFinish for the
						// caller.
						setResultFinish(bankCard);

					}else{
						showErrorMsg(res.errorMsg);
					}
				}
			};

			mAlterBankCardTesk.setMessage("正在提交");
		}
		mAlterBankCardTesk.excute();
	}

	/**
	 * Returns the card to the caller as RESULT_OK extras. bankCardBeforeNum holds the last four
	 * characters only when the number is longer than four: "6222021234567890123" (19 characters)
	 * gives substring(15, 19) = "0123", while a 4-character number gets no such extra.
	 */
	private void setResultFinish(BindBankCardEnity bc){
		Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("bankCardID", bc.getBankCardID());//获取银行卡ID
		bundle.putString("bankName", bc.getBankName());//获取银行名称
		//bankCardNum
		String bankCardNum = bc.getBankCardNumber();
		bundle.putString("bankCardNum", bankCardNum);
		//bankCardBeforeNum
		//获取银行卡后四位
		if(!StringUtil.isEmpty(bankCardNum))
		{
			int bankCardNumLength = bankCardNum.length();
			if(bankCardNumLength>4)
			{
				String bankCardBeforeNum =bankCardNum.substring(bankCardNumLength-4,bankCardNumLength);
				bundle.putString("bankCardBeforeNum",bankCardBeforeNum); 

			}
		}
		bundle.putString("mobileNumber", bc.getMobileNumber());
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}


	/**
	 * Binds the form as a new card. Unlike alterBankCard it needs selectedBank set, keeps every
	 * stored entry in dataArray before appending the new one, and closes without setting a result.
	 */
	private void bindBankCard()
	{
		//注册异步回调
		if(mLoginTask == null)
		{
			mLoginTask = new P2PAsyncTask(this) {

				com.teltalio.pay.http.Response res = null;

				@Override
				public void doInBack() {
					try {
						LoginEnity loginEnity = P2PApplication.getCurrentUser();
						String province = "";
						String city = "";
						// Placeholder text is sent as an empty string.
						if(!provinceText.getText().toString().equals("请选择"))
							province = provinceText.getText().toString();
						if(!cityText.getText().toString().equals("请选择"))
							city = cityText.getText().toString();

						res = P2PNetworkInterface.P2PBindingBankCard(
								YJBankCardInfoActivity.this, 
								P2PApplication.baseUrl,
								loginEnity.getMemberId(),
								getAccountType(),
								selectedBank.getCode(),
								tvCardNumber.getText().toString(), 
								etCardHolder.getText().toString(),
								etIDs.getText().toString(),
								etZhiBankText.getText().toString(),
								etFenBankText.getText().toString(),
								province, 
								city, 
								etMobilePhone.getText().toString());
					} catch (PayException e) {
						e.printStackTrace();
						res = new com.teltalio.pay.http.Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();

					if(res.flag != 0){
						// 绑定成功：取服务器的ID:BankCardID 写入JSONArray
						JSONObject json = (JSONObject)res.data;
						String bankCardID = json.optString("BankCardID");
						dataArray = new ArrayList<BindBankCardEnity>();
						BindBankCardEnity bankCard = new BindBankCardEnity();
						for(int i = 0; i<nativeBankCardList.getBankCards(mContext, loginEnity.getMemberId()).length(); i++){
							try {
								bankCard  = BindBankCardEnity.onParseResponse(nativeBankCardList.getBankCards(mContext, loginEnity.getMemberId()).getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// When an entry fails to parse, the previously parsed entity, or an
							// empty one, is added in its place.
							dataArray.add(bankCard);
						}
						bankCard = nativeAdd(getAccountType(),bankCardID,selectedBank.getCode(),selectedBank.getName(),
								tvCardNumber.getText().toString(),etCardHolder.getText().toString(),etIDs.getText().toString(),
								etZhiBankText.getText().toString(),
								etFenBankText.getText().toString(), provinceText.getText().toString(),
								cityText.getText().toString(), etMobilePhone.getText().toString(),"");
						finish();
					}else{
						showErrorMsg(res.errorMsg);
					}
				}
			};

			mLoginTask.setMessage("正在提交");
		}

		mLoginTask.excute();
	}

	/**
	 * Builds an entity from the given values, appends it to dataArray, converts each entry with
	 * bankCardEnityChangeJsonArray and passes the full array to saveBankCards for this member;
	 * dataArray must already hold the other cards, or they are left out of the saved list.
	 */
	private BindBankCardEnity nativeAdd(String accountType,String bankCardID,String bankCode,String bankName,String bankCardNumber,
			String accountName,String accountUserID,String bankSubName,String bankFenName,String province,String city,String mobileNumber,String entryTime)
	{
		BindBankCardEnity bankCard = new BindBankCardEnity();
		bankCard.setAccountType(accountType);
		bankCard.setBankCardID(bankCardID);
		bankCard.setBankCode(bankCode);
		bankCard.setBankName(bankName);
		bankCard.setBankCardNumber(bankCardNumber);
		bankCard.setAccountName(accountName);
		bankCard.setAccountUserID(accountUserID);
		bankCard.setBankSubName(bankSubName);
		bankCard.setBankFenName(bankFenName);
		bankCard.setProvince(province);
		bankCard.setCity(city);
		bankCard.setMobileNumber(mobileNumber);
		bankCard.setEntryTime(entryTime);
		dataArray.add(bankCard);
		JSONArray jsonArray = new JSONArray();
		for(int i = 0; i<dataArray.size(); i++){ 
			BindBankCardEnity itemBankCard  = dataArray.get(i);
			JSONObject jsonObject = nativeBankCardList.bankCardEnityChangeJsonArray(itemBankCard);
			jsonArray.put(jsonObject);
		}
		nativeBankCardList.saveBankCards(mContext, jsonArray,loginEnity.getMemberId());
		return bankCard;

	}
	private void delData(String bankCardID){
		for(int i = 0; i<dataArray.size(); i++){ 
			BindBankCardEnity bankCard = dataArray.get(i);
			if(bankCard.getBankCardID().equals(bankCardID)){
				dataArray.remove(i);
			}
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any RESULT_OK return is read as a bank pick and must
		// carry a Serializable Bank under "selectedBank".
		if(resultCode == RESULT_OK){
			selectedBank = (Bank)data.getSerializableExtra("selectedBank");
			setBankName();
		}
	}

	/**
	 * Records the card kind passed to SupportBankActivity and shows the credit-card extra fields
	 * only for CREDIT.
	 */
	private void selectCreditCard(Define.BankCardType type)
	{
		this.type = type;
		switch(type)
		{
		case DEBIT:
			creditInfo.setVisibility(View.GONE);
			break;
		case CREDIT:
			creditInfo.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * Two check boxes act as a two-choice drop-down. Visibility and check state come from isShow
	 * before it flips, so calls alternate: with isShow true the second box shows and the first is
	 * checked, then isShow becomes false and the next call hides the second box again. When b is
	 * true the boxes swap tags and labels, moving the picked type into rbAccountType.
	 */
	private void setAccountType(boolean b){
		rbAccountType1.setVisibility(isShow?View.VISIBLE:View.GONE);
		rbAccountType.setChecked(isShow);
		if(b){
			String tv1Text = rbAccountType.getText().toString();
			String tv2Text = rbAccountType1.getText().toString();
			Define.AccountType type = (Define.AccountType)rbAccountType.getTag();
			Define.AccountType type2 = (Define.AccountType)rbAccountType1.getTag();
			rbAccountType.setTag(type2);
			rbAccountType1.setTag(type);
			rbAccountType.setText(tv2Text);
			rbAccountType1.setText(tv1Text);
		}
		isShow = !isShow?true:false;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId() == R.id.accountType){
		}
	}

	/**
	 * Fetches the member's cards from the server with the fixed argument "2". A failure shows the
	 * error and closes the screen. With a Cards array it stores the whole array locally, fills the
	 * form from the first entry that parses and locks it; with no Cards array the form stays
	 * editable so a card can be added, and with null data nothing changes.
	 */
	private void loadData() {
		if(mTradeNotesTask == null)
		{
			mTradeNotesTask = new P2PAsyncTask(this) {

				com.teltalio.pay.http.Response res = null;
				
				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PGetBankCard(
								YJBankCardInfoActivity.this, 
								P2PApplication.baseUrl,
								loginEnity.getMemberId(),
								"2");
					} catch (PayException e) {
						e.printStackTrace();
						res = new com.teltalio.pay.http.Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();

					if(res.flag == 0){
						showErrorMsg(res.errorMsg);
						finish();
					}
					else
					{
						JSONObject json = (JSONObject)res.data;
						if(json!=null)
						{
							JSONArray array = (JSONArray) json.opt("Cards");
							if(array!=null)
							{
								LogUtil.log("BankCardsInfo__JSONArray",array.toString());
								// The array is saved before parsing, so the local store matches
								// the server even if no entry parses.
								nativeBankCardList.saveBankCards(mContext, array,loginEnity.getMemberId());
								for(int i = 0 ; i<array.length() ;i++ )
								{
									try {
										bankCard  = BindBankCardEnity.onParseResponse(array.getJSONObject(i));
										refreshView();
										setEditable(false);
										break;
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							else
							{
								isAddBankCard = true;
								setEditable(true);
							}
						}
					}
				}
			};
			// Built once and reused, like the other tasks.
			mTradeNotesTask.setMessage(getResources().getString(R.string.loading));
		}

		mTradeNotesTask.excute();
	}
}
