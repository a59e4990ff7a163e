/*
 * Lets a retailer raise a complaint ticket with an optional photo. Master data JSON from the
 * intent extras fills a service spinner. Picking a service rebuilds the ticket-type spinner from
 * that service's comma-separated parent codes. A photo comes from a camera or gallery chooser: it
 * is decoded downsampled, rotated by its EXIF tag for preview, and compressed when over 200 KB. On
 * submit, an attached file is uploaded first and the raise request is sent only from the upload
 * callback with the returned path; without a file the raise is sent at once.
 */
package com.misavia.complaint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

/**
 * Acts as the callback for the upload task, the JWT API task and the media chooser, so results
 * arrive through the overridden methods below rather than as return values.
 */
public class RaiseComplaintActivity extends Activity implements AsynkJWTAPI.CallBackData,
        AsynTicketImgUpload.UploadCallBackData, MediaChooserAction.returnURI {

    private EditText etTransId, etDesc, etService;
    private RelativeLayout rl_service;
    private String retailerCode, jwtKey, raiseticketapi, uploadTicketDocApi, userChoosenTask;
    private String tag = "RaiseTicket";
    /**
     * All three are keyed by the trimmed display name shown in a spinner, so two entries with the
     * same name leave only the last one's code in the map.
     */
    private HashMap<String, String> ticketTypeCodeMap, mappedTicketMap, serviceIdMap;
    private Spinner spnTicketType, spnService;
    private static final String Interface = "MOBILE";
    private static final String source = "RETAILER";
    /**
     * Set through returnURIToactivity or after a permission grant, and read when the camera result
     * arrives; it is kept in the saved instance state so it survives the activity being recreated
     * while the camera is open.
     */
    private Uri fileUri;
    private ImageView imgPreview;
    /**
     * A non-null value means the submit path uploads this file before raising; it is reset to null
     * after a successful raise.
     */
    private File uploadFile;
    /**
     * Compared in kilobytes against length / 1024, so a 300 KB photo (307200 bytes / 1024 = 300)
     * is compressed, while one of exactly 200 KB is not.
     */
    private static final int MIN_FILE_SIZE_TO_COMPRESS = 200;
    /**
     * Holds the preview image, reused by the full-size dialog opened from imgPreview.
     */
    private Bitmap rotatedBitmap;
    private static final String RAISETICKET = "/TicketApi/raiseTicket";
    private static final String IMAGE_DIRECTORY_NAME = "RetailerTicket";

    /**
     * Maps the EXIF orientation tag to clockwise degrees for Matrix.postRotate. Only the three
     * rotate tags give 270, 180 or 90; normal, flipped or missing tags give 0, and so does an
     * IOException while reading the file.
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_ticket);
        // Must run before the JSON parsing below, because it creates the maps that parsing fills.
        initializWidgetsAndVars();
        setHeaderView();
        RetailerInfo info = new RetailerInfo();
        // Sent as both userId and partyCode in the raise request.
        retailerCode = info.getMisavia_party_code(this);

        Bundle bundleExtras = getIntent().getExtras();
        String masterdata = null;
        ArrayList<String> headerlst = new ArrayList<>();
        ArrayList<String> tcktTypeList = new ArrayList<>();
        if (bundleExtras != null) {
            // A missing key yields "" rather than null here; new JSONObject("") then throws
            // JSONException, which is caught below and leaves the service spinner empty.
            masterdata = bundleExtras.getString("masterdata", "").trim();
            jwtKey = bundleExtras.getString("jwtKey");
            raiseticketapi = bundleExtras.getString("raiseTicketApi");
            uploadTicketDocApi = bundleExtras.getString("uploadTicketDocApi");
        }
        // The anonymous listener can only capture effectively final locals, so the string is
        // copied here; the listener re-parses it on every selection.
        final String finalMasterdata = masterdata;

        try {
            JSONObject ticketobj = new JSONObject(masterdata);
            // Without serviceGroupDetail the method returns here, before the ticket-type adapter
            // and any listener are attached.
            if (ticketobj.has("serviceGroupDetail")) {
                JSONArray serv_arr = ticketobj.getJSONArray("serviceGroupDetail");
                headerlst.clear();
                for (int k = 0; k < serv_arr.length(); k++) {
                    JSONObject obj = serv_arr.getJSONObject(k);
                    // Names are trimmed before being used as keys, and startTicketTask trims the
                    // selected text the same way so the lookups match.
                    String serviceGroupName = obj.getString("serviceGroupName").trim();
                    headerlst.add(serviceGroupName);
                    serviceIdMap.put(serviceGroupName, obj.getString("serviceGroupId").trim());
                    mappedTicketMap.put(serviceGroupName, obj.getString("mappedticket").trim());
                }
                ArrayAdapter<String> sdatenadapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, headerlst);
                sdatenadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnService.setAdapter(sdatenadapter);
                sdatenadapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, "Data not found properly.", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Backed by tcktTypeList, which the service listener clears and refills in place before
        // calling notifyDataSetChanged, so the adapter never has to be replaced.
        final ArrayAdapter<String> ticketTypeAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, tcktTypeList);
        ticketTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnTicketType.setAdapter(ticketTypeAdapter);

        // A Spinner also reports its first selection after layout, so the first service's ticket
        // types load without any user action.
        spnService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterview, View view, int position, long l) {
                System.out.println("Serv Sel Position: " + position + "Service Code: " + serviceIdMap.get(spnService.getSelectedItem().toString()));
                try {
                    JSONObject ticketobj = new JSONObject(finalMasterdata);
                    if (ticketobj.has("ticketTypeDetails")) {
                        // Splits the service's mapped codes, e.g. "A1, B2" gives "A1" and " B2";
                        // each piece is trimmed only when compared with parentCode.
                        String[] split = mappedTicketMap.get(spnService.getSelectedItem().toString().trim()).split(",");
                        JSONArray tckt_arr = ticketobj.getJSONArray("ticketTypeDetails");
                        // Both are cleared first so types from the previously selected service
                        // don't remain in the list or the code map.
                        tcktTypeList.clear();
                        ticketTypeCodeMap.clear();
                        // The outer loop runs over codes, so types appear grouped in the order the
                        // codes are listed; a code listed twice adds its types twice.
                        for (int i = 0; i < split.length; i++) {
                            for (int j = 0; j < tckt_arr.length(); j++) {
                                JSONObject obj = tckt_arr.getJSONObject(j);
                                // Entries without parentCode are skipped instead of throwing.
                                if (obj.has("parentCode") && (obj.getString("parentCode").trim()).equals(split[i].trim())) {
                                    System.out.println("Name: " + obj.getString("TicketTypeName") + "  Code: " + obj.getString("ticketTypeCode"));
                                    String ticketTypeName = obj.getString("TicketTypeName").trim();
                                    tcktTypeList.add(ticketTypeName);
                                    ticketTypeCodeMap.put(ticketTypeName, obj.getString("ticketTypeCode").trim());
                                }
                            }
                        }
                        ticketTypeAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spnTicketType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterview, View view, int position, long l) {
                System.out.println("Selected Position: " + position + "Tckt Code: " + ticketTypeCodeMap.get(spnTicketType.getSelectedItem().toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Blocks a description that starts with a space: when the whole text is a single space it
        // is cleared. The setText("") call fires the watcher again with empty text, which doesn't
        // match, so there is no loop.
        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String valMobile = etDesc.getText().toString();
                if (valMobile.trim().equals("") && s.toString().equals(" "))
                    etDesc.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears any error marker once the user edits the field.
                etDesc.setError(null);
            }
        });
        // Shows the current rotatedBitmap in a dialog with a full-size image view, closed by OK.
        imgPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RaiseComplaintActivity.this);
                LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = factory.inflate(R.layout.fullviewimage, null, false);
                final ImageView image_view = (ImageView) view.findViewById(R.id.image_view);
                builder.setView(view);
                image_view.setImageBitmap(rotatedBitmap);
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

    /**
     * The layout also has transaction-id and free-text service fields; this screen hides both and
     * shows the service spinner row instead.
     */
    private void initializWidgetsAndVars() {
        etTransId = findViewById(R.id.etTransId);
        etTransId.setVisibility(View.GONE);
        etService = findViewById(R.id.etService);
        etService.setVisibility(View.GONE);
        rl_service = findViewById(R.id.rl_service);
        rl_service.setVisibility(View.VISIBLE);
        spnService = findViewById(R.id.spnService);
        spnService.setVisibility(View.VISIBLE);
        spnTicketType = findViewById(R.id.spnTicketType);
        imgPreview = findViewById(R.id.imgPreview);
        etDesc = findViewById(R.id.etDesc);
        ticketTypeCodeMap = new HashMap<String, String>();
        mappedTicketMap = new HashMap<String, String>();
        serviceIdMap = new HashMap<String, String>();
    }

    /**
     * Sets the header title and makes the back image close the activity.
     */
    private void setHeaderView() {
        TextView textView = findViewById(a1pay.pgsdk.R.id.title);
        textView.setText(getResources().getString(R.string.complaint));
        ImageView img_back = findViewById(R.id.img_Back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onClickAttachPic(View view) {
        // The chooser gets this activity as its callback and reports the user's choice and the
        // camera URI through returnChooseAction and returnURIToactivity.
        MediaChooserAction chooserAction = new MediaChooserAction(RaiseComplaintActivity.this, this);
        chooserAction.selectImage();
    }

    /**
     * Validation failures return quietly after their own toast, while any exception thrown while
     * building or starting a task shows a generic error toast.
     */
    public void onClickGenerateTicket(View v) {
        try {
            if (!validate()) {
                return;
            }
            if (uploadFile != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("source", source);
                params.put("interface", Interface);
                params.put("userId", retailerCode);
                // The session id is a fixed value, the same one sent with the raise request.
                params.put("sessionId", "PW");
                params.put("fileName", uploadFile.getName());
                AsynTicketImgUpload task = new AsynTicketImgUpload(this, RaiseComplaintActivity.this, params, uploadFile, jwtKey);
                task.execute(uploadTicketDocApi);
            } else {
                startTicketTask(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(RaiseComplaintActivity.this, "Invalid ticket details found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Service and ticket-subtype codes are looked up from the trimmed text of the current spinner
     * selections. The attachment key is added only for a non-empty path, so a raise without a
     * photo omits it. The "RAISE" tag is passed back to returnToActivity to identify this
     * response.
     */
    private void startTicketTask(String attachment) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("source", source);
        params.put("interface", Interface);
        params.put("userId", retailerCode);
        params.put("sessionId", "PW");
        params.put("partyCode", retailerCode);
        params.put("service", serviceIdMap.get(spnService.getSelectedItem().toString().trim()));
        params.put("ticketSubTypCode", ticketTypeCodeMap.get(spnTicketType.getSelectedItem().toString().trim()));
        params.put("description", etDesc.getText().toString().trim());
        if (!TextUtils.isEmpty(attachment)) {
            params.put("attachment", attachment);
        }
        Log.d(tag + "Params:", params.toString());
        AsynkJWTAPI ticketTask = new AsynkJWTAPI(params, this, RaiseComplaintActivity.this, "RAISE", jwtKey, true);
        ticketTask.execute(raiseticketapi);

    }

    private void resetDocRowToDefault() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK shows a toast (cancel or failure) and stops, so neither
        // preview nor uploadFile changes.
        if (resultCode != RESULT_OK) {
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(),
                        "Cancelled Image Capture", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        switch (requestCode) {
            // Camera result: the image was written to fileUri, so its path is read from there
            // instead of from the returned intent.
            case 101:
                resetDocRowToDefault();
                String trxn_filepath = fileUri.getPath();
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at 1/8 of the width and height, e.g. 4000x3000 becomes 500x375,
                    // about 1/64 of the pixels, which keeps the preview small in memory.
                    options.inSampleSize = 8;
                    Bitmap bitmap = BitmapFactory.decodeFile(trxn_filepath, options);
                    uploadFile = new File(trxn_filepath);
                    // The size is taken from the original file before any compression and decides
                    // whether to compress.
                    long fileSizeInKB = uploadFile.length() / 1024;
                    Matrix matrix = new Matrix();
                    // The rotation comes from the original file's EXIF data, since the decoded
                    // bitmap carries none.
                    int imageOrientation = getImageOrientation(trxn_filepath);
                    matrix.postRotate(imageOrientation);
                    rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (fileSizeInKB > MIN_FILE_SIZE_TO_COMPRESS) {
                        MediaChooserAction mediaChooserAction = new MediaChooserAction(this, this);
                        // Only the upload file is replaced by the compressed one; the preview
                        // still shows the rotated original.
                        uploadFile = mediaChooserAction.compressFile(trxn_filepath);
                    }
                    imgPreview.setVisibility(View.VISIBLE);
                    imgPreview.setImageBitmap(rotatedBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Gallery result: the returned content URI is resolved to a filesystem path through
            // the MediaStore DATA column so the file can be decoded, read for EXIF data and
            // uploaded.
            case 201:
                resetDocRowToDefault();
                if (data != null) {
                    try {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        String trxn_filePath;
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            trxn_filePath = cursor.getString(columnIndex);
                        } finally {
                            // Closed in finally so the cursor is released even if reading the
                            // column throws.
                            cursor.close();
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 8;
                        Bitmap bitmap = BitmapFactory.decodeFile(trxn_filePath, options);
                        Matrix matrix = new Matrix();
                        int imageOrientation = getImageOrientation(trxn_filePath);
                        matrix.postRotate(imageOrientation);
                        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        uploadFile = new File(trxn_filePath);
                        long fileSizeInKB = uploadFile.length() / 1024;
                        if (fileSizeInKB > MIN_FILE_SIZE_TO_COMPRESS) {
                            MediaChooserAction mediaChooserAction = new MediaChooserAction(this, this);
                            uploadFile = mediaChooserAction.compressFile(trxn_filePath);
                        }
                        imgPreview.setVisibility(View.VISIBLE);
                        imgPreview.setImageBitmap(rotatedBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Sorry! Failed To Select Image", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Returns the part after the last '/', e.g. "a/b/c.jpg" gives "c.jpg"; a string with no slash
     * comes back whole.
     */
    private String getFileName(String fileName) {
        String[] list = fileName.split("/");
        return list[(list.length - 1)];
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast is shown. A ticket type
     * whose text is "Type" in any letter case is rejected, and so is a description that is blank
     * after trimming.
     */
    private boolean validate() {
        if (spnTicketType.getSelectedItem().toString().trim().equalsIgnoreCase("Type")) {
            Toast.makeText(this, "Please select ticket type!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (etDesc.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Please enter problem description!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * A responseCode of 0 shows the server message and sends the raise with the returned filePath;
     * any other code shows a generic error and no ticket is raised.
     */
    @Override
    public void returnFromUploadTask(String result) {
        try {
            JSONObject responseJson = new JSONObject(result);
            String respMsg = responseJson.getString("responseMsg");
            String rspCode = responseJson.getString("responseCode");
            if (Integer.valueOf(rspCode) == 0) {
                Toast.makeText(RaiseComplaintActivity.this, respMsg, Toast.LENGTH_SHORT).show();
                String bill_path = responseJson.getString("filePath");
                startTicketTask(bill_path);
            } else {
                Toast.makeText(RaiseComplaintActivity.this, getResources().getString(R.string.ezetap_err_data_not_received), Toast.LENGTH_SHORT).show();
            }
            // Whatever the outcome, the RetailerTicket folder under public Pictures is removed
            // afterwards.
            File filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File dir = new File(filepath, IMAGE_DIRECTORY_NAME);
            deleteRecursive(dir);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: children are deleted before their directory because File.delete only removes a
     * directory that is empty.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) for (File child : fileOrDirectory.listFiles())
            deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Only responses tagged "RAISE" are handled; any other tag is ignored.
     */
    @Override
    public void returnToActivity(String response, String apitype) {
        System.out.println("Res data" + response);
        if (apitype.equals("RAISE")) {
            try {
                JSONObject responseJson = new JSONObject(response);
                String respMsg = responseJson.getString("responseMsg");
                String rspCode = responseJson.getString("responseCode");
                if (Integer.valueOf(rspCode) == 0) {
                    // On success uploadFile is cleared so a later submit won't upload the same
                    // photo again.
                    CommonFunction.displayFinishAlert(this, respMsg, true);
                    uploadFile = null;
                } else {
                    Toast.makeText(RaiseComplaintActivity.this, respMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a pending camera URI is saved; the preview bitmap and uploadFile are not.
        if (fileUri != null)
            outState.putString("cameraImageUri", fileUri.toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera URI so the camera result can still find its file after the activity
        // is recreated.
        if (savedInstanceState.containsKey("cameraImageUri")) {
            fileUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar home button closes the screen like the header back image.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // After request 123 is granted, the action the user picked earlier is started again;
            // userChoosenTask must already be set through returnChooseAction. Only the camera path
            // returns a URI to keep.
            case 123:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoosenTask.equals("Camera"))
                        fileUri = new MediaChooserAction(RaiseComplaintActivity.this, this).cameraIntent();
                    else if (userChoosenTask.equals("Gallery")) {
                        MediaChooserAction mediaChooserAction = new MediaChooserAction(RaiseComplaintActivity.this, this);
                        mediaChooserAction.galleryIntent();
                    }
                } else {
                    Toast.makeText(RaiseComplaintActivity.this, "No Storage permission", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void returnURIToactivity(Uri fileUri) {
        // Stores the camera output location that the chooser created, for use when the camera
        // result arrives.
        this.fileUri= fileUri;
    }

    @Override
    public void returnChooseAction(String choosenTask) {
        // Records "Camera" or "Gallery" so the permission callback can resume that action.
        this.userChoosenTask = choosenTask;
    }
}
