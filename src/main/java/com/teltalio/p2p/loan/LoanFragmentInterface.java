package com.teltalio.p2p.loan;

/**
 * Implemented by the fragment hosting the loan application and the loan records.
 */
public interface LoanFragmentInterface {

	/** Shows the loan records. */
	void goLoanNotesFragment();
}
