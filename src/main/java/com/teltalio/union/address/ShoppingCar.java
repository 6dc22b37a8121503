/*
 * Cart screen that requests the cart list through ShoppingCartBean, groups the returned lines by
 * store into one flat list and shows it with ShopAdapter. Check state lives on
 * ShoppingCartCustomer.isChoosed and ProductDetail.selected. onItemCheckedChanged and allCheck
 * carry a change between a line, its store header and the select-all box. Each adapter refresh
 * then runs selectedChanged, which rebuilds selectItems and recomputes the amount count, store
 * count, total and credits. Checkout, delete and amount changes use selectItems or optionShopping,
 * and the "Delete" and "Update" results come back through onCompelete, which rebuilds the list.
 */
package com.teltalio.union.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.ShoppingCartBean;
import com.teltalio.model.Customer;
import com.teltalio.model.mall.ProductDetail;
import com.teltalio.model.mall.Shopping;
import com.teltalio.union.Shopping.ShoppingFramentDown;
import com.teltalio.union.Shopping.pay.ConfirmOrderActivity;
import com.teltalio.union.Shopping.product.ProductDetailActivity;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.control.ProcessController;
import com.teltalio.union.ui.BaseFragmentActivity;
import com.teltalio.union.ui.MainActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// 购物车列表
public class ShoppingCar extends BaseFragmentActivity implements View.OnClickListener,BeanListener,ShopAdapter.ShopAdapterListener,ShoppingFramentDown.ShoppingFramentDownListener {
	/**
	 * The list becomes the initial selectItems, and init sends a delete request for it when it is
	 * non-empty.
	 */
	public static void lanuch(Activity activity,List<Shopping> shoppings) {
		Intent intent = new Intent(activity, ShoppingCar.class);
		intent.putExtra("shoppings", (Serializable)shoppings);
		activity.startActivity(intent);
	}

	private TextView popTotalPrice;// 合计金额
	private TextView popCheckOut;// 结算
	private ShopAdapter adapter;// 适配器
	private ListView listView;// 列表
	private CheckBox checkall;
	private TextView carNum;
	/**
	 * Each store's header followed by its lines; rebuilt by dealListData after every load or
	 * delete.
	 */
	private List<Object> datas;
	private ShoppingCartBean mShoppingCartBean;
	private boolean flag = true;
	private TextView tvSoloCredit,tvCashCredit;
	private View delView = null;
	private boolean ischeked;
	/**
	 * Total units selected and number of distinct stores among them; selectedChanged writes both
	 * and checkout reads them.
	 */
	int nums = 0;
	int cms = 0;
	/**
	 * Used as a set of customer ids while counting stores in selectedChanged.
	 */
	HashMap<String, String> hashMap = new HashMap<String, String>();
	/**
	 * Both maps are keyed by customer id: the store headers and each store's lines, used to spread
	 * check changes.
	 */
	private Map<String,ShoppingCartCustomer> cacheCustomer;
	private Map<String,List<Shopping>> cacheProduct;
	private ShoppingFramentDown numberDilaog;
	/**
	 * Line whose amount is being edited; updateNum is applied to it only once the "Update" request
	 * completes.
	 */
	private Shopping optionShopping;
	private int updateNum;
	/**
	 * Starts as the intent's list and is later rebuilt by selectedChanged; checkout and delete act
	 * on it.
	 */
	private List<Shopping> selectItems;
	/**
	 * Last list received; null or empty makes refurshView show the empty-cart layout.
	 */
	private List<Shopping> shoppingList;
	@Override
	protected int getLayoutId() {
		return R.layout.shoppingcart;
	}
	public String facePhotoPath;
	@Override
	protected void initView() {
		// Registers this screen under "shopping"; doBack removes it and go_shop clears the whole
		// controller.
		ProcessController.createController("shopping").addCache(this);
		findViewById(R.id.title_tag).setVisibility(View.VISIBLE);
		carNum = (TextView) findViewById(R.id.car_num);
		tvSoloCredit = (TextView) findViewById(R.id.soloCredit);
		tvCashCredit = (TextView)findViewById(R.id.cashCredit);
		popTotalPrice = (TextView) findViewById(R.id.shopTotalPrice);
		setTitle("购物车");
		initViews();
		String AccountId = UnionApplication.getBusinessAreaAccountID();
		mShoppingCartBean = new ShoppingCartBean(this,this,AccountId,"http://api.example:1800/BusinessPlatServiceHandel.ashx?");
		// Must be read before init, which decides from it whether to send a delete.
		selectItems = (List<Shopping>)getIntent().getSerializableExtra("shoppings");
		// Asynchronous; the result arrives in onCompelete under the "GetList" tag.
		mShoppingCartBean.getCarList("GetList");
		init();
	}

