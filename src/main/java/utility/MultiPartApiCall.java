package utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends form fields and files as one multipart request in the background. Pass the URL as the
 * first argument of execute(). The response goes to the callback on the UI thread, an empty one
 * when the request failed.
 */
public class MultiPartApiCall extends AsyncTask<String, Void, String> {

    /***
     for Sending and Receiving Data as Multipart
     ***/

    public interface MultiPartCallBackToClass {
        // for sending data to class
        void returnMultiPartDataToClass(String TAG, String result);
    }

    private String TAG;
    private MultiPartCallBackToClass fragment;
    private Context context;
    private ProgressDialog ringProgressDialog;

    private String URL;

    // for POST Data
    HashMap<String, String> data;
    ArrayList<File> file;
    String filename;
    int isPostOrGet;

    public MultiPartApiCall(String TAG, MultiPartCallBackToClass fragment, Context context, HashMap<String, String> data, ArrayList<File> file, String filename) {
        this.TAG = TAG;
        this.fragment = fragment;
        this.context = context;
        this.data = data;
        this.file = file;
        this.filename = filename;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ringProgressDialog = CommonFunction.getProgressDialog(context);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // params comes from the execute() call: params[0] is the URL.
            MultipartUtility multipart = new MultipartUtility(params[0], context);

            // For Http Connection
            multipart.hitHttpConnection();

            // Send Data
            if (data == null)
                data = new HashMap<>();

            // Added to every request and overwrite any caller values under the same keys. A null
            // map is replaced first so these can be put.
            data.put("appVersionCode", "466");
            data.put("appVersionName", "4.66.9");

            for (Map.Entry<String, String> entry : data.entrySet())
                multipart.addFormField(entry.getKey().toString(), entry.getValue().toString());

            // Send File
            int index = 0;
            // A null file list throws here, so the result is null; an empty list sends only form
            // fields.
            for (File singleFile : file) {
                // These three names get one indexed part per file, e.g. files[0], files[1]. Any
                // other name is repeated unchanged for every file.
                if (filename.equals("files") || filename.equals("aadhaar_files") || filename.equals("document_files"))
                    multipart.addFilePart(filename + "[" + index + "]", singleFile);
                else
                    multipart.addFilePart(filename, singleFile);
                System.out.println("FILEN   " + (filename + "[" + index + "]"));
                index++;
            }

            return multipart.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure gives null: the dialog closes and the callback gets an empty response.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        ringProgressDialog.dismiss();

        if (!TextUtils.isEmpty(result)) {

            // A body of exactly "401", in any letter case, goes to the 401 handler instead of the
            // callback.
            if (result.equalsIgnoreCase("401"))
            {
                CommonFunction.handleErrorCode401(context, true);

            } else {
                fragment.returnMultiPartDataToClass(TAG, result);
            }
        } else {
            fragment.returnMultiPartDataToClass(TAG, "");
        }
    }

}
