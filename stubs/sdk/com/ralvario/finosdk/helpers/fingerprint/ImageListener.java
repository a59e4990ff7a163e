package com.ralvario.finosdk.helpers.fingerprint;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Stand-in for the micro-ATM SDK: receives the fingerprint image and prompt of FingerprintCapture. */
public interface ImageListener {
    void onImage(ImageView view, Bitmap image, String message, boolean done, int quality);
}
