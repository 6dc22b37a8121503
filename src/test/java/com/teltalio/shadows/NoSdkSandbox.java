/*
 * Test-host shim: on SDK 35 ActivityThread.performLaunchActivity asks SdkSandboxActivityAuthority whether an Intent
 * is for the SDK sandbox, with a system context that Robolectric leaves null, so LocalActivityManager.startActivity
 * (the screens of MainActivity's tabs) throws. No Intent of this app is for the sandbox.
 */
package com.teltalio.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandbox {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
