package com.misavia.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; while paging is false it neither intercepts nor
 * handles touches, so pages change only from code.
 */
public class SelectiveViewPager extends ViewPager {
    /**
     * Defaults to true, so the pager acts like a plain ViewPager until setPaging(false).
     */
    private boolean paging = true;

    public SelectiveViewPager(Context context) {
        super(context);

    }

    public SelectiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean res = false;
        try {
            // Any Throwable from the base interception is printed and treated as not intercepting.
            res = paging && super.onInterceptTouchEvent(ev);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return res;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return paging && super.onTouchEvent(ev);
    }

    public void setPaging(boolean val) {
        this.paging = val;
    }
}
