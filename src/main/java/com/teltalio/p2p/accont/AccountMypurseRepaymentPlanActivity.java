/*
 * Shows the repayment plan as two tabs, swapping a child fragment in this activity whenever the
 * radio selection changes. onCreate sets up the title bar, registers the listener, then calls
 * showFragment once for the button the layout already checks, because the listener only reports
 * later changes.
 */
package com.teltalio.p2p.accont;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;

/**
 * 还款计划: the terms still to repay and the terms already repaid, one tab each.
 */
public class AccountMypurseRepaymentPlanActivity extends Base_Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_mypurse_repayment_plan_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle("还款计划");
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.accountMypurseRepaymentPlanRadioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showFragment(checkedId);
			}
		});
		// Without this call no list would appear until the user changed tabs.
		showFragment(radioGroup.getCheckedRadioButtonId());
	}

	private void showFragment(int checkedId) {
		Fragment fragment;
		// Only the finished-repayment button picks the repaid list; any other id, including -1
		// when nothing is checked, shows the terms still to repay.
		if (checkedId == R.id.accountMypurseRepaymentPlanFinishRepaymentListButton) {
			fragment = new AccountMypurseRepaymentFinishRepaymentFragment();
		} else {
			fragment = new AccountMypurseRepaymentRepaymentPlanFragment();
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// replace removes the previous tab's fragment, so each switch builds and loads a fresh
		// one.
		transaction.replace(R.id.accountMypurseRepaymentPlanChildFragment, fragment);
		transaction.commit();
	}
}
