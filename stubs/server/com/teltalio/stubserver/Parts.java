// Part of the stand-in for the app's back end (see StubServer): registers the actions of each part of it.
package com.teltalio.stubserver;

class Parts {
	static void register(StubServer s) {
		PayActions.register(s);
		AccountActions.register(s);
		MerchantActions.register(s);
		P2PActions.register(s);
		MallActions.register(s);
	}
}
