/*
 * Lists one merchant's coupons and lets a logged-in user start buying one. initView reads
 * customerID and count from the fragment arguments and binds the adapter to the shared datas list.
 * It then calls getData, whose callback appends the parsed coupons and refreshes the list. A tap
 * sends a guest to login. Otherwise it opens a dialog that compares the user's credit with the
 * coupon price, storing the result in remainder, which the confirm button later reads to open
 * either the purchase screen or the recharge screen. buyCoupon is a separate path: after a
 * successful purchase it calls getCreditData to reload and save the user.
 */
package com.teltalio.union.ui.customer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.model.Coupon;
import com.teltalio.union.CouponsActivity;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.User;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.login.LoginActivity;
import com.teltalio.union.recharge.RechargeInputMoneyActivity;
import com.teltalio.union.ui.BaseFragment;
import com.teltalio.union.ui.nearby.CouponAdapter;
import com.teltalio.union.yt.R;
import com.teltalio.util.FileServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint suppression covers the extra constructor that takes a layout id; getLayoutId returns
 * that id, or customercoupons when the no-argument constructor is used.
 */
@SuppressLint("ValidFragment")
public class CouponsMerchantFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private List<Coupon> datas = null;
	private CouponAdapter mAdapter = null;
	private Context mContext;
	private ListView list;

	/**
	 * Replaced in initView by the "count" argument, which becomes 0 when the bundle lacks it, and
	 * sent as the page size.
	 */
	private int count = 2;
	/**
	 * Nothing here changes page, so every request asks for page 1.
	 */
	private int page = 1;
	/**
	 * Overwritten by the server's total; it only decides whether the no-coupons toast appears.
	 */
	private int total = 10;
	private String customerID;
	private String strCredit = null;
	private Coupon clickCoupon;
	/**
	 * Shared between onItemClick and the dialog's confirm listener, which reads it when clicked
	 * rather than when the dialog was built.
	 */
	private int remainder = 1;
	private int layoutId = R.layout.customercoupons;

	public CouponsMerchantFragment() {
	}

	public CouponsMerchantFragment(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	protected int getLayoutId() {
		return layoutId;
	}

	@Override
	protected void initView() {
		mContext = this.getActivity();
		list = (ListView) findViewById(R.id.coupons_list);

		Bundle bundle = getArguments();
		// The fragment must be created with arguments, since getArguments is dereferenced
		// directly.
		customerID = bundle.getString("customerID");
		count = bundle.getInt("count");

		datas = new ArrayList<Coupon>();
		mAdapter = new CouponAdapter(getActivity(), datas);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		getData();
	}

	private void getData() {
		if (UnionApplication.isLogin()) {
			UnionApplication.getCurrentUser().getUserAccount();
		}
		// An empty member id is sent when nobody is logged in; page and count are sent as strings,
		// followed by four empty filter strings.
		this.getApi().getCouponList(
				(UnionApplication.isLogin() ? UnionApplication.getCurrentUser().getMemberID() : ""),
				UnionApplication.getBusinessAreaAccountID(),
				UnionApplication.getBusinessAreaID(), customerID, page + "",
				count + "", "", "", "", "", new ApiListener() {

					@Override
					public void onStart() {
						CouponsMerchantFragment.this.showProgress("正在获取数据...");
					}

					@Override
					public void onError(Object o) {
						CouponsMerchantFragment.this.cancelProgress();
						if (o != null) {
							CouponsMerchantFragment.this.showToastMessage(o
									.toString());
						}
					}

					@Override
					public void onCompelete(Object o) {
						CouponsMerchantFragment.this.cancelProgress();
						ApiResponse mResponse = (ApiResponse) o;
						// A flag of 0 means failure. Any other flag means data holds a JSONObject
						// with "total" and "list".
						if (mResponse.flag == 0) {
							CouponsMerchantFragment.this
									.showToastMessage(mResponse.errorMessage);
						} else {
							JSONObject jsonObject = (JSONObject) mResponse.data;
							// If "total" is absent, optString yields "" and parseInt throws
							// NumberFormatException.
							total = Integer.parseInt(jsonObject
									.optString("total"));
							JSONArray jsonArray = jsonObject.optJSONArray("list");
							List<Coupon> temp = Coupon
									.onParseResponse(jsonArray);
							// Results are appended, not replacing earlier ones, so calling getData
							// again would add to the list.
							if (temp != null && temp.size() > 0) {
								datas.addAll(temp);
								mAdapter.notifyDataSetChanged();
							}

							// This check uses the server total alone, so the toast can show even
							// when the list received items.
							if (total <= 0) {
								CouponsMerchantFragment.this
										.showToastMessage("该商户没有可用优惠券！");
							}

						}
					}

				});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (!UnionApplication.isLogin()) {// 未登录
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			// The credit is kept as a string; parseDouble below throws if it is null or not
			// numeric.
			strCredit = UnionApplication.getCurrentUser().getCredit();
			clickCoupon = datas.get(arg2);
			final AlertDialog dlg = new AlertDialog.Builder(getActivity())
					.create();
			dlg.show();
			Window window = dlg.getWindow();

			window.setContentView(R.layout.dialog_style);

			TextView msg = (TextView) window.findViewById(R.id.dialog_message);

			// Example: credit 50.0 and price 30.5 give remainder (int)19.5 = 19, so "confirm
			// purchase" is offered. Credit 20.0 gives -1, so recharge is offered. Equal amounts
			// give 0, which counts as affordable.
			double credit = Double.parseDouble(strCredit);
			double faceMoney = Double.parseDouble(clickCoupon.getPrice());
			// negative when the balance does not cover the price
			remainder = credit < faceMoney ? -1 : (int) (credit - faceMoney);
			if (remainder >= 0) {
				msg.setText("账户余额：" + credit + "，确认购买？");
			} else {
				msg.setText("账户余额：" + credit + "，余额不足！");
			}

			TextView ok = (TextView) window.findViewById(R.id.btn_ok);
			if (remainder >= 0) {
				ok.setText("确定");
				ok.setBackgroundResource(R.color.theme_color);
			} else {
				ok.setText("账户充值");
				ok.setBackgroundResource(R.drawable.rechargebtn_bg);
			}

			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the clickCoupon and remainder captured by the latest tap.
					if (remainder >= 0) {
						// the coupon's buy screen asks the pay password and buys it
						Intent intent = new Intent(getActivity(), CouponsActivity.class);
						intent.putExtra("data", clickCoupon);
						intent.putExtra("name", clickCoupon.getCustomerName());
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								RechargeInputMoneyActivity.class);
						startActivity(intent);
					}
					// The dialog closes after either navigation.
					dlg.cancel();
				}
			});

			TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});
		}
	}

	private void getCreditData() {
		// Refetches the user so the stored credit reflects the purchase before the next coupon tap
		// reads it.
		this.getApi().getUserInfo(
				UnionApplication.getCurrentUser().getMemberID(), "", "0",
				UnionApplication.getBusinessAreaID(), new ApiListener() {

					@Override
					public void onStart() {
						CouponsMerchantFragment.this.showProgress("正在更新数据");
					}

					@Override
					public void onError(Object o) {
						CouponsMerchantFragment.this.cancelProgress();
						if (o != null) {
							CouponsMerchantFragment.this.showToastMessage(o
									.toString());
						}
					}

					@Override
					public void onCompelete(Object o) {
						CouponsMerchantFragment.this.cancelProgress();
						ApiResponse mResponse = (ApiResponse) o;
						if (mResponse.flag == 0) {
							CouponsMerchantFragment.this
									.showToastMessage(mResponse.errorMessage);
						} else {
							User user = User
									.onParseResponse((JSONObject) mResponse.data);
							// onSaveCurrentUser still runs when parsing returns null, right after
							// the toast.
							if (user == null) {
								CouponsMerchantFragment.this
										.showToastMessage("获取用户信息错误");
							}
							UnionApplication.onSaveCurrentUser(user,
									(JSONObject) mResponse.data);

						}
					}

				});
	}

	/**
	 * 购买优惠券
	 */
	private void buyCoupon(String CouponID) {
		if (!UnionApplication.isLogin()) {// 未登录
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			// The working key model is looked up from FileServer under the current user's account
			// and sent with the member and business-area ids.
			getApi().buycoupon(
					CouponID,
					"",
					"",
					FileServer.getInstance(mContext).getWorkingKeyModel(
							UnionApplication.getUserAccount()),
					UnionApplication.getCurrentUser().getMemberID(),
					UnionApplication.getBusinessAreaAccountID(),
					UnionApplication.getBusinessAreaID(), new ApiListener() {

						@Override
						public void onStart() {
							CouponsMerchantFragment.this.showProgress("正在获取数据...");
						}

						@Override
						public void onError(Object o) {
							CouponsMerchantFragment.this.cancelProgress();
							if (o != null) {
								CouponsMerchantFragment.this.showToastMessage(o
										.toString());
							}
						}

						@Override
						public void onCompelete(Object o) {
							CouponsMerchantFragment.this.cancelProgress();
							ApiResponse mResponse = (ApiResponse) o;
							if (mResponse.flag == 0) {
								CouponsMerchantFragment.this
										.showToastMessage(mResponse.errorMessage);
							} else if (mResponse.flag == 1) {
								CouponsMerchantFragment.this.showToastMessage("购买成功!");
								getCreditData();
							}
						}
					});
		}
	}

}
