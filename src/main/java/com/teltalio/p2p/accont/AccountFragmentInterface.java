package com.teltalio.p2p.accont;

import android.os.Bundle;

/**
 * Implemented by the activity hosting the P2P fragments: opens another screen with the extras
 * given.
 */
public interface AccountFragmentInterface {

	void goActivity(Class<?> activityClass, Bundle bundle);
}
