/*
 * Callback through which AsyncForResopnseRequestFromPwServer delivers the response body (null on
 * failure) with the request's response tag.
 */
package com.misavia.upi;

public interface CallbackInterfaceForResponse {

    void getResponseFromAsync(String s, String TAG);
}
