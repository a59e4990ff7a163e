/*
 * A DrawerLayout that guards touch interception and is otherwise unchanged. Its three constructors
 * only pass their arguments to the parent.
 */
package com.misavia.mobileapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet atr) {
        super(context, atr);
    }

    public CustomDrawerLayout(Context context, AttributeSet atr, int i) {
        super(context, atr, i);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any Throwable from the parent is printed and reported as no interception, so the event
        // passes on to the children.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
