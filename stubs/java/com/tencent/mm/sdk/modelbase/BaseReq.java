// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase, libammsdk): a request
// sent to WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();

	/** Whether the request is complete enough for WeChat to take it. */
	public abstract boolean checkArgs();
}
