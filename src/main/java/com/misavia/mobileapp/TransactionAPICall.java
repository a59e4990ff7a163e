/*
 * Runs one HTTP request off the main thread behind a progress dialog and hands the response
 * string, with the caller's tag, to a callback. A response of "401" goes to the shared 401 handler
 * instead.
 */
package com.misavia.mobileapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import utility.CommonFunction;
import utility.HttpConnection;

public class TransactionAPICall extends AsyncTask<JSONObject, Void, String>{

	private String TAG;
	private CallBackToClass fragment;
	private ProgressDialog ringProgressDialog;
	private String URL;
	private Context context;
	int isPostOrGet;

	public interface CallBackToClass{
		abstract void returnDataToClass(String TAG,String data);
	}
	public TransactionAPICall(String URL, int isPostOrGet, String TAG, CallBackToClass fragment,Context context) {
		this.TAG=TAG;
		this.fragment=fragment;
		this.URL=URL;
		this.context=context;
		this.isPostOrGet=isPostOrGet;
		if(!CommonFunction.isNetworkConnected(context)){
			return;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ringProgressDialog = CommonFunction.getProgressDialog(context);
	}

	@Override
	protected String doInBackground(JSONObject... arg0) {

		// A value of 0 posts the first JSON argument, so execute needs at least one; 1 is a GET
		// and any other value a DELETE.
		if(isPostOrGet==0){
			return HttpConnection.performPostCall(URL, arg0[0],context);
		}else if(isPostOrGet==1){
			return HttpConnection.performTransactionGetCall(URL, context);
		}else{
			return HttpConnection.performDeleteCall(URL, context);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		ringProgressDialog.dismiss();
		if(result.equalsIgnoreCase("401")){
			CommonFunction.handleErrorCode401(context,true);
		}
		else{
			// The tag lets one callback tell apart several requests it started.
			fragment.returnDataToClass(TAG,result);
		}
	}

}
