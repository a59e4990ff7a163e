/*
 * Sends a POST request described by a TransactionModel off the UI thread and passes the raw
 * response string back through CallbackInterfaceForResponse. The constructor first adds retailer
 * identity fields and two AES-encrypted tokens to the model's request parameters, so they are set
 * before execute() is called. onPreExecute obtains a progress dialog, doInBackground performs the
 * call, and onPostExecute forwards the result with the model's response tag and then dismisses the
 * dialog.
 */
package com.misavia.upi;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import utility.CommonFunction;
import utility.ConnectionOperation;
import utility.RetailerInfo;

public class AsyncForResopnseRequestFromPwServer extends AsyncTask<Void, Void, String> {
    private final String TAG = "TAG";

    private TransactionModel model;
    private ProgressDialog ringProgressDialog;
    RetailerInfo retailerInfo;
    private CallbackInterfaceForResponse callback;

    public AsyncForResopnseRequestFromPwServer(TransactionModel model, CallbackInterfaceForResponse callback) {
        this.model = model;
        this.callback = callback;
        initializeRetailerDetail();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created here on the UI thread and dismissed in onPostExecute's finally
        // block, so it is closed even when the callback throws.
        ringProgressDialog = CommonFunction.getProgressDialog(model.getContext());
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        // A thrown failure turns the result into null, so the callback can tell it apart from any
        // string the server returned.
        try {
             result = ConnectionOperation.performPostCall(model.getURL(),
                    model.getReqestParametrs(), model.getApi_username(), model.getApi_password());
            Log.d(TAG, "~~~RESPONSE: " + result);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
                // The response tag travels with the body so one callback implementation can serve
                // several requests and tell their responses apart.
                callback.getResponseFromAsync(s, model.getResponseTag());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ringProgressDialog.dismiss();
        }
    }

    /**
     * Puts the retailer and device fields into the model's parameters before any request is made;
     * the AES values depend on the party code read here.
     */
    private void initializeRetailerDetail() {
        try {
            retailerInfo = new RetailerInfo();
            model.getReqestParametrs().put("state", retailerInfo.getState(model.getContext()));
            model.getReqestParametrs().put("countercode", retailerInfo.getMisavia_party_code(model.getContext()));
            model.getReqestParametrs().put("machineid", retailerInfo.getMachine_id(model.getContext()));
            model.getReqestParametrs().put("brand", "PW");
            model.getReqestParametrs().put("device","MOBILE");
            model.getReqestParametrs().put("apptype", "MPOS");
            model.getReqestParametrs().put("appver", "4.66.9");
            // The AES key is the first 16 characters of newMd5 of the party code, the same
            // derivation Loan and Travel use.
            String key = CommonFunction.newMd5(retailerInfo.getMisavia_party_code(model.getContext())).substring(0, 16);
            model.getReqestParametrs().put("dtk", CommonFunction.AESEncrypt(key, CommonFunction.getXDeviceToken(model.getContext())));
            model.getReqestParametrs().put("accesstoken", CommonFunction.AESEncrypt(key, CommonFunction.getAccessToken(model.getContext())));
            Log.d(TAG, "~~~PARAMETERS: " + model.getReqestParametrs().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
