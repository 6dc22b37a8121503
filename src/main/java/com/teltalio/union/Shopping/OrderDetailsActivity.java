/*
 * Shows one shop order and offers the actions its status allows. initView reads the order id and
 * display type from the intent, binds the views and builds the request beans. onResume then asks
 * for the order every time the screen comes back, onCompelete parses the JSON reply into bean, and
 * setDate fills the views and sets up the bottom button bar. Button clicks branch on the same
 * status codes setDate used, sending cancel, confirm-receipt or logistics requests or opening
 * payment; a finished cancel or confirm closes the screen with RESULT_CANCELED. Touches on the
 * scroll view hide the button bar while dragging and bring it back on release.
 */
package com.teltalio.union.Shopping;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.shopping.bean.CancalOrderBean;
import com.teltalio.bean.union.shopping.bean.ConfirmGoodsBean;
import com.teltalio.bean.union.shopping.bean.OrderDetailsBean;
import com.teltalio.model.mall.ConfirmGoods;
import com.teltalio.model.mall.OrderDetails;
import com.teltalio.model.mall.OrderProduct;
import com.teltalio.model.mall.SpecValues;
import com.teltalio.union.ConfirmGoodsActivity;
import com.teltalio.union.Shopping.pay.ConfirmOrderActivity;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity implements View.OnTouchListener,BeanListener{

	TextView title,state,order_amount,freight,phone,consignee,time_tv;
	private TextView address;
	LinearLayout items,down_lout,call_lout;
	Button bt_esc,bt_ok;
	/**
	 * Display type from the intent; "1" shows the return-time row and hides the call row and the
	 * shop title, both in initView and in setDate.
	 */
	String Type;
	ScrollView scrollview;
	private TextView shopping_points;
	private TextView cash_points;
	private TextView payment;
	private TextView trading_nubs_tv;
	private TextView order_nubs;
	private TextView buynerMessageInfo;
	private TextView trading_nubs;
	private TextView date_nubs;
	private TextView freight_order;
	TextView time;
	ImageView state_img,title_tag;
	/**
	 * False for statuses 5, 6 and 8; it gates both the button bar in setDate and the touch
	 * handling in onTouch.
	 */
	boolean isShowButton;
	private CancalOrderBean cancalOrderBean;
	private OrderDetailsBean orderDetailsBean;
	ConfirmGoodsBean confirmGoodsBean;

	/**
	 * 订单详情
	 * @param context
	 * @param type 订单详情的类型
	 * @param value 订单id
	 */
	public static void onpuseOrderDetailsActivity(Context context,String type,String value){
		Intent intent=new Intent(context, OrderDetailsActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("order", value);
		context.startActivity(intent);
	}

	/**
	 * Order id sent with each getOrder request; bean holds the parsed order and stays null until
	 * the first successful load.
	 */
	String orderId="";
	private OrderDetails bean;
	@Override
	protected int getLayoutId() {
		return R.layout.order_details_activity;
	}

	@Override
	protected void initView() {
		orderId=getIntent().getStringExtra("order");
		Type=getIntent().getStringExtra("type");
		setTitle("订单详情");
		setRight(R.drawable.title_more);
		time_tv = (TextView)findViewById(R.id.time_tv);
		time = (TextView)findViewById(R.id.time);
		title_tag = (ImageView)findViewById(R.id.title_tag);
		items = (LinearLayout)findViewById(R.id.items);
		title_tag.setVisibility(View.VISIBLE);
		state_img = (ImageView)findViewById(R.id.state_img);
		call_lout = (LinearLayout)findViewById(R.id.call_lout);
		call_lout.setOnClickListener(this);
		consignee = (TextView)findViewById(R.id.consignee);
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		scrollview.setOnTouchListener(this);
		down_lout = (LinearLayout)findViewById(R.id.down_lout);
		state = (TextView)findViewById(R.id.state);
		order_amount = (TextView)findViewById(R.id.order_amount);
		freight = (TextView)findViewById(R.id.freight);
		phone = (TextView)findViewById(R.id.phone);
		address = (TextView)findViewById(R.id.address);
		title = (TextView)findViewById(R.id.title);
		shopping_points = (TextView)findViewById(R.id.shopping_points);
		cash_points = (TextView)findViewById(R.id.cash_points);
		payment = (TextView)findViewById(R.id.payment);
		trading_nubs_tv = (TextView)findViewById(R.id.trading_nubs_tv);
		order_nubs = (TextView)findViewById(R.id.order_nubs);
		buynerMessageInfo = (TextView)findViewById(R.id.buyner_message_info);
		trading_nubs = (TextView)findViewById(R.id.trading_nubs);
		date_nubs = (TextView)findViewById(R.id.date_nubs);
		freight_order = (TextView)findViewById(R.id.freight_order);
		bt_esc = (Button)findViewById(R.id.bt_esc);
		bt_ok = (Button)findViewById(R.id.bt_ok);
		bt_esc.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		// The button bar stays hidden until setDate decides from the loaded status which buttons
		// apply.
		down_lout.setVisibility(View.GONE);

		if(Type.equals("1")){
			time_tv.setVisibility(View.VISIBLE);
			time.setVisibility(View.VISIBLE);
			call_lout.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
		}else{
			time_tv.setVisibility(View.GONE);
			time.setVisibility(View.GONE);
		}

		// On a finished cancel the screen reports RESULT_CANCELED to its caller and closes; a
		// failure only shows a notice and keeps the screen open.
		cancalOrderBean = new CancalOrderBean(this, new BeanListener() {

			@Override
			public void onStart(String type) {
				showProgress("\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b\b提交成功\n正在为您取消订单，请稍后！");
			}

			@Override
			public void onError(String type, String code, String message) {
				cancelProgress();
				showToastMessage("订单取消失败");
			}

			@Override
			public void onCompelete(String type, Object result) {
				cancelProgress();
				showToastMessage("订单取消成功");
				setResult(RESULT_CANCELED);
				finish();
			}
		}, UnionApplication.getUserAccount(), "http://api.shop.example:1800/BusinessPlatServiceHandel.ashx?");

		confirmGoodsBean = new ConfirmGoodsBean(this, new BeanListener() {

			@Override
			public void onStart(String type) {

			}

			@Override
			public void onError(String type, String code, String message) {
				showToastMessage("操作失败");
			}

			// The type string tells which request finished: "getorderdelivery" carries a
			// ConfirmGoods result that opens ConfirmGoodsActivity, and "confirmorder" closes this
			// screen with RESULT_CANCELED.
			@Override
			public void onCompelete(String type, Object result) {
				if("getorderdelivery".equals(type)){
					ConfirmGoods confirmGoods = (ConfirmGoods)result;
					Intent intent = new Intent(OrderDetailsActivity.this,ConfirmGoodsActivity.class);
					intent.putExtra("confirmGoods",confirmGoods);
					startActivity(intent);
				}else if("confirmorder".equals(type)){
					showToastMessage("操作成功！");
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		}, UnionApplication.getUserAccount(), "http://api.shop.example:1800/BusinessPlatServiceHandel.ashx?");

		orderDetailsBean=new OrderDetailsBean(this, new BeanListener() {

			@Override
			public void onStart(String type) {


			}

			@Override
			public void onError(String type, String code, String message) {
				showToastMessage("订单付款失败");

			}

			@Override
			public void onCompelete(String type, Object result) {
				bean=(OrderDetails) result;

			}
		}, UnionApplication.getUserAccount(),"http://api.shop.example:1800/BusinessPlatServiceHandel.ashx?");
		// This instance reports to the activity itself and is the one onResume uses, so the order
		// reply arrives in this class's onCompelete and onError.
		orderDetailsBean = new OrderDetailsBean(this, this, UnionApplication.getUserAccount(),"http://api.shop.example:1800/BusinessPlatServiceHandel.ashx?");

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Requesting on every resume reloads the order after the user returns from payment,
		// delivery or any other screen.
		orderDetailsBean.getOrder("", orderId, UnionApplication.getBusinessAreaAccountID());
	}


	/**
	 * Requires bean to be loaded, with a non-null address, status and product list, because each
	 * is read without a null check.
	 */
	private void setDate() {
		
		consignee.setText(bean.getAddress().getConsigneeName());
		if(bean.getStatus().equals("8")){
			state.setText("退款\\退货中");
			down_lout.setVisibility(View.GONE);
		}else{

			state.setText(bean.getStatusText());
		}
		// Statuses 5, 6 and 8 get no action buttons; every other status may show them.
		if(bean.getStatus().equals("6")||bean.getStatus().equals("5")||bean.getStatus().equals("8")){
			isShowButton=false;
		}else{
			isShowButton=true;
		}
		if(Type.equals("1")){
			time.setText("");
			time.append(bean.getReturnTime()+"定金将返还到您的余额。");
		}
		DecimalFormat decimalFormat=new DecimalFormat("0.00");
		// Total due is price plus freight minus credit already paid. For example, price "100",
		// freight "10" and credit "5" give 105, shown as "105.00"; empty fields count as 0 through
		// getFloat.
		Float f=getFloat(bean.getPrice())+getFloat(bean.getExpressMoney())-getFloat(bean.getPayedSoloCredit());
		String p=decimalFormat.format(f);
		order_amount.setText(p);
		freight.setText(bean.getExpressMoney());

		// Only statuses 1, 3 and 4 set a status picture; any other status leaves the image
		// unchanged.
		if(bean.getStatus().equals("1")){
			state_img.setImageResource(R.drawable.order_status_payment);
		}else if(bean.getStatus().equals("4")){
			state_img.setImageResource(R.drawable.order_status_shouhuo);
		}else if(bean.getStatus().equals("3")){
			state_img.setImageResource(R.drawable.order_status_goods);
		}


		phone.setText(bean.getAddress().getConsigneePhone());
		String area = bean.getAddress().getConsigneeArea();
		String street =bean.getAddress().getConsigneeStreet();
		String eaddress =bean.getAddress().getConsigneeAddress();
		// Joins area, street and detail address with no separator, leaving out whichever parts are
		// empty.
		address.setText((StringUtil.isEmpty(area)?"":area)+
				(StringUtil.isEmpty(street)? "" : street)+
				(StringUtil.isEmpty(eaddress) ? "" : eaddress));
		
		
		title.setText(bean.getCustomerName());
		// Clearing first keeps repeated loads from onResume from stacking duplicate product rows.
		items.removeAllViews();
		for (int i = 0; i < bean.getOrderProduct().size(); i++) {
			View view =LayoutInflater.from(this).inflate(R.layout.orderdetails_item, null);

			// Each product price must be a numeric string, because it is parsed directly with no
			// empty check.
			Float Prices = Float.parseFloat(bean.getOrderProduct().get(i).getPrice());

			TextView money = (TextView)view.findViewById(R.id.money);
			money.setText("￥"+decimalFormat.format(Prices));
			TextView shopping_name = (TextView)view.findViewById(R.id.shopping_name);
			shopping_name.setText(bean.getOrderProduct().get(i).getPName());
			TextView shopping_nubs = (TextView)view.findViewById(R.id.shopping_nubs);
			shopping_nubs.setText("x"+bean.getOrderProduct().get(i).getAmount());
			TextView sizi = (TextView)view.findViewById(R.id.size);
			if(bean.getOrderProduct().get(i).getSpecValues()!=null){
				String sttt="";
				// Builds "name: value " pairs; for example, Color/Red and Size/L give "Color: Red
				// Size: L ". With no spec list, the size text is left as inflated.
				for (int j = 0; j < bean.getOrderProduct().get(i).getSpecValues().size(); j++) {
					sttt=sttt+bean.getOrderProduct().get(i).getSpecValues().get(j).getSpecName()+": "+bean.getOrderProduct().get(i).getSpecValues().get(j).getValue()+" ";
				}

				sizi.setText(sttt);
			}

			//显示图片
			ImageView title_ico = (ImageView)view.findViewById(R.id.title_ico);
			String facePhotoPath = bean.getOrderProduct().get(i).getFacePhoto();
			String imagpath = "";
			// Inserts addImgStr() after the character that follows "Logo". For "a/Logo/x.jpg" the
			// index is 6, the head is "a/Logo/" and the result is "a/Logo/" + addImgStr() +
			// "x.jpg". A path without "Logo", or with nothing after that character, leaves
			// imagpath empty.
			if(facePhotoPath.contains("Logo")){
				int index = facePhotoPath.indexOf("Logo")+4;
				if(facePhotoPath.length()>(index+1)){
					String temp = facePhotoPath.substring(0,index+1);
					String temp1 = facePhotoPath.substring(index+1,facePhotoPath.length());
					imagpath = temp+UnionApplication.addImgStr()+temp1;
				}
			}
			LogUtil.log("Test","title_ico path:"+imagpath);

			// Width and height come from a freshly inflated view that has not been laid out yet,
			// so both are 0 here.
			ImageUtils.getInstace(this).display(
					title_ico,
					imagpath,
					title_ico.getWidth(),
					title_ico.getHeight(),
					R.drawable.shopping_default_img,
					R.drawable.shopping_default_img);

			items.addView(view);
		}
		date_nubs.setText(bean.getEntryTime());
		shopping_points.setText(bean.getInSoloCredit()+"金");
		cash_points.setText(bean.getInMoneyCredit()+"金");
		freight_order.setText("￥"+bean.getExpressMoney());
		payment.setText("￥"+p);
		order_nubs.setText(bean.getOrderID());
		buynerMessageInfo.setText(bean.getBuyersMessage());
		// With no seller order id the label is hidden; the trading_nubs text itself is left
		// unchanged.
		if(StringUtil.isEmpty(bean.getSesntOrderID())){
			trading_nubs_tv.setVisibility(View.GONE);
		}else{
			trading_nubs.setText(bean.getSesntOrderID());
		}

		// Statuses 1 and any other shown status offer cancel and pay, 4 offers logistics and
		// confirm receipt, and 3 hides the whole bar; these labels match the branches in onClick.
		if(isShowButton){
			down_lout.setVisibility(View.VISIBLE);
			if(bean.getStatus().equals("1")){
				bt_esc.setVisibility(View.VISIBLE);
				bt_ok.setVisibility(View.VISIBLE);
				bt_esc.setText("取消订单");
				bt_ok.setText("付款");
			}else if(bean.getStatus().equals("3")){
				bt_esc.setVisibility(View.GONE);
				bt_ok.setVisibility(View.GONE);
				down_lout.setVisibility(View.GONE);
				bt_esc.setText("取消订单");
				bt_ok.setText("提醒卖家");
			}else if(bean.getStatus().equals("4")){
				bt_esc.setVisibility(View.VISIBLE);
				bt_ok.setVisibility(View.VISIBLE);
				bt_esc.setText("查看物流");
				bt_ok.setText("确认收货");
			}else{
				bt_esc.setVisibility(View.VISIBLE);
				bt_ok.setVisibility(View.VISIBLE);
				bt_esc.setText("取消订单");
				bt_ok.setText("付款");
			}

		}
		
	}
	
	
	/**
	 * Returns 0 for a string StringUtil.isEmpty treats as empty, otherwise the parsed value; a
	 * non-numeric string throws NumberFormatException.
	 */
	private Float getFloat(String str) {
		Float f=0.0f;
		if(!StringUtil.isEmpty(str)){
			f=Float.parseFloat(str);
		}
		return f;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.call_lout:
			 if(bean == null) break;
			 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+bean.getSesntBpCustomerBean().getMobilePhone()));
			 startActivity(intent);
			break;
		case R.id.bt_ok:
			// Status 3 only shows a toast and returns without a request, and status 4 confirms
			// receipt. Any other status opens ConfirmOrderActivity with 3 and the loaded order.
			if(bean.getStatus().equals("3")){
				//提醒卖家
				showToastMessage("已提醒卖家");
				return;
			}else if(bean.getStatus().equals("4")){//确认收货
				confirmGoodsBean.Confirm_goods(bean.getOrderID(), UnionApplication.getBusinessAreaAccountID());
			}else{
				//付款
				ConfirmOrderActivity.lanuch(this, 3, bean);
			}
			break;
		case R.id.bt_esc:

			// Status 4 asks for logistics; every other status sends a cancel request with false
			// and the order id.
			if(bean.getStatus().equals("4")){//查看物流
				confirmGoodsBean.getWuLiu(bean.getOrderID());
			}else{
				//取消订单
				cancalOrderBean.getList(false,bean.getOrderID());
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if(!isShowButton || bean == null || bean.getStatus().equals("3"))
		return false;
		if(ev.getAction()==MotionEvent.ACTION_UP){
			down_lout.setVisibility(View.VISIBLE);
		}else if(ev.getAction()==MotionEvent.ACTION_MOVE){
			down_lout.setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public void onStart(String type) {
		
	}

	@Override
	public void onError(String type, String code, String message) {
		LogUtil.log("","失败你妹");
		if(message != null)
		{
			showToastMessage(message);
		}
		showToastMessage("订单获取失败");
		finish();
	}

	@Override
	public void onCompelete(String type, Object result) {
		
		if(result==null){
			showToastMessage("无法获取订单信息");
		}else{
			bean=OrderDetails.onpase((JSONObject)result);
			if(bean!=null){
				setDate();
			}
			
		}
	}
}
