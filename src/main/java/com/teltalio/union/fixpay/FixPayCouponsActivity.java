/*
 * Lets the user pick coupons for an in-person payment order and hands the picks back to the
 * caller. initView reads the caller's current selection and merchant ID from the intent, then
 * getData fetches coupons in the background, keeps only those whose status is "5", and marks the
 * ones already chosen. Item taps toggle a coupon's isSelected flag and add it to or remove it from
 * selectCoupons, and the adapter shows that flag as a row background. A click routed to onClick,
 * with the confirm button registered for it, returns selectCoupons under the "selectCoupons" key
 * as the activity result.
 */
package com.teltalio.union.fixpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.model.Coupon;
import com.teltalio.model.response.Response;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.request.CustomerAsyncTask;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 当面付选择优惠券
 */
public class FixPayCouponsActivity extends BaseActivity implements OnItemClickListener
{
	private ListView mCouponList;// 优惠券列表
	/**
	 * Holds only the filtered coupons shown in the list, so a list position indexes straight into
	 * it.
	 */
	private List<Coupon> datas = new ArrayList<Coupon>();// 优惠券数据
	private Adapter mAdapter = null;// 适配器
	/**
	 * Arrives from the intent, is edited in place by onItemClick and is sent back in onClick; it
	 * may be null when the caller had no selection.
	 */
	private List<Coupon> selectCoupons;// 选中的优惠券

	/**
	 * Set from the server's "total" field, not from the filtered count, so a nonzero total can
	 * still leave the list empty.
	 */
	private int total = 0;// 总共有多少优惠券
	private String CustomerID = "";// 商家CustomerID，可为空
	private LayoutInflater inflater = null;

	@Override
	protected int getLayoutId()
	{
		return R.layout.fixpay_detail_addcoupon_list;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initView()
	{
		this.setTitle("当面付");
		selectCoupons = (List<Coupon>) getIntent().getSerializableExtra("selectCoupons");
		CustomerID = getIntent().getStringExtra("CustomerID");
		// A null or empty ID becomes "" so the request below always gets a non-null merchant
		// argument.
		if(StringUtil.isEmpty(CustomerID))
		{
			CustomerID = "";
		}

		mCouponList = (ListView) findViewById(R.id.fixpay_detail_mcoupon_list);
		mAdapter = new Adapter();
		mCouponList.setAdapter(mAdapter);
		mCouponList.setOnItemClickListener(this);

		this.findViewById(R.id.fixpay_ok).setOnClickListener(this);
		getData();
	}

	CustomerAsyncTask task;

	private void getData()
	{
		// The task is built once and reused; later calls re-execute the same instance, whose
		// callbacks read the current fields.
		if(task == null)
		{
			task = new CustomerAsyncTask(this)
			{
				Response res = null;

				public void onPrepare()
				{
					super.onPrepare();
					showProgress("正在更新数据");
				}

				@Override
				public void doInBack()
				{
					// Runs off the UI thread; the literal "1", "50" and "5" arguments are passed
					// as given.
					res = getNewApi().getMCoupons(CustomerID, "1", "50", "5", UnionApplication.getCurrentUser().getMemberID(),
							UnionApplication.getBusinessAreaAccountID(), UnionApplication.getBusinessAreaID());
				}

				@Override
				public void onPosExcute()
				{
					super.onPosExcute();
					cancelProgress();
					if(res.flag == Response.FLAG.FAIL)
					{
						showToastMessage(res.errorMessage);
					}
					else
					{
						// Clearing first makes a repeated load replace the rows rather than append
						// to them.
						datas.clear();
						JSONObject jsonObject = (JSONObject) res.data;
						total = Integer.parseInt(jsonObject.optString("total"));
						List<Coupon> temp = Coupon.onParseResponse(jsonObject.optJSONArray("list"));
						if(temp != null && temp.size() > 0)
						{
							for (Coupon mCoupon : temp)
							{
								if(!(mCoupon.getStatus().equals("5")))
								{
									continue;
								}
								else
								{
									// 标记已选中的优惠券
									if(selectCoupons != null && selectCoupons.size() > 0)
									{
										// Leaves isSelected true only if some earlier-chosen
										// coupon has the same ID: a match sets true and breaks,
										// otherwise the last comparison sets false. For example,
										// with selected IDs {A, B} and coupon B, A gives false,
										// then B gives true and stops.
										for (Coupon c : selectCoupons)
										{
											mCoupon.isSelected = c.getID().equals(mCoupon.getID()) ? true : false;
											if(mCoupon.isSelected)
											{
												break;
											}
										}
									}
									datas.add(mCoupon);
								}
							}
							// Only runs when the response list is non-empty, so an empty response
							// leaves the list unrefreshed.
							mAdapter.notifyDataSetChanged();
						}

						if(total <= 0)
						{
							showToastMessage("没有可用优惠券！");
						}
					}
				}
			};

		}
		task.excute();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		// The key matches the one FixPayDetailActivity.onActivityResult reads.
		bundle.putSerializable("selectCoupons", (Serializable) selectCoupons);
		i.putExtras(bundle);
		this.setResult(RESULT_OK, i);
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position indexes datas directly, the same way getItem does.
		Coupon selCoupon = datas.get(position);
		if(selCoupon != null)
		{
			selCoupon.isSelected = !selCoupon.isSelected;
		}

		if(selectCoupons == null)
		{
			selectCoupons = new ArrayList<Coupon>();
		}

		// Deselection removes by ID rather than by object, because the selected list can hold
		// objects distinct from the coupons in datas.
		if(!selCoupon.isSelected)
		{
			for (int i = 0; i < selectCoupons.size(); i++)
			{
				Coupon mc = selectCoupons.get(i);
				if(mc.getID().equals(selCoupon.getID()))
				{
					selectCoupons.remove(i);
					break;
				}
			}
		}
		else
		{
			selectCoupons.add(selCoupon);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Binds datas into rows and reuses recycled rows through a ViewHolder kept in each row's tag.
	 */
	private class Adapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return datas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return datas.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Views are inflated and looked up only for a fresh row; recycled rows already carry
			// their holder.
			if(convertView == null)
			{
				ViewHolder mViewHolder = new ViewHolder();
				if(inflater == null)
				{
					inflater = LayoutInflater.from(FixPayCouponsActivity.this);
				}
				convertView = inflater.inflate(R.layout.fixpay_detail_addcoupon_list_item, null);
				mViewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.fixpay_detail_item_layout);
				mViewHolder.tv_facevalue = (TextView) convertView.findViewById(R.id.tv_facevalue);
				mViewHolder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				convertView.setTag(mViewHolder);
			}

			Coupon coupon = (Coupon) getItem(position);
			ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
			mViewHolder.tv_facevalue.setText(coupon.getFaceMoney());
			mViewHolder.tv_value.setText(coupon.getPrice());

			// Both branches set a background so a recycled row never keeps another row's
			// highlight.
			if(coupon.isSelected)
			{
				mViewHolder.layout.setBackgroundResource(R.drawable.fixpay_item_bg_select);
			}
			else
			{
				mViewHolder.layout.setBackgroundResource(R.drawable.fixpay_item_bg);
			}

			return convertView;
		}


		class ViewHolder
		{
			RelativeLayout layout;
			TextView tv_name;
			TextView tv_facevalue;
			TextView tv_value;
		}
	}

}
