/*
 * Lets a retailer raise a complaint ticket, optionally with one photo attached. onCreate fills the
 * transaction id, service and ticket-type list from intent extras. A photo comes from the camera
 * or gallery through MediaChooserAction and returns in onActivityResult, which builds a rotated
 * preview and sets uploadFile, re-encoding files above 200 KB. onClickGenerateTicket validates the
 * form and either uploads the photo first, raising the ticket from returnFromUploadTask with the
 * server's file path, or raises it at once through startTicketTask. The outcome arrives in
 * returnToActivity under the task name "RAISE", and the fields uploadFile, fileUri, rotatedBitmap,
 * jwtKey and the two API URLs carry state between these steps.
 */
package com.misavia.complaint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.misavia.mobileapp.MediaChooserAction;
import com.misavia.mobileapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

/**
 * Serves as its own callback target for three things: the JWT API task result, the image upload
 * result, and the media chooser's chosen action and camera URI.
 */
public class RaiseTicketActivity extends Activity implements AsynkJWTAPI.CallBackData, AsynTicketImgUpload.UploadCallBackData, MediaChooserAction.returnURI {

    EditText etTransId, etDesc;
    Spinner spnTicketType;
    /**
     * Token passed to both async tasks; it stays null when the activity is started without extras.
     */
    String jwtKey;
    /**
     * Maps each spinner label to the code sent as ticketSubTypCode; it starts as an empty map and
     * is replaced by the intent's map when extras exist.
     */
    HashMap<String, String> ticketTypeCodeMap;
    String retailerCode;
    /**
     * Endpoint URLs read from the extras and passed to execute on the raise task and the upload
     * task.
     */
    String raiseTicketApi, uploadTicketDocApi;

    private String tag = "RaiseTicket";
    private ImageView imgPreview;
    /**
     * Its text shows the service name, while its tag holds the service code that startTicketTask
     * sends as "service".
     */
    EditText etService;

    /**
     * Sent as source and interface in the upload params; startTicketTask writes the same values as
     * literals.
     */
    private static final String source = "RETAILER";
    private static final String Interface = "MOBILE";

    /**
     * Threshold in kilobytes, compared with file length divided by 1024; a 307200-byte file gives
     * 300, which exceeds 200 and is re-encoded.
     */
    private static final int MIN_FILE_SIZE_TO_COMPRESS = 200;
    private static final String IMAGE_DIRECTORY_NAME = "RetailerTicket";

    /**
     * Preview bitmap shown both in imgPreview and in the full-view dialog opened by tapping it.
     */
    private Bitmap rotatedBitmap;
    /**
     * Both request codes are matched against requestCode in onActivityResult.
     */
    private final int REQUEST_CAMERA = 101;
    private final int REQUEST_GALLERY = 201;
    /**
     * Set by returnChooseAction and read after a permission grant to reopen either the camera or
     * the gallery.
     */
    private String userChoosenTask;
    private RelativeLayout rl_service;
    /**
     * Camera output location; it is saved and restored across activity recreation so
     * onActivityResult can still find the captured file.
     */
    private Uri fileUri;

    /**
     * File that will be uploaded; null means the ticket is raised without an attachment, and it is
     * cleared after a successful raise.
     */
    private File uploadFile;


