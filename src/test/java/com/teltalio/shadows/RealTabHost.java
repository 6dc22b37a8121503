/*
 * Test-host shim: Robolectric's own TabHost shadow only records each tab's Intent and leaves the tab content empty.
 * Registered for every test (robolectric.properties) and implementing nothing, it lets Android's real TabHost run,
 * so MainActivity's tabs show their screens as on a device.
 */
package com.teltalio.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
