/*
 * Shows a customer copy of an AEPS transaction, built from a JSON string in the launching intent,
 * and lets the user save it as a PDF or share it. onCreate turns each field that has a title from
 * AepsActivityNew.getKeyTitle into a table row and may add a mini statement grid. The same
 * on-screen receipt view is later rendered to a bitmap for both the PDF and the shared JPEG. Share
 * actions post transaction details through AepsServerRequest, and the reply comes back in
 * returnToActivity tagged with the request name, which picks text, SMS, document or screenshot
 * sharing. Actions that need permission record permissionId first so onRequestPermissionsResult
 * can resume them after a grant.
 */
package com.misavia.aeps;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.misavia.mobileapp.R;
import com.tooltip.Tooltip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.Log;
import utility.Utility;

/**
 * Implements AepsServerRequest.CallBackData so that each share request started here reports back
 * through returnToActivity. The reply carries the tag the request was created with: "Share_SMS",
 * "Share_Receipt" or "WhatsApp_Receipt".
 */
public class ReportNewAEPS extends Activity implements View.OnClickListener, AepsServerRequest.CallBackData {

    private static final String TAG = "ReportNewAEPS";
    /**
     * The receipt container. Both the PDF and the shared JPEG are drawn from this view at its
     * current on-screen width and height.
     */
    private LinearLayout pdf_view;
    private Button btn_download;
    /**
     * Holds only the WhatsApp confirmation dialog, so returnToActivity can dismiss it when the
     * reply arrives; the share-option dialog is kept in a local variable instead.
     */
    private Dialog dialog;
    private ProgressDialog progressDialog;
    /**
     * Parsed receipt fields. The share handlers read txnid, aepsmode, timestamp and bcname from
     * it. If parsing failed in onCreate it stays null, and those handlers end up in their catch
     * blocks.
     */
    private JSONObject reportData;
    /**
     * Endpoints, credentials and keys taken from the intent extras and handed to each
     * AepsServerRequest. Only defaultShareUrl starts with a value; the others stay null when their
     * extra is absent.
     */
    private String whatsAppCallBackUrl, customerMobileNo, api_username, api_password, public_key, private_key, defaultShareUrl = "";
    private String tabKey = "";
    /**
     * Receipt fields keyed by their display titles instead of their source keys, filled row by row
     * in onCreate and serialized by printReceipt.
     */
    private JSONObject printJsonObj = new JSONObject();
    private String provider_id = "";
    /**
     * Suffix of the saved PDF file name. createPdf sets it and callDownload reuses it to find the
     * same file again.
     */
    private String timeStamp;
    /**
     * Becomes true once a PDF has been written, which switches the download button from creating a
     * PDF to opening the saved one.
     */
    private boolean boolean_save;
    /**
     * Which action to resume after permission is granted: 1 creates or opens the PDF, 2 downloads
     * the shared document, 3 shares the receipt screenshot.
     */
    int permissionId = 0;
    /**
     * Document URL from the last DOCUMENT reply, kept so the permission callback can start the
     * download later.
     */
    private String downloadUrl = "";
    /**
     * Used both as permissionId value 1 and as the request code of the file-share chooser that
     * onActivityResult answers.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Draws the view into a new ARGB_8888 bitmap of the given size. The view must already be laid
     * out, because a zero width or height makes Bitmap.createBitmap throw.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Reads the extras, sets up buttons and logo, then builds one table row per receipt field that
     * has a non-blank value and a non-empty title for the current tab.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_report_pdf);

        ImageView provider_logo = findViewById(R.id.img_provider);
        btn_download = findViewById(R.id.btn_download);
        Button btn_cancel = findViewById(R.id.btn_cancel);
        btn_download.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        findViewById(R.id.printPage).setOnClickListener(this);
        TextView txnMessage = findViewById(R.id.txnMessage);
        TextView service_heading = findViewById(R.id.service_heading);
        TableLayout mainView = findViewById(R.id.main_view);
        pdf_view = findViewById(R.id.pdf_view);
        Button shareOnWhatsapp = findViewById(R.id.shareOnWhatsapp);
        Button shareButton = findViewById(R.id.btn_share);
        String message = "";
        String pdfGenerate = "";
        String trans_mode = "";
        // Every extra is optional. getString with a default keeps pdfGenerate, trans_mode, tabKey
        // and provider_id non-null, which the equals calls and the JSON parsing below rely on.
        if (getIntent().getExtras() != null) {
            pdfGenerate = getIntent().getExtras().getString("pdf_generate", "");
            trans_mode = getIntent().getExtras().getString("trans_mode", "");
            tabKey = getIntent().getExtras().getString("tabKey", "");
            provider_id = getIntent().getExtras().getString("provider_id", "");
            if (getIntent().getExtras().containsKey("whatsAppCallBackUrl")) {
                whatsAppCallBackUrl = getIntent().getExtras().getString("whatsAppCallBackUrl");
            }
            if (getIntent().getExtras().containsKey("customerMobileNo")) {
                // Read as a CharSequence and converted, so the caller may pass any CharSequence,
                // such as an Editable, rather than a plain String.
                customerMobileNo = getIntent().getExtras().getCharSequence("customerMobileNo").toString();
            }
            if (getIntent().getExtras().containsKey("api_username")) {
                api_username = getIntent().getExtras().getString("api_username");
            }
            if (getIntent().getExtras().containsKey("api_password")) {
                api_password = getIntent().getExtras().getString("api_password");
            }
            if (getIntent().getExtras().containsKey("public_key")) {
                public_key = getIntent().getExtras().getString("public_key");
            }
            if (getIntent().getExtras().containsKey("private_key")) {
                private_key = getIntent().getExtras().getString("private_key");
            }
            if (getIntent().getExtras().containsKey("message")) {
                message = getIntent().getExtras().getString("message");
            }
            if (getIntent().getExtras().containsKey("defaultShareUrl")) {
                defaultShareUrl = getIntent().getExtras().getString("defaultShareUrl");
            }
        }
        // The message line is hidden when no message extra was given.
        if (message.isEmpty()) {
            txnMessage.setVisibility(View.GONE);
        } else {
            txnMessage.setVisibility(View.VISIBLE);
            txnMessage.setText(message);
        }
        // Both share buttons follow flags held statically by AepsActivityNew, so the caller
        // decides their visibility before launching this screen.
        if (AepsActivityNew.showWhatsAppButton) {
            shareOnWhatsapp.setVisibility(View.VISIBLE);
        } else {
            shareOnWhatsapp.setVisibility(View.GONE);
        }
        if (AepsActivityNew.showShareButton) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        shareOnWhatsapp.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Provider ids 1, 7 and 3 each select a logo; any other id leaves the image the layout
        // sets.
        if (provider_id.equals("1")) {
            provider_logo.setImageResource(R.drawable.bank_logo);
        } else if (provider_id.equalsIgnoreCase("7")) {
            provider_logo.setImageResource(R.drawable.fing_pay_logo);
        } else if (provider_id.equalsIgnoreCase("3")) {
            provider_logo.setImageResource(R.drawable.ybllogo);
        }
        // For example, trans_mode "Withdrawal" gives the heading "Customer Copy - Withdrawal"; a
        // missing extra leaves just "Customer Copy - ".
        service_heading.setText("Customer Copy - ".concat(trans_mode));
        try {
            // An empty or malformed pdf_generate string throws here, and the outer catch then
            // leaves the table empty with reportData still null.
            reportData = new JSONObject(pdfGenerate);
            Iterator<String> ite = reportData.keys();
            String currentMax = "";
            int maxLength = 0;
            while (ite.hasNext()) {
                String next = ite.next();
                if (maxLength < next.length()) {
                    maxLength = next.length();
                    currentMax = next;
                }
            }
            TextView t = new TextView(this);
            t.setText(currentMax);
            t.measure(0, 0);
            int keylenght = t.getMeasuredWidth() + 4;
            System.out.println(currentMax + " keylenght " + keylenght);
            // Rows appear in the iteration order of the JSON object's keys.
            Iterator<String> keys = reportData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // A field is shown only when its trimmed value is non-empty and getKeyTitle
                    // returns a non-empty title for this tab. A key whose value is "  ", or which
                    // has no title, is skipped. getKeyTitle is called four times per shown row
                    // with the same arguments.
                    if (!reportData.getString(key).trim().isEmpty() && (AepsActivityNew.getKeyTitle(tabKey, key)) != null && !(AepsActivityNew.getKeyTitle(tabKey, key)).isEmpty()) {
                        final TableRow row = new TableRow(this);
                        final TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                        row.setLayoutParams(lp);
                        row.setPadding(15, 5, 10, 5);

                        final TextView tv = new TextView(this);
                        tv.setPadding(2, 2, 2, 2);
                        tv.setGravity(Gravity.START);
                        tv.setText(AepsActivityNew.getKeyTitle(tabKey, key));
                        row.addView(tv);

                        final TextView tv2 = new TextView(this);
                        tv2.setPadding(2, 2, 2, 2);
                        tv2.setGravity(Gravity.START);
                        tv2.setText(" : ");
                        row.addView(tv2);


                        final TextView tv1 = new TextView(this);
                        tv1.setPadding(2, 2, 2, 2);
                        tv1.setGravity(Gravity.START);
                        // Only the value cell gets a layout weight (0.3), so it is the cell that
                        // takes any spare width in the row.
                        tv1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.3f));
                        // String.valueOf keeps values that are not strings, such as numbers,
                        // displayable.
                        tv1.setText(String.valueOf(reportData.get(key)));
                        tv1.setTextColor(getResources().getColor(R.color.black));
                        row.addView(tv1);

                        // Display titles become the keys here, so two source keys mapped to the
                        // same title leave only the later value in printJsonObj.
                        printJsonObj.put(AepsActivityNew.getKeyTitle(tabKey, key), reportData.getString(key));

                        // Only the title cell takes the PDFText style. The two-argument form is
                        // needed below API 23, where the single-argument setTextAppearance does
                        // not exist.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            tv.setTextAppearance(getApplicationContext(), R.style.PDFText);
                        } else {
                            tv.setTextAppearance(R.style.PDFText);
                        }
                        mainView.addView(row);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The mini statement grid is drawn only when miniStatementData exists and is a
            // non-empty array.
            if (reportData.has("miniStatementData")) {
                JSONArray miniStatementArray = reportData.getJSONArray("miniStatementData");
                if (miniStatementArray.length() > 0) {
                    showMiniStatementTable(miniStatementArray);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the mini statement grid: a header row from the column map in
     * AepsActivityNew.miniStateTableHeaders, then one row per record, capped at
     * AepsActivityNew.miniStateRecordNo records.
     */
    private void showMiniStatementTable(JSONArray miniStatementArray) throws Exception {

        // With an empty header map nothing is drawn, not even the record rows.
        if (!AepsActivityNew.miniStateTableHeaders.isEmpty()) {

            JSONObject object = new JSONObject(AepsActivityNew.miniStateTableHeaders);
            // The header map's keys are the record field names and its values are the column
            // titles. Key order fixes the column order for the header and the body alike.
            Iterator<String> keys = object.keys();
            ArrayList<String> tableHead = new ArrayList<>();
            while (keys.hasNext()) {
                String key = keys.next();
                tableHead.add(key);
            }

            TableLayout miniStatementTable = findViewById(R.id.miniStatementTable);
            TableRow headTableRow = new TableRow(this);
            TableRow.LayoutParams lp2 = new
                    TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            headTableRow.setLayoutParams(lp2);
            headTableRow.setPadding(10, 5, 10, 0);
            for (String key : tableHead) {
                try {

                    // A blank title produces no header cell, while the body rows below still loop
                    // over every key in tableHead.
                    if (!object.getString(key).trim().isEmpty()) {
                        TextView tableHeaderTV = new TextView(this);
                        tableHeaderTV.setPadding(10, 7, 10, 7);
                        tableHeaderTV.setGravity(Gravity.START);
                        tableHeaderTV.setText(object.getString(key));
                        tableHeaderTV.setBackgroundResource(R.drawable.table_border);
                        headTableRow.addView(tableHeaderTV);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            tableHeaderTV.setTextAppearance(getApplicationContext(), R.style.PDFText);
                        } else {
                            tableHeaderTV.setTextAppearance(R.style.PDFText);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            miniStatementTable.addView(headTableRow);
            for (int i = 0; i < miniStatementArray.length(); i++) {

                // Stops at the record limit. For example, with a limit of 5 and 10 records,
                // indexes 0 to 4 are shown.
                if (i >= AepsActivityNew.miniStateRecordNo) {
                    break;
                }
                // Throws if an element is not a JSON object; that exception leaves this method and
                // is caught by onCreate's outer catch.
                JSONObject miniStatement = miniStatementArray.getJSONObject(i);
                TableRow row = new TableRow(this);
                TableRow.LayoutParams lp = new
                        TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(lp);
                row.setPadding(10, 0, 10, 0);
                for (String key : tableHead
                ) {
                    try {
                        // A missing field is shown as "N/A", so later cells in the row keep
                        // their columns.
                        String value = miniStatement.has(key) ? miniStatement.getString(key).trim() : "";
                        TextView tv1 = new TextView(this);
                        tv1.setPadding(10, 7, 10, 7);
                        tv1.setGravity(Gravity.START);

                        if (!value.isEmpty() && key != null){

                            // Values longer than 17 characters are cut to their first 18. An
                            // 18-character value therefore shows whole, and a 25-character one
                            // loses its last 7.
                            if (value.length()>17){
                                String textValue = value.substring(0, 18);
                                tv1.setText(textValue);
                            }else {

                                tv1.setText(value);
                            }
                        }else {
                            // A field that is present but blank is also shown as N/A.
                            tv1.setText("N/A");
                        }
                        tv1.setBackgroundResource(R.drawable.table_border);
                        row.addView(tv1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                miniStatementTable.addView(row);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only the download button sets permissionId here; the share paths
        // set it in returnToActivity once the server has answered.
        switch (v.getId()) {
            case R.id.btn_download:
                permissionId = REQUEST_CODE;
                callDownload();
                break;
            case R.id.btn_cancel:
                // Cancel and back both finish with RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
                break;

            case R.id.printPage:
                printReceipt();
                break;
            case R.id.shareOnWhatsapp:
                shareReceiptOnCustomerWhatsapp();
                break;
            case R.id.btn_share:
                showShareOption();
                break;
        }

    }

    /**
     * Offers SMS or other-app sharing. Both choices post the same transaction details to
     * defaultShareUrl and differ only in share_via and the callback tag, and the tag decides how
     * returnToActivity handles the reply.
     */
    private void showShareOption() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        final Dialog dialog = new Dialog(ReportNewAEPS.this);
        dialog.setContentView(R.layout.share_receipt);
        LinearLayout smsButton = dialog.findViewById(R.id.smsButton);
        LinearLayout otherShare = dialog.findViewById(R.id.otherShare);
        dialog.setCancelable(true);
        smsButton.setOnClickListener(v -> {
            try {
                HashMap<String, Object> map = new HashMap<>();
                // reportData.get throws if txnid, aepsmode or timestamp is missing, or if
                // reportData is null; the catch then shows ER002.
                map.put("transaction-id", reportData.get("txnid"));
                map.put("service", "AEPS");
                map.put("share_via", "SMS");
                map.put("mode", reportData.get("aepsmode"));
                map.put("provider", provider_id);
                map.put("customerMobileNo", customerMobileNo);
                map.put("datetime", reportData.get("timestamp"));

                // Inside the lambda, this is the activity, so it serves as both callback and
                // context for AepsServerRequest.
                new AepsServerRequest(map, this, ReportNewAEPS.this, private_key,
                        public_key, "Share_SMS").execute(defaultShareUrl, api_username, api_password);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ReportNewAEPS.this, "Some Error Occurred - ER002", Toast.LENGTH_SHORT).show();
            }
        });

        otherShare.setOnClickListener(v -> {
            try {

                HashMap<String, Object> map = new HashMap<>();
                // Same fields as the SMS choice; a missing one lands in the catch and shows ER003.
                map.put("transaction-id", reportData.get("txnid"));
                map.put("service", "AEPS");
                map.put("share_via", "OTHER");
                map.put("mode", reportData.get("aepsmode"));
                map.put("provider", provider_id);
                map.put("customerMobileNo", customerMobileNo);
                map.put("datetime", reportData.get("timestamp"));

                new AepsServerRequest(map, this, ReportNewAEPS.this, private_key,
                        public_key, "Share_Receipt").execute(defaultShareUrl, api_username, api_password);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ReportNewAEPS.this, "Some Error Occurred - ER003", Toast.LENGTH_SHORT).show();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The dialog is 90% of the screen width. For example, a 1080 px wide screen gives 1080 -
        // 108 = 972 px.
        lp.width = width - (width / 10);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Asks for the customer number and consent to the terms, then requests a WhatsApp notification
     * from whatsAppCallBackUrl. The dialog is stored in the field so returnToActivity can close it
     * when the reply arrives.
     */
    private void shareReceiptOnCustomerWhatsapp() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        dialog = new Dialog(ReportNewAEPS.this);
        dialog.setContentView(R.layout.share_receipt_confiration_dialog);
        dialog.setCancelable(true);
        EditText customerMobileNoEt = dialog.findViewById(R.id.customerMobileNo);
        // The customerMobileNo extra only pre-fills the field, and the user may edit it before
        // sending.
        customerMobileNoEt.setText(customerMobileNo);
        TextView t_n_c = dialog.findViewById(R.id.t_n_c);
        CheckBox terms = dialog.findViewById(R.id.terms);
        Button send = dialog.findViewById(R.id.send);
        Button close = dialog.findViewById(R.id.close);
        // Underlines the terms label. Tapping it shows the terms text in a tooltip below the
        // label.
        t_n_c.setPaintFlags(t_n_c.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        t_n_c.setOnClickListener(v -> new Tooltip.Builder(v, R.style.Tooltip)
                .setCancelable(true)
                .setDismissOnClick(false)
                .setCornerRadius(20.0f)
                .setGravity(Gravity.BOTTOM)
                .setText(getString(R.string.term_n_condition))
                .show());

        // The colour change only signals the checkbox state; send checks terms.isChecked() again
        // on its own.
        terms.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                int colorID = ReportNewAEPS.this.getResources().getColor(R.color.colorBtnSubmit);
                send.setBackgroundColor(colorID);
            } else {
                send.setBackgroundColor(ReportNewAEPS.this.getResources().getColor(R.color.light_grey));
            }
        });
        close.setOnClickListener(v -> dialog.dismiss());
        send.setOnClickListener(v -> {
            // Only the length is checked: empty text or text shorter than 10 characters is
            // rejected with a toast.
            if (customerMobileNoEt.getText().toString().isEmpty()
                    || customerMobileNoEt.getText().length() < 10) {
                Toast.makeText(ReportNewAEPS.this, "Please enter valid mobile no.", Toast.LENGTH_SHORT).show();
            } else if (terms.isChecked()) {
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("flag", "SENDNOTIFICATION");
                    map.put("txnid", reportData.get("txnid"));
                    // Sends the number typed in the dialog, not the customerMobileNo extra.
                    map.put("mobile", customerMobileNoEt.getText().toString());
                    map.put("name", reportData.get("bcname"));
                    map.put("service", "AEPS");

                    new AepsServerRequest(map, ReportNewAEPS.this, ReportNewAEPS.this, private_key,
                            public_key, "WhatsApp_Receipt").execute(whatsAppCallBackUrl, api_username, api_password);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ReportNewAEPS.this, "Some Error Occurred", Toast.LENGTH_SHORT).show();
                }
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = width - (width / 10);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    private void printReceipt() {
        Intent intent = new Intent();
        intent.putExtra("pdf_generate", printJsonObj.toString());
        intent.putExtra("trans_mode", getIntent().getStringExtra("trans_mode"));
        intent.putExtra("provider_id", getIntent().getStringExtra("provider_id"));
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Handles only results for request code 123. On a grant, permissionId, set before the
     * permission check, chooses which deferred action runs; for example, 2 restarts the document
     * download with the saved downloadUrl.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 123) {
            // A denial, or an empty result from an interrupted request, only shows a toast, and
            // the deferred action is dropped.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (permissionId) {
                    case 1:
                        callDownload();
                        break;
                    case 2:
                        new DownloadTask(this).execute(downloadUrl);
                        break;
                    case 3:
                        shareImageUri(saveImage());
                        break;
                }
            } else {
                Toast.makeText(ReportNewAEPS.this, getResources().getString(R.string.no_storage_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The first call with permission renders the receipt into a PDF. Once boolean_save is set,
     * later calls open that file instead. Nothing happens here while Utility.checkPermission
     * reports no permission.
     */
    private void callDownload() {
        if (Utility.checkPermission(ReportNewAEPS.this)) {
            if (boolean_save) {
                // Rebuilds the path from timeStamp so it matches the name createPdf wrote.
                File targetFile = new File(Environment.getExternalStorageDirectory().getPath() + "/Receipt" + timeStamp + ".pdf");
                if (targetFile.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The file is passed as a FileProvider content URI with read permission
                    // granted, because newer Android versions do not let a raw file path be shared
                    // with another app.
                    Uri uri = FileProvider.getUriForFile(ReportNewAEPS.this, "com.misavia.mobileapp.providerLocal", targetFile);
                    intent.setDataAndType(uri, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // With no PDF viewer installed, opens a store page for one instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader&hl=en")));
                    }
                } else {
                    // If the saved file is gone, the button stays in View PDF mode and only a
                    // toast is shown.
                    Toast.makeText(getApplicationContext(), "Failed to open pdf.", Toast.LENGTH_LONG).show();
                }
            } else {
                // createPdf dismisses this dialog at its end, so it must be shown before that
                // call.
                progressDialog = new ProgressDialog(ReportNewAEPS.this);
                progressDialog.setMessage("Please wait");
                progressDialog.show();
                createPdf(loadBitmapFromView(pdf_view, pdf_view.getWidth(), pdf_view.getHeight()));
            }
        }
    }

    /************************************************
     *
     * This Method is for generating PDF
     *
     ************************************************/
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void createPdf(Bitmap bitmap) {
        // Builds a one-page PDF the size of the screen, paints it white and draws the receipt
        // bitmap at the top-left. Any part of the bitmap beyond the page size is cut off at the
        // page edge.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float width = displayMetrics.widthPixels;
        float height = displayMetrics.heightPixels;
        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder((int) width, (int) height, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawPaint(paint);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        document.finishPage(page);
        // elapsedRealtime counts milliseconds since boot, so later saves get different names, such
        // as Receipt123456.pdf.
        timeStamp = String.valueOf(SystemClock.elapsedRealtime());
        String targetPdf = Environment.getExternalStorageDirectory().getPath() + "/Receipt" + timeStamp + ".pdf";
        File filePath = new File(targetPdf);
        // On success the button turns into View PDF and boolean_save makes the next press open
        // this file. On IOException both stay unchanged, so the next press tries again.
        try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
            document.writeTo(outputStream);
            btn_download.setText("View PDF");
            boolean_save = true;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(ReportNewAEPS.this, "Something wrong to create PDF ", Toast.LENGTH_LONG).show();
        }
        // The document and the progress dialog are closed whether writing succeeded or not.
        document.close();
        progressDialog.dismiss();
    }

    @Override
    public void returnToActivity(String data, String jsonString) {

        if (data.equalsIgnoreCase("WhatsApp_Receipt")) {
            try {
                // For WhatsApp the reply text sits at finalResponse.data.msg, while the other two
                // tags read a top-level data object.
                if (dialog != null) {
                    dialog.dismiss();
                }
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject responseMsg = jsonObject.getJSONObject("finalResponse");
                responseMsg = responseMsg.getJSONObject("data");
                Toast.makeText(ReportNewAEPS.this, responseMsg.getString("msg"), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
        } else if (data.equalsIgnoreCase("Share_Receipt")) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject responseMsg = jsonObject.getJSONObject("data");
                String documentType = responseMsg.getString("responseType");

                // responseType picks the share form, ignoring case. MESSAGE sends the text over
                // WhatsApp, DOCUMENT downloads and shares the file named in responseAction, and
                // SCREENSHOT shares a JPEG of the receipt.
                if (documentType.equalsIgnoreCase("MESSAGE")) {
                    shareTextContent(responseMsg.getString("responseAction"));
                } else if (documentType.equalsIgnoreCase("DOCUMENT")) {
                    downloadUrl = responseMsg.getString("responseAction");
                    // permissionId is set before the result is checked, so a later grant in
                    // onRequestPermissionsResult resumes this same action.
                    boolean permission = Utility.checkPermission(ReportNewAEPS.this);
                    permissionId = 2;
                    if (permission) {
                        new DownloadTask(this).execute(downloadUrl);
                    }

                } else if (documentType.equalsIgnoreCase("SCREENSHOT")) {
                    boolean permission = Utility.checkPermission(ReportNewAEPS.this);
                    permissionId = 3;
                    if (permission) {
                        // saveImage returns null if writing the JPEG fails, and that null is
                        // passed on as the share stream.
                        shareImageUri(saveImage());
                    }
                } else {
                    Toast.makeText(this, "Invalid document type. [Error-D001]", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An empty reply was already reported by AepsServerRequest.
                if (!jsonString.isEmpty())
                    Toast.makeText(this, "Some Error Occurred", Toast.LENGTH_SHORT).show();
            }
        } else if (data.equalsIgnoreCase("Share_SMS")) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject responseMsg = jsonObject.getJSONObject("data");
                // responseAction carries the message text, which opens pre-filled in the SMS app.
                String actionMessage = responseMsg.getString("responseAction");
                shareOnSms(actionMessage);
            } catch (Exception e) {
                e.printStackTrace();
                if (!jsonString.isEmpty())
                    Toast.makeText(this, "Some Error Occurred", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void shareImageUri(Uri uri) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putExtra("jid", "91" + customerMobileNo + "@s.whatsapp.net");
        intent.setType("image/jpeg");

        startActivity(Intent.createChooser(intent, "Share receipt via."));
    }

    private void shareOnSms(String smsText) {

        // The smsto: URI addresses the message to customerMobileNo, and sms_body fills in the
        // server's text.
        Uri smsUri = Uri.parse("smsto:"+customerMobileNo);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        intent.putExtra("sms_body", smsText);
        startActivity(intent);
    }

    /**
     * Opens a WhatsApp chat with the customer, adding the 91 country prefix, with the text
     * URL-encoded so spaces and & survive in the query. If no app resolves the intent, nothing
     * happens and no message is shown.
     */
    private void shareTextContent(String message) {

        PackageManager pm = getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);

        try {
            String url = "https://api.whatsapp.com/send?phone="+ "91" +customerMobileNo+
                    "&text=" + URLEncoder.encode(message, "UTF-8");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse(url));

            if (sendIntent.resolveActivity(pm) != null) {
                startActivity(sendIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the receipt view as a JPEG at quality 90 into cache/images, named with the current
     * milliseconds, and returns a FileProvider URI for it, or null if writing fails.
     */
    private Uri saveImage() {
        Uri imageUri = null;
        Bitmap fullBitmap = loadBitmapFromView(pdf_view, pdf_view.getWidth(), pdf_view.getHeight());
        File imagesFolder = new File(getCacheDir(), "images");
        try {
            imagesFolder.mkdirs(); // <-- create directory.
            File file = new File(imagesFolder, "receipt_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream stream = new FileOutputStream(file);
            fullBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.flush();
            stream.close();
            imageUri = FileProvider.getUriForFile(ReportNewAEPS.this, "com.misavia.mobileapp.providerLocal", file);
        } catch (IOException e) {
            Log.d(TAG, "IOException while trying to write file for sharing: " + e.getMessage());
        }
        return imageUri;
    }

    /**
     * The last downloaded file shared from DownloadTask; onActivityResult deletes it when the
     * share chooser returns.
     */
    private File downloadedFile;

    /**
     * Downloads the file at the given URL into cache/images while holding a partial wake lock and
     * showing a progress dialog, then offers it through a share chooser. doInBackground returns
     * null on success or an error text otherwise.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        private String fileName;
        private String extension;
        private ProgressDialog mProgressDialog;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            // The dialog comes from CommonFunction.getProgressDialog, and onProgressUpdate
            // switches it to a 0 to 100 bar once sizes are known.
            mProgressDialog = CommonFunction.getProgressDialog(context);
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                Log.d("URL", url.toString());
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                // The file name comes from the last path segment. For example, .../receipt.pdf
                // becomes receipt, then the current milliseconds, then .pdf.
                String[] val = url.toString().split("/");
                String endFile = val[val.length - 1];
                String[] nameAndExt = endFile.split("\\.");
                extension = nameAndExt[nameAndExt.length - 1];
                fileName = nameAndExt[0] + System.currentTimeMillis() + "." + extension;
                // The same cache/images folder that saveImage uses, and the one onPostExecute
                // reads the file back from.
                File sharedFolder = new File(context.getCacheDir(), "images");
                sharedFolder.mkdirs();
                output = new FileOutputStream(new File(sharedFolder, fileName));

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Reads in 4096-byte chunks. Progress is total*100/fileLength, so 8192 of 32768
                // bytes reports 25; nothing is published when the length is -1 or 0.
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure is returned as text, which onPostExecute shows in a toast.
                return e.toString();
            } finally {
                // Streams and connection are closed on every path through the try, including the
                // early returns.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Releases the wake lock and closes the dialog whether the download succeeded or not.
            mWakeLock.release();
            mProgressDialog.dismiss();

            if (result != null) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            } else {
                // Rebuilds the path from the fileName set in doInBackground; the file is shared as
                // application/pdf whatever its extension is.
                downloadedFile = new File(new File(context.getCacheDir(), "images"), fileName);
                Uri fileURI = FileProvider.getUriForFile(context, "com.misavia.mobileapp.providerLocal", downloadedFile);
                if(downloadedFile.exists()){
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_STREAM,fileURI);
                    intent.putExtra("jid", "91" + customerMobileNo + "@s.whatsapp.net");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    // Started for a result under REQUEST_CODE so onActivityResult can remove the
                    // temporary file when the chooser returns.
                    startActivityForResult(Intent.createChooser(intent, "Share File"), REQUEST_CODE);

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Deletes the last downloaded file regardless of request or result code. Before any
        // download, downloadedFile is null, and the resulting exception is caught and logged.
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "onActivityResult: "+ requestCode);
        Log.e(TAG, "onActivityResult: "+resultCode );

        try{
            if(downloadedFile.exists()){
                downloadedFile.delete();
            }
        }catch (Exception e){
            Log.d(TAG, "Some error happened?");
        }
    }
}
