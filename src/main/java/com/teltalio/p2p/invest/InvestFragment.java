/*
 * Shows loan products in a paged, pull-to-refresh list with two tabs. Each tab's items and saved
 * page counters live on a Status enum constant, and the adapter always reads the list of the
 * constant held in status. loadData runs a background task that fetches the page in nowPage for
 * the current tab's id, then appends the parsed items and stores the server's PageCount. Pulling
 * down clears the current tab and reloads page 1, pulling up advances nowPage until it passes
 * pageCount, and switching tabs saves one tab's counters and restores the other's.
 */
package com.teltalio.p2p.invest;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.image.AbImageLoader;
import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.ProductListEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.accont.AccountFragmentInterface;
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

public class InvestFragment extends Fragment implements AdapterView.OnItemClickListener, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	
	/**
	 * Holds the inflated layout across onCreateView calls, so the list, its listeners and loaded
	 * data survive the view being recreated.
	 */
	private View cacheView;
	private ListView listView;
	private RecoderConditionAdapter recoderConditionAdapter = new RecoderConditionAdapter(); 
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Page most recently requested, starting at 1; stepped back on a failed load so the same page
	 * is asked for again.
	 */
	private int nowPage = 1;
	/**
	 * Total page count as a string taken from the server's PageCount, compared against nowPage in
	 * onFooterLoad.
	 */
	private String pageCount = "1";
	private AbImageLoader mAbImageLoader = null;
	/**
	 * Built once on the first loadData call and reused for every later fetch.
	 */
	private P2PAsyncTask mLoginTask = null;
	/**
	 * The active tab; the adapter, item clicks and loads all read this field, so reassigning it
	 * switches which list is shown and filled.
	 */
	Status status = Status.STATUS_NAMEL;
	
	private String biaoYOUzhiCode = "1";
	private String biaoYOUzhi = "优质标";
	private String biaoNomalCode = "0";
	private String biaoNomal = "普通标";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call sets up the image loader, list and data. Enum constants outlive the
		// fragment, so both lists are reset here before the first load.
		if (cacheView == null) {
			nowPage = 1;
			cacheView = inflater.inflate(R.layout.investfragment, null);
			
			mAbImageLoader = AbImageLoader.newInstance(getActivity());
			mAbImageLoader.setLoadingImage(R.drawable.loadtu);
			mAbImageLoader.setErrorImage(R.drawable.morentupian);
			mAbImageLoader.setEmptyImage(R.drawable.morentupian);
			mAbImageLoader.setMaxWidth(0);
			mAbImageLoader.setMaxHeight(0);
			
			setListView(cacheView);
			Status.STATUS_GREAD.init();
			Status.STATUS_NAMEL.init();
			loadData(-1);
		} else {
			// A view with a parent cannot be added to another parent, so the cached view is
			// detached before it is returned again.
			ViewGroup parent = (ViewGroup) cacheView.getParent();
			if(parent != null) {
				parent.removeView(cacheView);
			}
		}
		return cacheView;
	}
	
	private void setListView(View view) {
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.investPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		
		
		
		listView = (ListView)view.findViewById(R.id.investList);
		listView.setOnItemClickListener(this);
		listView.setAdapter(recoderConditionAdapter);
		
		RadioGroup tabbar = (RadioGroup) view.findViewById(R.id.accountMypurseInvestRadioGroup);
		
		tabbar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Saves the counters of the tab being left before status changes. If checkedId
				// matches neither button, status stays the same and these values are simply
				// restored.
				status.savedPage = nowPage;
				status.savedPageCount = pageCount;
				if(checkedId == R.id.accountMypurseInvestGreadButton) {
					status = Status.STATUS_GREAD;
					// The adapter's getCount and getItem read the new status, so this swaps the
					// visible list without copying any items.
					recoderConditionAdapter.notifyDataSetChanged();
				} else if (checkedId == R.id.accountMypurseInvestNomalButton){
					status = Status.STATUS_NAMEL;
					recoderConditionAdapter.notifyDataSetChanged();
				}
				nowPage = status.savedPage;
				pageCount = status.savedPageCount;
				// A tab with no items yet is loaded from page 1; one with items keeps its restored
				// page and count.
				if (status.dataArray.isEmpty()) {
					nowPage = 1;
					loadData(-1);
				}
			}
		});
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the current tab's list directly because the list has no header
		// views. Nothing happens on click unless the host activity implements
		// AccountFragmentInterface.
		ProductListEnity item = status.dataArray.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("ProductID", item.getLoanID());
		bundle.putString("MemberId", item.getMemberId());//标的所属的会员Id
		Activity activity = getActivity();
		if (activity instanceof AccountFragmentInterface) {
			AccountFragmentInterface mMainActivity = (AccountFragmentInterface)activity;
			mMainActivity.goActivity(ProductDetailActivity.class, bundle);
		}
		
	}
	
	/**
	 * Uses view-holder recycling. Every bound field is set in each branch so a reused row does not
	 * keep values from an earlier item.
	 */
	public class RecoderConditionAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return status.dataArray.size();
		}

		@Override
		public Object getItem(int position) {
			return status.dataArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductListEnity item = (ProductListEnity)getItem(position);
			ViewHolder mViewHolder;  
			FormatString formatString = new FormatString();
			// Rows are filled only for non-null items.
			if (item != null) {
				if (convertView == null) {
					convertView =getActivity().getLayoutInflater().inflate(R.layout.homepagestyle1fragment_item, null);  
					mViewHolder = new ViewHolder();  
					mViewHolder.productName = (TextView) convertView.findViewById(R.id.productName);
					mViewHolder.moneyNum = (TextView) convertView.findViewById(R.id.moneyNum);
					mViewHolder.profitNum = (TextView) convertView.findViewById(R.id.profitNum);
					mViewHolder.timeLimitNum = (TextView) convertView.findViewById(R.id.timeLimitNum);
					mViewHolder.paceNum = (TextView) convertView.findViewById(R.id.paceNum);
					mViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
					mViewHolder.relInvest = (RelativeLayout)convertView.findViewById(R.id.bidStateBG);
					mViewHolder.relFinish = (RelativeLayout)convertView.findViewById(R.id.bidStateFinishBG);
					mViewHolder.relShut = (RelativeLayout)convertView.findViewById(R.id.bidStateShutBG);
					mViewHolder.relFlowStandard = (RelativeLayout)convertView.findViewById(R.id.bidStateFlowStandardBG);
					mViewHolder.relRevoke = (RelativeLayout)convertView.findViewById(R.id.bidStateRevokeBG);
					mViewHolder.paceBar = (RelativeLayout)convertView.findViewById(R.id.paceBar);
					mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
					mViewHolder.xinBiao = (ImageView) convertView.findViewById(R.id.bidStyle);
					mViewHolder.tuBiaoFang = (ImageView) convertView.findViewById(R.id.bidStyle_fang);
					mViewHolder.titleSanFang = (TextView) convertView.findViewById(R.id.home_page_title_disanfang);
					mViewHolder.bidStateText = (TextView) convertView.findViewById(R.id.bidStateText);
					mViewHolder.bidStateImage = (ImageView) convertView.findViewById(R.id.bidStateImage);
					convertView.setTag(mViewHolder);  
				} else {
					mViewHolder = (ViewHolder)convertView.getTag();
				}
				
				mViewHolder.titleSanFang.setText(item.getTPName());
				
				if (item.getReNew() == 0) {
					mViewHolder.xinBiao.setVisibility(View.GONE);
				}else {
					mViewHolder.xinBiao.setVisibility(View.VISIBLE);
				}
				
				// Loan type codes 1, 3 and 4 each pick an icon. Any other code clears the
				// background with resource 0 so a recycled row loses its old icon.
				String loanTypeCode = item.getLoanTypeCode();
				if ("1".equals(loanTypeCode)) {
					mViewHolder.tuBiaoFang.setBackgroundResource(R.drawable.loan_type_ya);
				}else if ("3".equals(loanTypeCode)) {
					mViewHolder.tuBiaoFang.setBackgroundResource(R.drawable.loan_type_stream);
				}else if ("4".equals(loanTypeCode)) {
					mViewHolder.tuBiaoFang.setBackgroundResource(R.drawable.loan_type_strust);
				}else {
					mViewHolder.tuBiaoFang.setBackgroundResource(0);
				}
				
				
				// An invest status of "0" shows the bid label and icon, and every other value
				// shows the full-bid label and icon.
				if ("0".equals(item.getInvestStatus())) {
					mViewHolder.bidStateText.setText("投标");
					mViewHolder.bidStateImage.setBackgroundResource(R.drawable.makebid);
				}else {
					mViewHolder.bidStateText.setText("已满标");
					mViewHolder.bidStateImage.setBackgroundResource(R.drawable.homepagestyle1_fragment_finish_icon);
				}
				
				mViewHolder.productName.setText(item.getName());//标名题
				// Double.valueOf throws if the loan amount is not numeric, so the server must send
				// a number here. The value is also the divisor for the progress percentage below.
				Double money =  Double.valueOf(item.getLoanMoney());
				mViewHolder.moneyNum.setText(formatString.formatStringToTwoDecimal(item.getLoanMoney()));
				
				Double d = 0d;
				String rate = item.getYieldRate();// 利率
				// The rate is a fraction scaled to a percentage, e.g. "0.125" becomes 12.5 before
				// formatting. An empty rate shows 0.
				if(!StringUtil.isEmpty(rate)){
					d = Double.valueOf(rate)*100;
				}
				mViewHolder.profitNum.setText(formatString.formatStringToTwoDecimal(d.toString())+"%");
				
				mViewHolder.timeLimitNum.setText(item.getLoanExpect()+"个月");
				
				int i = 0;
				if (!StringUtil.isEmpty(item.getArLoanMoney())) {
					// Funded amount over total amount times 100, truncated by intValue. For
					// example, 3333 of 10000 gives 33.33, which becomes 33 for both the text and
					// the progress bar.
					i = 	(Double.valueOf(Double.valueOf(Double.valueOf(item.getArLoanMoney()) / money) * 100)).intValue();
				}
				mViewHolder.paceNum.setText(i + "%" );
				mViewHolder.progressBar.setProgress(i);
				
				String mLoanStatusString = item.getStatus();// 标的状态
				// The status string must parse as an integer. Codes 6 to 16 each pick exactly one
				// of the five state backgrounds, and only code 6 shows the progress bar.
				int a =  Integer.valueOf(mLoanStatusString);
				
				if ( a== 6 ) {
					mViewHolder.relInvest.setVisibility(View.VISIBLE);
					mViewHolder.relFinish.setVisibility(View.GONE);
					mViewHolder.relShut.setVisibility(View.GONE);
					mViewHolder.relFlowStandard.setVisibility(View.GONE);
					mViewHolder.relRevoke.setVisibility(View.GONE);
					mViewHolder.paceBar.setVisibility(View.VISIBLE);
				}else if (a ==7 || a==8 || a==9 || a==10  || a==11 || a==13) {
					mViewHolder.relInvest.setVisibility(View.GONE);
					mViewHolder.relFinish.setVisibility(View.VISIBLE);
					mViewHolder.relShut.setVisibility(View.GONE);
					mViewHolder.relFlowStandard.setVisibility(View.GONE);
					mViewHolder.relRevoke.setVisibility(View.GONE);
					mViewHolder.paceBar.setVisibility(View.GONE);
				}else if (a ==12 || a == 14) {
					mViewHolder.relInvest.setVisibility(View.GONE);
					mViewHolder.relFinish.setVisibility(View.GONE);
					mViewHolder.relShut.setVisibility(View.VISIBLE);
					mViewHolder.relFlowStandard.setVisibility(View.GONE);
					mViewHolder.relRevoke.setVisibility(View.GONE);
					mViewHolder.paceBar.setVisibility(View.GONE);
				}else if (a==15) {
					mViewHolder.relInvest.setVisibility(View.GONE);
					mViewHolder.relFinish.setVisibility(View.GONE);
					mViewHolder.relShut.setVisibility(View.GONE);
					mViewHolder.relFlowStandard.setVisibility(View.VISIBLE);
					mViewHolder.relRevoke.setVisibility(View.GONE);
					mViewHolder.paceBar.setVisibility(View.GONE);
				}else if (a==16) {
					mViewHolder.relInvest.setVisibility(View.GONE);
					mViewHolder.relFinish.setVisibility(View.GONE);
					mViewHolder.relShut.setVisibility(View.GONE);
					mViewHolder.relFlowStandard.setVisibility(View.GONE);
					mViewHolder.relRevoke.setVisibility(View.VISIBLE);
					mViewHolder.paceBar.setVisibility(View.GONE);
				}
				
				mAbImageLoader.display(mViewHolder.imageView, item.getMainImage());
			}
			return convertView;
		}
		
		class ViewHolder {  
			TextView productName;
			TextView moneyNum;
			TextView profitNum;
			TextView timeLimitNum;
			TextView paceNum;
			ProgressBar progressBar;
			RelativeLayout relInvest;
			RelativeLayout relFinish;
			RelativeLayout relShut;
			RelativeLayout relFlowStandard;
			RelativeLayout relRevoke;
			RelativeLayout paceBar;
			ImageView imageView;
			ImageView xinBiao;
			ImageView tuBiaoFang;
			TextView  titleSanFang;
			TextView bidStateText;
			ImageView bidStateImage;
			
		}
	}
	
	/**
	 * state is captured by the task built on the first call, so later calls reuse that value.
	 * Every call here passes -1. status.id and nowPage are read when the task runs, so they
	 * reflect the tab and page current at that moment.
	 */
	private void loadData(final int state) {
		if (mLoginTask == null) {
			mLoginTask = new P2PAsyncTask(getActivity(),mAbPullToRefreshView) {
				Response res = null;
				@Override
				public void doInBack() {
					try {
						// Requests 10 items per page for the page in nowPage and the current tab's
						// id.
						res = P2PNetworkInterface.P2PProductListV194(getActivity(),
											P2PApplication.baseUrl, P2PApplication.getP2PMemberID(),
											 String.valueOf(nowPage),String.valueOf(10),String.valueOf(state),status.id,"0");
					} catch (PayException e) {
						e.printStackTrace();
						// A PayException becomes a failed Response carrying its message, so
						// onPosExcute handles failures and server errors the same way.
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
						// Undoes the increment made by onFooterLoad so the next pull-up requests
						// the same page. Page 1 is never decremented.
						if (nowPage > 1) {
							nowPage--;
						}
					}else {
						 
						 ProductListEnity productListEnity = new  ProductListEnity();
						 JSONObject json = (JSONObject)res.data;
						 if (json != null) {
							 pageCount = json.optString("PageCount");
							 // Items are appended to the current tab's list. A refresh empties
							 // that list first in onHeaderRefresh, so pages build up in order.
							 JSONArray array = (JSONArray) json.opt("List");
							 if (array != null) {
								for(int i = 0; i < array.length(); i++) {
									try {
										productListEnity = ProductListEnity.onParseResponse(array.getJSONObject(i));
									} catch (JSONException e) {
										e.printStackTrace();
										// An entry that fails to parse is skipped, and the rest of
										// the page is still added.
										continue;
									}
									status.dataArray.add(productListEnity);
								}
								recoderConditionAdapter.notifyDataSetChanged();
							 }
						 }
					}
					// Both indicators are stopped on every outcome, whichever gesture started the
					// load.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
				}
			};
			mLoginTask.setMessage(getResources().getString(R.string.load_));
		}
		mLoginTask.excute();
	}
	protected void showMsg(String msg) {
		// Empty messages are ignored. The activity check avoids building a toast without a context
		// after the fragment has detached.
		if (msg != null && msg.length() > 0) {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView pullToRefreshView) {
		// The page is incremented before the check. With pageCount "3" and nowPage 3, it becomes
		// 4, which is greater than 3, so only the bottom message shows and the footer spinner
		// stops. The page stays above the count until a refresh resets it to 1.
		nowPage++;
		if(nowPage > Integer.valueOf(pageCount)){
			showMsg(getResources().getString(R.string.has_bottom));
			mAbPullToRefreshView.onFooterLoadFinish();
		}else{
			loadData(-1);
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView pullToRefreshView) {
		nowPage = 1;
		// Clears only the current tab, including its saved counters, and notifies the adapter so
		// the list empties at once instead of showing stale rows until page 1 arrives.
		status.init();
		recoderConditionAdapter.notifyDataSetChanged();
		loadData(-1);
	}

	/**
	 * Each constant keeps its own product list, and the adapter always reads the list of the
	 * current status, so switching tabs swaps the data source without copying. Enum constants are
	 * single shared instances, so a new fragment empties both lists before its first load.
	 */
	enum Status {
		STATUS_GREAD("1"),STATUS_NAMEL("0");
		Status(String id) {
			this.id = id;
		}
		/**
		 * Sent with each request to select which products the server returns for this tab.
		 */
		String id;
		private List<ProductListEnity> dataArray = new ArrayList<ProductListEnity>();
		/**
		 * Page and count kept for this tab while the other tab is active. They are written and
		 * read only by the tab-change listener.
		 */
		int savedPage = 1;
		String savedPageCount = "1";
		/**
		 * Replaces the list with a new one instead of clearing it, and resets the saved counters
		 * to page 1 of 1.
		 */
		public void init() {
			dataArray = new ArrayList<ProductListEnity>();
			savedPage = 1;
			savedPageCount = "1";
		}
	}

}
