package com.misavia.mobileapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric (robolectric.properties), as on a phone. The built-in shadow
 * keeps its own list of tabs that clearAllTabs does not empty and puts the indicators into the host itself, so a
 * tab bar rebuilt after login_data would show the old placeholder tab.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Lets TabSpec keep its indicator and content too. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
