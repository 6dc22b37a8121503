/*
 * Shows an in-person payment order and pays it with a password and optional coupons. initView
 * binds the views and getData loads the order; on success putInfo fills the fields, and on failure
 * the activity closes. Coupons come back from FixPayCouponsActivity through onActivityResult,
 * after which putCouponsData rebuilds the coupon rows and putMoneyInfo recomputes the amount due
 * and the comma-joined CouponIDs that fixPayment sends. The offset checkbox shows or hides the
 * coupon area and, when cleared, resets the amount and empties CouponIDs, so fixPayment then sends
 * no coupon IDs.
 */
package com.teltalio.union.fixpay;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.model.Coupon;
import com.teltalio.model.response.Response;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.enity.FixpayOrder;
import com.teltalio.union.request.CustomerAsyncTask;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.StringUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 当面付订单详情
 */
public class FixPayDetailActivity extends BaseActivity implements OnCheckedChangeListener
{
	private TextView tvOrderId, shopName, couponName, costPrice, money,pay;// 订单号，商户名称，优惠券名称，消费金额
	private EditText etCode;// 支付密码
	private LinearLayout llyCoupons,layoutCouponList,lyPassword;// 添加优惠券
	private Button addCoupon;// 添加优惠券按钮
	/**
	 * Set from the coupon picker's result and shrunk by the delete buttons; its order matches the
	 * child order of llyCoupons.
	 */
	private List<Coupon> selectCoupons;// 选择的优惠券

	/**
	 * CouponIDs is derived by putMoneyInfo and read by the payment task when it runs, so it must
	 * be current before pay is tapped.
	 */
	private String orderId,CouponIDs="";
	private FixpayOrder fixpayOrder;
	private final String status = "4";
	private CheckBox checkOffset;
	
	/**
	 * Callers start this screen with an order ID, which initView reads back under the same
	 * "orderId" key.
	 */
	public static void launch(Context context,String orderId)
	{
		Intent intent = new Intent(context,FixPayDetailActivity.class);
		intent.putExtra("orderId", orderId);
		context.startActivity(intent);
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.fixpay_detail;
	}

	@Override
	protected void initView()
	{
		this.setTitle("当面付");
		orderId = getIntent().getStringExtra("orderId");
		tvOrderId = (TextView) findViewById(R.id.fixpay_orderid);
		shopName = (TextView) findViewById(R.id.fixpay_shopname);
		couponName = (TextView) findViewById(R.id.fixpay_couponname);
		costPrice = (TextView) findViewById(R.id.fixpay_costprice);
		money = (TextView) findViewById(R.id.fixpay_money);
		etCode = (EditText) findViewById(R.id.fixpay_code);
		pay = (TextView) findViewById(R.id.fixpay_pay);
		pay.setOnClickListener(this);
		
		checkOffset = (CheckBox) findViewById(R.id.fixpay_check_offset);
		checkOffset.setOnCheckedChangeListener(this);
		
		addCoupon = (Button) findViewById(R.id.fixpay_addcoupon);
		addCoupon.setOnClickListener(this);
		llyCoupons = (LinearLayout) findViewById(R.id.layout_coupons);
		layoutCouponList = (LinearLayout) findViewById(R.id.layout_coupon_list);
		lyPassword = (LinearLayout) findViewById(R.id.fixpay_password);/**密码输入框*/
		getData(orderId);
	}
	
