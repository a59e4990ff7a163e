/*
 * Uploads one image file as a multipart POST to the URL given to execute, with the claims map
 * signed into an HS256 JWT and sent as the requestToken query parameter. doInBackground returns
 * the raw body of a 200 reply, or an empty string otherwise. onPostExecute then runs on the UI
 * thread: it dismisses the progress dialog, checks the responseToken JWT in that body with the
 * same key, and passes the claims as JSON to the callback only when responseCode is 0.
 */
package com.misavia.complaint;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.Log;

public class AsynTicketImgUpload extends AsyncTask<String, Void, String> {
    private Context context;
    private HashMap<String, Object> data;
    private String jwtKey;
    private UploadCallBackData callback;
    private File fileToUpload;
    private ProgressDialog ringProgressDialog;
    private static final String UPLOADTICKETDOC = "/TicketApi/uploadRaiseTicketDocs";


    public AsynTicketImgUpload(Context context, UploadCallBackData callback,HashMap<String, Object> mapdata,File fileToUpload, String jwtKey) {
        this.context = context;
        this.callback = callback;
        this.data=mapdata;
        this.fileToUpload = fileToUpload;
        this.jwtKey = jwtKey;
        if (!CommonFunction.isNetworkConnected(AsynTicketImgUpload.this.context)) {
            return;
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPostExecute dismisses this dialog without a null check, so it relies on this step
        // having run first.
        ringProgressDialog = CommonFunction.getProgressDialog(context);
    }

    @Override
    protected String doInBackground(String... params) {

        // A missing path or a directory ends the task with an empty result, which onPostExecute
        // reports as error [001].
        if (!fileToUpload.isFile()) {
            return "";
        }
        String response = "";
        HttpURLConnection connection = null;
        DataOutputStream dos = null;
        FileInputStream fileInputStream = null;
        BufferedReader inn = null;


        try {
            String API_Url = params[0];
            byte[] key;
            // Both branches give the UTF-8 bytes of jwtKey. They are Base64-encoded because jjwt
            // reads a string signing key as Base64, so the HMAC key is those raw bytes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                key = this.jwtKey.getBytes(StandardCharsets.UTF_8);
            } else {
                key = this.jwtKey.getBytes("UTF-8");
            }
            String authHeader = Jwts.builder().setClaims(this.data)
                    .signWith(SignatureAlgorithm.HS256, Base64.encodeToString(key, Base64.DEFAULT))
                    .compact();

            System.out.println("REQUEST Token---" + authHeader);

            // The token travels in the query string; the multipart body below carries only the
            // file.
            String serviceUrl = API_Url + "?requestToken=" + authHeader;
            URL url = new URL(serviceUrl);
            Log.d("Request URL", url.toString());
            String fileName = fileToUpload.getName();

            Log.d("File Name", fileName);


            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Connection", "Keep-Alive");

            connection.setRequestProperty("image", fileName);

            // The fixed boundary must match both this header and each delimiter line written
            // below. The body has a single part named img, always labelled image/jpg whatever the
            // file holds.
            String boundary = "*****";
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            dos = new DataOutputStream(connection.getOutputStream());
            dos.writeBytes("--" + boundary + "\r\n");

            dos.writeBytes("Content-Disposition: form-data; name=\"img\"" + ";filename=\"" + fileName + "\"\r\n");

            dos.writeBytes("Content-Type: image/jpg" + "\r\n");
            dos.writeBytes("\r\n");

            // create a buffer of maximum size
            fileInputStream = new FileInputStream(fileToUpload);
            // The chunk size is the smaller of the bytes available and 1,048,576. For example,
            // 300,000 available bytes give one 300,000-byte buffer, and the loop stops when read
            // returns 0 or -1.
            int bytesAvailable = fileInputStream.available();


            int maxBufferSize = 1024 * 1024;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];


            // read file and write it into form...
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                dos.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }


            dos.writeBytes("\r\n");
            dos.writeBytes("--" + boundary + "--" + "\r\n");

            // The body must be flushed and closed before getResponseCode, which waits for the
            // server's reply.
            fileInputStream.close();
            dos.flush();
            dos.close();


            int serverResponseCode = connection.getResponseCode();
            String serverResponseMessage = connection.getResponseMessage();

            Log.i("uploadFile", "HTTP Response is : " + serverResponseMessage + "   Code: " + serverResponseCode);

            // Only a 200 reply's body is kept, with its lines joined without line breaks; any
            // other status leaves an empty result.
            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                inn =
                        new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                while ((inputLine = inn.readLine()) != null) {
                    response += inputLine;
                }
            } else {
                response = "";
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike; streams never opened are still null and
            // closeQuietly skips them.
            closeQuietly(inn);
            closeQuietly(fileInputStream);
            closeQuietly(dos);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        ringProgressDialog.dismiss();
        Log.d("AsynTicketImgUpload", "Upload Response: " + result);

        // result is never null here, since doInBackground starts from an empty string; an empty or
        // blank body shows error [001].
        if (TextUtils.isEmpty(result.trim())) {
            Toast.makeText(context, "Some Problem Occured, Try Later! [001]", Toast.LENGTH_SHORT).show();

        } else {
            try {
                JSONObject jsonObject = new JSONObject(result.trim());

                if (jsonObject.has("responseToken")) {
                    String jwtToken = jsonObject.getString("responseToken");
                    byte[] key;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        key = this.jwtKey.getBytes(StandardCharsets.UTF_8);
                    } else {
                        key = this.jwtKey.getBytes("UTF-8");
                    }
                    // parseClaimsJws checks the signature with the same key used for the request.
                    // A token that does not match throws JwtException, which the catch below only
                    // logs.
                    Claims claims = Jwts.parser().setSigningKey(Base64.encodeToString(key, Base64.DEFAULT)).parseClaimsJws(jwtToken).getBody();
                    Gson gson = new Gson();
                    JSONObject responseObject = null;
                    // Gson turns the claims map into a JSON string, and the callback receives that
                    // string.
                    String response = gson.toJson(claims);
                    responseObject = new JSONObject(response);

                    // responseCode is read as a string and parsed, so a non-numeric value throws
                    // NumberFormatException, which is caught as IllegalArgumentException. Codes
                    // other than 0, 1 and 2, or a missing code, do nothing.
                    if (responseObject.has("responseCode") && Integer.valueOf(responseObject.getString("responseCode")) == 0) {
                        callback.returnFromUploadTask(response);
                    } else if (responseObject.has("responseCode") && Integer.valueOf(responseObject.getString("responseCode")) == 1) {
                        Toast.makeText(context, "SOME ERROR 1", Toast.LENGTH_SHORT).show();
                    } else if (responseObject.has("responseCode") && Integer.valueOf(responseObject.getString("responseCode")) == 2) {
                        Toast.makeText(context, "SESSION OUT", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Invalid Response, Try Later! [002]",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JwtException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Logs an IOException instead of throwing it, so one failed close does not stop the others in
     * the finally block.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public interface UploadCallBackData {
        public void returnFromUploadTask(String response);
    }


}
