/*
 * Builds the P2P home screen, starts the advertisement pager and loads the site statistics.
 * onCreateView inflates the layout, initialises the pager, and runs a statistics task that is
 * built on first use. On success the task's JSON data goes to HomePageTongjiView; on failure a
 * toast shows the message if the fragment is still attached. The invest button switches tabs only
 * when the host is MainActivity, and onDestroyView stops the pager before the view goes away.
 */
package com.teltalio.p2p.homepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.SiteStatisticEntity;
import com.teltalio.p2p.MainActivity;
import com.teltalio.p2p.R;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.P2PAsyncTask;

import org.json.JSONObject;

/**
 * The P2P home: the advertisement pager, the site statistics and a button to the product list.
 */
public class HomePageFragment extends Fragment implements View.OnClickListener {
	private HomePagerViewPager pagerView;
	private HomePageTongjiView tongjiView;
	private P2PAsyncTask mStatisticTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.homepagefragment, container, false);
		pagerView = (HomePagerViewPager) view.findViewById(R.id.homePagerViewPager);
		tongjiView = (HomePageTongjiView) view.findViewById(R.id.homePageTongjiView);
		view.findViewById(R.id.homePageInvestButton).setOnClickListener(this);
		pagerView.initView();
		// Runs on every onCreateView, so a view that is rebuilt loads the statistics again.
		loadData();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Ends the pager's auto-advance thread.
		pagerView.setLoopStop();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// With any other host activity the tap is ignored.
		if (v.getId() == R.id.homePageInvestButton && getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).showInvest();
		}
	}

	private void loadData() {
		if (mStatisticTask == null) {
			mStatisticTask = new P2PAsyncTask(getActivity()) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PSiteStatistic(getActivity(), P2PApplication.baseUrl);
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
					if (res.flag == 0) {
						// After detach getActivity() is null, so a late failure shows nothing.
						if (getActivity() != null && res.errorMsg != null && res.errorMsg.length() > 0) {
							Toast.makeText(getActivity(), res.errorMsg, Toast.LENGTH_LONG).show();
						}
					} else {
						// The success branch casts data to JSONObject and passes the parsed
						// statistics straight to the view.
						tongjiView.initView(SiteStatisticEntity.onParseResponse((JSONObject) res.data));
					}
				}
			};
		}
		mStatisticTask.excute();
	}
}
