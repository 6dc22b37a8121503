/*
 * Shows the current user's repayment plan as a paged, pull-to-refresh list and lets them repay the
 * top entry. onCreateView builds the list and calls loadData, which fetches page nowPage (ten
 * rows) on a background task and appends the parsed rows to dataArray, which the inner adapter
 * reads on every call. Tapping a row's repay button stores its position in item and opens
 * AccountRepaymentOfLoanActivity; a RESULT_OK return reloads from page one. The password-keyboard
 * callbacks read the same item to choose the loan and term for repayment(), whose success removes
 * that row.
 */
package com.teltalio.p2p.accont;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.enity.RepaymentNotesEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.BaseView;
import com.teltalio.p2p.base.BaseViewListener;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.InputPayPasswd;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包--还款计划
 */
@SuppressLint("NewApi")
public class AccountMypurseRepaymentRepaymentPlanFragment extends Fragment implements OnClickListener, BaseViewListener, OnHeaderRefreshListener, OnFooterLoadListener {
	/**
	 * Rows shown by the adapter; onHeaderRefresh replaces this list instead of clearing it, which
	 * works because every adapter method reads the field anew.
	 */
	private List<RepaymentNotesEnity> dataArray;
	private RecoderConditionAdapter recoderConditionAdapter = new RecoderConditionAdapter();
	private AlertDialog pwd;
	/**
	 * Built once by loadData and reused for every later load, so its background step reads nowPage
	 * as it stands when the task runs.
	 */
	private P2PAsyncTask mRepaymentTask;
	private InputPayPasswd keyBoard;
	private OnClickListener clickListener = this;
	/**
	 * Adapter position of the repay button last clicked; onClick sets it, and onCompelete and the
	 * repayment task's success branch both read it, so it must still point at the same row when
	 * the payment finishes.
	 */
	private int item;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView listView;
	private int nowPage = 1;// 当前页数
	/**
	 * Total page count as text, taken from the server's PageCount field and parsed with
	 * Integer.valueOf in onFooterLoad.
	 */
	private String pageCount = "1";// 总页数
	private String loanID = "";// 还款编号
	private String currentTerm = "";// 最近可还款的期数
	private String passWord = "";// 支付密码
	private P2PAsyncTask mPayTask;// 还款异步请求

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.account_mypurse_repayment_repayment_plan_fragment, null);
		dataArray = new ArrayList<RepaymentNotesEnity>();
		setListView(view);
		loadData();
		return view;
	}

	private void setListView(View view) {
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.accountMypurseRepaymentRepaymentPlanFragmentPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		listView = (ListView) view.findViewById(R.id.accountMypurseRepaymentRepaymentPlanFragmentList);
		RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.all_notes_list_listview_head, null);
		// The header row is added before setAdapter because older platform ListViews accept header
		// views only before an adapter is set.
		listView.addHeaderView(hearderViewLayout);
		listView.setAdapter(recoderConditionAdapter);
	}

	/**
	 * 网络加载数据
	 */
	private void loadData() {
		if (mRepaymentTask == null) {
			mRepaymentTask = new P2PAsyncTask(getActivity(), mAbPullToRefreshView) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						LoginEnity loginEnity = new LoginEnity();
						loginEnity = P2PApplication.getCurrentUser();
						// Every list request sends the member id, the fixed "2" argument, the
						// current page and a page size of 10.
						res = P2PNetworkInterface.P2PRepaymentNotesList(AccountMypurseRepaymentRepaymentPlanFragment.this.getActivity(), P2PApplication.baseUrl, loginEnity.getMemberId(), "2", String.valueOf(nowPage), String.valueOf(10));
					} catch (PayException e) {
						e.printStackTrace();
						// A PayException becomes a flag-0 Response, so onPosExcute takes the same
						// error path as a failed server reply.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if (res.flag == 0) {
						// Undoes the increment made by onFooterLoad so the next pull asks for the
						// same page again; page 1 is never lowered.
						if (nowPage > 1) {
							nowPage--;
						}
						AccountMypurseRepaymentRepaymentPlanFragment.this.showMsg(res.errorMsg);
					} else {
						RepaymentNotesEnity repaymentNotesEnity = new RepaymentNotesEnity();
						JSONObject json = (JSONObject) res.data;
						if (json != null) {
							pageCount = json.optString("PageCount");
							JSONArray array = (JSONArray) json.opt("List");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									try {
										// A row that fails to parse is skipped, and the rest of
										// the page still loads.
										repaymentNotesEnity = RepaymentNotesEnity.onParseResponse(array.getJSONObject(i));
									} catch (JSONException e) {
										e.printStackTrace();
										continue;
									}
									dataArray.add(repaymentNotesEnity);
								}
								recoderConditionAdapter.notifyDataSetChanged();
							}
						}
					}
					// Both indicators are finished on every outcome so neither the header nor the
					// footer keeps spinning.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
				}
			};
			mRepaymentTask.setMessage("正在加载");
		}
		mRepaymentTask.excute();
	}

	private void showInputPwdDialog(Context context, String title) {
		// The dialog is shown before its window gets content, then the keyboard view is added
		// sized from the screen: on a 1080x1920 display it is 1030 by 1080 pixels, centred.
		pwd = new AlertDialog.Builder(context).create();
		pwd.show();
		Window window = pwd.getWindow();
		keyBoard = (InputPayPasswd) getInputPayPasswd(context, this);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenH = dm.heightPixels;
		int screenW = dm.widthPixels;
		window.addContentView(keyBoard.getContentView(), new LayoutParams(screenW - 50, screenH / 2 + 120));
		window.setGravity(Gravity.CENTER);
	}

	/** 密码键盘的回调 **/
	public BaseView getInputPayPasswd(Context context, BaseViewListener listener) {
		// Builds the password keyboard with the given listener, here this fragment, so its results
		// arrive in onCompelete, onCancel or onError.
		InputPayPasswd mBaseView;
		mBaseView = new InputPayPasswd(context);
		mBaseView.setBaseViewListener(listener);
		mBaseView.init();
		return mBaseView;
	}

	protected void showMsg(final String msg) {
		// Null or empty messages are dropped, which lets callers pass a server errorMsg without
		// checking it.
		if ((msg != null) && (msg.length() > 0)) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the adapter position stored by getView, so it indexes dataArray directly even
		// though the ListView has a header row in front.
		item = (Integer) v.getTag();
		RepaymentNotesEnity repaymentNotes = dataArray.get(item);
		Intent intent = new Intent(getActivity(), AccountRepaymentOfLoanActivity.class);
		intent.putExtra("data", repaymentNotes);
		// Request code 10 is the one onActivityResult checks before reloading.
		startActivityForResult(intent, 10);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (10 == requestCode && Activity.RESULT_OK == resultCode) {
			// Passing null works because onHeaderRefresh does not use its argument.
			onHeaderRefresh(null);
		}
	}

	@Override
	public void onError(Object retObject) {
	}

	@Override
	public void onCompelete(Object retObject) {
		// Any failure to dismiss, including the NullPointerException thrown when no dialog was
		// ever created, is swallowed so the repayment still goes ahead.
		try {
			pwd.dismiss();
		} catch (Exception e) {
		}
		// retObject carries the entered password; the loan id and term come from the row chosen in
		// onClick.
		final String passwd = retObject.toString();
		RepaymentNotesEnity repaymentNotes = dataArray.get(item);
		loanID = repaymentNotes.getLoanId();
		currentTerm = repaymentNotes.getCurrentTerm();
		passWord = passwd;
		/** 网络请求还款 **/
		repayment();
	}

	/**
	 * 发起还款的异步请求
	 */
	private void repayment() {
		// As in loadData, one task is built and reused; doInBack reads loanID, currentTerm and
		// passWord from the fields when it runs, so they must be set before excute.
		if (mPayTask == null) {
			mPayTask = new P2PAsyncTask(getActivity()) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						LoginEnity loginEnity = P2PApplication.getCurrentUser();
						res = P2PNetworkInterface.P2PRepayment(AccountMypurseRepaymentRepaymentPlanFragment.this.getActivity(), P2PApplication.baseUrl, loginEnity.getMemberId(), loanID, currentTerm, passWord);
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// The server message is shown on success and failure alike; only a non-zero
					// flag removes the paid row, found by the stored position.
					AccountMypurseRepaymentRepaymentPlanFragment.this.showMsg(res.errorMsg);
					if (res.flag != 0) {
						dataArray.remove(item);
						recoderConditionAdapter.notifyDataSetChanged();
					}
				}
			};
			mPayTask.setMessage("正在还款");
		}
		mPayTask.excute();
	}

	@Override
	public void onCancel(Object retObject) {
		// Closes the keyboard dialog without any request; dismissal errors are ignored as in
		// onCompelete.
		try {
			pwd.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// Example: with pageCount "3" and nowPage 3, the next pull makes nowPage 4, which exceeds
		// 3, so only the end-of-list message shows and the footer is closed.
		nowPage++;
		if (nowPage > Integer.valueOf(pageCount)) {
			showMsg("已到底部了");
			mAbPullToRefreshView.onFooterLoadFinish();
		} else {
			loadData();
		}
	}

	/** 下啦刷新 **/
	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		nowPage = 1;
		// The adapter is notified before loading so the old rows disappear while page 1 is being
		// fetched.
		dataArray = new ArrayList<RepaymentNotesEnity>();
		recoderConditionAdapter.notifyDataSetChanged();
		loadData();
	}

	public class RecoderConditionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the field each time, so replacing dataArray in onHeaderRefresh is picked up on
			// the next layout.
			return dataArray.size();
		}

		@Override
		public Object getItem(int arg0) {
			return dataArray.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Row ids are just positions; no id from the data is used.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RepaymentNotesEnity item = (RepaymentNotesEnity) getItem(position);
			ViewHolder myViewHolder;
			FormatString formatString = new FormatString();
			// Views are looked up once per inflated row and kept in a ViewHolder on the row's tag,
			// so recycled rows skip findViewById.
			if (null == convertView) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.account_mypurse_repayment_repayment_plan_fragment_item, null);
				myViewHolder = new ViewHolder();
				myViewHolder.title = (TextView) convertView.findViewById(R.id.accountMypurseRepaymentRepaymentPlanFragmentItemTitle);
				myViewHolder.term = (TextView) convertView.findViewById(R.id.accountMypurseRepaymentRepaymentPlanFragmentItemTerm);
				// 本金
				myViewHolder.bodyMoneyNum = (TextView) convertView.findViewById(R.id.accountMypurseRepaymentRepaymentPlanFragmentItemTopBodyMoneyNum);
				// 借款期限
				myViewHolder.bodyTimeLimitNum = (TextView) convertView.findViewById(R.id.accountMypurseRepaymentRepaymentPlanFragmentItemTopBodyTimeLimitNum);

				// 实还款
				myViewHolder.bodyRepayMoneyNum = (TextView) convertView.findViewById(R.id.accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyRepayMoneyNum);
				// 罚款
				myViewHolder.bodyFineMoneyNum = (TextView) convertView.findViewById(R.id.accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyFineMoneyNum);
				// 还款时间
				myViewHolder.bodyTimeNum = (TextView) convertView.findViewById(R.id.accountMypurseRepaymentRepaymentPlanFragmentItemBottomButtonBodyTimeNum);

				// 还款本金
				myViewHolder.bodyLoanMoneyNum = (TextView) convertView.findViewById(R.id.accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyRepayLoanMoneyNum);
				// 利息
				myViewHolder.bodyRateMoneyNum = (TextView) convertView.findViewById(R.id.accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyRateMoneyNum);
				myViewHolder.bodyRateNum = (TextView) convertView.findViewById(R.id.accountMypurseRepaymentRepaymentPlanFragmentItemTopBodyRateNum);

				convertView.setTag(myViewHolder);
			} else {
				myViewHolder = (ViewHolder) convertView.getTag();
			}
			myViewHolder.title.setText(item.getName());
			if (!StringUtil.isEmpty(item.getCurrentTerm())) {
				myViewHolder.term.setText("第" + item.getCurrentTerm() + "期");
			}
			myViewHolder.bodyMoneyNum.setText("¥" + formatString.formatStringToTwoDecimal(item.getLoanMoney()));
			if (!StringUtil.isEmpty(item.getLoanExpect())) {
				myViewHolder.bodyTimeLimitNum.setText(item.getLoanExpect() + "期");
			}

			// 应还金额
			Double capital = 0.00;
			// Each amount defaults to 0.00 when its text is empty, so missing fields show as zero
			// instead of failing Double.valueOf.
			if (!StringUtil.isEmpty(item.getReMoney())) {
				capital = Double.valueOf(item.getReMoney());
			}
			// 应还利息
			Double interest = 0.00;
			if (!StringUtil.isEmpty(item.getReAccrual())) {
				interest = Double.valueOf(item.getReAccrual());
			}

			// 已还款额
			Double uReMoney = 0.00;
			if (!StringUtil.isEmpty(item.getuReMoney())) {
				uReMoney = Double.valueOf(item.getuReMoney());
			}

			// 已还款利息
			Double uReAccrual = 0.00;
			if (!StringUtil.isEmpty(item.getuReAccrual())) {
				uReAccrual = Double.valueOf(item.getuReAccrual());
			}

			// 罚款
			Double uReAddAccrual = 0.00;
			if (!StringUtil.isEmpty(item.getuReAddAccrual())) {
				uReAddAccrual = Double.valueOf(item.getuReAddAccrual());
			}
			// 已还款
			uReMoney = uReMoney + uReAccrual + uReAddAccrual;
			myViewHolder.bodyRepayMoneyNum.setText("¥" + formatString.formatStringToTwoDecimal(uReMoney.toString()));
			myViewHolder.bodyRateMoneyNum.setText("¥" + formatString.formatStringToTwoDecimal(interest.toString()));
			double rate = Double.valueOf(item.getLoanRate());
			// The rate arrives as a fraction and is scaled to a percent: "0.5" becomes "50.0%".
			myViewHolder.bodyRateNum.setText(100 * rate + "%");
			myViewHolder.bodyLoanMoneyNum.setText("¥" + formatString.formatStringToTwoDecimal(capital.toString()));
			myViewHolder.bodyFineMoneyNum.setText("¥" + formatString.formatStringToTwoDecimal(item.getReAddAccrual()));
			myViewHolder.bodyTimeNum.setText(item.getReTime());

			Button repaymentButton = (Button) convertView.findViewById(R.id.accountMypurseRepaymentRepaymentPlanFragmentItemBottomButtonBodyRepayButton);
			// The tag carries the position that onClick reads back, and clickListener is this
			// fragment, so all buttons share one handler.
			repaymentButton.setTag(position);
			repaymentButton.setOnClickListener(clickListener);
			if (position == 0) {// 还款列表的条目中只有第一个项目才可以进行还款操作
				repaymentButton.setVisibility(View.VISIBLE);
			} else {
				repaymentButton.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Holds a row's text views so getView can refill a recycled row without searching its
		 * layout again.
		 */
		class ViewHolder {
			private TextView title;
			private TextView term;
			// 出借金额
			private TextView bodyMoneyNum;
			// 年利率
			private TextView tvRate;
			// 利率
			private TextView bodyRateNum;
			// 利息
			private TextView bodyRateMoneyNum;

			// 出借期限
			private TextView bodyTimeLimitNum;

			// 已还款
			private TextView bodyRepayMoneyNum;

			// 罚款
			private TextView bodyFineMoneyNum;

			// 时间
			private TextView bodyTimeNum;

			// 应还本金
			private TextView bodyLoanMoneyNum;

		}
	}
}
