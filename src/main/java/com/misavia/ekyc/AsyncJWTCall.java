/*
 * Posts a JSON object to a URL as an HS256-signed JWT and hands the decrypted reply back to a
 * callback. doInBackground signs the payload with the Base64 form of jwtKey and sends it
 * form-encoded as the data field, alongside ApiSource. It returns the body of a 200 reply, or an
 * empty string otherwise. onPostExecute dismisses the dialog from onPreExecute, verifies and
 * parses the reply JWT with the same key, unwraps its body to a JSON object, and decrypts every
 * key and value before passing the result and TAG to CallBackData. Any failure there shows a toast
 * instead of calling back.
 */
package com.misavia.ekyc;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.misavia.mobileapp.R;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwtHandlerAdapter;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

import utility.CommonFunction;
import utility.Log;

public class AsyncJWTCall extends AsyncTask<String, Void, String> {
    private Context context;
    /**
     * Used as the log tag and passed back to the callback, so one callback can tell several calls
     * apart.
     */
    private String TAG;
    private JSONObject jsonObjectData;
    private String jwtKey;
    private CallBackData callback;
    private ProgressDialog ringProgressDialog;

    public AsyncJWTCall(JSONObject jsonObjectData, String jwtKey, CallBackData callBackData, Context context, String TAG) {
        this.jsonObjectData = jsonObjectData;
        this.jwtKey = jwtKey;
        this.callback = callBackData;
        this.context = context;
        this.TAG = TAG;
        if (!CommonFunction.isNetworkConnected(context)) {
            return;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ringProgressDialog = CommonFunction.getProgressDialog(context);
    }

    @Override
    protected String doInBackground(String... strings) {
        String ResponseData = "";
        HttpURLConnection con = null;
        try {
            Log.d(TAG, "Request URL: " + strings[0]);
            byte[] keyBytes;
            // Both branches yield the same UTF-8 bytes. The StandardCharsets constant is only used
            // where the API level allows it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                keyBytes = jwtKey.getBytes(StandardCharsets.UTF_8);
            } else {
                keyBytes = jwtKey.getBytes("UTF-8");
            }
            // The signing key is given to the library as a Base64 string. onPostExecute derives
            // its verification key the same way, so requests and replies use one key.
            String encoded = Base64.encodeToString(keyBytes, Base64.DEFAULT);
            String token = Jwts.builder()
                    .setPayload(jsonObjectData.toString())
                    .signWith(SignatureAlgorithm.HS256, encoded).compact();
            Log.e("Request Data: ", token);
            Map<String, String> params = new HashMap<>();
            params.put("data", token);
            params.put("ApiSource", "mobile");
            // The compact token contains only Base64url characters and dots, so appending it
            // without URL encoding keeps the form body intact. Parameter order follows HashMap
            // iteration.
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(param.getKey());
                postData.append('=');
                postData.append(param.getValue());
            }
            con = (HttpURLConnection) new URL(strings[0]).openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is ASCII, so its character count equals its byte count.
            con.setRequestProperty("Content-Length", String.valueOf(postData.length()));
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            os.write(postData.toString().getBytes());
            os.close();
            int response = con.getResponseCode();
            Log.d(TAG, "responseCode " + response);
            // Any status other than 200 leaves ResponseData empty. onPostExecute then fails to
            // parse it and shows the error toast.
            if (response == HttpURLConnection.HTTP_OK) { //response 200
                String output = "";
                BufferedReader br = new BufferedReader(new InputStreamReader((con.getInputStream())));
                String output1;
                while ((output1 = br.readLine()) != null) {
                    output = output + output1;
                }
                br.close();
                ResponseData = output;
            }
            Log.e(TAG, "Response: " + ResponseData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return ResponseData;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            ringProgressDialog.dismiss();
            Log.e("Ekyc JWT Result", result);
            String keyBase64 = Base64.encodeToString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    jwtKey.getBytes(StandardCharsets.UTF_8) : jwtKey.getBytes("UTF-8"), Base64.DEFAULT);
            // The body of the verified reply is returned whether the token carries a plain string
            // payload or claims.
            Object body = Jwts.parser()
                    .setSigningKey(keyBase64)
                    .parse(result.trim(), new JwtHandlerAdapter<Object>() {
                        @Override
                        public Object onPlaintextJws(Jws<String> jws) {
                            return jws.getBody();
                        }

                        @Override
                        public Object onClaimsJws(Jws<Claims> jws) {
                            return jws.getBody();
                        }
                    });
            // Gson re-serializes the body. A string payload comes out as a quoted JSON string
            // holding the payload, itself a quoted JSON string; each layer is decoded, so escaped
            // quotes and backslashes inside values stay intact.
            String JsonData = new GsonBuilder().disableHtmlEscaping().create().toJson(body);
            while (JsonData.startsWith("\"")) {
                JsonData = (String) new JSONTokener(JsonData).nextValue();
            }
            String jsonOfData;
            // Strips a leading and a trailing doubled quote left after unwrapping. For example,
            // ""{"k":"v"}"" becomes {"k":"v"}. A string shorter than two characters throws here
            // and ends in the toast.
            if (JsonData.substring(0, 2).equals("\"\"")) {
                jsonOfData = JsonData.replaceFirst("\"\"", "");
            } else {
                jsonOfData = JsonData;
            }
            if (JsonData.substring(JsonData.length() - 2).equals("\"\"")) {
                jsonOfData = jsonOfData.substring(0, jsonOfData.length() - 2);
            }
            JSONObject JsonObj = new JSONObject(jsonOfData);
            JSONObject dataObject = new JSONObject();
            // Values are read with getString, so a nested object or array is decrypted as its JSON
            // text. If two decrypted keys are equal, the later value wins.
            for (Iterator<String> iterator = JsonObj.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                String value = JsonObj.getString(key);
                String key_dec = decryption(key);
                String value_dec = decryption(value);
                dataObject.put(key_dec, value_dec);
            }
            // The callback receives the decrypted object as a JSON string together with this
            // call's TAG.
            callback.returnToActivity(dataObject.toString(), TAG);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getResources().getString(R.string.ezetap_err_data_not_received), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decrypts one string with a fixed key through CommonFunction.AESDecryptEkyc.
     */
    private String decryption(String string) {
        return CommonFunction.AESDecryptEkyc("QmNBZ2VudDE4LTAzLTA4IDExOjUyOjM0", string);
    }

    /**
     * Implemented by the caller to receive the decrypted JSON and the tag it passed in.
     */
    public interface CallBackData {
        void returnToActivity(String result, String TAG);
    }
}
