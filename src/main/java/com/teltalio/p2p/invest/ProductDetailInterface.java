package com.teltalio.p2p.invest;

import android.os.Bundle;

/**
 * Implemented by the activity hosting the product detail fragments.
 */
public interface ProductDetailInterface {

	String getProductID();

	/** The member who owns the product. */
	String getMemberId();

	/** Shows the bid records. */
	void cutBidNotesFragment();

	void goActivity(Class<?> activityClass, Bundle bundle);

	/** Called when a buyer is not logged in. */
	void goRegist();
}
