/*
 * Test-host shim: Robolectric's own TabSpec shadow keeps a tab's indicator and content to itself. Implementing
 * nothing, it lets Android's real TabHost.TabSpec hand them to the real TabHost.
 */
package com.teltalio.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
