/*
 * Shows a paged list of investment-detail records for the current user, fetched ten per page from
 * the network. Pull-down reloads the first page and pull-up appends the next one. onCreate builds
 * the list and starts the first load, and both pull listeners go through loadData. loadData sets
 * the shared isMore flag, then runs one P2PAsyncTask that is created once and reused. That task
 * fetches in doInBack, then on the UI thread either replaces or extends dataArray, lets
 * onPraseData update pageCount, advances or resets nowPage, and notifies the adapter. The adapter
 * reads dataArray directly and turns each record's money type into two labels through
 * selectOrderType and select.
 */
package com.teltalio.p2p.accont;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.InvestDetailEnity;
import com.teltalio.enity.LoginEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountMypurseReceivedActivity extends Base_Activity implements
		AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener{

	private ListView listView;
	private RecoderConditionAdapter recoderConditionAdapter = new RecoderConditionAdapter();
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Last page loaded successfully. It starts at 1, advances only when a next-page fetch returns
	 * at least one record, and is set back to 1 when a first-page fetch returns records.
	 */
	private int nowPage=1;
	/**
	 * Total page count as sent by the server, kept as text and parsed in onFooterLoad; it stays
	 * "1" until a response supplies PageCount.
	 */
	private String pageCount="1";
	private List<InvestDetailEnity> dataArray;
	private P2PAsyncTask mInvestDetailTask = null;
	/**
	 * Written by loadData before each run and read in both doInBack and onPosExcute, so it tells
	 * the current run whether to fetch page nowPage+1 and append, or page 1 and replace.
	 */
	private boolean isMore = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_mypurse_itemized);
		
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle("支出明细");
		// The list has to exist before the adapter is attached and asked for its count, because
		// getCount reads dataArray.size() with no null check.
		dataArray=new ArrayList<InvestDetailEnity>();
		setListView();
		loadData();
	}

	private void setListView() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.accountMypurseItemizedPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));

		listView=(ListView) findViewById(R.id.accountMypurseItemizedList);
		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.all_notes_list_listview_head, null);
		listView.addHeaderView(hearderViewLayout);
		listView.setAdapter(recoderConditionAdapter);
	}

	private void loadData() {
		loadData(false);
	}

	private void loadData(boolean flag) {
		isMore = flag;
		// The task is built only on the first call and reused afterwards; its callbacks read
		// isMore and nowPage when they run, so each excute sees the values set just before it.
		if (mInvestDetailTask == null) {
			mInvestDetailTask = new P2PAsyncTask(this, mAbPullToRefreshView) {
				Response res = null;

				@Override
				public void doInBack() {
					
					try {
						
						// Example: with nowPage at 3, a pull-up requests page 4, while any refresh
						// requests page 1; the page size is fixed at 10.
						int page = 1;
						if (isMore) {
							page = nowPage + 1;
						}
						LoginEnity mLoginEnity = new LoginEnity();
						mLoginEnity = P2PApplication.getCurrentUser();
						res = P2PNetworkInterface.P2PInvestDetail(
								AccountMypurseReceivedActivity.this,
								P2PApplication.baseUrl, mLoginEnity
								.getMemberId(), "2",
								String.valueOf(page), String.valueOf(10));
					} catch (PayException e) {
						e.printStackTrace();
						// Building a failed Response here lets onPosExcute report a network
						// exception the same way as a server-side failure, through errorMsg.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// On failure, dataArray and nowPage are left unchanged and only the message is
					// shown.
					if (res.flag == 0) {
						showMsg(res.errorMsg);
					} else {
						if (isMore) {
							List<InvestDetailEnity> temp = onPraseData((JSONObject) res.data);
							if (temp != null && temp.size() > 0) {
								// nowPage advances only when the next page had rows, so after an
								// empty page the next pull-up asks for the same page again.
								nowPage = nowPage + 1;
								dataArray.addAll(temp);
							}
						}else{
							// A refresh clears the old rows first; if page 1 comes back empty the
							// list stays empty and nowPage keeps its previous value.
							dataArray.clear();
							List<InvestDetailEnity> temp = onPraseData((JSONObject) res.data);
							if (temp != null && temp.size() > 0) {
								nowPage=1;
								dataArray.addAll(temp);
							}
						}
						recoderConditionAdapter.notifyDataSetChanged();
					}
					// Both indicators are closed however the load ended, so the pull view is not
					// left in its loading state.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
				}
			};
			mInvestDetailTask.setMessage("正在加载");

		}
		mInvestDetailTask.excute();
	}

	public class RecoderConditionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataArray.size();
		}

		@Override
		public Object getItem(int i) {
			return dataArray.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			InvestDetailEnity infoBean = (InvestDetailEnity) getItem(i);
			FormatString f=new FormatString();
			ViewHolder myViewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.all_notes_list_item, null);
				myViewHolder = new ViewHolder();
				myViewHolder.notesTitle=(TextView) convertView.findViewById(R.id.allNotesListItemNotesTitle);//标题类型
				myViewHolder.money=(TextView) convertView.findViewById(R.id.allNotesListItemNotesMoney);//金额
				myViewHolder.ID=(TextView) convertView.findViewById(R.id.allNotesListItemNotesID);//订单号
				myViewHolder.time=(TextView) convertView.findViewById(R.id.allNotesListItemNotesTime);//时间
				myViewHolder.state=(TextView) convertView.findViewById(R.id.allNotesListItemNotesState);//状态
				convertView.setTag(myViewHolder);
			} else {
				myViewHolder = (ViewHolder) convertView.getTag();
			}
			// The money type code chooses both the title (selectOrderType) and the state text
			// (select); Integer.valueOf throws NumberFormatException if the field is not a number.
			myViewHolder.notesTitle.setText(selectOrderType(Integer.valueOf(infoBean.getMoneyType())));
			myViewHolder.money.setText("¥ " + f.formatStringToTwoDecimal(infoBean.getMoneyCount()));
			myViewHolder.ID.setText(infoBean.getOrderID());
			myViewHolder.time.setText(infoBean.getEntrytime());
			myViewHolder.state.setText(select(Integer.valueOf(infoBean.getMoneyType())));
			return convertView;
		}

		class ViewHolder {
			TextView notesTitle;
			TextView money;
			TextView ID;
			TextView time;
			TextView state;
		}
	}
	/**
	 * 选择资金状态
	 * @param type
	 * @return
	 */
	private String select(int type)
	{
		// Codes 0 to 5 map to their labels; any other code returns null.
		String state=null;
		switch (type) {
		case 0://收入
			state="收入";
			break;
		case 1://支出
			state="支出";
			break;
		case 2://冻结
			state="冻结";
			break;
		case 3://解冻
			state="解冻";
			break;
		case 4://冻结转出
			state="冻结转出";
			break;
		case 5://冻结转入
			state="冻结转入";
			break;
		default:
			break;
		}
		return state;
	}
	/**
	 * 选择交易（订单）类型
	 *  0 : 借款
        1 : 投资
        2 : 还款
        3 : 转入
        4 : 转出
        5 : 充值
        6 : 提现
        7 : 放款
        8 : 清算
        9 : 流标退款
	 * @param type
	 * @return
	 */
	private String selectOrderType(int type)
	{
		// Codes 0 to 9 map to the labels in the comment above; any other code returns null.
		String settlement=null;
		switch (type) {
		case 0:
			settlement="借款";
			break;
		case 1:
			settlement="投资";
			break;
		case 2:
			settlement="还款";
			break;
		case 3:
			settlement="转入";
			break;
		case 4:
			settlement="转出";
			break;
		case 5:
			settlement="充值";
			break;
		case 6:
			settlement="提现";
			break;
		case 7:
			settlement="放款";
			break;
		case 8:
			settlement="清算";
			break;
		case 9:
			settlement="流标退款";
			break;
		default:
			break;
		}
		return settlement;
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// Example: with PageCount "2" and nowPage 2, 2 >= 2 so no request is sent and only the
		// footer indicator is closed; with PageCount "5" page 3 is fetched and appended.
		if (nowPage >= Integer.valueOf(pageCount)) {
			showMsg("已到底部了");
			mAbPullToRefreshView.onFooterLoadFinish();
		}else {
			loadData(true);
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		// Pull-down always goes through loadData(false), which fetches page 1 and replaces the
		// list.
		loadData();
	}
	private List<InvestDetailEnity> onPraseData(JSONObject data) {

		List<InvestDetailEnity> datas = null;
		if (data != null) {
			// pageCount is updated from every non-null response, even one whose List is empty.
			pageCount = data.optString("PageCount");
			JSONArray json = (JSONArray) data.opt("List"); 
			// A missing or empty List returns null, and a null data object also returns null;
			// callers treat both as no new rows.
			if (json != null&&json.length() >0) {
				datas=new ArrayList<InvestDetailEnity>();
				for (int i = 0; i < json.length(); i++) {
					try {
						InvestDetailEnity investDetailEnity =InvestDetailEnity.onParseResponse(json.getJSONObject(i));
						datas.add(investDetailEnity);
					} catch (JSONException e) {
						// A record that fails to parse is skipped, so a page can yield fewer rows
						// than the server sent.
						e.printStackTrace();
					}
				}
			}else{
				return null;
			}
		}
		return datas;
	}
}
