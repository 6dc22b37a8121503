/*
 * Shows one month of the user's orders in a pull-to-refresh list. The selected month, displayed as
 * yyyy-MM, comes from today at start, from the year-month dialog, or stays the same on a pull.
 * Each fetch goes through OrderBean.getList with a refresh flag, a page size and the user's
 * member, business area account and business area IDs. Results come back through the BeanListener
 * callbacks, which stop both refresh animations and replace the adapter's list. The adapter
 * reformats each order's timestamp and picks a status icon and colour from its numeric state.
 */
package com.teltalio.union.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.OrderBean;
import com.teltalio.model.Order;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.view.SelectYearAndMonthDialog;
import com.teltalio.union.yt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderLogActivity extends BaseFragmentActivity implements AbPullToRefreshView.OnFooterLoadListener,
        AbPullToRefreshView.OnHeaderRefreshListener, BeanListener, SelectYearAndMonthDialog.SelectYearAndMonthDialogListener {
    private AbPullToRefreshView mAbPullToRefreshView;
    private ListView mOrderListView;
    
    private LayoutInflater inflater;
    /**
     * Replaced by each successful result rather than appended to, for footer loads as well as
     * refreshes.
     */
    private List<Order> datas = new ArrayList<Order>();
    private List<Order> temps = new ArrayList<Order>();
    private Adapter mAdapter = null;
    /**
     * Page size passed to every getList call.
     */
    private int count = 20;
    
    /**
     * The month being queried. Only its year and month are shown, and the whole Date is passed to
     * getList.
     */
    private Date date = null;
    private String userAccount = "";
    private OrderBean ordersBean = null;
    
	/**
	 * sf gives the month text for display and for the future-month check in ok. sf1 parses the
	 * order timestamps, which sf2 reformats for display.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
	private SimpleDateFormat sf1 = new SimpleDateFormat("yyyyMMddHHmmss");
	private SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * When true, footer pulls show a toast instead of fetching.
	 */
	private  boolean isEnd = false;


    private TextView tv_month;
    private TextView tv_time;
    private TextView tv_year;
 
    
    SelectYearAndMonthDialog dialog;
    
    private Drawable statusOk;
    private Drawable statusFail;
    private Drawable statusProcessing;

    @Override
    protected int getLayoutId() {
        return R.layout.profile_order;
    }

    @Override
    protected void initView() {
        setTitle("订单明细");
        
        tv_time = (TextView) findViewById(R.id.sp_time);
        tv_time.setOnClickListener(this);
        
        userAccount = UnionApplication.getUserAccount();
        // The bean receives this activity as its BeanListener, so results arrive in onCompelete
        // and onError. It must exist before setDate below triggers the first fetch.
        ordersBean = new OrderBean(this, this, userAccount, "http://api.union.example:1800/JoinCustomer.ashx?");
        initListView();

        mAbPullToRefreshView.refreshDrawableState();

        Calendar calendar = Calendar.getInstance();
        // Starts on the current month and fires the first refresh.
        setDate(calendar.getTime());
    }
    
    /**
     * Every month change, from the dialog or from start-up, stores the date, updates the label and
     * issues a refreshing fetch.
     */
    private void setDate(Date date){
    	this.date = date;
        tv_time.setText(sf.format(date));
    	
    	getData(true);
    } 
    
    private void getData(boolean isRefursh){
        // Requires a current user, since the member ID is read from it on every fetch.
        ordersBean.getList(isRefursh, date, count, UnionApplication.getCurrentUser().getMemberID(), UnionApplication.getBusinessAreaAccountID(), UnionApplication.getBusinessAreaID() );
    }
 
    @Override
    protected void onDestroy() {
        if(ordersBean != null) {
            // Stops the bean so no callbacks arrive after the activity is gone.
            ordersBean.stop();
        }
        super.onDestroy();
    }

    private void initListView() {

        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.accountAllNotesPullRefreshView);

        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));

        mOrderListView = (ListView) findViewById(R.id.order_list);
        mAdapter = new Adapter();
        mOrderListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.sp_time) {
             setDate();
       }
    }
    /**
     * Opens the year-month picker on the current month. The dialog is reused until ok or cancel
     * sets it back to null.
     */
    private void setDate() {
        if (dialog == null) {
            dialog = new SelectYearAndMonthDialog();
            dialog.setListener(this);
        }
        dialog.setDate(date);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Both animations are finished so the pull indicator does not keep spinning when no
		// request is made.
		if(isEnd) {
            mAbPullToRefreshView.onFooterLoadFinish();
            mAbPullToRefreshView.onHeaderRefreshFinish();
            showToastMessage("已经获取该月全部记录");
        } else {
            getData(false);
        }
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
    	getData(true);
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public void onCompelete(String tag, Object data) {
        // Both finish calls run whichever gesture started the load, and also for the first fetch.
        mAbPullToRefreshView.onFooterLoadFinish();
        mAbPullToRefreshView.onHeaderRefreshFinish();
    	List<Order> temp = (List<Order>) data;
        if(temp == null || temp.size()<=0){
        	showToastMessage("该月没有数据");
      	}
    	// A null result becomes an empty list, so getCount and getItem keep working.
    	datas = temp == null ? new ArrayList<Order>() : temp;

    	mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String tag, String code, String message) {
        mAbPullToRefreshView.onFooterLoadFinish();
        mAbPullToRefreshView.onHeaderRefreshFinish();
           // A toast appears only when a tag is given, but the list is cleared in every case.
           if(tag!=null){
        	   showToastMessage(message);
           }
        datas.clear();
        mAdapter.notifyDataSetChanged();
        
    }

    @Override
    public void onStart(String tag) {
    }
  
    private class Adapter extends BaseAdapter{
        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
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
            ViewHolder mViewHolder ;

            // Rows are recycled through the ViewHolder stored in the view's tag, so findViewById
            // runs only when a row is first inflated.
            if (convertView == null) {
            	mViewHolder = new ViewHolder();

                if (inflater == null) {
                	inflater = LayoutInflater.from(OrderLogActivity.this);
                }

                convertView = inflater.inflate(R.layout.order_list_item, null);
                mViewHolder.tvOrderName = (TextView) convertView.findViewById(com.teltalio.p2p.R.id.tv_order_name);
                mViewHolder.tvOrderStatus = (TextView) convertView.findViewById(R.id.tv_order_status);
                mViewHolder.tvOrderTime = (TextView) convertView.findViewById(R.id.tv_order_time);
                mViewHolder.tvOrderMoney = (TextView) convertView.findViewById(R.id.tv_order_money);
                convertView.setTag(mViewHolder);
            }else {
            	mViewHolder = (ViewHolder) convertView.getTag();
            }
            
            Order order = (Order) getItem(position);
            mViewHolder.tvOrderName.setText(order.getOrderName());

            String orderTime = order.getOrderTime();
            
            // On a parse failure the raw timestamp string is shown unchanged.
            try {
            	Date dt = sf1.parse(orderTime);
            	orderTime = sf2.format(dt);
            } catch(Exception e) {
            	
            }
           
            mViewHolder.tvOrderTime.setText(orderTime);
            mViewHolder.tvOrderMoney.setText(order.getMoney());
            String status = order.getState();
            // The state must be a numeric string. Anything else throws NumberFormatException,
            // which is not caught here.
            int state = Integer.parseInt(status);

            // State 2 shows the icon held in statusProcessing in grey, states 3 and 7 the
            // statusFail icon in red, and 4 the statusOk icon in green. Any other state shows no
            // icon in grey. The status text itself comes from getStateStr.
            switch (state){
                case 2:
                    statusProcessing =getResources().getDrawable(R.drawable.exinfo_ing);
                    statusProcessing.setBounds(0, 0, statusProcessing.getMinimumWidth(), statusProcessing.getMinimumHeight());
                    mViewHolder.tvOrderStatus.setCompoundDrawables(statusProcessing, null, null, null);
                    mViewHolder.tvOrderStatus.setTextColor(Color.parseColor("#666666"));
                    break;
                case 3:
                case 7:
                    statusFail = getResources().getDrawable(R.drawable.exinfo_fail);
                    statusFail.setBounds(0, 0, statusFail.getMinimumWidth(), statusFail.getMinimumHeight());
                    mViewHolder.tvOrderStatus.setCompoundDrawables(statusFail, null, null, null);
                    mViewHolder.tvOrderStatus.setTextColor(Color.parseColor("#eb5650"));
                    break;
                case 4 :
                    statusOk =getResources().getDrawable(R.drawable.exinfo_ok);
                    statusOk.setBounds(0, 0, statusOk.getMinimumWidth(), statusOk.getMinimumHeight());
                    mViewHolder.tvOrderStatus.setCompoundDrawables(statusOk, null, null, null);
                    mViewHolder.tvOrderStatus.setTextColor(Color.parseColor("#097c25"));
                    break;
                default:
                    // Clearing the icon is needed because rows are recycled. Without it a reused
                    // row would keep the previous order's icon.
                    mViewHolder.tvOrderStatus.setCompoundDrawables(null, null, null, null);
                    mViewHolder.tvOrderStatus.setTextColor(Color.parseColor("#666666"));
                    break;
            }
            
            mViewHolder.tvOrderStatus.setText(order.getStateStr());
            return convertView;
        }
    }
    
    class ViewHolder{
        TextView tvOrderName;
        TextView tvOrderStatus;
        TextView tvOrderTime;
        TextView tvOrderMoney;
    }

    
	@Override
	public void ok(Date date) {
    	// Compares fixed-width yyyy-MM strings, so string order matches month order. A later month
    	// than today keeps the dialog open with a toast. An earlier or equal month is applied and
    	// the dialog is dismissed and released.
    	String d1 = sf.format(date);
    	String d2 = sf.format(new Date());
    	
    	if(d1.compareTo(d2) > 0) {
    		showToastMessage("查询时间不能,大于当前日期");
    	} else {
    		setDate(date);
    		dialog.dismiss();
    		dialog = null;
    	}
	}

	@Override
	public void cancel() {
		// Dropping the reference makes the next tap on the month label create a fresh dialog.
		dialog.dismiss();
		dialog = null;
	}
}