	private void initViews() {
		checkall = (CheckBox) findViewById(R.id.all_check);
		checkall.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.main_listView);
		popTotalPrice = (TextView) findViewById(R.id.shopTotalPrice);
		popCheckOut = (TextView) findViewById(R.id.checkOut);
		delView = (View) findViewById(R.id.delLLy);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		popCheckOut.setOnClickListener(this);
		findViewById(R.id.add_buy).setOnClickListener(this);
	}
	
	
	/**
	 * Cancel and delete both toggle the confirmation panel; confirming toggles it too before
	 * sending.
	 */
	private void delete() {
		delView.setVisibility(delView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
	
	private void deleteConfirm(boolean isOnclickDelete) {
		if(isOnclickDelete) {
			delete();
		}
		StringBuilder sb = new StringBuilder();
		// Ids 12 and 15 join to "12,15". When StringUtil.isIDs returns true, nothing is sent and
		// the user is asked to pick items.
		if (selectItems != null && selectItems.size() > 0) {
			for (Shopping item : selectItems) {
				sb.append(item.getId() + ",");
			}
			String ids = "";
			if (sb.length() > 0) {
				ids = sb.substring(0, sb.length() - 1);	
			}
			if(StringUtil.isIDs(ids)){
				showToastMessage("请选择要删除的宝贝儿");
				return ;
			}
			
			mShoppingCartBean.remove("Delete",ids);
			
		} else {
			showToastMessage("请选择要删除的宝贝儿");
			return;
		}
	}
	
	private void checkout() {
		// Nothing selected is checked before more than one store, so an order reaches
		// ConfirmOrderActivity only with goods from a single store.
		if (nums == 0) {
			showToastMessage("请选择商品！");
		} else if (cms > 1) {
			showToastMessage("不支持多家商铺同时付款");
		} else {
			ConfirmOrderActivity.lanuch(this,selectItems, 1);
			doBack();
		}
	}
	@Override
	protected void doBack() {
		super.doBack();
		ProcessController.getController("shopping").removeCache(this);
	}
	private void go_shop() {
		Intent intent = new Intent();
		// Clears the screens registered under "shopping" before returning to the main screen.
		ProcessController.clearController("shopping");
		intent.setClass(this, MainActivity.class);
		intent.putExtra("shoppingcar", "shopping");
		startActivity(intent);
		finish();
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.cancel:// 取消
			delete();
			break;
		case R.id.ok:// 确定
			deleteConfirm(true);
			break;
		case R.id.delete: // 删除
			delete();
			break;
		case R.id.all_check:// 全选

			boolean ischeked = checkall.isChecked();
			allCheck(ischeked);
			break;
		case R.id.add_buy:
			go_shop();
			break;
		case R.id.checkOut:
			checkout();
			break;
		case R.id.tv_goShop:
			go_shop();
			break;
		}
	}

	private void init() {
		if(selectItems!=null&&selectItems.size()>0){
			deleteConfirm(false);
		}else{
			selectItems = new ArrayList<Shopping>();
		}
		adapter = new ShopAdapter(this,null);
		adapter.setListener(this);
		adapter.setDatas(datas,facePhotoPath);
		listView.setAdapter(adapter);
	}
	/**
	 * Lines a1, a2 from store A then b1 from store B give [A header, a1, a2, B header, b1]. A null
	 * or empty list returns early and leaves the old groups in place, but shoppingList is still
	 * updated, so refurshView shows the empty layout.
	 */
	private void dealListData(List<Shopping> list) {
		shoppingList = list;
		if(list==null||list.size()<=0) return;
		datas = new ArrayList<Object>();
		cacheCustomer = new HashMap<String,ShoppingCartCustomer>();
		cacheProduct = new HashMap<String,List<Shopping>>();
		for (Shopping item : list) {
			String customerId = item.getmCustomer().getCustomerId();
			List<Shopping> os;
			if(!cacheProduct.containsKey(customerId)){
				os = new ArrayList<Shopping>();
				ShoppingCartCustomer mShoppingCartCustomer = new ShoppingCartCustomer(); 
				mShoppingCartCustomer.setCustomerId(customerId);
				mShoppingCartCustomer.setCustomerName(item.getmCustomer().getCustomerName());
				cacheCustomer.put(customerId, mShoppingCartCustomer);
				datas.add(mShoppingCartCustomer);
				cacheProduct.put(customerId, os);
			}else{
				os = cacheProduct.get(customerId);
			}
			os.add(item);
			datas.add(item);
		}					
	}
	// 当前界面选择情况
	private void allCheck(boolean checked) {
		// Every non-header entry must have a ProductDetail. Notifying the adapter then runs
		// selectedChanged through onDataCheckedChanged.
		if (datas == null) return;
		for (Object o : datas) {
			if(o instanceof ShoppingCartCustomer){
				ShoppingCartCustomer c = (ShoppingCartCustomer)o;
				c.isChoosed = checked;
			}else{
				Shopping bean = (Shopping)o;
				bean.getmProductDetail().selected = checked;
			}
		}
		checkall.setText(checked?"取消全选":"全选");
		adapter.notifyDataSetChanged();
	}
	
	private void refurshView(){
		// On an empty cart, shows the empty view with its go-shopping link and hides the list,
		// footer, head and select-all box.
		if (shoppingList!=null&&shoppingList.size() > 0) {
			adapter.setDatas(datas,facePhotoPath);
			adapter.notifyDataSetChanged();
		} else {
			findViewById(R.id.none_cart).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_goShop).setOnClickListener(this);
			findViewById(R.id.main_listView).setVisibility(View.GONE);
			findViewById(R.id.footer).setVisibility(View.GONE);
			findViewById(com.teltalio.p2p.R.id.head).setVisibility(View.GONE);
			findViewById(R.id.all_check).setVisibility(View.GONE);
		}
	}
	@Override
	public void onCompelete(String arg0, Object arg1) {
		cancelProgress();
		if (arg0.equals("GetList")) {
			if(arg1==null){
				refurshView();
			}else{
				JSONObject jsonObject = (JSONObject) arg1;
				List<Shopping> shoppings = Shopping.onParse(jsonObject);
				facePhotoPath = jsonObject.optString("FacePhotoPath");
				dealListData(shoppings);
				refurshView();
			}
		}else if(arg0.equals("Update")){
			// The amount changes locally only after the server confirms it; totals are recomputed
			// before the rows are redrawn.
			this.optionShopping.setAmount(updateNum);
			selectedChanged();
			refurshView();
		}else if(arg0.equals("Delete")){
			// Keeps the lines not in selectItems, clears the selection and regroups. Deleting
			// every line leaves an empty list, so the empty-cart layout appears.
			List<Shopping> temp = new ArrayList<Shopping>();
			if (shoppingList != null) {
				for (Shopping shopping : shoppingList) {
					if(!selectItems.contains(shopping)){
						temp.add(shopping);
					}
				}
				selectItems.clear();
				dealListData(temp);
				refurshView();
			}
		}
	}
	@Override
	public void onError(String arg0, String arg1, String arg2) {
		cancelProgress();
		this.showToastMessage(arg2);
	}
	@Override
	public void onStart(String arg0) {
		// Start events need no handling.
		if(arg0.equals("Update")){
			
		}else if(arg0.equals("Delete")){
			
		}
	}

	// 计算结算情况
	private void selectedChanged() {
		int count = 0;// 商品数量
		float money = 0.00f; // 总金额
		float cashCREDIT = 0.00f,soloCREDIT=0.00f;
		int cms = 0;
		hashMap.clear();
		selectItems.clear();
		for (Shopping item : shoppingList) {
			ProductDetail m = item.getmProductDetail();
			if(m!=null&&m.selected){
				selectItems.add(item);
				int price;
				int num = item.getAmount();
				if(!hashMap.containsKey(item.getmCustomer().getCustomerId())){
					cms++;
					hashMap.put(item.getmCustomer().getCustomerId(), "");
				}
				count += num;
				String priceString = m.getSpecial();
				try {
					price = (int) (Float.parseFloat(priceString) * 100);
					price = (int) (price * num);
				} catch (Exception e) {
					price = 0;
				}
				money += price / 100F;

				Customer mCsutomer = item.getmCustomer();
				int cc = 0;// 返积分
				int sc = 0;// 返现

				if (mCsutomer != null) {
					String ccString = mCsutomer.getReturnCredit();
					String scString = mCsutomer.getSoloCreditPercent();

					try {
						cc = (int) (Float.parseFloat(ccString) * 10000);
					} catch (Exception e) {
					}
					try {
						sc = (int) (Float.parseFloat(scString) * 10000);
					} catch (Exception e) {

					}
					cashCREDIT += (price * cc) / 1000000F;
					soloCREDIT += (sc * price) / 1000000F;
				}
			}
		}
		this.cms = cms;
		nums = count;
		carNum.setText(count + " 件");
		String s = "返现:" + "<font color='#cd0000'><b>" + StringUtil.formatMoneyNoFlag(soloCREDIT, 2) + "金" + "</b></font>";
		String s1 = "返积分:" + "<font color='#cd0000'><b>" + StringUtil.formatMoneyNoFlag(cashCREDIT, 2) + "金" + "</b></font>";
		tvSoloCredit.setText(Html.fromHtml(s));
		tvCashCredit.setText(Html.fromHtml(s1));
		DecimalFormat decimalFormat = new DecimalFormat("0.00");

		Float f = new Float(money);
		String pirce = decimalFormat.format(f);// format 返回的是字符串
		String TotalPrice = "总额:" + "<font color='#cd0000'><b>" + "￥" + pirce + "</b></font>";
		popTotalPrice.setText(Html.fromHtml(TotalPrice.toString()));
	}
	@Override
	public void onItemCheckedChanged(Object o,boolean checked) {
		if(o instanceof Shopping){
			Shopping mShopBean = (Shopping)o;
			String customerId = mShopBean.getmCustomer().getCustomerId();
			boolean allcheck = checked;
			List<Shopping> os = cacheProduct.get(customerId);
			mShopBean.getmProductDetail().selected = checked;
			for(int i =0;i<os.size();i++){
				Shopping sb = os.get(i);
				boolean b = sb.getmProductDetail().selected;
				if(b!=allcheck){
					allcheck = false;
					break;
				}
			}
			if(allcheck){
				onItemCheckedChanged(cacheCustomer.get(customerId),allcheck);
				return;
			}else{
				cacheCustomer.get(customerId).isChoosed = false;
				checkall.setChecked(false);
				checkall.setText("全选");
			}
		}else{
			boolean allChecked = checked;
			Iterator<String> keys = cacheCustomer.keySet().iterator();
			ShoppingCartCustomer mShoppingCartCustomer = (ShoppingCartCustomer)o;
 			mShoppingCartCustomer.isChoosed = checked;
			while(keys.hasNext()){
				ShoppingCartCustomer shopBean = cacheCustomer.get(keys.next());
				if(shopBean.isChoosed!=checked){
					allChecked = false;
					break;
				}
			}
			if(allChecked){
				allCheck(allChecked);
				return;
			}else{
				String customerId = mShoppingCartCustomer.getCustomerId();
				List<Shopping> os = cacheProduct.get(customerId);
				for(int i=0;i<os.size();i++){
					Shopping o1 = os.get(i);
					o1.getmProductDetail().selected = checked;
				}
				checkall.setChecked(false);
				checkall.setText("全选");
			}
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onProductClick(Shopping p) {
		// Opens the product page by the line's product id.
		ProductDetailActivity.lanuch(this,p.getmProduct().getPid());
	}
	@Override
	public void onDataCheckedChanged() {
		selectedChanged();
	}
	
	@Override
	public void onNumberClick(Shopping shopping) {
		showNumberDialog(shopping);
	}
	
	/**
	 * Builds the choices 1 through 1998. The dialog is made once and reused; later calls only swap
	 * its number list.
	 */
	private void showNumberDialog(Shopping shopping) {
		List<String> numbers = new ArrayList<String>();
		for (int i = 1; i < 1999; i++) {
			numbers.add(i+"");
		}
		this.optionShopping = shopping;
		if(numberDilaog==null){
			numberDilaog = new ShoppingFramentDown();
			Bundle bundle = new Bundle();
			bundle.putSerializable("nums", (Serializable)numbers);
			numberDilaog.setListener(this);
			numberDilaog.setArguments(bundle);
		}else{
			numberDilaog.setNubs(numbers);
		}
		numberDilaog.show(getSupportFragmentManager(),"dialog");
	}

	@Override
	public void ok(Object o, int num) {
		// Only sends the request; the line's amount is set in onCompelete once "Update" succeeds.
		updateNum = num;
		numberDilaog.dismiss();
		if(optionShopping != null){
			mShoppingCartBean.update("Update",optionShopping.getId(),num+"");
		}
	}
	@Override
	public void cancel() {
		numberDilaog.dismiss();
	}
}
