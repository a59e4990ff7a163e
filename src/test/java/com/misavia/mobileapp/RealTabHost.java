package com.misavia.mobileapp;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;

/**
 * Lets TabHost run its own code under Robolectric (robolectric.properties), as on a phone. The built-in shadow
 * keeps its own list of tabs that clearAllTabs does not empty and puts the indicators into the host itself, so a
 * tab bar rebuilt after login_data would show the old placeholder tab. getSpecByTag and getCurrentTabSpec, the
 * shadow's helpers for tests, read the real tabs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowTabHost {
    @RealObject
    private TabHost host;

    private TabHostReflector real() {
        return reflector(TabHostReflector.class, host);
    }

    @Implementation
    @Override
    protected TabHost.TabSpec newTabSpec(String tag) {
        return real().newTabSpec(tag);
    }

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        real().addTab(spec);
    }

    @Implementation
    @Override
    protected void setCurrentTab(int index) {
        real().setCurrentTab(index);
    }

    @Implementation
    @Override
    protected void setCurrentTabByTag(String tag) {
        real().setCurrentTabByTag(tag);
    }

    @Implementation
    @Override
    protected int getCurrentTab() {
        return real().getCurrentTab();
    }

    @Implementation
    @Override
    protected String getCurrentTabTag() {
        return real().getCurrentTabTag();
    }

    @Implementation
    @Override
    protected void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
        real().setOnTabChangedListener(listener);
    }

    @Implementation
    @Override
    protected View getCurrentView() {
        return real().getCurrentView();
    }

    @Implementation
    @Override
    protected TabWidget getTabWidget() {
        return real().getTabWidget();
    }

    @Override
    public TabHost.TabSpec getSpecByTag(String tag) {
        for (TabHost.TabSpec spec : real().getTabSpecs()) {
            if (spec.getTag().equals(tag)) {
                return spec;
            }
        }
        return null;
    }

    @Override
    public TabHost.TabSpec getCurrentTabSpec() {
        int current = real().getCurrentTab();
        return current < 0 ? null : real().getTabSpecs().get(current);
    }

    /** Lets TabSpec keep its indicator and content too. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @ForType(TabHost.class)
    interface TabHostReflector {
        @Direct
        TabHost.TabSpec newTabSpec(String tag);

        @Direct
        void addTab(TabHost.TabSpec spec);

        @Direct
        void setCurrentTab(int index);

        @Direct
        void setCurrentTabByTag(String tag);

        @Direct
        int getCurrentTab();

        @Direct
        String getCurrentTabTag();

        @Direct
        void setOnTabChangedListener(TabHost.OnTabChangeListener listener);

        @Direct
        View getCurrentView();

        @Direct
        TabWidget getTabWidget();

        @Accessor("mTabSpecs")
        List<TabHost.TabSpec> getTabSpecs();
    }
}
