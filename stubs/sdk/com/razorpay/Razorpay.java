// Stand-in for the Razorpay Custom UI SDK's Razorpay (com.razorpay:customui is served by no registry).
package com.razorpay;

import android.app.Activity;

/** The Custom UI entry point; see {@link BaseRazorpay}. */
public class Razorpay extends BaseRazorpay {
    public Razorpay(Activity activity) {
        super(activity);
    }
}
