/*
 * Downloads one image on a background thread and passes the decoded Bitmap or an error text to an
 * OnFinishLoading callback. The tag given at construction goes along with the result, so one
 * callback can tell several loads apart.
 */
package com.misavia.aeps.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

class LoadImageFromServer extends AsyncTask<String, Void, Bitmap> {
    private OnFinishLoading onFinishLoading;
    private String tag;
    private Exception exception;

    LoadImageFromServer(OnFinishLoading onFinishLoading, String tag) {
        this.tag = tag;
        this.onFinishLoading = onFinishLoading;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            // Only the first URL is used. A malformed URL, a connection failure or an empty
            // argument array is caught below and reported as an error.
            URL url = new URL(urls[0]);
            // try-with-resources closes the stream whether or not decoding succeeds.
            try (InputStream inputStream = url.openConnection().getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            this.exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            onFinishLoading.onResponseReceived(tag, bitmap);
        } else if (exception != null) {
            // The cause is joined as text, so an exception without one gives an error text that
            // starts with "null : ".
            onFinishLoading.onErrorReceived(tag, exception.getCause() + " : " + exception.getMessage());
        } else {
            // the stream was read but could not be decoded as an image
            onFinishLoading.onErrorReceived(tag, "null : Unable to decode image");
        }
    }

    interface OnFinishLoading {
        void onResponseReceived(String TAG, Bitmap bitmap);

        void onErrorReceived(String TAG, String error);
    }


}
