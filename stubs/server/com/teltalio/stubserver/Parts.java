package com.teltalio.stubserver;

/** Registers the actions of each part of the back end. */
class Parts {
	static void register(StubServer s) {
		PayActions.register(s);
		AccountActions.register(s);
		MerchantActions.register(s);
		P2PActions.register(s);
		MallActions.register(s);
	}
}
