/*
 * Insets each RecyclerView item by a fixed space on the left, right and bottom, and also on top
 * for the first item, so items are separated by exactly one gap. The two Context constructors load
 * a divider drawable but leave space at 0, which gives every item zero offsets.
 */
package com.misavia.aeps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds equal spacing around RecyclerView items
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int space;

    /**
     * Space is in pixels, since item offsets are applied as pixel insets.
     */
    public DividerItemDecoration(int space) {
        this.space = space;
    }

    public DividerItemDecoration(Context mContext) {
        final TypedArray mStyledAttributes = mContext.obtainStyledAttributes(ATTRS);
        divider = mStyledAttributes.getDrawable(0);
        mStyledAttributes.recycle();
    }

    public DividerItemDecoration(Context mContext, int resId) {
        divider = ContextCompat.getDrawable(mContext, resId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
            state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;

        // Add top margin only for the first item to avoid double space between items
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
