/*
 * Runs one PUT off the main thread. onPreExecute opens the shared progress dialog, and
 * doInBackground sends the first JSON argument through HttpConnection. Back on the main thread,
 * onPostExecute closes the dialog. It then either hands the reply to the callback or, for "401",
 * runs the logout handling without calling the callback.
 */
package com.misavia.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import utility.CommonFunction;
import utility.HttpConnection;

/**
 * PUT of the JSON given to execute(); the reply body comes back through CallBackToClass with the
 * constructor's tag ("" when the call failed, a 401 logs the retailer out instead).
 */
public class AsyncPutCall extends AsyncTask<JSONObject, Void, String> {
    private final String url;
    private final String tag;
    private final CallBackToClass callback;
    private final Context context;
    private ProgressDialog progressDialog;

    public interface CallBackToClass {
        void returnDataToClass(String tag, String response);
    }

    public AsyncPutCall(String url, String tag, CallBackToClass callback, Context context) {
        this.url = url;
        this.tag = tag;
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CommonFunction.getProgressDialog(context);
    }

    @Override
    protected String doInBackground(JSONObject... params) {
        // execute() needs at least one JSONObject. params[0] is read without a check, so calling
        // it with no argument throws in the background thread.
        return HttpConnection.performPutCall(url, params[0], context);
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if ("401".equals(result)) {
            CommonFunction.handleErrorCode401(context, true);
        } else {
            callback.returnDataToClass(tag, result);
        }
    }
}
