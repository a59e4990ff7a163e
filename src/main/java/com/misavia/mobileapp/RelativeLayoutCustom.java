/*
 * LinearLayout subclass that never intercepts touch events, so touches always go to its child
 * views.
 */
package com.misavia.mobileapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class RelativeLayoutCustom extends LinearLayout {
    public RelativeLayoutCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
