/*
 * Shows the signed-in user's shop orders in a pull-to-refresh list, filtered by one of four status
 * tabs, and lets the user pay, cancel, delete, return, track or confirm an order from buttons on
 * each row. The status field selects the tab. setstatus highlights that tab, then either restores
 * its orders and scroll position from dataCache or asks the server through getData. All request
 * beans except the order-details one report back to this activity, and onCompelete dispatches on
 * the tag to append a page, reload the list or open another screen. Rows store their list position
 * in button tags, so row actions index into arrayListAll.
 */
package com.teltalio.union.Shopping;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.bean.BeanListener;
import com.teltalio.bean.union.shopping.bean.CancalOrderBean;
import com.teltalio.bean.union.shopping.bean.ConfirmGoodsBean;
import com.teltalio.bean.union.shopping.bean.MakeSureOrderBean;
import com.teltalio.bean.union.shopping.bean.OrderAllBean;
import com.teltalio.bean.union.shopping.bean.OrderDetailsBean;
import com.teltalio.bean.union.shopping.bean.ReturnOfflineOrderBean;
import com.teltalio.model.mall.ConfirmGoods;
import com.teltalio.model.mall.OrderDetails;
import com.teltalio.model.mall.ShoppingMyOrderBean;
import com.teltalio.systemdefine.MallDefine;
import com.teltalio.union.ConfirmGoodsActivity;
import com.teltalio.union.Shopping.pay.ConfirmOrderActivity;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.ui.BaseActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单列表
 */
