/*
 * Collects a new address from a form, validates it and submits it through AddressBean.add with
 * type "Add". When the call succeeds, onCompelete copies the id from the returned JSON into the
 * submitted Address. It then returns that Address as the "address" extra with RESULT_OK, and
 * AddressActivity appends it to its list. The bean is built with the logged-in user's account,
 * while the add call itself passes the business-area account id.
 */
package com.teltalio.union.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.AddressBean;
import com.teltalio.model.mall.Address;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.User;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

public class NewAddress extends BaseActivity implements BeanListener {
	private Address address;
	int code;
	Context context;
	private EditText etAddress, eName, ephone, earea, goodsAddress, postcode,
			street;
	AddressBean mAddressBean;
	TextView text;
	private String userAccount;

	/**
	 * Launches this screen for a result using the caller's request code.
	 */
	public static void onpuseNewAddress(Activity context, int code) {
		Intent intent = new Intent(context, NewAddress.class);
		context.startActivityForResult(intent, code);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.address_add;
	}

	@Override
	protected void initView() {
		setTitle("新增收货地址");
		context = this;
		User user = UnionApplication.getCurrentUser();
		if (user != null) {
			// userAccount stays null when no user is logged in, and the bean is built with it
			// anyway.
			userAccount = user.getUserAccount();
		}
		mAddressBean = new AddressBean(this, this, userAccount,
				"http://api.service.example:1800/BusinessPlatServiceHandel.ashx?");
		initTagView();
	}

	private void initTagView() {
		text = (TextView) findViewById(R.id.head_address_add);
		text.setText("确认");
		text.setVisibility(View.VISIBLE);
		text.setOnClickListener(this);
		etAddress = (EditText) findViewById(R.id.addressName);
		eName = (EditText) findViewById(R.id.Name);
		ephone = (EditText) findViewById(R.id.Phone);
		earea = (EditText) findViewById(R.id.area);
		goodsAddress = (EditText) findViewById(R.id.goodsAddress);
		postcode = (EditText) findViewById(R.id.postcode);
		street = (EditText) findViewById(R.id.street);
	}

	private void add() {
		// A new Address is created on each attempt; onCompelete reads this field, so it must still
		// hold the object that was submitted.
		address = new Address();
		String addressName = etAddress.getText().toString();
		String name = eName.getText().toString();
		String phone = ephone.getText().toString();
		String Earea = earea.getText().toString();
		String GoodAddress = goodsAddress.getText().toString();
		String Postcode = postcode.getText().toString();
		String Street = street.getText().toString();
		if (StringUtil.isEmpty(addressName)) {
			showToastMessage("收货地址不能为空");
		} else if (StringUtil.isEmpty(name)) {
			showToastMessage("收货人姓名不能为空");
		} else {
			// This check does not end the chain: the format check below still runs and decides
			// whether the submission goes ahead.
			if (StringUtil.isEmpty(phone)) {
				showToastMessage("手机号码不能为空");
			}
			if (!StringUtil.isPhoneNumber(phone)) {
				showToastMessage("手机号码格式不正确");

			} else if (StringUtil.isEmpty(Postcode)) {
				showToastMessage("邮编不能为空");

			} else if (Postcode.length() < 6) {
				showToastMessage("邮编编码长度不足6位");

			} else if (StringUtil.isEmpty(Earea)) {
				showToastMessage("省、市、区不能为空");
			} else if (StringUtil.isEmpty(Street)) {
				showToastMessage("街道不能为空");
			} else if (StringUtil.isEmpty(GoodAddress)) {
				showToastMessage("详细地址不能为空");
			} else {
				// The default flag is not set here, so a new address keeps whatever Address()
				// starts with.
				address.setStreet(Street);
				address.setPostCode(Postcode);
				address.setArea(Earea);
				address.setName(addressName);
				address.setContactName(name);
				address.setAddress(GoodAddress);
				address.setContactPhone(phone);
				mAddressBean.add("Add", UnionApplication.getBusinessAreaAccountID(),
						address);
			}
		}

	}

	/**
	 * 点击监听事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_address_add:
			add();
			break;
		}

		// Runs for every click, after the confirm handling above.
		super.onClick(v);
	}

	@Override
	public void onCompelete(String type, Object result) {
		LogUtil.log("newaddress", "返回结果成功");
		// When the result is null, the address is returned without a server id.
		JSONObject json = (JSONObject) result;
		if (json!=null) {
			Address temp = new Address(json);
			if (temp!=null) {
				address.setId(temp.getId());
			}
		}
		Intent intent = new Intent();
		intent.putExtra("address", address);
		setResult(RESULT_OK, intent);
		finish_progress();
		doBack();
	}

	@Override
	public void onError(String type, String code, String message) {
		showToastMessage(message);
		// On failure the screen stays open with the form filled in, so the user can retry.
		finish_progress();
		LogUtil.log("newaddress", "返回结果失败");
	}

	@Override
	public void onStart(String type) {
		start();

	}
}
