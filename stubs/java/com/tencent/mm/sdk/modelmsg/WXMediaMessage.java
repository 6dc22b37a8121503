// Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.modelmsg, libammsdk): the
// message carried by SendMessageToWX.Req.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;
}
