/*
 * Shows the payment-success screen: it reads the order JSON passed in the intent, fills in the
 * consignee and amount text, and sends the user to order details or back home. The "type" extra
 * picks which process controller the screen registers with: "0" uses a new "Buy" controller and
 * any other value uses the existing "red" one. doBack and both buttons undo that registration the
 * same way.
 */
package com.teltalio.union.Shopping.pay;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.union.Shopping.OrderDetailsActivity;
import com.teltalio.union.control.ProcessController;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySucessActivity extends BaseActivity {

	private TextView tvOrderInfo, tvOrderMoney;

	private String mConsigneeName, mConsigneeAddress, mConsigneePhone,
			mConsigneeArea, mConsigneeStreet;
	private String money;
	private String orderId;
	private JSONObject jsonObject = null;

	/**
	 * Puts the same string under both "data" and "datas". The price fallback in initView therefore
	 * reads the top level of the same JSON.
	 */
	public static void lanuch(Context context,String datas,String type) {
		Intent lanuch = new Intent(context, PaySucessActivity.class);
		lanuch.putExtra("data", datas);
		lanuch.putExtra("datas", datas);
		lanuch.putExtra("type", type);
		context.startActivity(lanuch);
	}
	String type="";
	@Override
	protected int getLayoutId() {
		return R.layout.mall_paysucess;
	}
	ImageView showPic;
	@Override
	protected void initView() {
		type=getIntent().getStringExtra("type");
		showPic=(ImageView) findViewById(R.id.showPic);
		showPic.setImageResource(R.drawable.red_ok_bj);
		// Every later branch on type repeats this test, so "0" and non-"0" screens register with
		// and leave different controllers.
		if (type.equals("0")) {
			ProcessController.createController("Buy").addCache(this);
		}else {
			ProcessController.getController("red").addCache(this);
		}
		setCenter("支付成功");
		tvOrderInfo = (TextView) findViewById(com.teltalio.p2p.R.id.orderInfo);
		tvOrderMoney = (TextView) findViewById(R.id.orderMoney);
		findViewById(R.id.home).setOnClickListener(this);
		findViewById(R.id.orderDetail).setOnClickListener(this);

		String data = getIntent().getStringExtra("data");
		String datas=getIntent().getStringExtra("datas");
		try {
			jsonObject = new JSONObject(data);

			JSONObject orderAddress = jsonObject
					.optJSONObject("OrderAddress");
			JSONObject orderInfo = jsonObject
					.optJSONObject("OrderInfo");
			if (orderAddress != null) {
				mConsigneeName = orderAddress.optString("ConsigneeName");
				mConsigneeAddress = orderAddress.optString("ConsigneeAddress");
				mConsigneePhone = orderAddress.optString("ConsigneePhone");

				mConsigneeArea = orderAddress.optString("ConsigneeArea");
				mConsigneeStreet = orderAddress.optString("ConsigneeStreet");

			}

			if (orderInfo != null) {
				money = orderInfo.optString("OrderPrice");

				orderId = orderInfo.optString("OrderID");

			}
			// Area and street are joined with no separator and then followed by the address. For
			// example, "A" + "B" + "C" is shown as "ABC".
			String consigneeArea = "";
			if (!StringUtil.isEmpty(mConsigneeArea)) {
				consigneeArea += mConsigneeArea;
			}
			if (!StringUtil.isEmpty(mConsigneeStreet)) {
				consigneeArea += mConsigneeStreet;
			}

			StringBuilder orderMsg = new StringBuilder();
			// The consignee block is built only when a phone number is present; otherwise the
			// order info text is set to an empty string.
			if (!StringUtil.isEmpty(mConsigneePhone)) {
				orderMsg.append("收件人: ");
				orderMsg.append(mConsigneeName);
				orderMsg.append("    电话: ");
				orderMsg.append(mConsigneePhone);
				orderMsg.append("\n收货地址: ");
				orderMsg.append(consigneeArea);
				orderMsg.append(mConsigneeAddress);
			}

			// fall back to the second extra when the order info carried no price
			if (StringUtil.isEmpty(money)) {
				// Reads OrderPrice and OrderID from the top level of the second extra. An order ID
				// already taken from OrderInfo is kept.
				JSONObject jsonObject = new JSONObject(datas);
				if (jsonObject!=null) {
					money = jsonObject.optString("OrderPrice");
					if (StringUtil.isEmpty(orderId)) {
						orderId = jsonObject.optString("OrderID");
					}
				}
			
			}

			 
			tvOrderMoney.setText("实付款: " + money + " 元");
			tvOrderInfo.setText(orderMsg.toString()); 
		} catch (JSONException e) {
			// If the JSON fails to parse, neither text view is set and the layout's defaults stay
			// on screen.
			e.printStackTrace();
		} 
	}

	@Override
	protected void doBack() {
		// Mirrors initView: a "0" screen clears the whole "Buy" controller, while others only
		// remove this activity from "red".
		if (type.equals("0")) {
			ProcessController.clearController("Buy");
		}else {
			ProcessController.getController("red").removeCache(this);
		}
		super.doBack();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.orderDetail) { 
			// Opens order details with this screen's type and the parsed order ID, then leaves
			// through doBack so the controller cleanup still runs.
			OrderDetailsActivity.onpuseOrderDetailsActivity(this, type, orderId);
			doBack();
		} else if (viewId == R.id.home) {
			if (type.equals("0")) {
				doBack();
				// doBack runs before the controller for the type is cleared back to its home
				// screen.
				ProcessController.clearControllerHome("shopping");
			}else {
				doBack();
				ProcessController.clearControllerHome("red");
			}
		} else { 
			super.onClick(v);
		}
	} 

}
