package com.misavia.mobileapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import utility.CommonFunction;
import utility.HttpConnection;

/**
 * One call to the app's backend off the main thread: 0 = POST with the first JSON argument as
 * body, 1 = GET, 2 (any other) = DELETE. The reply body comes back through CallBackToClass with
 * the constructor's tag; "" means the call failed, and a 401 logs the retailer out instead.
 */
public class SignUpAPICall extends AsyncTask<JSONObject, Void, String> {

    private final String url;
    private final int method;
    private final String tag;
    private final CallBackToClass callback;
    private final Context context;
    private ProgressDialog progressDialog;

    public interface CallBackToClass {
        void returnDataToClass(String tag, String response);
    }

    public SignUpAPICall(String url, int method, String tag, CallBackToClass callback, Context context) {
        this.url = url;
        this.method = method;
        this.tag = tag;
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = CommonFunction.getProgressDialog(context);
    }

    @Override
    protected String doInBackground(JSONObject... params) {
        if (method == 0) {
            return HttpConnection.performPostCall(url, params.length > 0 ? params[0] : new JSONObject(), context);
        } else if (method == 1) {
            return HttpConnection.performTransactionGetCall(url, context);
        }
        return HttpConnection.performDeleteCall(url, context);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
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