	private void putCouponsData()
	{

		// Reuses existing child rows by index and inflates only the missing ones, so rebinding
		// after a change keeps the rows in step with selectCoupons.
		if(selectCoupons != null && selectCoupons.size()>0)
		{
			llyCoupons.setVisibility(View.VISIBLE);
			
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < selectCoupons.size(); i++)
			{
				Coupon coupon = selectCoupons.get(i);
				View view = llyCoupons.getChildAt(i);
				if(view == null)
				{
					ViewHolder mViewHolder = new ViewHolder();
					if(inflater == null)
					{
						inflater = LayoutInflater.from(this);
					}
					view = inflater.inflate(R.layout.fixpay_detail_listview_addcoupons_item, null);
					mViewHolder.tv_facevalue = (TextView) view.findViewById(R.id.tv_facevalue);
					mViewHolder.tv_value = (TextView) view.findViewById(R.id.tv_value);
					mViewHolder.tv_del = (TextView) view.findViewById(R.id.tv_del);
					view.setTag(mViewHolder);
					llyCoupons.addView(view);
				}
				ViewHolder mViewHolder = (ViewHolder) view.getTag();
				mViewHolder.tv_facevalue.setText(coupon.getFaceMoney());
				mViewHolder.tv_value.setText(coupon.getPrice());
				// The row index goes in the delete button's tag so removeSelectCoupon knows which
				// coupon to drop; each rebind rewrites these tags.
				mViewHolder.tv_del.setTag(i);
				mViewHolder.tv_del.setOnClickListener(this);
			}
			
			// 移除多余的优惠券视图
			while(selectCoupons.size() < llyCoupons.getChildCount())
			{
				// Drops trailing rows left over when the selection shrank; for example, three rows
				// for two coupons loses the last one.
				llyCoupons.removeViewAt(llyCoupons.getChildCount()-1);
			}
		}
		else
		{
			// A null or empty selection hides the block and clears all rows.
			llyCoupons.setVisibility(View.GONE);
			llyCoupons.removeAllViews();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			// Request code 0 matches the one used when starting FixPayCouponsActivity in onClick.
			if(requestCode == 0)
			{
				this.selectCoupons = (List<Coupon>) data.getSerializableExtra("selectCoupons");
				// The rows are rebuilt before the amount, so both reflect the new selection.
				putCouponsData();
				putMoneyInfo();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		int id = v.getId();
		if(id == R.id.fixpay_pay)
		{
			fixPayment();
		}
		else if(id == R.id.fixpay_addcoupon)//添加优惠券
		{
			Intent intent = new Intent(this, FixPayCouponsActivity.class);
			intent.putExtra("selectCoupons", (Serializable) selectCoupons);
			// Needs fixpayOrder, which is set only after the order has loaded.
			intent.putExtra("CustomerID", fixpayOrder.getCustomerID());
			startActivityForResult(intent, 0);
		}
		else if(id == R.id.tv_del)
		{
			removeSelectCoupon(v);
		}
	}
	
	private void removeSelectCoupon(View v)
	{
		// The index was stored by putCouponsData; removing the list entry and the view at the same
		// index keeps them aligned, and the calls after it recompute the amount and renumber the
		// remaining tags.
		int index = (int) v.getTag();
		selectCoupons.remove(index);
		llyCoupons.removeViewAt(index);
		putMoneyInfo();
		putCouponsData();
	}
	

	CustomerAsyncTask task;
	/**
	 * Kept in a field because the payment task is created once and reused; doInBack reads this
	 * field, so each attempt sends the password typed that time.
	 */
	private String payPasswd;// 本次支付使用的密码
	private void fixPayment()
	{
		final String passwd = etCode.getText().toString();
		// The input format is checked before any request is made; the prompt asks for a
		// six-character password.
		if(!StringUtil.isPayPasswd(passwd))
		{
			showToastMessage("请输入6位密码！");
		}
		else
		{
			payPasswd = passwd;
			if(task == null)
			{
				task = new CustomerAsyncTask(this)
				{
					Response res = null;

					public void onPrepare()
					{
						super.onPrepare();
						showProgress("正在支付...");
					}

					@Override
					public void doInBack()
					{
						// orderId and CouponIDs are read from fields when the task runs, so they
						// reflect the state at the time of the tap.
						res = getNewApi().getFixPayment(orderId, payPasswd, CouponIDs,
								UnionApplication.getCurrentUser().getMemberID(),UnionApplication.getBusinessAreaAccountID(),UnionApplication.getBusinessAreaID());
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
							showToastMessage("支付成功!");
							FixPayDetailActivity.this.finish();
						}
					}
				};
			}
			task.excute();
		}
	}
	
	CustomerAsyncTask getTask;

