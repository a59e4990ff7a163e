/*
 * Runs one HTTP request off the UI thread. doInBackground fetches the constructor's URL through
 * HttpConnection and returns the response text. onPostExecute then runs on the UI thread,
 * dismisses the progress dialog opened in onPreExecute, and passes the text with the caller's TAG
 * to the callback.
 */
package com.misavia.ezetap;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import utility.CommonFunction;
import utility.HttpConnection;
import utility.Log;

public class AsynEzeTapDeviceNum extends AsyncTask<String, Void, String> {

    private ProgressDialog ringProgressDialog;
    private String mRetailerCode = "";
    private String mState = "";
    private Context context;
    private CallBackData callback;
    private String UrlString = "", TAG = "";
    private String mMachineId = "";

    public AsynEzeTapDeviceNum(String urlString, CallBackData callback, Context context, String TAG) {
        UrlString = urlString;
        this.callback = callback;
        this.context = context;
        this.TAG = TAG;

        if (!CommonFunction.isNetworkConnected(this.context)) {
            return;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ringProgressDialog = CommonFunction.getProgressDialog(context);
    }

    @Override
    protected String doInBackground(String... params) {

        // Stays empty if the request throws, so on failure the callback receives an empty string
        // rather than null.
        String result = "";
        HttpConnection objHttpCon;

        try {
            objHttpCon = new HttpConnection();

            Log.d(TAG, "EzeTap URL: " + UrlString);

            result = objHttpCon.OpenHttpConnection(UrlString);

            Log.d(TAG, "EzeTap Response: " + result);

        } catch (Exception e) {
            e.printStackTrace();

            Log.e(TAG, "Error: " + e.getMessage());
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (ringProgressDialog.isShowing()) {
            ringProgressDialog.dismiss();
        }

        // TAG is handed back so that one callback serving several tasks can tell which request
        // this result answers.
        callback.returnToActivity(result, TAG);

    }

    /**
     * Callback interface for Web Service task result
     */
    public interface CallBackData {
        void returnToActivity(String result, String TAG);
    }
}
