/*
 * Posts a signed JWT to a server and verifies the signed JWT it returns. The caller executes the
 * task with three strings: URL, transaction id and data text. doInBackground builds auth headers
 * from these and from stored tokens, signs the constructor's claim map with the RSA private key,
 * and posts {"token": jws}. It returns the body of a 200 response, or an empty string otherwise.
 * onPostExecute dismisses the progress dialog, checks the reply's token against the RSA public
 * key, and then either passes the claims to the callback as JSON or shows a toast. Both keys are
 * Base64 strings supplied by the caller.
 */
package com.misavia.ezetap;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.misavia.mobileapp.R;

import io.jsonwebtoken.Jwt;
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
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import org.json.JSONObject;

import utility.Base64Encoding;
import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

public class AsyncJWTApi extends AsyncTask<String, Void, String> {

    private ProgressDialog ringProgressDialog;
    private HashMap<String, Object> data;
    private CallBackData callback;
    private Context context;
    private String jwt_private_key = "", TAG = "";
    private String jwt_public_key = "";

    public AsyncJWTApi(HashMap<String, Object> data, CallBackData callback, Context context, String jwt_private_key, String jwt_public_key, String TAG) {
        this.data = data;
        this.callback = callback;
        this.context = context;
        this.jwt_private_key = jwt_private_key;
        this.jwt_public_key = jwt_public_key;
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
    protected String doInBackground(String... param) {

        // Stays "" when the request throws or the status is not 200. onPostExecute then shows the
        // data-not-received toast, because an empty string is not valid JSON.
        String result = "";
        URL url = null;
        HttpURLConnection c = null;
        OutputStream os = null;
        BufferedWriter writer = null;
        BufferedReader in = null;

        try {
            Log.d(TAG, "Request URL: " + param[0]);

            url = new URL(param[0]);

            // param[2] feeds only the token header; the request body is built from the
            // constructor's map, not from this string.
            String transaction_id = param[1];
            String data = param[2];

            c = (HttpURLConnection) url.openConnection();

            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Accept", "application/json");

            // The token header joins newMd5 of the data text, newMd5 of today's date string and
            // Base64Encoding of the transaction id, so its value changes with the date and with
            // each transaction.
            c.setRequestProperty("token", (CommonFunction
                    .newMd5(data) +
                    CommonFunction.newMd5(CommonFunction.getCurrentyyyyMMddDate()) +
                    Base64Encoding.encodeBase64(transaction_id)).trim());

            // AES key derived from the retailer's party code
            String decryptKey = CommonFunction
                    .newMd5(new RetailerInfo().getMisavia_party_code(context)).substring(0, 16);

            // substring(0, 16) needs the newMd5 result to have at least 16 characters. The same
            // key encrypts both the access token and the device token.
            String encryptAccessToken = CommonFunction.AESEncrypt(decryptKey,
                    CommonFunction.getAccessToken(context));

            String encryptDeviceToken = CommonFunction.AESEncrypt(decryptKey,
                    CommonFunction.getXDeviceToken(context));

            c.setRequestProperty("accessToken", encryptAccessToken);
            c.setRequestProperty("deviceToken", encryptDeviceToken);

            c.setConnectTimeout(15000);
            c.setRequestMethod("POST");
            c.setDoInput(true);
            c.setDoOutput(true);

            os = c.getOutputStream();

            // StandardCharsets exists only from API 19; both branches write UTF-8.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                writer = new BufferedWriter(
                        new OutputStreamWriter(os, StandardCharsets.UTF_8));
            } else {
                writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
            }

            // Throws IllegalStateException for a key it cannot parse, and the catch below turns
            // that into an empty result.
            PrivateKey PV = getPrivateKey(jwt_private_key);

            // A null claim map is replaced so the fixed version claims below can still be added; a
            // supplied map is modified in place.
            if (this.data == null)
                this.data = new HashMap<>();

            this.data.put("appVersionCode", 466);
            this.data.put("appVersionName", "4.66.9");

            // Signs the claims with RS256 into a compact JWS of the form header.payload.signature.
            String compactJws = Jwts.builder()
                    .setClaims(this.data)
                    .signWith(SignatureAlgorithm.RS256, PV)
                    .compact();

            JSONObject jsondata = new JSONObject();

            jsondata.put("token", compactJws);

            Log.e("Request Token: ", jsondata.toString());

            writer.write(jsondata.toString());
            writer.flush();
            writer.close();
            os.close();


            int responseCode = c.getResponseCode();

            Log.d(TAG, "responseCode " + responseCode);

            // Only a 200 body is read; any other status leaves the result empty and the error
            // stream unread.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = new BufferedReader(
                        new InputStreamReader(
                                c.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line = "";

                while ((line = in.readLine()) != null) {

                    sb.append(line);
                }
                result = sb.toString();
            } else {
                result = "";
            }

            Log.d(TAG, "JWT API Response: " + result);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close is wrapped on its own, so a failure closing one stream still lets the
            // others close and the connection disconnect.
            try {
                if (writer != null) writer.close();
            } catch (Exception ignored) {
            }
            try {
                if (os != null) os.close();
            } catch (Exception ignored) {
            }
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            if (c != null) c.disconnect();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            // Dismissed before parsing so that the dialog closes on every outcome, including the
            // exception path below.
            ringProgressDialog.dismiss();

            Log.e(TAG, "JWT Result: " + result);

            result = result.trim();

            JSONObject objJson = new JSONObject(result);

            // A reply without an "error" key is treated as improper. When the key is present,
            // "token" must exist and verify against the public key; otherwise the exception path
            // shows the data-not-received toast.
            if (objJson.has("error")) {

                String token = objJson.getString("token");

                PublicKey publicKey = getPublicKey(jwt_public_key);

                Jwt<?, ?> clr;

                clr = Jwts.parser().setSigningKey(publicKey).parseClaimsJws(token);

                Gson gson = new Gson();

                // The verified claims body is turned back into a JSON string, which is what the
                // callback receives.
                String jsonClaims = gson.toJson(clr.getBody());

                // A non-empty "message" takes precedence: it is shown as a toast and the callback
                // is not called, whatever "error" holds.
                if (objJson.has("message") && !TextUtils.isEmpty(objJson.getString("message"))) {
                    Toast.makeText(context, objJson.getString("message"), Toast.LENGTH_SHORT).show();
                } else if (objJson.getBoolean("error")) {
                    // With "error" true, the claims still reach the callback when "code" is 200;
                    // otherwise the claims' "msg" is shown. For example,
                    // {"error":true,"code":500,...} ends in a toast, while {"error":false,...}
                    // goes straight to the callback.
                    if (objJson.has("code") && objJson.getInt("code") == 200) {
                        callback.returnToActivity(jsonClaims, TAG);

                    } else {
                        JSONObject jsonObject = new JSONObject(jsonClaims);
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    callback.returnToActivity(jsonClaims, TAG);
                }

            } else {
                Toast.makeText(context, context.getResources().getString(R.string.improper_response), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getResources().getString(R.string.ezetap_err_data_not_received), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback interface for Web Service task result
     */
    public interface CallBackData {
        void returnToActivity(String result, String TAG);
    }

    /**
     * Expects the Base64 of a PKCS#8-encoded RSA private key. Any decoding or key failure becomes
     * an IllegalStateException that carries the cause.
     */
    public PrivateKey getPrivateKey(String base64PrivateKey) {
        PrivateKey privateKey = null;
        PKCS8EncodedKeySpec keySpec = null;
        try {
            byte[] keyByte = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                keyByte = Base64.decode(base64PrivateKey.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            } else {
                keyByte = Base64.decode(base64PrivateKey.getBytes("UTF-8"), Base64.DEFAULT);
            }

            keySpec = new PKCS8EncodedKeySpec(keyByte);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            privateKey = keyFactory.generatePrivate(keySpec);
            return privateKey;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Invalid private key", e);
        }
    }

    /**
     * Expects the Base64 of an X.509 SubjectPublicKeyInfo RSA public key. Unlike getPrivateKey, it
     * returns null on failure instead of throwing.
     */
    public PublicKey getPublicKey(String base64PublicKey) {
        PublicKey publicKey = null;
        try {

            byte[] keyByte = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                keyByte = Base64.decode(base64PublicKey.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            } else {
                keyByte = Base64.decode(base64PublicKey.getBytes("UTF-8"), Base64.DEFAULT);
            }

            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyByte);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(keySpec);
            return publicKey;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