    /**
     * Reads the EXIF orientation tag and maps it to degrees; any other orientation value, or an
     * IOException while reading, yields 0 so the image stays unrotated.
     */
    public static int getImageOrientation(String path){
        ExifInterface ei = null;
        try {
            File sdCardDirectory = new File(path);
            ei = new ExifInterface(sdCardDirectory.getAbsolutePath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch(orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_ticket);

        // Must run before the code below, which reads and writes the view fields it looks up.
        initializWidgetsAndVars();
        setHeaderView();

        retailerCode = new RetailerInfo().getMisavia_party_code(this);

        Bundle extras = getIntent().getExtras();

        String transId = "", serviceCode = "", serviceName = "";
        ArrayList<String> ticketList = new ArrayList<String>();

        // Without extras the transaction id and service stay empty, the ticket list stays empty,
        // and the key and URLs stay null.
        if (extras != null) {

            transId = extras.getString("transactionId").trim();
            serviceCode = extras.getString("serviceCode").trim();
            serviceName = extras.getString("serviceName").trim();
            ticketList = extras.getStringArrayList("ticketList");
            // Replaces the empty map created in initializWidgetsAndVars.
            ticketTypeCodeMap = (HashMap<String, String>) extras.getSerializable("ticketTypeCodeHashMap");
            jwtKey = extras.getString("jwtKey");
            raiseTicketApi = extras.getString("raiseTicketApi");
            uploadTicketDocApi = extras.getString("uploadTicketDocApi");
        }

        etTransId.setText(transId);
        etService.setText(serviceName);
        etService.setTag(serviceCode);

        // A transaction id passed in is locked; an empty one lets the user type it.
        if (TextUtils.isEmpty(transId))
            etTransId.setEnabled(true);
        else
            etTransId.setEnabled(false);

        ArrayAdapter<String> ticketTypeAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, ticketList);
        ticketTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnTicketType.setAdapter(ticketTypeAdapter);

        etDesc.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is blank and s is exactly one space, so the field is cleared and a
                // description cannot begin with a lone space; setting "" fires this again, but ""
                // fails the check, so there is no loop.
                if (etDesc.getText().toString().trim().equals("") && s.toString().equals(" "))
                    etDesc.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit removes a previously shown error on the description field.
                etDesc.setError(null);
            }
        });

        spnTicketType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Logs the selected position with the code its label maps to.
                System.out.println("Selected Position: " + position + " Code: " + ticketTypeCodeMap.get(spnTicketType.getSelectedItem().toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Tapping the preview opens a dialog that shows rotatedBitmap in a larger view.
        imgPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RaiseTicketActivity.this);

                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.fullviewimage, null, false);
                final ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
                builder.setView(view);
                imageView.setImageBitmap(rotatedBitmap);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            }
        });
    }

    private void initializWidgetsAndVars() {

        rl_service = (RelativeLayout) findViewById(R.id.rl_service);
        // The service row stays hidden; the service code is still carried in the tag of etService.
        rl_service.setVisibility(View.GONE);

        etTransId = (EditText) findViewById(R.id.etTransId);
        etService = (EditText) findViewById(R.id.etService);
        spnTicketType = (Spinner) findViewById(R.id.spnTicketType);
        imgPreview = (ImageView) findViewById(R.id.imgPreview);
        etDesc = (EditText) findViewById(R.id.etDesc);

        ticketTypeCodeMap = new HashMap<String, String>();
    }

    private void setHeaderView() {

        // Sets the header title text and wires the back image to close the screen.
        TextView heading = (TextView) findViewById(a1pay.pgsdk.R.id.title);
        heading.setText(getResources().getString(R.string.complaint));
        ImageView imgBack = (ImageView) findViewById(R.id.img_Back);

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * MediaChooserAction reports back through returnChooseAction and returnURIToactivity, and the
     * picked image arrives in onActivityResult.
     */
    public void onClickAttachPic(View v){
        new MediaChooserAction(this,this).selectImage();

    }

    /**
     * With an attachment, the ticket is raised only after the upload succeeds, from
     * returnFromUploadTask; without one it is raised right away.
     */
    public void onClickGenerateTicket(View v) {
        try {
            boolean isOkay = validate();
            if (isOkay)
            {
                if(uploadFile!=null){
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("source", source);
                    params.put("interface", Interface);
                    params.put("userId", retailerCode);
                    params.put("sessionId", "PW");
                    params.put("fileName", uploadFile.getName());

                    // When there is no network, the upload task is not started and no message is
                    // shown.
                    if(CommonFunction.isNetworkConnected(this)){
                        new AsynTicketImgUpload(this, this, params, uploadFile, jwtKey).execute(uploadTicketDocApi);
                    }

                }else{
                    startTicketTask(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Invalid ticket details found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the raise request from the form; attachment is the server file path from the upload,
     * and the key is left out when it is null or empty.
     */
    private void startTicketTask(String attachment){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("source", "RETAILER");
        params.put("interface", "MOBILE");
        params.put("userId", retailerCode);
        params.put("sessionId", "PW");
        params.put("partyCode", retailerCode);
        params.put("service", etService.getTag().toString().trim());
        // Looks the code up by the trimmed label; a label absent from the map gives null.
        params.put("ticketSubTypCode", ticketTypeCodeMap.get(spnTicketType.getSelectedItem().toString().trim()));
        params.put("description", etDesc.getText().toString().trim());
        params.put("transId", etTransId.getText().toString().trim());
        if(!TextUtils.isEmpty(attachment))
            params.put("attachment",attachment);
        Log.d(tag + "Params:", params.toString());
        // The task name "RAISE" is the one returnToActivity checks before it handles the response.
        new AsynkJWTAPI(params, RaiseTicketActivity.this, RaiseTicketActivity.this, "RAISE", jwtKey, true).execute(raiseTicketApi);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code other than RESULT_OK or 0 (cancelled) is treated as a failure.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CAMERA:
                    resetDocRowToDefault();

                        // The path comes from fileUri, set by returnURIToactivity or restored in
                        // onRestoreInstanceState.
                        String path = fileUri.getPath();

                        try {

                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            // A sample size of 8 decodes 1/8 of each side, so 4000x3000 becomes
                            // 500x375; this bitmap is only for the preview, while the upload uses
                            // the file.
                            bmOptions.inSampleSize = 8;
                            Bitmap x = BitmapFactory.decodeFile(path, bmOptions);
                            uploadFile = new File(path);
                            long kb = uploadFile.length() / 1024;
                            int orientation = getImageOrientation(path);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(orientation);
                            // The bitmap is rotated by the EXIF angle so the preview stands
                            // upright.
                            rotatedBitmap = Bitmap.createBitmap(x, 0, 0, x.getWidth(), x.getHeight(), matrix, true);

                            // Large files are replaced by a re-encoded, downsampled copy; smaller
                            // ones are uploaded as they are.
                            if (kb > MIN_FILE_SIZE_TO_COMPRESS) {
                                uploadFile = compressFile(path);
                            }

                            imgPreview.setVisibility(View.VISIBLE);
                            imgPreview.setImageBitmap(rotatedBitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    break;


                case REQUEST_GALLERY:
                        resetDocRowToDefault();

                        if(data!= null) {

                            try {
                                Uri contentURI = data.getData();
                                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                                // Resolves the content URI to a file path through the MediaStore
                                // DATA column.
                                Cursor cursor = getContentResolver().query(contentURI, filePathColumn, null, null, null);
                                String mediaPath;
                                try {
                                    cursor.moveToFirst();
                                    mediaPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                                } finally {
                                    // The cursor is closed even if reading the path fails.
                                    cursor.close();
                                }

                                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                bmOptions.inSampleSize = 8;
                                Bitmap thumbnail = BitmapFactory.decodeFile(mediaPath, bmOptions);

                                Matrix matrix = new Matrix();
                                matrix.postRotate(getImageOrientation(mediaPath));
                                rotatedBitmap = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);

                                // The gallery branch uses the same preview, rotation and size
                                // steps as the camera branch, on the resolved path.
                                uploadFile = new File(mediaPath);

                                long kb = uploadFile.length() / 1024;

                                if (kb > MIN_FILE_SIZE_TO_COMPRESS) {
                                    uploadFile = compressFile(mediaPath);
                                }

                                imgPreview.setVisibility(View.VISIBLE);
                                imgPreview.setImageBitmap(rotatedBitmap);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }else {
                            Toast.makeText(getApplicationContext(), "Sorry! Failed To Select Image", Toast.LENGTH_SHORT).show();
                        }

                    break;
            }

        } else if (resultCode == 0) {
            Toast.makeText(getApplicationContext(), "Cancelled Image Capture", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * compress the image
     */
    private File compressFile(String path) {

        File uploadFile = null;
        // Gets a bitmap downsampled so each side stays near 200 pixels or more.
        Bitmap b = decodeFile(new File(path));

        FileOutputStream fo = null;
        try {
            /**
             * create compressfile and image path
             */
            uploadFile = getCompressFile();
            fo = new FileOutputStream(uploadFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, fo);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns null when the target file could not be created or opened, since the exception is
        // caught.
        return uploadFile;
    }

    /**
     * create file for upload
     */
    private File getCompressFile() {

        // Target directory is Pictures/RetailerTicket/ plus CommonFunction.subDir on shared
        // storage; returnFromUploadTask later deletes the whole RetailerTicket tree.
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME + File.separator + CommonFunction.subDir);
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // The name carries a timestamp to the second, so two compressions in the same second map
        // to the same file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        return new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
    }

    private String getFileName(String filePath){
        String [] split = filePath.split("/");
        return split[split.length -1];
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes pixels at a
     * power-of-two sample size.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;
        int IMAGE_MAX_SIZE = 200;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            /**
             * creating bitmap object
             */
                /* Decode image size */
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
            // allocated.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fis, null, o);


            // halve the sample size while both halved sides stay at least IMAGE_MAX_SIZE
            int scale = 1;
            // For 4000x3000 the scale doubles to 2, 4 and 8; at 8 the halved height 3000/8/2 = 187
            // is below 200, so the loop stops and decoding gives 500x375.
            while (o.outWidth / scale / 2 >= IMAGE_MAX_SIZE && o.outHeight / scale / 2 >= IMAGE_MAX_SIZE) {
                scale *= 2;
            }

            /**
             * decode with inSampleSize
             */

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // The first pass consumed the stream, so it is closed and the file is opened again.
            closeStream(fis);
            fis = new FileInputStream(f);

            b = BitmapFactory.decodeStream(fis, null, o2);

            return b;
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closes the second stream on every path; closeStream ignores null.
            closeStream(fis);
        }

        return b;
    }

    private void closeStream(FileInputStream fis) {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "Type" is the placeholder label, compared case-insensitively; the description must have text
     * after trimming.
     */
    private boolean validate(){
        if(spnTicketType.getSelectedItem().toString().trim().equalsIgnoreCase("Type"))
        {
            Toast.makeText(this, "Please select ticket type!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(etDesc.getText().toString().trim().equals(""))
        {
            Toast.makeText(this, "Please enter problem description!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void returnFromUploadTask(String result) {

        try {
            JSONObject output = new JSONObject(result);
            String msg = output.getString("responseMsg");
            int responseCode = Integer.valueOf(output.getString("responseCode"));
            if (responseCode == 0) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                startTicketTask(output.getString("filePath"));
            } else {
                Toast.makeText(this, getResources().getString(R.string.ezetap_err_data_not_received), Toast.LENGTH_SHORT).show();
            }

            // After any parsed upload response, success or not, the RetailerTicket directory and
            // its compressed copies are deleted.
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    IMAGE_DIRECTORY_NAME);
            deleteRecursive(f);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes children depth-first, since a directory can only be deleted once it is empty.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    @Override
    public void returnToActivity(String result, String taskName) {

        System.out.println("Res data" + result);
        if (taskName.equals("RAISE")) {
            try {
                JSONObject output = new JSONObject(result);
                String msg = output.getString("responseMsg");
                int responseCode = Integer.valueOf(output.getString("responseCode"));
                if (responseCode == 0) {
                    CommonFunction.displayFinishAlert(this, msg, true);
                    // Cleared so a later attempt does not upload the same file again.
                    uploadFile = null;
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void resetDocRowToDefault() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera URI, so a capture that completes after recreation can still resolve its
        // file path.
        if (fileUri != null) {
            outState.putString("cameraImageUri", fileUri.toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri")) {
            fileUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id =item.getItemId();
        // The action bar home button closes the screen like the back image.
        if(id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Request code 123 is the storage permission request; on a grant the action the user
            // chose earlier is started.
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (userChoosenTask.equals("Camera")) {
                        // The camera intent returns the URI where the photo will be written, kept
                        // in fileUri for onActivityResult.
                        fileUri = new MediaChooserAction(this, this).cameraIntent();
                    } else if (userChoosenTask.equals("Gallery")) {
                        new MediaChooserAction(this, this).galleryIntent();
                    }

                } else {
                    Toast.makeText(this, "No Storage permission", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void returnURIToactivity(Uri uri) {
        // Receives the camera output URI chosen by MediaChooserAction.
        fileUri = uri;
    }

    @Override
    public void returnChooseAction(String userChoosenTask) {
        // Stores "Camera" or "Gallery" so the action can be resumed after a permission grant.
        this.userChoosenTask = userChoosenTask;
    }
}
