package com.misavia.mobileapp;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar image (header and profile picture dialog).
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
