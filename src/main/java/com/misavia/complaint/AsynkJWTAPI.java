/*
 * Posts a JSON body to the URL given to execute; its only field, requestToken, is an HS256 JWT of
 * the claims map plus two app version entries. doInBackground returns the raw body of a 200 reply
 * or an empty string. onPostExecute, on the UI thread, checks the responseToken JWT with the same
 * key and hands its claims as JSON to the callback when responseCode is 0, passing back TAG
 * unchanged so a caller can tell replies apart.
 */
package com.misavia.complaint;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.misavia.mobileapp.R;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;

import utility.CommonFunction;
import utility.Log;

public class AsynkJWTAPI extends AsyncTask<String, Void, String> {

    private HashMap<String, Object> data;
    private String jwtKey;
    private CallBackData callback;
    private Context context;
    private String TAG;
    private ProgressDialog ringProgressDialog;
    /**
     * When false, no dialog is created and ringProgressDialog stays null, so every use of it is
     * guarded by this flag.
     */
    private boolean isshowprogress = true;

    public AsynkJWTAPI(HashMap<String, Object> data, CallBackData callback, Context context,
                       String TAG, String jwtKey, boolean isshowprogress) {
        this.data = data;
        this.callback = callback;
        this.context = context;
        this.jwtKey = jwtKey;
        this.TAG = TAG;
        this.isshowprogress = isshowprogress;
        if (!CommonFunction.isNetworkConnected(AsynkJWTAPI.this.context)) {
            return;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isshowprogress) {
            ringProgressDialog = CommonFunction.getProgressDialog(context);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        HttpURLConnection connection = null;
        try {
            System.out.println("URL  " + params[0]);
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = null;
            byte[] key;
            // Both branches write UTF-8 and derive the same key bytes. The key is Base64-encoded
            // because jjwt reads a string signing key as Base64.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                key = jwtKey.getBytes(StandardCharsets.UTF_8);
            } else {
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                key = jwtKey.getBytes("UTF-8");
            }


            // When a map is given, the version entries are added to the caller's own map, which
            // keeps them after the call.
            if (data == null) {
                data = new HashMap<String, Object>();
            }

            data.put("appVersionCode", 466);
            data.put("appVersionName", "4.66.9");


            String authHeader = Jwts.builder().setClaims(data)
                    .signWith(SignatureAlgorithm.HS256, Base64.encodeToString(key, Base64.DEFAULT)).compact();
            // send
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("requestToken", authHeader);

            Log.e("Request Token: ", authHeader);

            writer.write(jsonObject.toString());

            writer.flush();
            writer.close();
            os.close();

            // Only a 200 reply's body is kept, with lines joined without breaks; any other status,
            // or an exception, yields an empty string.
            int responseCode = connection.getResponseCode();
            System.out.println("responseCode " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in =
                        new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    result += inputLine;
                }
                in.close();
            } else {
                result = "";
            }

            System.out.println("JWT API Response: " + result);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (isshowprogress) {
                ringProgressDialog.dismiss();
            }

            Log.d("JWT Result", "Result: " + result);

            // An empty result makes this constructor throw JSONException, which lands in the catch
            // that shows the generic not-received message.
            JSONObject jsonObject = new JSONObject(result.trim());

            // A body without responseToken is ignored: no callback and no message.
            if (jsonObject.has("responseToken")) {
                String jwtToken = jsonObject.getString("responseToken");
                Log.e("Response Token: ", jwtToken);
                byte[] key;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    key = this.jwtKey.getBytes(StandardCharsets.UTF_8);
                } else {
                    key = this.jwtKey.getBytes("UTF-8");
                }
                // Uses the same key derivation as the request. A malformed token, or one signed
                // with another key, throws and also reaches the catch below.
                Claims claims = Jwts.parser().setSigningKey(Base64.encodeToString(key, Base64.DEFAULT)).parseClaimsJws(jwtToken).getBody();
                Gson gson = new Gson();
                JSONObject json = null;
                String response = gson.toJson(claims);
                json = new JSONObject(response);
                // Code 1 shows the server's responseMsg and code 2 a session-out message; other
                // codes do nothing. A non-numeric code throws into the catch.
                if (json.has("responseCode") && Integer.valueOf(json.getString("responseCode")) == 0) {
                    callback.returnToActivity(response, TAG);
                } else if (json.has("responseCode") && Integer.valueOf(json.getString("responseCode")) == 1) {
                    Toast.makeText(context, json.getString("responseMsg"), Toast.LENGTH_SHORT).show();
                } else if (json.has("responseCode") && Integer.valueOf(json.getString("responseCode")) == 2) {
                    Toast.makeText(context, "SESSION OUT", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getResources().getString(R.string.ezetap_err_data_not_received), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the claims JSON and the constructor's TAG, only for responseCode 0.
     */
    public interface CallBackData {
        public void returnToActivity(String response, String TAG);
    }

}
