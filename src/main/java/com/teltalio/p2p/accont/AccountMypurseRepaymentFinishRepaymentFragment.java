/*
 * Fragment that lists the current user's repayment records, ten per page, appended to dataArray as
 * the user pulls up, with pull-down starting over from page 1. onCreateView builds the list and
 * issues the first load. onFooterLoad increments nowPage before it decides whether to fetch, and
 * onHeaderRefresh resets nowPage and swaps in a fresh list before fetching. One P2PAsyncTask,
 * created once and reused, reads nowPage in the background, then on the UI thread appends the
 * parsed rows and records pageCount, or on failure steps nowPage back so the same page can be
 * requested again. The adapter turns each record's amounts, term numbers and rate into display
 * strings.
 */
package com.teltalio.p2p.accont;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.enity.RepaymentNotesEnity;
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

/**
 * 账户还款已完成 listFragment
 *
 */
@SuppressLint("NewApi")
public class AccountMypurseRepaymentFinishRepaymentFragment extends Fragment implements
		AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener{

	private ListView listView;
	private RecoderConditionAdapter recoderConditionAdapter = new RecoderConditionAdapter();
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Page to request next. onFooterLoad increments it before a load and a failed load decrements
	 * it again, so after a failure it points back at the last page that was requested
	 * successfully.
	 */
	private int nowPage=1;
	/**
	 * Server-reported total page count, kept as text; overwritten from PageCount on every
	 * successful response with a non-null data object.
	 */
	private String pageCount="1";
	/**
	 * The adapter reads this field on every call, so replacing the list in onHeaderRefresh empties
	 * the display at once.
	 */
	private List<RepaymentNotesEnity> dataArray;
	private P2PAsyncTask mRepaymentTask = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.account_mypurse_repayment_finish_repayment_fragment, null);
		dataArray=new ArrayList<RepaymentNotesEnity>();
		setListView(view);
		loadData();
		return view;
	}

	private void setListView(View view) {
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.accountMypurseRepaymentFinishRepaymentFragmentPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));

		listView=(ListView) view.findViewById(R.id.accountMypurseRepaymentFinishRepaymentFragmentList);
		RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.all_notes_list_listview_head, null);
		listView.addHeaderView(hearderViewLayout);
		listView.setAdapter(recoderConditionAdapter);
	}

	private void loadData() {
		// The task is built only on the first call and rerun afterwards; each run reads the
		// current nowPage, which the pull listeners set before calling loadData.
		if (mRepaymentTask == null) {
			mRepaymentTask = new P2PAsyncTask(getActivity(), mAbPullToRefreshView) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						LoginEnity mLoginEnity = new LoginEnity();
						mLoginEnity = P2PApplication.getCurrentUser();
						res = P2PNetworkInterface.P2PRepaymentNotesList(
								getActivity(),
								P2PApplication.baseUrl, mLoginEnity
								.getMemberId(), "1",
								String.valueOf(nowPage), String.valueOf(10));
					} catch (PayException e) {
						e.printStackTrace();
						
						// A failed Response is built so that onPosExcute reports the exception
						// message through the same path as a server-side failure.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if (res.flag == 0) {
						// Undoes the increment from onFooterLoad, but never below page 1. Example:
						// a pull-up moves nowPage from 2 to 3, page 3 fails, and nowPage goes back
						// to 2.
						if (nowPage > 1) {
							nowPage--;
						}
						showMsg(res.errorMsg);
					} else {
						RepaymentNotesEnity repaymentNotesEnity=new RepaymentNotesEnity();
						JSONObject data=(JSONObject) res.data;
						if (data != null) {
							pageCount = data.optString("PageCount");
							JSONArray json = (JSONArray) data.opt("List");
							// Rows are only ever appended here; the list is cleared only in
							// onHeaderRefresh, which replaces dataArray before it reloads.
							if (json != null) {
									for (int i = 0; i < json.length(); i++) {
										try {
											repaymentNotesEnity=RepaymentNotesEnity.onParseResponse(json.getJSONObject(i));
										} catch (JSONException e) {
											e.printStackTrace();
											// Skipping here keeps the previously parsed record
											// from being added a second time when a later entry
											// fails to parse.
											continue;
										}
										dataArray.add(repaymentNotesEnity);
									}
									recoderConditionAdapter.notifyDataSetChanged();
							}
						}
					}
					// Both indicators are closed on success and on failure alike, so the pull view
					// is not left in its loading state.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
				}
			};
			mRepaymentTask.setMessage("正在加载");

		}
		mRepaymentTask.excute();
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
			RepaymentNotesEnity infoBean = (RepaymentNotesEnity) getItem(i);
			FormatString f=new FormatString();
			ViewHolder myViewHolder;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.account_mypurse_repayment_finish_repayment_fragment_item196, null);
				myViewHolder = new ViewHolder();
				myViewHolder.title=(TextView) convertView.findViewById(R.id.accountMypurseRepaymentFinishRepaymentFragmentItemTitle);//标题
				myViewHolder.money=(TextView) convertView.findViewById(R.id.accountMypurseRepaymentfinishRepaymentPlanFragmentItemBottomBodyRepayLoanMoneyNum);//这期待还
				myViewHolder.APRNum=(TextView) convertView.findViewById(R.id.accountMypurseRepaymentFinishRepaymentFragmentItemAPRNum);//共多少期
				myViewHolder.TimeLimit=(TextView) convertView.findViewById(R.id.accountMypurseRepaymentFinishRepaymentFragmentItemTimeLimit);//第多少期
				myViewHolder.time=(TextView) convertView.findViewById(R.id.accountMypurseRepaymentFinishRepaymentFragmentItemTime);//还款时间
				myViewHolder.tvRate=(TextView) convertView.findViewById(R.id.accountMypurseRepaymentfinishRepaymentPlanFragmentItemTopBodyRateNum);//利率
				myViewHolder.tvFineMoney=(TextView) convertView.findViewById(R.id.accountMypurseRepaymentfinishRepaymentPlanFragmentItemBottomBodyRepayFineMoneyNum);//罚息
				myViewHolder.tvAccrualMoney=(TextView) convertView.findViewById(R.id.accountMypurseRepaymentfinishRepaymentPlanFragmentItemBottomBodyAccrualMoneyNum);//已还利息
				myViewHolder.tvLoamMoney=(TextView) convertView.findViewById(R.id.accountMypurseRepaymentfinishRepaymentPlanFragmentItemTopBodyMoneyNum);//借款金额
				convertView.setTag(myViewHolder);
			} else {
				myViewHolder = (ViewHolder) convertView.getTag();
			}
			myViewHolder.title.setText(infoBean.getName());//标题
			
			// Empty amount strings are shown as 0.0 instead of reaching Double.valueOf; each
			// Double is turned back into a string with toString before two-decimal formatting.
			Double doubleReMoney=0.0;
			if (!StringUtil.isEmpty(infoBean.getReMoney())) {
				doubleReMoney=Double.valueOf(infoBean.getReMoney());
			}
			Double doubleReAccrual=0.0;
			if (!StringUtil.isEmpty(infoBean.getReAccrual())) {
				doubleReAccrual=Double.valueOf(infoBean.getReAccrual());
			}
			myViewHolder.money.setText("¥" +f.formatStringToTwoDecimal(doubleReMoney.toString()));//这期待还
			myViewHolder.APRNum.setText(infoBean.getLoanExpect() +"期");//共多少期
			myViewHolder.TimeLimit.setText("第" +infoBean.getCurrentTerm() +"期");//第多少期
			myViewHolder.time.setText(infoBean.getReTime());//还款时间
			
			// The stored rate is multiplied by 100 for display, for example "0.5" shows as 50.0%;
			// Double.valueOf needs a numeric LoanRate here.
			double rate=Double.valueOf(infoBean.getLoanRate());
			myViewHolder.tvRate.setText(rate*100 + "%");//利率
			// The penalty interest is shown as the text the record holds, without two-decimal
			// formatting.
			myViewHolder.tvFineMoney.setText("¥" + infoBean.getReAddAccrual());//罚息
			myViewHolder.tvLoamMoney.setText("¥" +f.formatStringToTwoDecimal(infoBean.getLoanMoney()));//借款金额
			myViewHolder.tvAccrualMoney.setText("¥" + f.formatStringToTwoDecimal(doubleReAccrual.toString()));//已还利息
			return convertView;
		}

		class ViewHolder {
			TextView title;//标题
			TextView money;//这期待还
			TextView APRNum;//共多少期
			TextView TimeLimit;//第多少期
			TextView time;//还款时间
			TextView tvAccrualMoney;//已还利息
			TextView tvRate;//利率
			TextView tvFineMoney;//罚息
			TextView tvLoamMoney;//借款金额
		}
	}

	/**
	 * Null or empty messages are dropped, so a failure that carries no message shows no toast.
	 */
	protected void showMsg(String errorMsg) {
		if (errorMsg != null && errorMsg.length() > 0) {
			Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// The page is advanced before the bound check. Example: with PageCount "3" and nowPage 3,
		// nowPage becomes 4, and since 4 > 3 no request is sent and only the footer indicator is
		// closed.
		nowPage++;
		if (nowPage > Integer.valueOf(pageCount)) {
			showMsg("已到底部了");
			mAbPullToRefreshView.onFooterLoadFinish();
		}else {
			loadData();
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		// Resetting nowPage and putting in an empty list before the fetch means the response is
		// appended onto an empty list; the adapter is notified at once so the old rows disappear
		// while loading.
		nowPage=1;
		dataArray=new ArrayList<RepaymentNotesEnity>();
		recoderConditionAdapter.notifyDataSetChanged();
		loadData();
	}

}
