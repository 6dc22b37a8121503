// Stand-in for xUtils 2's BitmapLoadFrom (com.lidroid.xutils.bitmap.callback): where a bitmap
// given to BitmapLoadCallBack came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, URI
}
