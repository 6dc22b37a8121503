// Stand-in for the WeChat SDK's WXImageObject (com.tencent.mm.sdk.modelmsg, libammsdk): an image
// message body. The bitmap is copied into imageData (JPEG) at once, so the caller may recycle it.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;
	public String imageUrl;

	public WXImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		imageData = out.toByteArray();
	}
}
