// Stand-in for the zxing port's camera scanner screen (com.zxing.activity.CaptureActivity). There
// is no camera here: the screen "scans" the text in scanResult (set by tests or the start
// command) and returns RESULT_OK with it in the extra "data"; with no text it returns
// RESULT_CANCELED, as when the user backs out.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	public static volatile String scanResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = scanResult;
		if (text != null) {
			Intent data = new Intent();
			data.putExtra("data", text);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
