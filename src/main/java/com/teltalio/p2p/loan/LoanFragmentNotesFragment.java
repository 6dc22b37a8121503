/*
 * Shows the current user's loan records in a pull-to-refresh list that is fetched ten rows per
 * page. loadData runs one reused P2PAsyncTask: its background step requests page nowPage, and its
 * completion step appends the parsed rows to dataArray, stores the server's page count and ends
 * both refresh animations. Pulling down resets to page 1 with a fresh list, and pulling up
 * advances the page until it passes the stored count. The adapter renders each record's status,
 * amount, rate and term, and tapping a record whose status is "6" opens FailedInfoActivity for
 * that loan.
 */
package com.teltalio.p2p.loan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.enity.ProductListEnity;
import com.teltalio.p2p.R;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanFragmentNotesFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener{
	
	/**
	 * 数据变量
	 */
	private RecoderConditionAdapter recoderConditionAdapter = new RecoderConditionAdapter();
	private ListView listView;
	private List<ProductListEnity> dataArray;// 数据源  
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * The 1-based page most recently requested; it is rolled back on failure so that the next
	 * pull-up retries the same page.
	 */
	private int nowPage = 1;
	/**
	 * Kept as the server's string and parsed with Integer.valueOf in onFooterLoad, so it must hold
	 * an integer. Starting at "1" stops paging after page 1 until a response arrives.
	 */
	private String pageCount = "1";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.loan_fragment_notes_fragment, null);
		// The list is created before setListView and loadData run, because the adapter's getCount
		// reads it.
		dataArray = new ArrayList<ProductListEnity>();// 数据源  
		setListView(view);
		loadData();
		return view;
	}
	
	private void setListView(View view){
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.loanFragmentNotesPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular)); 
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular)); 
		
		listView = (ListView) view.findViewById(R.id.loanFragmentNotesFragmentList);
		listView.setAdapter(recoderConditionAdapter);
		listView.setOnItemClickListener(listener);
	}
	
	private void loadData() {
		// The task is built once and reused by each later load; its callbacks read nowPage and
		// dataArray from the fragment, so each run sees their current values.
		if (this.mLoginTask == null) {
			this.mLoginTask = new P2PAsyncTask(this.getActivity(),this.mAbPullToRefreshView) {
				private Response res = null;

				@Override
				public void doInBack() {
					try {
						LoginEnity loginEnity = new LoginEnity();
						loginEnity = P2PApplication.getCurrentUser();
						res = P2PNetworkInterface.P2PLoanNotesV194(LoanFragmentNotesFragment.this.getActivity(), 
								P2PApplication.baseUrl, 
								loginEnity.getMemberId(), 
								String.valueOf(nowPage), 
								String.valueOf(10));
					} catch (PayException e) {
						e.printStackTrace();
						// A failed call is turned into a Response with flag 0, so onPosExcute
						// handles exceptions and server errors through the same branch.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();	
					if (res.flag == 0) {						
						showMsg(res.errorMsg);						
						// This undoes the increment made by onFooterLoad: if page 3 fails, nowPage
						// drops back to 2 and the next pull-up requests 3 again. It never goes
						// below 1.
						if (nowPage > 1) {
							nowPage--;
						}
					} else {
						JSONObject json = (JSONObject)res.data;
						ProductListEnity productListEnity = null;
						if(json!=null)
						{
							LoanFragmentNotesFragment.this.pageCount = json.optString("PageCount");
							JSONArray jsonArray = (JSONArray)json.opt("List");
							if(jsonArray!=null)
							{
								for(int i=0;i<jsonArray.length();i++){
									try {
										productListEnity = ProductListEnity.onParseResponse(jsonArray.getJSONObject(i));
										// Rows are appended rather than replacing the list, so
										// pages accumulate; a pull-down clears them by swapping in
										// a new list first.
										dataArray.add(productListEnity);
									} catch (JSONException e) {
										// A row that fails to parse is skipped, and the remaining
										// rows are still added.
										e.printStackTrace();
									}
								}
								recoderConditionAdapter.notifyDataSetChanged();
							}
						}
					}
					// Both finish calls run whatever gesture started the load, so the animation
					// that is running always stops.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
				}

			};
			
			this.mLoginTask.setMessage("正在加载");
		}

		this.mLoginTask.excute();
	}
	
	/**
	 * 数据控制
	 */
	private P2PAsyncTask mLoginTask = null;
	
	protected void showMsg(String str) {
		// Empty messages are dropped, as are messages that arrive after the fragment has lost its
		// activity.
		if (str != null && str.length() > 0) {
			if (this.getActivity() != null)
				Toast.makeText(this.getActivity(), str, Toast.LENGTH_LONG)
						.show();
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		nowPage++;
		// The page is incremented before the check: with pageCount "3" and nowPage 3, a pull-up
		// makes 4, which is greater than 3, so it shows the bottom notice without making a
		// request.
		if(nowPage>Integer.valueOf(pageCount))
		{
			showMsg("已到底部了");
			mAbPullToRefreshView.onFooterLoadFinish();
		}
		else
		{
			loadData();
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		nowPage = 1;
		// A new list is assigned rather than cleared; the adapter reads the field on each call, so
		// the notify below empties the list on screen before the request returns.
		dataArray = new ArrayList<ProductListEnity>();// 数据源  
		recoderConditionAdapter.notifyDataSetChanged();
		loadData();
	}
	
	/**
	 * 点击事件
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ProductListEnity productListEnity =  (ProductListEnity)recoderConditionAdapter.getItem(position);
			// Only rejected records, status "6", lead to the failure details screen; taps on other
			// rows do nothing.
			if("6".equals(productListEnity.getStatus()))
			{
				Intent intent = new Intent(LoanFragmentNotesFragment.this.getActivity(),FailedInfoActivity.class);
				intent.putExtra("loanID",productListEnity.getLoanID());
				startActivity(intent);
			}
		}
	};
	
	public class RecoderConditionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataArray.size();
		}

		@Override
		public Object getItem(int position) {
			return dataArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductListEnity productListEnity = (ProductListEnity) getItem(position);
			FormatString formatString = new FormatString();
			
			// A null row skips binding and returns convertView as it was passed in.
			if (productListEnity != null) {
				ViewHolder myViewHolder;
				// Each recycled row is inflated once, and its view lookups are cached in a
				// ViewHolder stored as the row's tag.
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.loan_fragment_notes_fragment_item, null);
					myViewHolder = new ViewHolder();
					myViewHolder.titleState = (TextView) convertView.findViewById(R.id.loanFragmentNotesFragmentItemTitleState);
					myViewHolder.titleText = (TextView) convertView.findViewById(R.id.loanFragmentNotesFragmentItemTitleText);
					myViewHolder.bodyMoneyNum = (TextView) convertView.findViewById(R.id.loanFragmentNotesFragmentItemBodyMoneyNum);
					myViewHolder.bodyAPRNum = (TextView) convertView.findViewById(R.id.loanFragmentNotesFragmentItemBodyAPRNum);
					myViewHolder.bodyTimeLimitNum = (TextView) convertView.findViewById(R.id.loanFragmentNotesFragmentItemBodyTimeLimitNum);
					myViewHolder.bottomTimeNum = (TextView) convertView.findViewById(R.id.loanFragmentNotesFragmentItemBottomTimeNum);
					myViewHolder.bottomFalse =  (TextView) convertView.findViewById(R.id.loanFragmentNotesFragmentItemNotefalse);
					convertView.setTag(myViewHolder);
				} else {
					myViewHolder = (ViewHolder) convertView.getTag();
				}
				
				if(!StringUtil.isEmpty(productListEnity.getStatus()))
				{
					// Status codes 0 to 6 map to fixed labels; any other number shows the
					// unknown-status label.
					switch (Integer.valueOf(productListEnity.getStatus()))
					{
						case 0:
							myViewHolder.titleState.setText("待审核");
							break;
						case 1:
							myViewHolder.titleState.setText("已发布");
							break;
						case 2:
							myViewHolder.titleState.setText("正常关闭");
							break;
						case 3:
							myViewHolder.titleState.setText("违约关闭");
							break;
						case 4:
							myViewHolder.titleState.setText("已流标");
							break;
						case 5:
							myViewHolder.titleState.setText("已撤标");
							break;
						case 6:
							myViewHolder.titleState.setText("驳回");
							break;
						default:
							myViewHolder.titleState.setText("未知状态");
							break;
					}
				}
				
				// Visibility is set in both branches, because a recycled row otherwise keeps the
				// state of the record it showed before.
				if("6".equals(productListEnity.getStatus()))
				{
					myViewHolder.bottomFalse.setVisibility(View.VISIBLE);
				}
				else
				{
					myViewHolder.bottomFalse.setVisibility(View.GONE);
				}
				
				myViewHolder.titleText.setText(productListEnity.getName());
				myViewHolder.bodyMoneyNum.setText(formatString.formatStringToTwoDecimal(productListEnity.getLoanMoney()));
				Double aprNumDouble = 0.0;
				{
					String accrualRate = productListEnity.getLoanAccrualRate();
					if(!StringUtil.isEmpty(accrualRate))
					{
						// The rate is a fraction and is scaled to a percentage, so "0.125" becomes
						// 12.5 before formatting and the "%" suffix. An empty rate is shown as
						// 0.0.
						aprNumDouble = Double.valueOf(accrualRate)*100d;
					}
				}
				myViewHolder.bodyAPRNum.setText(formatString.formatStringToTwoDecimal(aprNumDouble.toString())+"%");
				if(!StringUtil.isEmpty(productListEnity.getLoanExpect()))
				{
					// The term is a count of months; an empty value shows "0个月" instead.
					myViewHolder.bodyTimeLimitNum.setText(productListEnity.getLoanExpect()+"个月");
				}
				else
				{
					myViewHolder.bodyTimeLimitNum.setText("0个月");
				}
				myViewHolder.bottomTimeNum.setText(productListEnity.getSubmitTime());
			}
			return convertView;
		}
		
		/**
		 * Holds the seven TextViews of one row so that getView avoids repeated findViewById calls
		 * on recycled views.
		 */
		class ViewHolder{
			TextView titleState;
			TextView titleText;
			TextView bodyMoneyNum;
			TextView bodyAPRNum;
			TextView bodyTimeLimitNum;
			TextView bottomTimeNum;
			TextView bottomFalse;
		}
	}
}
