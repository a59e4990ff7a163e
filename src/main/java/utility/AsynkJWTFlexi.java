/*
 * Sends claims as a signed JWT and returns the server's signed JWT reply, decoded to JSON, to a
 * callback. doInBackground builds an HS256 token from the data map with flexiJwtKey, posts it as
 * {"requestToken": token} with encrypted access and device tokens in the headers, and keeps the
 * body only for HTTP 200. onPostExecute expects an envelope whose "responseCode" of 0 carries a
 * reply JWT in "data"; it verifies that JWT with the same key and passes its body and TAG to
 * CallBackData, while every other outcome ends in a toast.
 */
package utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.misavia.mobileapp.R;

import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.UnsupportedJwtException;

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

public class AsynkJWTFlexi extends AsyncTask<String, Void, String> {

    private Context context;
    private HashMap<String, Object> data;
    private CallBackData callback;
    private ProgressDialog ringProgressDialog;
    private String TAG;

    private boolean isshowprogress;
    private String flexiJwtKey;

    /**
     * The dialog is created and dismissed only when isshowprogress is true; TAG is used both as
     * the log tag and as the value handed back to the callback.
     */
    public AsynkJWTFlexi(HashMap<String, Object> data, CallBackData callback, Context ctx, String _TAG, boolean isshowprogress, String flexiJwtKey) {
        this.data = data;
        this.callback = callback;
        this.context = ctx;
        this.TAG = _TAG;
        this.isshowprogress = isshowprogress;
        this.flexiJwtKey=flexiJwtKey;
        if (!CommonFunction.isNetworkConnected(context)) {
            return;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


        if (isshowprogress)
            ringProgressDialog = CommonFunction.getProgressDialog(context);


    }

    @Override
    protected String doInBackground(String... params) {
        String responseStr = "";
        try {

            // params[0] must be the full endpoint URL; no other params are read.
            Log.d(TAG, "Rec response URL: " + params[0]);

            HttpURLConnection urlConnection = null;
            URL url = null;

            url = new URL(params[0]);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");

            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(30000);

            urlConnection.setRequestProperty("merchantId", "1");
            urlConnection.setRequestProperty("version", "1.0.0");

            RetailerInfo retailerData = new RetailerInfo();
            // Key for both header tokens: the hash of the party code from RetailerInfo, cut to its
            // first 16 characters for use with AESEncrypt.
            String nameForTokens = CommonFunction.newMd5(retailerData.getMisavia_party_code(context)).substring(0, 16);

            String strAccessToken = CommonFunction.AESEncrypt(nameForTokens, CommonFunction.getAccessToken(context));
            String strXDeviceToken = CommonFunction.AESEncrypt(nameForTokens, CommonFunction.getXDeviceToken(context));

            urlConnection.setRequestProperty("accessToken", strAccessToken);
            urlConnection.setRequestProperty("deviceToken", strXDeviceToken);



            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            OutputStream op = urlConnection.getOutputStream();
            BufferedWriter writer;
            byte[] hmacSHA256byte;

            // Both branches use UTF-8; the string form serves devices below API 19, where
            // StandardCharsets is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                writer = new BufferedWriter(new OutputStreamWriter(op, StandardCharsets.UTF_8));
                hmacSHA256byte = flexiJwtKey.getBytes(StandardCharsets.UTF_8);


            } else {
                writer = new BufferedWriter(new OutputStreamWriter(op, "UTF-8"));
                hmacSHA256byte = flexiJwtKey.getBytes("UTF-8");

            }

            // jjwt's signWith(algorithm, String) treats the string as Base64, so encoding the
            // UTF-8 key bytes here makes the raw HMAC key exactly flexiJwtKey's bytes; the parser
            // below repeats the same conversion.
            String token = Jwts.builder()
                    .setClaims(data)
                    .signWith(
                            SignatureAlgorithm.HS256, //signature algorithm defined in jjwt library
                            Base64.encodeToString(hmacSHA256byte, Base64.DEFAULT)) //secret key
                    .compact();

            JSONObject object = new JSONObject();
            object.put("requestToken", token);
            Log.e("Rec response Token: ", object.toString());

            writer.write(object.toString());

            writer.flush();
            // Flushing and closing complete the request body before getResponseCode waits for the
            // reply.
            writer.close();

            op.close();

            int responseCode = urlConnection.getResponseCode();
            Log.d("error: ", "" + urlConnection.getErrorStream());

            Log.d(TAG, "Rec response Code: " + responseCode);

            // Only a 200 reply is read; any other code or an exception leaves responseStr empty,
            // and onPostExecute cannot parse that, so it shows the data-not-received toast.
            if (responseCode == 200) {
                // Reading response from input Stream
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                String output;
                StringBuffer response = new StringBuffer();

                // readLine drops line breaks, so the body is joined into one line.
                while ((output = in.readLine()) != null) {
                    response.append(output);
                }

                in.close();
                urlConnection.disconnect();

                // response data
                responseStr = response.toString();

            } else {
                responseStr = "";

            }
            Log.d("Rec response: ", responseStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseStr;
    }

    @Override
    protected void onPostExecute(String resRecv) {
        super.onPostExecute(resRecv);

        try {

            if (isshowprogress)
                ringProgressDialog.dismiss();

            String result = resRecv;

            Log.d("JWT Result", "Result: " + resRecv);

            // An empty string throws JSONException here and ends in the catch below.
            JSONObject jsonObjectR = new JSONObject(result.trim());
            String decodedData;
            if (jsonObjectR.has("responseCode")) {
                // responseCode is read as a string and then parsed, so a non-numeric value throws
                // and shows the error toast.
                if (Integer.valueOf(jsonObjectR.getString("responseCode")) == 0) {


                    String responseToken = jsonObjectR.getString("data");
                    Log.e("Response Token: ", responseToken);


                    byte[] hmacSHA256byte;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        hmacSHA256byte = flexiJwtKey.getBytes(StandardCharsets.UTF_8);

                    } else {
                        hmacSHA256byte = flexiJwtKey.getBytes("UTF-8");

                    }

                    /*Parsing Jwt Token*/
                    Jwt<?, ?> jwt = Jwts.parser()
                            .setSigningKey(Base64.encodeToString(hmacSHA256byte, Base64.DEFAULT))
                            .parse(responseToken);
                    // signed only; getReport and reQuery sign a raw JSON array, not claims
                    if (!(jwt instanceof Jws)) {
                        throw new UnsupportedJwtException("Unsigned response token");
                    }
                    // A claims body becomes a JSON object; a plain string body is written by Gson
                    // as a quoted, escaped JSON string.
                    Object claims = jwt.getBody();

                    decodedData = new Gson().toJson(claims);
                    callback.returnToActivity(decodedData, TAG);


                } else {


                    // Server-side failures show only the responseMessage toast, and the callback
                    // is not called.
                    Toast.makeText(context, jsonObjectR.getString("responseMessage"), Toast.LENGTH_SHORT).show();

                }
            } else {

                // Reached when the envelope lacks "responseCode".
                Toast.makeText(context, context.getResources().getString(R.string.improper_response), Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            e.printStackTrace();

            // Covers parse errors, failed signature checks and unsigned tokens alike, so the user
            // sees one generic message for all of them.
            Toast.makeText(context, context.getResources().getString(R.string.ezetap_err_data_not_received), Toast.LENGTH_SHORT).show();

        }

    }

    public interface CallBackData {
        public void returnToActivity(String result, String TAG);
    }
}