	private void getData(final String orderID)
	{
		if(getTask == null)
		{
			getTask = new CustomerAsyncTask(this)
			{
				Response res = null;

				public void onPrepare()
				{
					super.onPrepare();
					showProgress("正在加载...");
				}

				@Override
				public void doInBack()
				{
					res = getNewApi().getFixPayOrder(orderID, UnionApplication.getCurrentUser().getMemberID(),UnionApplication.getBusinessAreaAccountID(),UnionApplication.getBusinessAreaID());
				}

				@Override
				public void onPosExcute()
				{
					super.onPosExcute();
					cancelProgress();
					if(res.flag == Response.FLAG.FAIL)
					{
						showToastMessage(res.errorMessage);
						// Nothing else on the screen can work without an order, so a failed load
						// closes the activity.
						FixPayDetailActivity.this.finish();
					}
					else
					{
						fixpayOrder = FixpayOrder.onParseResponse((JSONObject) res.data);
						if(fixpayOrder == null)
						{
							showToastMessage("获取订单信息错误");
							finish();
						}
						else
						{
							putInfo();
						}
					}
				}
			};
		}
		getTask.excute();
	}
	
	private void putMoneyInfo()
	{
		if(fixpayOrder != null)
		{
			// Amounts are parsed as doubles and truncated to whole units before subtracting. For
			// example, a due amount of "25.80" with coupons of "10.00" and "5.50" gives 25 - (10 +
			// 5) = 10, shown as "10.00"; with IDs A and B, CouponIDs becomes "A,B".
			int couponMoney = 0,lastMoney = (int)Double.parseDouble(this.fixpayOrder.getDueMoney());
			// Rebuilt from scratch each time so removed coupons drop out of the IDs.
			CouponIDs = "";
			if(selectCoupons != null && selectCoupons.size()>0)
			{
				for(int i=0;i<selectCoupons.size();i++)
				{
					Coupon coupon = selectCoupons.get(i);
					couponMoney += (int)Double.parseDouble(coupon.getFaceMoney());
					CouponIDs += coupon.getID() + ",";
				}
				if(CouponIDs.length()!=0)
				{
					//去掉最后一个逗号
					CouponIDs = CouponIDs.substring(0, CouponIDs.length()-1);
				}
				
				lastMoney = (int)Double.parseDouble(fixpayOrder.getDueMoney()) - couponMoney;
				// Coupons worth more than the due amount clamp the shown total to 0.
				if(lastMoney <= 0)
				{
					lastMoney = 0;
				}
			}
			
			// With no coupons this shows the truncated due amount; for example, "25.80" is shown
			// as "25.00".
			money.setText(lastMoney + ".00");
		}
	}

	private void putInfo()
	{
		tvOrderId.setText(fixpayOrder.getOrderID());
		shopName.setText(fixpayOrder.getCustomerName());
		couponName.setText(fixpayOrder.getCustomerName());
		costPrice.setText(fixpayOrder.getDueMoney());
		money.setText(fixpayOrder.getDueMoney());
		
		/**如果是已支付的*/
		if(fixpayOrder.getOrderStatue().equals("4"))
		{
			showToastMessage("订单已支付");
			// Hides the offset option, the pay button and the password box so an order in this
			// state offers no way to pay again.
			checkOffset.setVisibility(View.GONE);
			pay.setVisibility(View.GONE);
			lyPassword.setVisibility(View.GONE);
			
		}
	}

	/**
	 * Holder for one selected-coupon row, stored in the row's tag by putCouponsData.
	 */
	class ViewHolder
	{
		RelativeLayout layout;
		TextView tv_del;
		TextView tv_facevalue;
		TextView tv_value;
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(isChecked)
		{
			layoutCouponList.setVisibility(View.VISIBLE);
			// Re-checking recomputes CouponIDs and the discounted amount from the selection still
			// held.
			putMoneyInfo();
		}
		else
		{
			layoutCouponList.setVisibility(View.GONE);
			money.setText(fixpayOrder.getDueMoney());
			// selectCoupons is kept, so checking the box again restores the same coupons.
			CouponIDs = "";
		}
	}

}
