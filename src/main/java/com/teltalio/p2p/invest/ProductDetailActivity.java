/*
 * Shows one loan product in three tabs and acts as the ProductDetailInterface that its child
 * fragments call back into. onCreate reads the product and owner ids from the intent, then shows
 * the tab the layout checks; each later radio change replaces the child fragment. The fragments
 * read the ids through the getters, switch to the bid records through cutBidNotesFragment and open
 * other screens through goActivity. They report a buyer who is not logged in through goRegist,
 * which only shows a toast.
 */
package com.teltalio.p2p.invest;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;

/**
 * A loan product: its loan information, the borrower and the bid records, one tab each. Extras:
 * "ProductID", "MemberId" (the product's member) and "whereIn" ("-1" hides the buy button).
 */
public class ProductDetailActivity extends Base_Activity implements ProductDetailInterface {
	private String productID;
	private String memberId;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getString(R.string.title__product_detail));
		// Read before the first fragment is shown, so the fragments' getProductID and getMemberId
		// calls find them set; each is null when its extra is missing.
		productID = getIntent().getStringExtra("ProductID");
		memberId = getIntent().getStringExtra("MemberId");

		radioGroup = (RadioGroup) findViewById(R.id.productDetailRadioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showFragment(checkedId);
			}
		});
		showFragment(radioGroup.getCheckedRadioButtonId());
	}

	private void showFragment(int checkedId) {
		// Each tab gets a new fragment, which loads its data again.
		Fragment fragment;
		if (checkedId == R.id.productDetailBaseInformationButton) {
			fragment = new ProductDetailBaseInformationFragment();
		} else if (checkedId == R.id.productDetailBidNotesButton) {
			fragment = new ProductDetailBidNotesFragment();
		} else {
			// The loan-information tab is the fallback for any other id, including -1 when nothing
			// is checked.
			fragment = new ProductDetailLoanInformationFragment();
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.productDetailChildFragment, fragment);
		transaction.commit();
	}

	@Override
	public String getProductID() {
		return productID;
	}

	@Override
	public String getMemberId() {
		return memberId;
	}

	@Override
	public void cutBidNotesFragment() {
		// Checking the button fires the change listener, which replaces the child with the bid
		// records; if that button is already checked, nothing changes.
		radioGroup.check(R.id.productDetailBidNotesButton);
	}

	@Override
	public void goActivity(Class<?> activityClass, Bundle bundle) {
		Intent intent = new Intent(this, activityClass);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void goRegist() {
		showMsg("请先登录");
	}
}
