package com.zenratro.expert;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting (robolectric.properties): TabHost and its TabSpec run their own code. Robolectric's ShadowTabHost adds
 * each tab's indicator to the TabHost itself instead of its TabWidget, so MainTabActivity (which colours
 * getTabWidget().getChildAt(i)) could not start.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
