/*
 * Shows the logged-in member's phone number and available balance, and turns taps on the account
 * entries into screen launches through the hosting activity. onResume and onHiddenChanged both
 * call refresh, which writes the name and, when logged in, runs a balance task that is built once
 * and reused. onClick checks login first, maps the tapped view's id to an activity class plus
 * extras, and hands them to the host only when it implements AccountFragmentInterface. Errors
 * surface as toasts through showMsg, which stays silent once the fragment is detached.
 */
package com.teltalio.p2p.accont;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.AccountBalanceEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.yjfastpayment.BindBankCardActivity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;

import org.json.JSONObject;

/**
 * The account part of the P2P home: the balance and one entry per account screen, each opened
 * through the host's AccountFragmentInterface. Without a logged-in member the entries only say so.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {
	private TextView accountName;
	private TextView balanceText;
	private P2PAsyncTask mBalanceTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.accontfragment, container, false);
		accountName = (TextView) view.findViewById(R.id.accountName);
		balanceText = (TextView) view.findViewById(R.id.accountMypurseAvailableMoneyNum);
		// Each id here gets this fragment as its listener; onClick sends any id it does not name
		// to the password screen, so a new entry needs a line here and its own branch there.
		int[] entries = { R.id.top_up, R.id.accountMypurseScrollViewBottomCashButton,
				R.id.accountFragmentAllNotes, R.id.accountFragmentReceived, R.id.accountFragmentMyInvest,
				R.id.accountFragmentRepayment, R.id.myBankCard, R.id.accountInfo,
				R.id.accountSetAlterPassword };
		for (int id : entries) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * Shows the member and loads the balance; called again once the member has been loaded.
	 */
	public void refresh() {
		// Before onCreateView has run the views do not exist yet, so an early call does nothing.
		if (accountName == null) {
			return;
		}
		if (P2PApplication.isLogin()) {
			accountName.setText(P2PApplication.getCurrentUser().getMobilePhone());
			loadBalance();
		} else {
			accountName.setText(R.string.p2p_account_not_login);
			// Clears any balance left from an earlier logged-in member.
			balanceText.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// Every entry needs a logged-in member; without one the tap only shows the not-logged-in
		// message.
		if (!P2PApplication.isLogin()) {
			showMsg(getString(R.string.p2p_account_not_login));
			return;
		}
		int id = v.getId();
		Class<?> activityClass;
		Bundle bundle = new Bundle();
		if (id == R.id.top_up) {
			activityClass = AccountTopupActivity.class;
		} else if (id == R.id.accountMypurseScrollViewBottomCashButton) {
			activityClass = AccountCashActivity.class;
		} else if (id == R.id.accountFragmentAllNotes) {
			activityClass = AccountAllNotesListActivity.class;
		} else if (id == R.id.accountFragmentReceived) {
			activityClass = AccountMypurseReceivedActivity.class;
		} else if (id == R.id.accountFragmentMyInvest) {
			activityClass = AccountMyInvestActivity.class;
		} else if (id == R.id.accountFragmentRepayment) {
			activityClass = AccountMypurseRepaymentPlanActivity.class;
		} else if (id == R.id.myBankCard) {
			activityClass = BindBankCardActivity.class;
			// "2": the list opens a card's detail instead of returning it.
			bundle.putString("type", "2");
		} else if (id == R.id.accountInfo) {
			activityClass = AccountOneselfInformationActivity.class;
		} else {
			// accountSetAlterPassword, the last id in the entry list, lands here, as would any
			// other id given this listener.
			activityClass = AccountSetPasswordChangeChangeVCActivity.class;
		}
		Activity activity = getActivity();
		// A host that does not implement the interface gets neither navigation nor a message.
		if (activity instanceof AccountFragmentInterface) {
			((AccountFragmentInterface) activity).goActivity(activityClass, bundle);
		}
	}

	private void loadBalance() {
		if (mBalanceTask == null) {
			mBalanceTask = new P2PAsyncTask(getActivity()) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PAccountBalance(getActivity(), P2PApplication.baseUrl,
								P2PApplication.getP2PMemberID());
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
					// Flag 0, from the server or from a caught exception, shows the error and
					// leaves the previous balance text in place.
					if (res.flag == 0) {
						showMsg(res.errorMsg);
					} else {
						AccountBalanceEnity balance = AccountBalanceEnity.onParseResponse((JSONObject) res.data);
						balanceText.setText("¥ " + FormatString.formatStringToTwoDecimalStatic(balance.getBalance()));
					}
				}
			};
		}
		mBalanceTask.excute();
	}

	private void showMsg(String msg) {
		// getActivity() is null once the fragment is detached, so a result that arrives late shows
		// no toast.
		if (msg != null && msg.length() > 0 && getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	}
}
