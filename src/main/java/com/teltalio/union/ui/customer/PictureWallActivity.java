/*
 * Shows a customer's photos in a grid and opens a full-size viewer on tap. initView reads the
 * Customer passed as the "customer" extra and builds one image URL per photo name into urls. It
 * hands that same list to the grid adapter, and onItemClick sends the list with the tapped
 * position to SpaceImageDetailActivity, so grid positions and viewer indices line up.
 */
package com.teltalio.union.ui.customer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.teltalio.model.Customer;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户图片墙，点击图片查看大图
 */
public class PictureWallActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ArrayList<String> urls = new ArrayList<String>();

	@Override
	protected int getLayoutId() {
		return R.layout.picwall;
	}

	@Override
	protected void initView() {
		// The "customer" extra is required; without it the next line fails on null.
		Customer customer = (Customer) getIntent().getSerializableExtra("customer");
		setTitle(customer.getCustomerName());
		List<String> photoes = customer.getPhotoes();
		if (photoes != null) {
			for (String name : photoes) {
				urls.add(customer.getPhotoPath() + UnionApplication.getImgSize(3) + name);
			}
		}
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new CustomerPhotoAdapter(this, urls));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SpaceImageDetailActivity.class);
		intent.putExtra("images", urls);
		intent.putExtra("index", position);
		startActivity(intent);
	}
}
