/*
 * Test-host shim: Robolectric's own ActivityGroup shadow replaces the group's LocalActivityManager. Implementing
 * nothing, it lets Android's real LocalActivityManager start the screens of MainActivity's tabs.
 */
package com.teltalio.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