public class ShoppingMyOrderActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener, AdapterView.OnItemClickListener, BeanListener,
		AbsListView.OnScrollListener {

	/**
	 * Service endpoint given to every request bean built in initBean.
	 */
	private static final String HTTP_PATH = "http://api.mall.example:1800/BusinessPlatServiceHandel.ashx?";

	private RelativeLayout inbound_lout;
	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView list;
	MyAdpater adapter;
	/**
	 * Page size sent with each list request; a reply shorter than this marks the end of the data
	 * for the current tab.
	 */
	private int count = 10;
	/**
	 * True once the last page for the current tab has arrived, so onFooterLoad stops requesting;
	 * setstatus and onHeaderRefresh reset it.
	 */
	boolean ISend = false;

	/**
	 * status is the current tab key ("" for all, then "1", "3" or "4"); it is sent to the server
	 * and used as the dataCache key. types comes from the launching intent: "1" hides inbound_lout
	 * and relabels a tab, and "0" makes a successful return remove the row.
	 */
	private String status, types;
	private TextView tag_all, tag_for_payment, tag_send_goods, tag_for_goods;
	private View tag_all_line, tag_for_payment_line, tag_send_goods_line, tag_for_goods_line;

	ConfirmGoodsBean confirmGoodsBean;
	MakeSureOrderBean makeSureOrderBean;
	private ImageView title_tag;
	CancalOrderBean cancalOrderBean;
	ReturnOfflineOrderBean returnOfflineOrderBean;
	/**
	 * Orders shown for the current tab, in server order. getData reads its first and last order
	 * IDs for paging, and row buttons index into it by position.
	 */
	private List<ShoppingMyOrderBean> arrayListAll = new ArrayList<ShoppingMyOrderBean>();
	OrderDetailsBean orderDetailsBean;
	Context context;
	OrderAllBean allBean;
	/**
	 * Position in arrayListAll of the order being returned. It is set when the dialog opens and
	 * read again when the server answers, so it holds only while the list keeps its order.
	 */
	int returnOderIndex;
	private View tag_all_view;

	/**
	 * Both extras must be set: initView reads them, and initTagView calls equals on types, so a
	 * missing types would throw.
	 */
	public static void start(Context mcontext, String mstatus, String types) {
		Intent intent = new Intent(mcontext, ShoppingMyOrderActivity.class);
		intent.putExtra("status", mstatus);
		intent.putExtra("types", types);
		mcontext.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_shopping_my_order;
	}

	/**
	 * Order matters here. The extras are read before initTagView uses types, the adapter exists
	 * before setListView attaches it, and the cache and beans exist before setstatus, which may
	 * read the cache and call getData.
	 */
	@Override
	protected void initView() {
		status = getIntent().getStringExtra("status");
		types = getIntent().getStringExtra("types");
		setTitle("我的订单");
		adapter = new MyAdpater();
		context = this;
		dataCache = new HashMap<String, StatusData>();
		initTagView();
		setListView();
		initBean();
		setstatus(status);
	}

	/**
	 * Binds the four tab labels and their underlines, with this activity as click listener for
	 * each label (handled in onClick); the all tab starts highlighted.
	 */
	private void initTagView() {
		title_tag = (ImageView) findViewById(R.id.title_tag);
		title_tag.setVisibility(View.VISIBLE);
		setRight(R.drawable.title_more);

		tag_send_goods = (TextView) findViewById(R.id.tag_send_goods_text);
		tag_send_goods_line = (View) findViewById(R.id.tag_send_goods_line);
		tag_send_goods.setOnClickListener(this);
		tag_send_goods.setTag(MallDefine.getOrderStatus(MallDefine.OrderStatus.Payed) + "");

		tag_all = (TextView) findViewById(R.id.tag_all_text);
		tag_all_line = (View) findViewById(R.id.tag_all_line);
		tag_all.setOnClickListener(this);
		tag_all.setTag("");

		tag_for_payment = (TextView) findViewById(R.id.tag_for_payment_text);
		tag_for_payment_line = (View) findViewById(R.id.tag_for_payment_line);
		tag_for_payment.setOnClickListener(this);
		tag_for_payment.setTag(MallDefine.getOrderStatus(MallDefine.OrderStatus.WaitPay) + "");

		tag_for_goods = (TextView) findViewById(R.id.tag_for_goods);
		tag_for_goods_line = (View) findViewById(R.id.tag_for_goods_line);
		tag_for_goods.setOnClickListener(this);
		tag_for_goods.setTag(MallDefine.getOrderStatus(MallDefine.OrderStatus.Sended) + "");

		tag_all_view = (View) findViewById(R.id.tag_all_view);

		tag_all.setTextColor(Color.parseColor("#cd0000"));

		inbound_lout = (RelativeLayout) findViewById(R.id.inbound_lout);
		// With types "1" the inbound_lout bar is hidden and the tab for sent goods is labelled 已完成
		// instead.
		if (types.equals("1")) {
			inbound_lout.setVisibility(View.GONE);
			tag_send_goods.setText("已完成");
		}
	}

	private void setListView() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.accountAllNotesPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView()
		.setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView()
		.setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		list = (ListView) findViewById(R.id.allNotesListList);
		RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.shopping_hearderview, null);
		RelativeLayout footerViewLayout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.shopping_footerview, null);
		// Header and footer are added before setAdapter. The header takes list position 0, which
		// is why onItemClick subtracts one.
		list.addHeaderView(hearderViewLayout);
		list.addFooterView(footerViewLayout);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);
	}

	/**
	 * The order-details bean gets its own listener because its result opens the payment screen
	 * rather than changing the list; the other beans report to this activity's onCompelete and
	 * onError.
	 */
	private void initBean() {
		orderDetailsBean = new OrderDetailsBean(this, new BeanListener() {
			@Override
			public void onStart(String tag) {
				start("正在获取订单详情");
			}

			@Override
			public void onError(String tag, String code, String message) {
				showToastMessage("订单付款失败");
				finish_progress();
			}

			@Override
			public void onCompelete(String tag, Object result) {
				finish_progress();
				// The reply JSON is parsed into an OrderDetails that ConfirmOrderActivity receives
				// with mode 3.
				OrderDetails mOrderDetails = OrderDetails.onpase((JSONObject) result);
				ConfirmOrderActivity.lanuch(context, 3, mOrderDetails);
			}

		}, UnionApplication.getUserAccount(), HTTP_PATH);
		allBean = new OrderAllBean(this, this, UnionApplication.getUserAccount(), HTTP_PATH);

		cancalOrderBean = new CancalOrderBean(this, this, UnionApplication.getUserAccount(),
				HTTP_PATH);

		returnOfflineOrderBean = new ReturnOfflineOrderBean(this, this, UnionApplication.getUserAccount(),
				HTTP_PATH);

		confirmGoodsBean = new ConfirmGoodsBean(this, this, UnionApplication.getUserAccount(),
				HTTP_PATH);

		makeSureOrderBean = new MakeSureOrderBean(this, this, UnionApplication.getUserAccount(),
				HTTP_PATH);
	}

	/**
	 * Maps each tab to its status key: all is "", then "1", "3" and "4". A click on any other view
	 * keeps status as it was, but setstatus still runs and redraws the current tab from its cache.
	 * super.onClick runs first so the base class can handle its own views.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tag_all_text:
			status = "";
			break;
		case R.id.tag_for_payment_text:
			status = "1";
			break;
		case R.id.tag_send_goods_text:
			status = "3";
			break;
		case R.id.tag_for_goods:
			status = "4";
			break;
		}
		setstatus(status);
	}

	/**
	 * Creates an empty StatusData on first use, so callers never receive null.
	 */
	private StatusData getCacheData(String statusKey) {
		if (!dataCache.containsKey(statusKey)) {
			dataCache.put(statusKey, new StatusData());
		}
		return dataCache.get(statusKey);
	}

	/**
	 * One StatusData per status key, holding that tab's loaded orders and last scroll position so
	 * switching back to a tab avoids a reload.
	 */
	Map<String, StatusData> dataCache;

	/**
	 * Converts dp to pixels, rounding to nearest: 10dp at density 2.75 gives 27.5 + 0.5, truncated
	 * to 28.
	 */
	public int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Reads the status field rather than its argument. The selected tab's text turns red (#cd0000)
	 * and its underline shows; the other three turn dark (#1b2125) with underlines hidden. A
	 * status outside the four keys leaves the tabs as they were.
	 */
	private void setstatus(String newStatus) {
		if (status.equals("")) {
			tag_all.setTextColor(Color.parseColor("#cd0000"));
			tag_for_goods.setTextColor(Color.parseColor("#1b2125"));
			tag_for_payment.setTextColor(Color.parseColor("#1b2125"));
			tag_send_goods.setTextColor(Color.parseColor("#1b2125"));

			tag_all_line.setVisibility(View.VISIBLE);
			tag_for_goods_line.setVisibility(View.GONE);
			tag_for_payment_line.setVisibility(View.GONE);
			tag_send_goods_line.setVisibility(View.GONE);

		} else if (status.equals("1")) {
			tag_for_payment.setTextColor(Color.parseColor("#cd0000"));
			tag_for_payment_line.setVisibility(View.VISIBLE);

			tag_all_line.setVisibility(View.GONE);
			tag_for_goods_line.setVisibility(View.GONE);
			tag_send_goods_line.setVisibility(View.GONE);
			tag_all.setTextColor(Color.parseColor("#1b2125"));
			tag_for_goods.setTextColor(Color.parseColor("#1b2125"));
			tag_send_goods.setTextColor(Color.parseColor("#1b2125"));

		} else if (status.equals("3")) {
			tag_send_goods.setTextColor(Color.parseColor("#cd0000"));
			tag_send_goods_line.setVisibility(View.VISIBLE);

			tag_all_line.setVisibility(View.GONE);
			tag_for_payment_line.setVisibility(View.GONE);
			tag_for_goods_line.setVisibility(View.GONE);
			tag_all.setTextColor(Color.parseColor("#1b2125"));
			tag_for_payment.setTextColor(Color.parseColor("#1b2125"));
			tag_for_goods.setTextColor(Color.parseColor("#1b2125"));

		} else if (status.equals("4")) {
			tag_for_goods.setTextColor(Color.parseColor("#cd0000"));
			tag_for_goods_line.setVisibility(View.VISIBLE);

			tag_send_goods_line.setVisibility(View.GONE);
			tag_all_line.setVisibility(View.GONE);
			tag_for_payment_line.setVisibility(View.GONE);
			tag_all.setTextColor(Color.parseColor("#1b2125"));
			tag_for_payment.setTextColor(Color.parseColor("#1b2125"));
			tag_send_goods.setTextColor(Color.parseColor("#1b2125"));
		}

		// A newly selected tab starts with paging unfinished, even when its orders come from the
		// cache.
		ISend = false;
		list.getFirstVisiblePosition();
		StatusData sd = getCacheData(status);
		// An empty cache clears the visible list before getData, so both paging IDs are empty and
		// the first page is requested.
		if (sd.datas == null || sd.datas.size() <= 0) {// 如果为空，则从服务器加载数据。
			LogUtil.log("orderItem", "sd.datas===size<0");
			arrayListAll.clear();
			adapter.setDate(arrayListAll);
			getData();
		} else {
			// Cached orders are copied into arrayListAll so later pages and row actions work on
			// the same contents; then the saved scroll position is restored.
			arrayListAll.clear();
			arrayListAll.addAll(sd.datas);
			adapter.setDate(sd.datas);
			LogUtil.log("orderItem",
					"get-----status:" + status + ",scrollPos:" + sd.scrollPos + ",scrollTop:" + sd.scrollTop);
			list.setSelectionFromTop(sd.scrollPos, sd.scrollTop);
		}
	}

	/**
	 * Per-tab snapshot: datas mirrors arrayListAll after each loaded page, and scrollPos and
	 * scrollTop are the first visible list position and its pixel offset.
	 */
	class StatusData {
		int scrollPos = 0;
		int scrollTop = 0;
		List<ShoppingMyOrderBean> datas = new ArrayList<>();

		public StatusData() {

		}

		/**
		 * Replaces rather than appends. The GetOrderList handler passes the whole accumulated
		 * list, so datas ends up equal to it.
		 */
		public void appendData(List<ShoppingMyOrderBean> data) {
			datas.clear();
			datas.addAll(data);
		}

		public void insertIndex(int pos, int top) {
			scrollPos = pos;
			scrollTop = top;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Saves the scroll position into the current tab's cache on every state change. Only the idle
	 * state records the real first visible position and other states store 0, so the value that
	 * survives a scroll is the one saved when the list stops. top is the first child's pixel
	 * offset, or 0 when the list has no children.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		StatusData sd = getCacheData(status);
		int pos = 0;
		if (scrollState == SCROLL_STATE_IDLE) {
			pos = list.getFirstVisiblePosition();
		}
		int top = 0;
		View v = list.getChildAt(0);
		top = (v == null) ? 0 : v.getTop();
		LogUtil.log("orderItem", "insert---status:" + status + ",scrollPos:" + pos + ",scrollTop:" + top);
		sd.insertIndex(pos, top);

	}

	/**
	 * Both refresh indicators are finished first, whichever request this was. The tag chooses the
	 * handling, and replies under any other tag are matched on their result text instead.
	 */
	@Override
	public void onCompelete(String tag, Object result) {
		cancelProgress();
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		if ("ReturnOfflineOrderBean".equals(tag)) {
			showToastMessage("退货/退款，申请成功");
			// A successful return marks the order with status "8"; with types "0" the row is also
			// removed. returnOderIndex was set by showReturnDia.
			arrayListAll.get(returnOderIndex).setStatus("8");
			if (types.equals("0")) {
				arrayListAll.remove(returnOderIndex);
			}
			adapter.setDate(arrayListAll);
		} else if ("getorderdelivery".equals(tag)) {
			ConfirmGoods confirmGoods = (ConfirmGoods) result;
			Intent intent = new Intent(this, ConfirmGoodsActivity.class);
			intent.putExtra("confirmGoods", confirmGoods);
			startActivity(intent);

		} else if ("confirmorder".equals(tag)) {
			showToastMessage(result.toString());
			showToastMessage("操作成功！");
			arrayListAll.clear();
			adapter.setDate(arrayListAll);
			getData();
		} else if ("GetOrderList".equals(tag)) {
			JSONObject jsonObject = (JSONObject) result;
			List<ShoppingMyOrderBean> shoppingMyOrderBeanAll = ShoppingMyOrderBean.getShoppingMyOrderBeanAll(jsonObject);
			StatusData statusData = getCacheData(status);
			arrayListAll.addAll(shoppingMyOrderBeanAll);
			statusData.appendData(arrayListAll);
			dataCache.put(status, statusData);
			adapter.setDate(arrayListAll);
			list.setSelectionFromTop(0, 0);
			if (shoppingMyOrderBeanAll.size() < count) {
				ISend = true;
			}
		} else {
			// Replies whose text is 成功 or delorder reload the current tab from its first page; any
			// other text changes nothing.
			if ("成功".equals(result.toString())) {
				showToastMessage("操作成功！");
				arrayListAll.clear();
				adapter.setDate(arrayListAll);
				getData();
			}
			if ("delorder".equals(result.toString())) {
				showToastMessage("删除成功！");
				arrayListAll.clear();
				adapter.setDate(arrayListAll);
				getData();
			}
		}
	}

	/**
	 * Stops both refresh indicators and shows the server message, or 操作失败 when none is given; the
	 * list stays unchanged.
	 */
	@Override
	public void onError(String tag, String code, String message) {
		cancelProgress();
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
		if (message != null) {
			showToastMessage(message);
		} else {
			showToastMessage("操作失败");
		}
	}

	@Override
	public void onStart(String tag) {

	}

	/**
	 * Reads the cached list for the current tab, which after each load holds the same orders as
	 * arrayListAll, and opens the detail screen with the order ID and the types mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表带有头部视图，数据下标需减一；点击头部或尾部视图时不处理
		List<ShoppingMyOrderBean> datas = getCacheData(status).datas;
		int index = position - 1;
		if (index < 0 || index >= datas.size()) {
			return;
		}
		Intent intent = new Intent(this, OrderDetailsActivity.class);
		intent.putExtra("type", this.types);
		intent.putExtra("order", datas.get(index).getOrderID());
		startActivity(intent);
	}

	/**
	 * When ISend is set no request goes out, so the footer spinner must be stopped here; otherwise
	 * the reply handlers stop it.
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		if (ISend) {
			showToastMessage("数据已加载完毕！");
			mAbPullToRefreshView.onFooterLoadFinish();
		} else {
			getData();
		}
	}

	/**
	 * Drops the loaded orders so getData sends empty paging IDs and the server returns the first
	 * page again.
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		ISend = false;
		arrayListAll.clear();
		adapter.setDate(arrayListAll);
		getData();
	}

	/**
	 * Needs a signed-in business-area account; without one it shows a toast and sends nothing. For
	 * paging it sends the first order's ID as minId and the last order's ID as maxId, both empty
	 * when the list is empty. The reply arrives in onCompelete under the tag GetOrderList.
	 */
	private void getData() {
		if (StringUtil.isEmpty(UnionApplication.getBusinessAreaAccountID())) {
			showToastMessage("请先登录");
			return;
		}
		String minId = "";
		String maxId = "";
		if (arrayListAll != null && arrayListAll.size() > 0) {
			minId = arrayListAll.get(0).getOrderID();
			maxId = arrayListAll.get(arrayListAll.size() - 1).getOrderID();
		}

		allBean.getList("GetOrderList", true, UnionApplication.getBusinessAreaAccountID(), "", status, maxId, minId,
				count + "", types);
	}

	/**
	 * 根据金额字符串获取float值
	 */
	private Float getFloat(String value) {
		// Empty input gives 0, so an order with no credit subtracts nothing; any other text must
		// parse as a float.
		Float f = 0f;
		if (!StringUtil.isEmpty(value))
			f = Float.parseFloat(value);
		return f;
	}

	/**
	 * Confirm dialog for returns. The positive button sends the return request for the order at
	 * index, and onCompelete updates that same row on success.
	 */
	private void showReturnDia(String message, int index) {
		returnOderIndex = index;
		AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
		normalDia.setTitle("提示");
		normalDia.setMessage(message);
		normalDia.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				returnOfflineOrderBean.getList(false, arrayListAll.get(returnOderIndex).getOrderID());
				dialog.dismiss();
			}
		});
		normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		normalDia.create().show();
	}

	/**
	 * Confirm dialog for cancelling. delter holds the row index and is read only when the positive
	 * button is pressed.
	 */
	private void showNormalDia(String message, int index) {
		delter = index;
		AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
		normalDia.setTitle("提示");
		normalDia.setMessage(message);
		normalDia.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgress("提交成功\n正在为您取消订单，请稍后！");
				cancalOrderBean.getList(false, arrayListAll.get(delter).getOrderID());
				dialog.dismiss();
			}
		});
		normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		normalDia.create().show();
	}

	/**
	 * Confirm dialog for deletion, sharing delter with showNormalDia; the request goes through the
	 * cancel bean's delmallproduct call.
	 */
	private void showdelmallproductDia(String message, int index) {
		delter = index;
		AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
		normalDia.setTitle("提示");
		normalDia.setMessage(message);
		normalDia.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgress("数据操作中,请勿操作！");
				cancalOrderBean.delmallproduct(false, arrayListAll.get(delter).getOrderID());
				dialog.dismiss();
			}
		});
		normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		normalDia.create().show();
	}

	/**
	 * Keeps its own copy of the orders passed to setDate and builds one row per order. It also
	 * handles every row button click, finding the order by the position stored in the button's
	 * tag.
	 */
	class MyAdpater extends BaseAdapter implements View.OnClickListener {
		private List<ShoppingMyOrderBean> arrayList = new ArrayList<ShoppingMyOrderBean>();

		@Override
		public int getCount() {
			return arrayList.size();
		}

		public void setDate(List<ShoppingMyOrderBean> arrayLists) {
			arrayList.clear();
			arrayList.addAll(arrayLists);
			notifyDataSetChanged();
		}

		/**
		 * Returns the position, not an order; onItemClick looks orders up in the cache instead.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the viewHodle stored as the view tag, so each binding below
		 * must set every view a row can show.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHodle hodle;
			View v = convertView;
			if (v == null) {
				if (getCount() <= 0) {
					v = LayoutInflater.from(context).inflate(R.layout.shopping_order_item_none, null);
					ImageView data_null_img = (ImageView) v.findViewById(R.id.data_null_img);
					TextView text_none = (TextView) v.findViewById(R.id.text_none);
					return v;
				}
				v = LayoutInflater.from(context).inflate(R.layout.shopping_order_item, null);
				hodle = new viewHodle();
				hodle.items = (LinearLayout) v.findViewById(R.id.items);
				hodle.bt_lout = (LinearLayout) v.findViewById(R.id.bt_lout);
				hodle.nubs = (TextView) v.findViewById(R.id.nubs);
				hodle.real_pay = (TextView) v.findViewById(R.id.real_pay);
				hodle.state = (TextView) v.findViewById(R.id.state);
				hodle.state_0_delete = (Button) v.findViewById(R.id.state_0_delete);
				hodle.state_0_delete.setOnClickListener(this);
				hodle.state_0_refund_ok = (Button) v.findViewById(R.id.state_0_refund_ok);
				hodle.state_0_refund_ok.setOnClickListener(this);
				hodle.state_1_esc = (Button) v.findViewById(R.id.state_1_esc);
				hodle.state_1_esc.setOnClickListener(this);
				hodle.state_1_ok = (Button) v.findViewById(R.id.state_1_ok);
				hodle.state_1_ok.setOnClickListener(this);
				hodle.state_2 = (Button) v.findViewById(R.id.state_2);
				hodle.state_2.setOnClickListener(this);
				hodle.state_3_logistics = (Button) v.findViewById(R.id.state_3_logistics);
				hodle.state_3_logistics.setOnClickListener(this);
				hodle.state_3_ok = (Button) v.findViewById(R.id.state_3_ok);
				hodle.state_3_ok.setOnClickListener(this);
				hodle.title = (TextView) v.findViewById(R.id.title);
				v.setTag(hodle);
			} else {
				hodle = (viewHodle) v.getTag();
			}
			// A recycled row still holds the product rows of its previous order, so they are
			// cleared before new ones are added.
			hodle.items.removeAllViews();
			ShoppingMyOrderBean bean = arrayList.get(position);

			hodle.title.setText(bean.getCustomerName());

			hodle.nubs.setText("共" + bean.getAmount() + "件商品");
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			// Amount paid = price + express fee − credit, shown with two decimals: price "100",
			// fee "10" and no credit give 110.00. Price and fee are parsed directly, so they must
			// be numeric.
			Float pricess = Float.parseFloat(bean.getPrice()) + Float.parseFloat(bean.getExpressMoney())
			- getFloat(bean.getPayedSoloCredit());
			hodle.real_pay.setText(decimalFormat.format(pricess));

			hodle.state.setText(bean.getStatusText());
			for (int i = 0; i < bean.getList().size(); i++) {
				View view = LayoutInflater.from(context).inflate(R.layout.order_item, null);
				TextView color = (TextView) view.findViewById(R.id.color);
				TextView content = (TextView) view.findViewById(com.teltalio.p2p.R.id.content);
				content.setText(bean.getList().get(i).getpName());
				String sttt = "";
				// Spec values are joined as name：value pairs, each followed by a space, e.g.
				// Color：Red Size：L ; a null spec list shows empty text.
				if (bean.getList().get(i).getSpecValues() != null) {
					for (int j = 0; j < bean.getList().get(i).getSpecValues().size(); j++) {
						sttt += bean.getList().get(i).getSpecValues().get(j).getSpecName() + "："
								+ bean.getList().get(i).getSpecValues().get(j).getValue() + " ";
					}
					color.setText(sttt);
				} else {
					color.setText("");
				}

				TextView nubs_privce = (TextView) view.findViewById(R.id.nubs_privce);
				nubs_privce.setText("x" + bean.getList().get(i).getAmount() + " ￥" + bean.getList().get(i).getPrice());
				ImageView img = (ImageView) view.findViewById(R.id.ico);
				// The image URL is allBean's photo path, then UnionApplication.addImgStr(), then
				// the product's photo, with shopping_default_img passed for both fallback images.
				ImageUtils.getInstace(context).display(img, allBean.getFacePhotoPath() + UnionApplication.addImgStr()
						+ bean.getList().get(i).getFacePhoto(), R.drawable.shopping_default_img,
						R.drawable.shopping_default_img);
				hodle.items.addView(view);

			}
			// bt_lout is made visible first because the return states hide it. Each state then
			// hides every button it does not use, since a recycled row may still show another
			// state's buttons, and tags the buttons it shows with this row's position.
			if (types.equals("0")) {
				hodle.bt_lout.setVisibility(View.VISIBLE);
				switch (bean.getState()) {
				case WaitPay:// 待付款
					// 取消订单
					hodle.state_1_esc.setVisibility(View.VISIBLE);
					// 立即付款
					hodle.state_1_ok.setVisibility(View.VISIBLE);
					hodle.state_1_ok.setTag(position);
					hodle.state_1_esc.setTag(position);
					hodle.state_0_delete.setVisibility(View.GONE);
					hodle.state_2.setVisibility(View.GONE);
					hodle.state_3_logistics.setVisibility(View.GONE);
					hodle.state_3_ok.setVisibility(View.GONE);
					hodle.state_0_refund_ok.setVisibility(View.GONE);
					break;
				case Payed:// 已付款

					hodle.state_0_delete.setVisibility(View.GONE);
					hodle.state_1_esc.setVisibility(View.GONE);
					hodle.state_1_ok.setVisibility(View.GONE);
					hodle.state_2.setVisibility(View.GONE);
					hodle.state_2.setTag(position);
					hodle.state_3_logistics.setVisibility(View.GONE);
					hodle.state_3_ok.setVisibility(View.GONE);
					hodle.state_0_refund_ok.setVisibility(View.VISIBLE);
					hodle.state_0_refund_ok.setTag(position);
					break;
				case Sended:// 已发货

					hodle.state_0_delete.setVisibility(View.GONE);
					hodle.state_1_esc.setVisibility(View.GONE);
					hodle.state_1_ok.setVisibility(View.GONE);
					hodle.state_2.setVisibility(View.GONE);
					hodle.state_3_logistics.setVisibility(View.VISIBLE);
					hodle.state_3_logistics.setTag(position);
					hodle.state_3_ok.setVisibility(View.VISIBLE);
					hodle.state_3_ok.setTag(position);
					hodle.state_0_refund_ok.setVisibility(View.VISIBLE);
					hodle.state_0_refund_ok.setTag(position);
					break;
				case Compelete:// 已完成

					hodle.state_0_delete.setVisibility(View.GONE);
					hodle.state_0_refund_ok.setVisibility(View.GONE);
					hodle.state_0_refund_ok.setTag(position);
					hodle.state_0_delete.setTag(position);
					hodle.state_1_esc.setVisibility(View.GONE);
					hodle.state_1_ok.setVisibility(View.GONE);
					hodle.state_2.setVisibility(View.GONE);
					hodle.state_3_logistics.setVisibility(View.GONE);
					hodle.state_3_ok.setVisibility(View.GONE);
					break;
				case Canceled:

					hodle.state_0_delete.setVisibility(View.VISIBLE);
					hodle.state_0_refund_ok.setVisibility(View.GONE);
					hodle.state_0_refund_ok.setTag(position);
					hodle.state_0_delete.setTag(position);
					hodle.state_1_esc.setVisibility(View.GONE);
					hodle.state_1_ok.setVisibility(View.GONE);
					hodle.state_2.setVisibility(View.GONE);
					hodle.state_3_logistics.setVisibility(View.GONE);
					hodle.state_3_ok.setVisibility(View.GONE);
					break;
				// While a return is pending, the status text is replaced and the whole button bar
				// is hidden.
				case ApplicationReturn:
					hodle.state_0_delete.setVisibility(View.GONE);
					hodle.state_0_refund_ok.setVisibility(View.GONE);
					hodle.state_1_esc.setVisibility(View.GONE);
					hodle.state_1_ok.setVisibility(View.GONE);
					hodle.state_2.setVisibility(View.GONE);
					hodle.state_3_logistics.setVisibility(View.GONE);
					hodle.state_3_ok.setVisibility(View.GONE);
					hodle.state.setText("退款\\退货中");
					hodle.bt_lout.setVisibility(View.GONE);
					break;
				case MoneyReturned:
					hodle.state_0_delete.setVisibility(View.GONE);
					hodle.state_0_refund_ok.setVisibility(View.GONE);
					hodle.state_1_esc.setVisibility(View.GONE);
					hodle.state_1_ok.setVisibility(View.GONE);
					hodle.state_2.setVisibility(View.GONE);
					hodle.state_3_logistics.setVisibility(View.GONE);
					hodle.state_3_ok.setVisibility(View.GONE);
					hodle.bt_lout.setVisibility(View.GONE);
					break;

				default:
					hodle.state_0_delete.setVisibility(View.GONE);
					hodle.state_0_refund_ok.setVisibility(View.GONE);
					hodle.state_1_esc.setVisibility(View.GONE);
					hodle.state_1_ok.setVisibility(View.GONE);
					hodle.state_2.setVisibility(View.GONE);
					hodle.state_3_logistics.setVisibility(View.GONE);
					hodle.state_3_ok.setVisibility(View.GONE);
					hodle.state_0_delete.setTag(position);
					hodle.state_0_refund_ok.setTag(position);
					break;
				}
			} else {
				// Applies the same per-state button rules as the types "0" branch above.
				hodle.bt_lout.setVisibility(View.VISIBLE);
				switch (bean.getState()) {
				case WaitPay:// 待付款
					// 取消订单
					hodle.state_1_esc.setVisibility(View.VISIBLE);
					// 立即付款
					hodle.state_1_ok.setVisibility(View.VISIBLE);
					hodle.state_1_ok.setTag(position);
					hodle.state_1_esc.setTag(position);
					hodle.state_0_delete.setVisibility(View.GONE);
					hodle.state_2.setVisibility(View.GONE);
					hodle.state_3_logistics.setVisibility(View.GONE);
					hodle.state_3_ok.setVisibility(View.GONE);
					hodle.state_0_refund_ok.setVisibility(View.GONE);
					break;
				case Payed:// 已付款
					hodle.state_0_delete.setVisibility(View.GONE);
					hodle.state_1_esc.setVisibility(View.GONE);
					hodle.state_1_ok.setVisibility(View.GONE);
					hodle.state_2.setVisibility(View.GONE);
					hodle.state_2.setTag(position);
					hodle.state_3_logistics.setVisibility(View.GONE);
					hodle.state_3_ok.setVisibility(View.GONE);
					hodle.state_0_refund_ok.setVisibility(View.VISIBLE);
					hodle.state_0_refund_ok.setTag(position);
					break;
				case Sended:// 已发货
					hodle.state_0_delete.setVisibility(View.GONE);
					hodle.state_1_esc.setVisibility(View.GONE);
					hodle.state_1_ok.setVisibility(View.GONE);
					hodle.state_2.setVisibility(View.GONE);
					hodle.state_3_logistics.setVisibility(View.VISIBLE);
					hodle.state_3_logistics.setTag(position);
					hodle.state_3_ok.setVisibility(View.VISIBLE);
					hodle.state_3_ok.setTag(position);
					hodle.state_0_refund_ok.setVisibility(View.VISIBLE);
					hodle.state_0_refund_ok.setTag(position);
					break;
				case Compelete:// 已完成
					hodle.state_0_delete.setVisibility(View.GONE);
					hodle.state_0_refund_ok.setVisibility(View.GONE);
					hodle.state_0_refund_ok.setTag(position);
					hodle.state_0_delete.setTag(position);
					hodle.state_1_esc.setVisibility(View.GONE);
					hodle.state_1_ok.setVisibility(View.GONE);
					hodle.state_2.setVisibility(View.GONE);
					hodle.state_3_logistics.setVisibility(View.GONE);
					hodle.state_3_ok.setVisibility(View.GONE);
					break;
				case Canceled:
					hodle.state_0_delete.setVisibility(View.VISIBLE);
					hodle.state_0_refund_ok.setVisibility(View.GONE);
					hodle.state_0_refund_ok.setTag(position);
					hodle.state_0_delete.setTag(position);
					hodle.state_1_esc.setVisibility(View.GONE);
					hodle.state_1_ok.setVisibility(View.GONE);
					hodle.state_2.setVisibility(View.GONE);
					hodle.state_3_logistics.setVisibility(View.GONE);
					hodle.state_3_ok.setVisibility(View.GONE);
					break;
				case ApplicationReturn:
					hodle.state_0_delete.setVisibility(View.GONE);
					hodle.state_0_refund_ok.setVisibility(View.GONE);
					hodle.state_1_esc.setVisibility(View.GONE);
					hodle.state_1_ok.setVisibility(View.GONE);
					hodle.state_2.setVisibility(View.GONE);
					hodle.state_3_logistics.setVisibility(View.GONE);
					hodle.state_3_ok.setVisibility(View.GONE);
					hodle.state.setText("退款\\退货中");
					hodle.bt_lout.setVisibility(View.GONE);
					break;
				case MoneyReturned:
					hodle.state_0_delete.setVisibility(View.GONE);
					hodle.state_0_refund_ok.setVisibility(View.GONE);
					hodle.state_1_esc.setVisibility(View.GONE);
					hodle.state_1_ok.setVisibility(View.GONE);
					hodle.state_2.setVisibility(View.GONE);
					hodle.state_3_logistics.setVisibility(View.GONE);
					hodle.state_3_ok.setVisibility(View.GONE);
					hodle.bt_lout.setVisibility(View.GONE);
					break;
				default:
					hodle.state_0_delete.setVisibility(View.GONE);
					hodle.state_0_refund_ok.setVisibility(View.GONE);
					hodle.state_1_esc.setVisibility(View.GONE);
					hodle.state_1_ok.setVisibility(View.GONE);
					hodle.state_2.setVisibility(View.GONE);
					hodle.state_3_logistics.setVisibility(View.GONE);
					hodle.state_3_ok.setVisibility(View.GONE);
					hodle.state_0_delete.setTag(position);
					hodle.state_0_refund_ok.setTag(position);
					break;
				}
			}
			// Delete and refund tags are set for every row, so they always point at this row's
			// position whatever the state.
			hodle.state_0_delete.setTag(position);
			hodle.state_0_refund_ok.setTag(position);

			return v;
		}

		class viewHodle {
			Button state_2, state_3_logistics;
			LinearLayout bt_lout;
			TextView title;
			Button state_3_ok;
			LinearLayout items;
			TextView nubs, real_pay;
			Button state_0_delete, state_0_refund_ok, state_1_esc, state_1_ok;

			TextView state;
		}

		/**
		 * Each button's tag is its row position in arrayListAll. Delete, return and cancel go
		 * through a confirm dialog first, while pay, track and confirm-receipt send their request
		 * at once.
		 */
		@Override
		public void onClick(View v) {
			int index;
			switch (v.getId()) {
			case R.id.state_0_delete:
				index = (Integer) v.getTag();
				ShoppingMyOrderActivity.this.showdelmallproductDia("是否删除订单？", index);
				break;
			case R.id.state_0_refund_ok:

				index = (Integer) v.getTag();
				ShoppingMyOrderActivity.this.showReturnDia("是否确认要退货？", index);
				break;

			case R.id.state_1_esc:
				// 订单取消
				index = (Integer) v.getTag();
				showNormalDia("是否取消订单？", index);
				break;
			case R.id.state_1_ok:
				// 立即付款
				index = (Integer) v.getTag();
				// Fetches the order details; the order-details listener then opens
				// ConfirmOrderActivity for payment.
				orderDetailsBean.getOrder("OrderDetail", arrayListAll.get(index).getOrderID(),
						UnionApplication.getBusinessAreaAccountID());
				break;
			// Only shows a centred toast; no request is sent.
			case R.id.state_2:
				// 提醒发货
				index = (Integer) v.getTag();
				Toast toast1 = Toast.makeText(ShoppingMyOrderActivity.this, "提醒发货成功！", Toast.LENGTH_LONG);
				toast1.setGravity(Gravity.CENTER, 0, 24);

				toast1.show();
				break;
			case R.id.state_3_logistics:
				index = (Integer) v.getTag();
				confirmGoodsBean.getWuLiu(arrayListAll.get(index).getOrderID());
				showToastMessage("查看物流");
				break;
			case R.id.state_3_ok:
				// 确认收货
				index = (Integer) v.getTag();

				confirmGoodsBean.Confirm_goods(arrayListAll.get(index).getOrderID(),
						UnionApplication.getBusinessAreaAccountID());
				break;
			}
		}
	}

	/**
	 * Row index shared by the cancel and delete dialogs, read when their positive button is
	 * pressed.
	 */
	int delter;
}
