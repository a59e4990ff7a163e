/*
 * Holds the values one request to the payment server needs: the context, URL, request JSON, API
 * username and password, and the tag the reply is returned with. Every field is set once in the
 * constructor and afterwards only read through the getters.
 */
package com.misavia.upi;

import android.content.Context;

import org.json.JSONObject;

/**
 * What AsyncForResopnseRequestFromPwServer sends: the URL, the request fields, the API credentials and
 * the tag its callback gets back.
 */
public class TransactionModel {
    private final Context context;
    private final String url, api_username, api_password, responseTag;
    /**
     * The JSONObject is stored by reference, so changes the caller makes after construction are
     * visible through getReqestParametrs.
     */
    private final JSONObject reqestParametrs;

    public TransactionModel(Context context, String url, JSONObject reqestParametrs, String api_username,
                            String api_password, String responseTag) {
        this.context = context;
        this.url = url;
        this.reqestParametrs = reqestParametrs;
        this.api_username = api_username;
        this.api_password = api_password;
        this.responseTag = responseTag;
    }

    public Context getContext() {
        return context;
    }

    public String getURL() {
        return url;
    }

    public JSONObject getReqestParametrs() {
        return reqestParametrs;
    }

    public String getApi_username() {
        return api_username;
    }

    public String getApi_password() {
        return api_password;
    }

    public String getResponseTag() {
        return responseTag;
    }
}
