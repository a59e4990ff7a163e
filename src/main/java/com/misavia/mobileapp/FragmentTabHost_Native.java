package com.misavia.mobileapp;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

/**
 * The bottom tab bar of MainActivity (@android:id/tabhost in bottom_tabs).
 */
public class FragmentTabHost_Native extends FragmentTabHost {

    public FragmentTabHost_Native(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
