/*
 * Collects a retailer's bank account and a cheque photo and uploads them together. The picture
 * comes through MediaChooserAction: a permission grant resumes the chosen source, and
 * onActivityResult turns the result into chequeFile and a small preview. submit validates the form
 * and then posts the fields and the file as multipart. returnMultiPartDataToClass shows the
 * server's message and closes the screen on success.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import utility.MultiPartApiCall;

/**
 * Adds a bank account of the retailer with a photo of a cancelled cheque. On success it hands
 * RESULT_OK back to BankDetailsFragment, which reloads the list.
 */
public class BankDetailsEntry extends Activity implements MediaChooserAction.returnURI, MultiPartApiCall.MultiPartCallBackToClass {
    /**
     * Measured in kilobytes, because the size is divided by 1024. A 300 KB file is compressed
     * before upload. A 205,000-byte file gives 200 by integer division and is sent as it is.
     */
    private static final int MIN_FILE_SIZE_TO_COMPRESS = 200;
    private EditText etBeneficiary, etAccountNumber, etIfscCode, etBankName, etBranch, etCity, etState;
    private Spinner spnAccountType;
    private ImageView chequeImage;
    private Uri fileUri;
    /**
     * The source the user picked, recorded by returnChooseAction, so the permission callback knows
     * which chooser to open.
     */
    private String userChoosenTask = "";
    /**
     * Stays null until a non-empty file has been picked, and submit refuses to send without it.
     */
    private File chequeFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_details_entry);
        etBeneficiary = findViewById(R.id.etBeneficiary);
        etAccountNumber = findViewById(R.id.etAccountNumber);
        etIfscCode = findViewById(R.id.etIfscCode);
        etBankName = findViewById(R.id.etBankName);
        etBranch = findViewById(R.id.etBranch);
        etCity = findViewById(R.id.etCity);
        etState = findViewById(R.id.etState);
        spnAccountType = findViewById(R.id.spnAccountType);
        chequeImage = findViewById(R.id.cheque_image);
        chequeImage.setOnClickListener(v -> new MediaChooserAction(this, this).selectImage());
        findViewById(R.id.btnSubmit).setOnClickListener(v -> submit());
    }

    private void submit() {
        // Upper-cased before the check, so a lower-case IFSC code is accepted and also sent
        // upper-cased.
        String ifsc = etIfscCode.getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(etBeneficiary.getText().toString().trim())) {
            etBeneficiary.setError(getString(R.string.enter_beneficiary_name));
        } else if (!etAccountNumber.getText().toString().trim().matches("[0-9]{9,18}")) {
            etAccountNumber.setError(getString(R.string.enter_valid_account_number));
        } else if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            etIfscCode.setError(getString(R.string.enter_valid_ifsc));
        } else if (TextUtils.isEmpty(etBankName.getText().toString().trim())) {
            etBankName.setError(getString(R.string.enter_bank_name));
        } else if (chequeFile == null) {
            Toast.makeText(this, R.string.upload_cancelled_cheque, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> param = new HashMap<>();
            param.put("beneficiary_name", etBeneficiary.getText().toString().trim());
            param.put("account_number", etAccountNumber.getText().toString().trim());
            param.put("ifsc_code", ifsc);
            param.put("account_type", spnAccountType.getSelectedItem().toString());
            param.put("bank_name", etBankName.getText().toString().trim());
            param.put("bank_branch", etBranch.getText().toString().trim());
            param.put("city", etCity.getText().toString().trim());
            param.put("state", etState.getText().toString().trim());
            ArrayList<File> files = new ArrayList<>();
            // Only files larger than the limit go through compressFile. Smaller ones are sent as
            // they are.
            files.add(chequeFile.length() / 1024 > MIN_FILE_SIZE_TO_COMPRESS ? new MediaChooserAction(this, this).compressFile(chequeFile.getPath()) : chequeFile);
            new MultiPartApiCall("AddBankDetail", this, this, param, files, "cancelled_cheque")
                    .execute("https://api.retailer-hub.example/api/v1/retailer/bank-details");
        }
    }

    @Override
    public void returnMultiPartDataToClass(String TAG, String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // A reply with a "status" key is treated as an error. Its text is error_message, or
            // the first message of the first field in validation_errors when there is one.
            if (obj.has("status")) {
                String message = obj.getString("error_message");
                JSONObject errors = obj.optJSONObject("validation_errors");
                if (errors != null) {
                    Iterator<String> keys = errors.keys();
                    if (keys.hasNext())
                        message = errors.getJSONArray(keys.next()).getString(0);
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, obj.getString("success_message"), Toast.LENGTH_SHORT).show();
                // RESULT_OK, with the success message under BankDataUpdated, tells the calling
                // screen that the list changed.
                setResult(RESULT_OK, new Intent().putExtra("BankDataUpdated", obj.getString("success_message")));
                finish();
            }
        } catch (Exception e) {
            // Any unreadable or unexpected reply ends up here, and the form stays open for another
            // try.
            Toast.makeText(this, R.string.check_connection, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves the current cheque and preview unchanged.
        if (resultCode != RESULT_OK)
            return;
        String path = null;
        // For request 101 the picture is the file at the Uri stored earlier through
        // returnURIToactivity. For 201 the returned Uri's path is used, replaced by the media
        // store's DATA column when the query finds a row.
        if (requestCode == 101 && fileUri != null) {
            path = fileUri.getPath();
        } else if (requestCode == 201 && data != null && data.getData() != null) {
            Uri uri = data.getData();
            path = uri.getPath();
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    path = cursor.getString(0);
                cursor.close();
            }
        }
        // An empty or missing file is ignored. The preview is decoded at one eighth of its width
        // and height, so 4000x3000 becomes 500x375.
        if (path != null && new File(path).length() > 0) {
            chequeFile = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            chequeImage.setImageBitmap(BitmapFactory.decodeFile(path, options));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the permission is granted, this resumes the choice made earlier. The camera path
        // keeps the Uri that cameraIntent returns, for use in onActivityResult.
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (userChoosenTask.equals("Camera"))
                fileUri = new MediaChooserAction(this, this).cameraIntent();
            else if (userChoosenTask.equals("Gallery"))
                new MediaChooserAction(this, this).galleryIntent();
        }
    }

    @Override
    public void returnURIToactivity(Uri fileUri) {
        this.fileUri = fileUri;
    }

    @Override
    public void returnChooseAction(String choice) {
        userChoosenTask = choice;
    }
}
