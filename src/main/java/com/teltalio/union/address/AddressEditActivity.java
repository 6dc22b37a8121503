/*
 * Edits or deletes one address received in the "address" extra. initView fills the form from it
 * and creates the AddressBean. Saving validates the fields in a fixed order, writes them back into
 * that same Address and submits with type "Add". Deleting submits with type "Del". onCompelete
 * returns RESULT_OK, with the updated address for "Add" and without it otherwise, which the caller
 * reads as a deletion, then closes the screen.
 */
package com.teltalio.union.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.AddressBean;
import com.teltalio.model.mall.Address;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

public class AddressEditActivity extends BaseActivity implements BeanListener {
	private Address address;
	Context context;
	private EditText etAddress, eName, ephone, earea, goodsAddress, postcode,
			street;
	private CheckBox Isdefault;
	AddressBean mAddressBean;

	/**
	 * The context is cast to Activity, so callers must pass an Activity; the request code comes
	 * back in that Activity's onActivityResult.
	 */
	public static void lanuch(Context context, Address address,int request) {
		Intent i = new Intent(context, AddressEditActivity.class);
		i.putExtra("address", address);
		((Activity) context).startActivityForResult(i,request);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.address_edit;
	}

	@Override
	protected void initView() {
		findViewById(R.id.edit).setOnClickListener(this);
		findViewById(R.id.del).setOnClickListener(this);
		// The caller must supply this extra, because the form is filled from it directly below.
		address = (Address) getIntent().getSerializableExtra("address");
		context = this;
		setTitle("修改收件地址");
		etAddress = (EditText) findViewById(R.id.addressName1);
		eName = (EditText) findViewById(R.id.Name1);
		ephone = (EditText) findViewById(R.id.Phone1);
		earea = (EditText) findViewById(R.id.area1);
		goodsAddress = (EditText) findViewById(R.id.goodsAddress1);
		Isdefault = (CheckBox) findViewById(R.id.isdefault1);
		postcode = (EditText) findViewById(R.id.postcode1);
		street = (EditText) findViewById(R.id.street1);
		etAddress.setText(address.getName());
		eName.setText(address.getContactName());
		ephone.setText(address.getContactPhone());
		earea.setText(address.getArea());
		goodsAddress.setText(address.getAddress());
		postcode.setText(address.getPostCode());
		street.setText(address.getStreet());
		if (address.isDefault()) {
			Isdefault.setChecked(true);
		} else {
			Isdefault.setChecked(false);
		}
		String AccountId = UnionApplication.getBusinessAreaAccountID();
		mAddressBean = new AddressBean(this, this, AccountId,
				"http://api.service.example:1800/BusinessPlatServiceHandel.ashx?");
	}

	/**
	 * 点击事件
	 * 
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.del:
			del();
			break;
		case R.id.edit:
			edit();
			break;
		}

		super.onClick(v);

	}

	private void del() {
		// A "Del" type makes onCompelete return a result with no address, which the list screen
		// treats as a removal.
		mAddressBean.del("Del", address.getId());
	}

	private void edit() {
		String addressName = etAddress.getText().toString();
		String name = eName.getText().toString();
		// Only the phone is trimmed; the other fields are checked and saved as typed.
		String phone = ephone.getText().toString().trim();
		String Earea = earea.getText().toString();
		String GoodAddress = goodsAddress.getText().toString();
		String Postcode = postcode.getText().toString();
		String Street = street.getText().toString();
		boolean isChecked = Isdefault.isChecked();
		// The first failing check shows its toast and returns, so the address object is modified
		// only when every field passes.
		if (StringUtil.isEmpty(addressName)) {
			showToastMessage("收货地址名称不能为空");
			return;
		} else if (StringUtil.isEmpty(name)) {
			showToastMessage("收货人姓名不能为空");
			return;
		} else if (!StringUtil.isPhoneNumber(phone)) {
			showToastMessage("手机号码格式不正确");
			return;
		} else if (StringUtil.isEmpty(Postcode)) {
			showToastMessage("邮编不能为空");
			return;
		} else if (Postcode.length() < 6) {
			showToastMessage("邮编编码长度不足6位");
			return;
		} else if (StringUtil.isEmpty(Earea)) {
			showToastMessage("省、市、区不能为空");
			return;
		} else if (StringUtil.isEmpty(addressName)) {
			showToastMessage("收货地址不能为空");
			return;
		} else if (StringUtil.isEmpty(Street)) {
			showToastMessage("街道不能为空");
			return;
		} else if (StringUtil.isEmpty(GoodAddress)) {
			showToastMessage("详细地址不能为空");
			return;
		} else {
			// The fields are written into the same Address instance that onCompelete sends back to
			// the caller.
			address.setStreet(Street);
			address.setPostCode(Postcode);
			address.setDefault(isChecked);
			address.setArea(Earea);
			address.setName(addressName);
			address.setContactName(name);
			address.setAddress(GoodAddress);
			address.setContactPhone(phone);
			// The save uses type "Add", and onCompelete matches this string to tell a save from a
			// delete.
			mAddressBean.edit("Add", UnionApplication.getBusinessAreaAccountID(), address);
		}
	}

	@Override
	public void onCompelete(String type, Object result) {
		// Branches on the request type string passed to the bean call.
		if (type.equals("Add")) {
			LogUtil.log("editddress", "返回结果成功");
			Intent intent = new Intent();
			intent.putExtra("address", address);
			setResult(RESULT_OK, intent);
		}
		else {
			// An empty result intent signals a deletion to AddressActivity.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		
		}
		finish_progress();
		doBack();
	}

	@Override
	public void onError(String type, String code, String message) {
		// On failure the screen stays open with the form intact, so the user can retry.
		showToastMessage(message);
		cancelProgress();
		LogUtil.log("editaddress", "返回结果失败");
	}

	@Override
	public void onStart(String type) {
		showProgress("正在提交地址信息");
		start();
	}
}
