/*
 * Hosts the four P2P tabs in one content area and loads the member's data on entry. The radio
 * group drives showTab, which creates each tab fragment the first time it is shown and afterwards
 * only hides and shows fragments. fragments, tabIds and tags are indexed alike, so the three
 * arrays must stay in step. loadUser runs a background request; on success it saves the user and
 * refreshes the account tab if that tab exists.
 */
package com.teltalio.p2p;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.p2p.accont.AccountFragment;
import com.teltalio.p2p.accont.AccountFragmentInterface;
import com.teltalio.p2p.homepage.HomePageFragment;
import com.teltalio.p2p.invest.InvestFragment;
import com.teltalio.p2p.loan.LoanFragment;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.P2PAsyncTask;

import org.json.JSONObject;

/**
 * The P2P home that P2PApplication.start opens: home, products, loan and account tabs. On entry
 * it loads the member of the opened P2P account, which logs the member in.
 */
public class MainActivity extends FragmentActivity implements AccountFragmentInterface {
	private RadioGroup tabBar;
	/**
	 * Indexed like tabIds and tags; an entry stays null until its tab is first shown or restored.
	 */
	private Fragment[] fragments = new Fragment[4];
	private int[] tabIds = { R.id.p2pMainHomeButton, R.id.p2pMainInvestButton, R.id.p2pMainLoanButton,
			R.id.p2pMainAccountButton };
	private String[] tags = { "home", "invest", "loan", "account" };
	/**
	 * Starts at -1 so that the first showTab(0) is not skipped as already current.
	 */
	private int current = -1;
	private P2PAsyncTask mUserTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		((TextView) findViewById(R.id.title)).setText(R.string.p2p_main_title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		for (int i = 0; i < tags.length; i++) {
			// After a restart the fragment manager brings the tabs back; they are found by tag.
			fragments[i] = getSupportFragmentManager().findFragmentByTag(tags[i]);
		}
		tabBar = (RadioGroup) findViewById(R.id.p2pMainRadioGroup);
		tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids that are not in tabIds change nothing.
				for (int i = 0; i < tabIds.length; i++) {
					if (tabIds[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
		// Shows home directly; after a restart this also hides any restored tabs other than home.
		showTab(0);
		// The member is loaded only for an opened account that has no logged-in user.
		if (!P2PApplication.isLogin() && P2PApplication.isOpened()) {
			loadUser();
		}
	}

	private void showTab(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// Hiding every other created fragment leaves only the chosen tab visible.
			if (i != index && fragments[i] != null) {
				transaction.hide(fragments[i]);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = newTab(index);
			// Added with its tag so that findFragmentByTag can find it after a restart.
			transaction.add(R.id.p2pMainContent, fragments[index], tags[index]);
		} else {
			transaction.show(fragments[index]);
		}
		transaction.commit();
		current = index;
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 1:
			return new InvestFragment();
		case 2:
			return new LoanFragment();
		case 3:
			return new AccountFragment();
		default:
			return new HomePageFragment();
		}
	}

	/**
	 * Switches to the product list.
	 */
	public void showInvest() {
		// Checking the radio button fires the change listener, which runs showTab(1).
		tabBar.check(R.id.p2pMainInvestButton);
	}

	@Override
	public void goActivity(Class<?> activityClass, Bundle bundle) {
		Intent intent = new Intent(this, activityClass);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Loads the member of the opened account (the P2P account ID is the member ID) and saves it
	 * as the current user.
	 */
	private void loadUser() {
		// The task is built once and kept, so later calls run the same task object.
		if (mUserTask == null) {
			mUserTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PMemberInformation(MainActivity.this,
								P2PApplication.baseUrl, P2PApplication.getOpenedInfo());
					} catch (PayException e) {
						e.printStackTrace();
						// A thrown error becomes a failed reply carrying its message, so
						// onPosExcute handles both cases on one path.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// flag 0 marks failure; an empty message shows no toast.
					if (res.flag == 0) {
						if (res.errorMsg != null && res.errorMsg.length() > 0) {
							Toast.makeText(MainActivity.this, res.errorMsg, Toast.LENGTH_LONG).show();
						}
					} else if (res.data != null) {
						// On success the member data must be a JSON object for this cast.
						JSONObject json = (JSONObject) res.data;
						P2PApplication.onSaveCurrentUser(LoginEnity.onParseResponse(json), json);
						// Only a tab that already exists is refreshed; the account tab is null
						// until first shown.
						if (fragments[3] != null) {
							((AccountFragment) fragments[3]).refresh();
						}
					}
				}
			};
			mUserTask.setMessage(getString(R.string.loading));
		}
		mUserTask.excute();
	}
}
