/*
 * Test-host shim: Robolectric's own TabActivity shadow hands out a fake TabHost. Implementing nothing, it lets
 * Android's real TabActivity find the TabHost of its layout.
 */
package com.teltalio.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

@SuppressWarnings("deprecation")
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
