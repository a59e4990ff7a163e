/*
 * Uploads a single file in the background: the whole file is read into memory, Base64-encoded and
 * posted as JSON with its name and a fixed brand value, and the server's reply goes to an
 * UploadCallBackData on the UI thread. execute must receive the URL, the access token and the
 * device token, in that order. A progress dialog from CommonFunction.getProgressDialog is created
 * first and dismissed before the callback runs.
 */
package utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class AsynTaskDocUpload extends AsyncTask<String, Void, String> implements CommonVar {

    private Context context;
    private UploadCallBackData callback;
    private ProgressDialog ringProgressDialog;

    private File fileToUpload;

    public AsynTaskDocUpload(Context ctx, UploadCallBackData callback, File fileToUpload) {
        this.context = ctx;
        this.callback = callback;
        this.fileToUpload = fileToUpload;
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
    protected String doInBackground(String... params) {
        String responseStr = "";
        try {
            // A missing path or a directory skips the upload and returns "".
            if (fileToUpload.isFile()) {
                String strResponse = "";
                String executeRequestURL = params[0];
                String strAccessToken = params[1];
                String strXDeviceToken = params[2];
                String fileName = fileToUpload.getName();
                InputStream inputStream = new FileInputStream(fileToUpload);
                byte[] bytes;
                byte[] buffer = new byte[8192];
                int bytesRead;
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                try {
                    // A read error is only printed; the bytes read before it are still encoded and
                    // sent.
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                bytes = output.toByteArray();
                // Base64.DEFAULT output contains line breaks, and they become part of the
                // "filedata" value.
                String encodedString = Base64.encodeToString(bytes, Base64.DEFAULT);
                JSONObject object = new JSONObject();

                object.put("brand", "PW");
                object.put("filename", fileName);
                object.put("filedata", encodedString);
                // The tokens from params are passed to performPostCall unchanged.
                strResponse = ConnectionOperation.performPostCall(executeRequestURL, object, strAccessToken, strXDeviceToken);

                responseStr = strResponse;

                return responseStr;
            }

        } catch (Exception e) {
            // Any failure, including fewer than three params, yields "".
            e.printStackTrace();
            return responseStr;
        }
        return responseStr;
    }

    @Override
    protected void onPostExecute(String resRecv) {
        super.onPostExecute(resRecv);

        String result = resRecv;

        Log.d("AsynTaskDocUpload", "Upload Response: " + result);

        try {

            // Dismissal and callback share one try, so if dismiss throws, the callback is skipped.
            ringProgressDialog.dismiss();

            callback.returnFromUploadTask(result);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface UploadCallBackData {
        public void returnFromUploadTask(String result);
    }

}
