/*
 * Lists the member's coupons page by page from getMCoupons, ten per page. The first load and
 * pull-to-refresh fetch page 1 and replace the list; the more button fetches the next page and
 * appends it. The loader, the delete path and the adapter share datas, page and total. A tap opens
 * the coupon's merchant, and a long press confirms, deletes through delMCoupon, then reloads from
 * page 1.
 */
package com.teltalio.union.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.model.Coupon;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.http.ApiListener;
import com.teltalio.union.http.ApiResponse;
import com.teltalio.union.ui.customer.CustomerActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的优惠券：分页列出会员的优惠券，点击进入商户，长按删除
 */
public class MCouponActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener {
	/** 可使用的优惠券状态 */
	private static final String STATUS_USABLE = "5";
	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView mListView;
	private Button btnMore;
	private TextView tvEmpty;
	private List<Coupon> datas = new ArrayList<Coupon>();
	private Adapter mAdapter;
	/**
	 * Next page for the more button; set to the loaded page plus one after each successful load.
	 */
	private int page = 1;
	/**
	 * Page size sent to the server with every request.
	 */
	private final int count = 10;
	/**
	 * Total count reported by the server; the more button is shown while fewer coupons than this
	 * are loaded.
	 */
	private int total = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.mcoupons;
	}

	@Override
	protected void initView() {
		setTitle("我的优惠券");
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.accountAllNotesPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only the header refresh is used; later pages come from the more button.
		mAbPullToRefreshView.setLoadMoreEnable(false);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mListView = (ListView) findViewById(R.id.mcoupons_list);
		btnMore = (Button) findViewById(R.id.mcoupons_more);
		btnMore.setOnClickListener(this);
		tvEmpty = (TextView) findViewById(R.id.mcoupons_empty);
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Coupon c = datas.get(position);
				// Coupons without a merchant ID do nothing when tapped.
				if (!StringUtil.isEmpty(c.getCustomerID())) {
					CustomerActivity.launch(MCouponActivity.this, c.getCustomerID());
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete(datas.get(position));
				// Returning true consumes the long press, so the item's normal click does not fire
				// as well.
				return true;
			}
		});
		getData(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.mcoupons_more) {
			getData(false);
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		getData(true);
	}

	private void getData(final boolean refresh) {
		// E.g. first load: p = 1 and page becomes 2; more then requests 2 and page becomes 3; a
		// refresh goes back to p = 1 and clears the list.
		final int p = refresh ? 1 : page;
		getApi().getMCoupons(UnionApplication.getCurrentUser().getMemberID(),
				UnionApplication.getBusinessAreaAccountID(), UnionApplication.getBusinessAreaID(), "",
				p + "", count + "", "", new ApiListener() {

					@Override
					public void onStart() {
						showProgress("正在获取优惠券...");
					}

					@Override
					public void onError(Object error) {
						cancelProgress();
						// The refresh header is closed on every outcome, even for button loads, so
						// it never keeps spinning.
						mAbPullToRefreshView.onHeaderRefreshFinish();
						if (error != null) {
							showToastMessage(error.toString());
						}
					}

					@Override
					public void onCompelete(Object result) {
						cancelProgress();
						mAbPullToRefreshView.onHeaderRefreshFinish();
						ApiResponse mResponse = (ApiResponse) result;
						if (mResponse.flag == 0) {
							showToastMessage(mResponse.errorMessage);
							return;
						}
						// A missing data object is treated as an empty one, so total becomes 0.
						JSONObject json = (JSONObject) mResponse.data;
						if (json == null) {
							json = new JSONObject();
						}
						total = json.optInt("total", 0);
						List<Coupon> temp = Coupon.onParseResponse(json.optJSONArray("list"));
						// Clearing happens only after a successful response, so a failed refresh
						// leaves the old list on screen.
						if (refresh) {
							datas.clear();
						}
						if (temp != null) {
							datas.addAll(temp);
						}
						page = p + 1;
						mAdapter.notifyDataSetChanged();
						// E.g. total 25: after pages 1 and 2 there are 20 items and the button
						// shows; after page 3 there are 25 and it hides.
						btnMore.setVisibility(datas.size() < total ? View.VISIBLE : View.GONE);
						tvEmpty.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
					}
				});
	}

	private void confirmDelete(final Coupon coupon) {
		new AlertDialog.Builder(this).setMessage("删除这张优惠券？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete(coupon);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	private void delete(final Coupon coupon) {
		getApi().delMCoupon(coupon.getCode(), UnionApplication.getUserAccount(), coupon.getStatus(), new ApiListener() {

			@Override
			public void onStart() {
				showProgress("正在删除...");
			}

			@Override
			public void onError(Object error) {
				cancelProgress();
				if (error != null) {
					showToastMessage(error.toString());
				}
			}

			@Override
			public void onCompelete(Object result) {
				cancelProgress();
				ApiResponse mResponse = (ApiResponse) result;
				if (mResponse.flag == 0) {
					showToastMessage(mResponse.errorMessage);
				} else {
					showToastMessage("删除成功");
					// The list and count are updated at once for immediate feedback; getData(true)
					// then reloads from page 1 so paging and total match the server again.
					datas.remove(coupon);
					total--;
					mAdapter.notifyDataSetChanged();
					tvEmpty.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
					getData(true);
				}
			}
		});
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The holder keeps the five TextViews in the row's tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(MCouponActivity.this).inflate(R.layout.mcoupons_item, null);
				holder = new ViewHolder();
				holder.faceMoney = (TextView) convertView.findViewById(R.id.mcoupon_facemoney);
				holder.name = (TextView) convertView.findViewById(R.id.mcoupon_name);
				holder.customer = (TextView) convertView.findViewById(R.id.mcoupon_customer);
				holder.time = (TextView) convertView.findViewById(R.id.mcoupon_time);
				holder.status = (TextView) convertView.findViewById(R.id.mcoupon_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Coupon c = datas.get(position);
			holder.faceMoney.setText(c.getFaceMoney());
			// Without a coupon name the face value is used, e.g. "20元优惠券" for a face value of 20.
			holder.name.setText(StringUtil.isEmpty(c.getCouponName()) ? c.getFaceMoney() + "元优惠券" : c.getCouponName());
			holder.customer.setText(c.getCustomerName());
			holder.time.setText(c.getEntryTime());
			// Only STATUS_USABLE shows as usable in green; any other status, null included, shows
			// grey as unavailable.
			if (STATUS_USABLE.equals(c.getStatus())) {
				holder.status.setText("可使用");
				holder.status.setTextColor(0xFF388E3C);
			} else {
				holder.status.setText("不可用");
				holder.status.setTextColor(0xFF999999);
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView faceMoney, name, customer, time, status;
	}
}
