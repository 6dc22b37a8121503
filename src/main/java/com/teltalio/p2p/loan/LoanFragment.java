package com.teltalio.p2p.loan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.teltalio.p2p.R;

/**
 * The loan part of the P2P home: a tab to apply for a loan and a tab with the member's loan
 * records.
 */
public class LoanFragment extends Fragment implements LoanFragmentInterface {
	private RadioGroup tabBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.loanfragment, container, false);
		tabBar = (RadioGroup) view.findViewById(R.id.loanFragmentTabBarRadioGroup);
		tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showChild(checkedId);
			}
		});
		showChild(tabBar.getCheckedRadioButtonId());
		return view;
	}

	private void showChild(int checkedId) {
		Fragment child;
		if (checkedId == R.id.loanFragmentNotesButton) {
			child = new LoanFragmentNotesFragment();
		} else {
			LoanFragmentAppleFragment apple = new LoanFragmentAppleFragment();
			apple.parentFragment = this;
			child = apple;
		}
		// The children go to the activity's fragment manager, not the child one: this support
		// library hands activity results only to top-level fragments, and the application takes
		// photos for a result.
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.loanFragmentChildFragment, child);
		transaction.commit();
	}

	@Override
	public void goLoanNotesFragment() {
		tabBar.check(R.id.loanFragmentNotesButton);
	}
}
