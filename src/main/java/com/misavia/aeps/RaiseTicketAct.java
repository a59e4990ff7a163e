/*
 * Lets a retailer raise a support ticket against an AEPS transaction, optionally with a photo
 * attachment. onCreate reads the transaction details and API settings from the launching Intent
 * and asks the master-data API for service groups and ticket types; returnToActivity then fills
 * the ticket-type spinner from that reply. A picture is chosen through MediaChooserAction, comes
 * back in onActivityResult, is previewed rotated and may be swapped for a smaller re-encoded copy
 * in uploadFile. onClickGenerateTicket validates the form, builds the request map with the auth
 * header from crm_apidetails, and sends it either through the image-upload task or the plain JWT
 * API, whose replies land in returnFromUploadTask and returnToActivity.
 */
package com.misavia.aeps;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.misavia.complaint.AsynTicketImgUpload;
import com.misavia.complaint.AsynkJWTAPI;
import com.misavia.mobileapp.MediaChooserAction;
import com.misavia.mobileapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.Base64Encoding;
import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

public class RaiseTicketAct extends Activity implements AsynkJWTAPI.CallBackData, AsynTicketImgUpload.UploadCallBackData, MediaChooserAction.returnURI {

    /**
     * Tag passed to AsynkJWTAPI with the master-data call; returnToActivity compares against it to
     * tell that reply from the raise-ticket reply.
     */
    private final String MASTERDATA_TAG = "MASTERDATA";
    private final String RAISE_TAG = "RAISETICKET";
    private final String source="RETAILER";
    private final String Interface="MOBILE";
    private String serviceGroupId;
    private String jwtKey;
    private Spinner spnTicketType;
    private ArrayList<String> tcktTypeList = new ArrayList<>();
    /**
     * Maps each ticket-type display name shown in the spinner to its type_id, so the chosen
     * spinner text can be turned into ticketSubTypeID when the ticket is sent.
     */
    private HashMap<String, String> ticketTypeCodeMap;
    /**
     * Holds, keyed by transServiceGroup, the comma-separated MappedTickets string of the matching
     * service group from the master-data reply.
     */
    private HashMap<String, String> mappedTicketMap;
    private String masterDataTicketApi;
    private String raiseTicketApi;
    private RetailerInfo retailerInfo;
    private String retailerCode;
    private String tag="RaiseTicket";
    private String snd_trans_no;
    private String trans_date;
    private String crm_apidetails;
    /**
     * Service group of the transaction from the Intent; returnToActivity matches it against
     * service_group_id, case-insensitively, to find which ticket types to offer.
     */
    private String transServiceGroup;
    private String transServiceGroupId;
    private EditText etTransId, etService, etDesc;
    /**
     * onActivityResult dispatches on these two request codes to tell a camera capture from a
     * gallery pick.
     */
    private final int REQUEST_CAMERA = 101;
    private final int REQUEST_GALLERY = 201;
    private ImageView imgPreview;
    /**
     * Downscaled, orientation-corrected copy of the chosen picture, used only for the preview and
     * the full-screen dialog; the uploaded file is never rotated.
     */
    private Bitmap rotatedBitmap;
    /**
     * File sent with the ticket: the picked or captured original, or its re-encoded copy when
     * larger than MIN_FILE_SIZE_TO_COMPRESS; null means the ticket goes without attachment.
     */
    private File uploadFile;
    /**
     * URI of the camera output file, needed in onActivityResult to locate the photo; it is saved
     * and restored with the instance state.
     */
    private Uri fileUri;
    /**
     * Last action chosen in the media chooser, set by returnChooseAction and read after a
     * permission grant to resume the right intent.
     */
    private String userChoosenTask;
    /**
     * Threshold in KiB. Because the size is divided by 1024 with integer division, a 205,000-byte
     * file gives 200 and is kept, while 205,824 bytes gives 201 and is re-encoded.
     */
    private static final int MIN_FILE_SIZE_TO_COMPRESS = 200;
    /**
     * Reads the EXIF orientation tag and returns the clockwise degrees needed to display the image
     * upright: 90, 180 or 270. Any other tag value, including mirrored orientations, a missing tag
     * or an IOException while reading, yields 0.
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
    /**
     * Comes from the isAttachmentRequired extra; when true, validate refuses to submit until
     * uploadFile is set.
     */
    private boolean isAttachmentRequired=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_ticket);
        // Widgets must be bound first, since the lines below write into etTransId and etService
        // and attach listeners.
        initializWidgetsAndVars();
        setHeaderView();
        retailerInfo = new RetailerInfo();
        retailerCode = retailerInfo.getMisavia_party_code(RaiseTicketAct.this);

        Intent getdatIntent = getIntent();
        Bundle bundle = getdatIntent.getExtras();
        String transImei = "";
        if (bundle != null) {
            // transactionId, snd_trans_no and trans_date are trimmed directly, so a bundle that is
            // present must carry all three.
            transImei = bundle.getString("transactionId").trim();
            snd_trans_no = bundle.getString("snd_trans_no").trim();
            trans_date = bundle.getString("trans_date").trim();
            crm_apidetails = bundle.getString("crm_apidetails");
            masterDataTicketApi = bundle.getString("master_data_url");
            raiseTicketApi = bundle.getString("raise_ticket_url");
            jwtKey = bundle.getString("jwt_key");
            if (bundle.containsKey("transServiceGroupId"))
                transServiceGroupId = bundle.getString("transServiceGroupId");
            if (bundle.containsKey("transServiceGroup"))
                transServiceGroup = bundle.getString("transServiceGroup");

            if (bundle.containsKey("isAttachmentRequired"))
                isAttachmentRequired =bundle.getBoolean("isAttachmentRequired");
        }

        if(isAttachmentRequired){
            (findViewById(R.id.rl_imageupload)).setVisibility(View.VISIBLE);
        }
        else
        {
            (findViewById(R.id.rl_imageupload)).setVisibility(View.VISIBLE);
        }

        // A transaction id from the Intent is shown read-only; with none, the field is left
        // editable so the user can type one.
        etTransId.setText(transImei);
        etService.setText("AEPS");
        if (TextUtils.isEmpty(transImei)) {
            etTransId.setEnabled(true);
        } else {
            etTransId.setEnabled(false);
        }
        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text consisting of a single space is cleared at once, so the description cannot
                // begin with a space.
                if (etDesc.getText().toString().trim().equals("") && s.toString().equals(" ")) {
                    etDesc.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Any change removes a previously shown error marker from the description field.
                etDesc.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }
        });

        //setting spinner listener
        spnTicketType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only logs the code looked up for the selected name; the code is read again from
                // ticketTypeCodeMap when the ticket is sent.
                System.out.println("Selected Position: " +position+" Code: " +ticketTypeCodeMap.get(spnTicketType.getSelectedItem().toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        imgPreview = (ImageView) findViewById(R.id.imgPreview);
        // Tapping the preview opens a dialog with the same rotated bitmap at full view size.
        imgPreview.setOnClickListener((view) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(RaiseTicketAct.this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogLayout = inflater.inflate(R.layout.fullviewimage, null, false);
            ImageView imageView = (ImageView) dialogLayout.findViewById(R.id.image_view);
            builder.setView(dialogLayout);
            imageView.setImageBitmap(rotatedBitmap);
            builder.setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        });

        // Request body for the master-data call; the answer arrives asynchronously in
        // returnToActivity under MASTERDATA_TAG, so the spinner stays empty until then.
        HashMap<String, Object> masterMap = new HashMap<>();
        masterMap.put("source", source);
        masterMap.put("interface", Interface);
        masterMap.put("userId", retailerCode);
        masterMap.put("sessionId", "PW");

        // Call master data
        new AsynkJWTAPI(masterMap, RaiseTicketAct.this, RaiseTicketAct.this,
                MASTERDATA_TAG, jwtKey,true).execute(masterDataTicketApi);



    }


    /**
     * Decodes the image at reduced size with decodeFile and writes it to a new file from
     * getCompressFile. If writing fails, the exception is only printed and the path still returned
     * may be partly written or null.
     */
    private File compressFile(final String filePath) {
        Bitmap bitmap = decodeFile(new File(filePath));
        FileOutputStream out = null;
        File tempFile = null;
        try {
            tempFile = getCompressFile();
            out = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // PNG is a lossless format, the compression factor (100) is ignored
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempFile;
    }

    /**
     * Builds a timestamped file path under the public Pictures folder, in
     * CommonFunction.IMAGE_DIRECTORY_NAME/subDir, creating the folders if needed; returns null
     * when they cannot be created. Two calls in the same second give the same name.
     */
    private File getCompressFile()
    {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                , CommonFunction.IMAGE_DIRECTORY_NAME + File.separator + CommonFunction.subDir);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Picks a power-of-two sample size so neither decoded side drops below IMAGE_MAX_SIZE, then
     * decodes with it. For a 1600x1200 image: scale 1 gives 800 and 600, so 2; then 400 and 300,
     * so 4; then 200 and 150 fails, leaving 4 and a bitmap of about 400x300. Returns null on an
     * IOException.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;
        int IMAGE_MAX_SIZE = 200;
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // First pass only reads the dimensions into o.outWidth and o.outHeight without
            // allocating pixels; the stream is then reopened because the first pass has consumed
            // it.
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int scale = 1;

            while(true) {
                // Halving stops as soon as either side would fall below 200, so the smaller side
                // of the result stays at or above 200 pixels when the source allows it.
                if(o.outWidth/scale/2 >= IMAGE_MAX_SIZE && o.outHeight/scale/2 >= IMAGE_MAX_SIZE) {
                    scale *= 2;
                } else {
                    break;
                }
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /*intializing widget and vars*/
    private void initializWidgetsAndVars() {
        ((RelativeLayout)findViewById(R.id.rl_service)).setVisibility(View.GONE);
        etTransId = (EditText) findViewById(R.id.etTransId);
        etService = (EditText) findViewById(R.id.etService);
        spnTicketType = (Spinner) findViewById(R.id.spnTicketType);
        etDesc = (EditText) findViewById(R.id.etDesc);
        mappedTicketMap = new HashMap<>();
        ticketTypeCodeMap = new HashMap<>();

    }

    /*Handle attach file click*/
    public void onClickAttachPic(View view) {
        // Hands both chooser callbacks to this activity: the chosen action comes back through
        // returnChooseAction and the camera file URI through returnURIToactivity.
        MediaChooserAction mediaChooserAction = new MediaChooserAction(RaiseTicketAct.this, RaiseTicketAct.this);
        mediaChooserAction.selectImage();
    }


    //Setting header view
    @SuppressWarnings("deprecation")
    private void setHeaderView() {
        TextView title = (TextView) findViewById(a1pay.pgsdk.R.id.title);
        title.setText(getResources().getString(R.string.complaint));
        ImageView img_Back = (ImageView) findViewById(R.id.img_Back);
        img_Back.setOnClickListener((view) -> {
                finish();
        });

    }


    /**
     * Click handler for the submit button. Nothing is sent unless validate passes and
     * crm_apidetails parses; any failure while building or starting the request shows the same
     * toast.
     */
    public void onClickGenerateTicket(View view) {

        try{

            if(validate()){
                String privateKey = "";
                String publicKey = "";
                String jwtAgo = "";
                String url = "";
                String username = "";
                String password = "";
                String hd1 = "";
                String hd2 = "";

                try {
                    // crm_apidetails must be JSON with jwtAlgo, url, username, password, a header
                    // array whose first two entries are the header name and value, and a salt
                    // object with privateKey and publicKey; a missing entry aborts with a toast.
                    JSONObject jsonObject = new JSONObject(crm_apidetails);
                    jwtAgo = jsonObject.getString("jwtAlgo");
                    url = jsonObject.getString("url");
                    username = jsonObject.getString("username");
                    password = jsonObject.getString("password");
                    JSONArray jsonArray = jsonObject.getJSONArray("header");
                    hd1 = jsonArray.getString(0); //getting authentication key name for header
                    hd2 = jsonArray.getString(1); //getting authentication key vallue for header

                    JSONObject saltObj = jsonObject.getJSONObject("salt");
                    privateKey = saltObj.getString("privateKey");
                    publicKey = saltObj.getString("publicKey");

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RaiseTicketAct.this, "Invalid ticket details found.", Toast.LENGTH_SHORT).show();
                    return;
                }

                HashMap<String, Object> RaiseTicketMap = new HashMap<>();
                RaiseTicketMap.put("source", source);
                RaiseTicketMap.put("interface", Interface);
                RaiseTicketMap.put("userId", retailerCode);
                RaiseTicketMap.put("transactionServiceGroupId", transServiceGroupId);
                RaiseTicketMap.put("pwReferenceno", snd_trans_no);
                RaiseTicketMap.put("trans_date", trans_date);
                RaiseTicketMap.put("serviceGroup", transServiceGroup);
                // The ticket type is sent as the type_id recorded for the spinner text, using the
                // same trimmed name that was stored in ticketTypeCodeMap.
                RaiseTicketMap.put("ticketSubTypeID", ticketTypeCodeMap.get(spnTicketType.getSelectedItem().toString().trim()));
                RaiseTicketMap.put("customerMobileNo", "");
                RaiseTicketMap.put("description", etDesc.getText().toString().trim());
                RaiseTicketMap.put("customerId", "");
                RaiseTicketMap.put("url", url);

                // this is for set header key value

                String md5Password = CommonFunction.newMd5(password);
                // The token is the MD5 of the password, then the MD5 of today's date in
                // CommonFunction's yyyyMMdd form, then the Base64 of the username, joined in that
                // order; it depends on the device date, so it changes daily.
                String joinString = md5Password + CommonFunction.newMd5(CommonFunction.getCurrentyyyyMMddDate());
                String base64Token = Base64Encoding.encodeBase64(username);
                String generatedAuth = joinString + base64Token;

                // Header entries go as an array: the configured name, the configured value, and a
                // ready-made "token: ..." line.
                RaiseTicketMap.put("header", new Object[]{hd1, hd2, "token: " + generatedAuth});
                HashMap<String, Object> saltMaps = new HashMap<>();
                saltMaps.put("privateKey", privateKey);
                saltMaps.put("publicKey", publicKey);
                RaiseTicketMap.put("salt", saltMaps);
                RaiseTicketMap.put("algo", jwtAgo);

                // only the parameter names are logged, the values hold the token and keys
                Log.d(tag+"Params:", RaiseTicketMap.keySet().toString());

                // With an attachment, the map plus file go through the upload task and the reply
                // comes to returnFromUploadTask; without one, the JSON call answers in
                // returnToActivity under RAISE_TAG.
                if(uploadFile!=null) {
                    RaiseTicketMap.put("fileName",uploadFile.getName());

                    AsynTicketImgUpload asynTicketImgUpload=new AsynTicketImgUpload(this,this,RaiseTicketMap,uploadFile,jwtKey);
                    asynTicketImgUpload.execute(raiseTicketApi);

                }

                else
                {

                    new AsynkJWTAPI(RaiseTicketMap, RaiseTicketAct.this, RaiseTicketAct.this,RAISE_TAG, jwtKey,true)
                            .execute(raiseTicketApi);
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(RaiseTicketAct.this, "Invalid ticket details found.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Checks in order and stops at the first failure with a toast: a ticket type other than the
     * "Type" entry, a non-blank description, then, only when isAttachmentRequired, a chosen file.
     */
    private boolean validate() {

        if(spnTicketType.getSelectedItem().toString().trim().equalsIgnoreCase("Type"))
        {
            Toast.makeText(RaiseTicketAct.this, "Please select ticket type!",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (etDesc.getText().toString().trim().equals("")) {
            Toast.makeText(RaiseTicketAct.this, "Please enter problem description!",
                    Toast.LENGTH_SHORT).show();
                return false;
        }

        else if (isAttachmentRequired) {
            if(uploadFile==null)
            {
                Toast.makeText(RaiseTicketAct.this, "Please add attachment.",Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 123 is handled. After a grant, the action stored by returnChooseAction
        // decides whether to resume the camera or the gallery intent; the camera path also stores
        // the new output URI for onActivityResult.
        switch (requestCode) {
            case 123:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (userChoosenTask.equals("Camera")) {
                        MediaChooserAction mediaChooserAction=new MediaChooserAction(RaiseTicketAct.this,RaiseTicketAct.this);
                        fileUri = mediaChooserAction.cameraIntent();
                    }
                    else if (userChoosenTask.equals("Gallery")) {
                        MediaChooserAction mediaChooserAction=new MediaChooserAction(RaiseTicketAct.this,RaiseTicketAct.this);
                        mediaChooserAction.galleryIntent();
                    }

                }
                else
                {
                    Toast.makeText(RaiseTicketAct.this,"No Storage permission",Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // The camera result carries no path, so the photo is located through fileUri,
                    // set earlier by the chooser or restored after the activity was recreated.
                    String filepath=fileUri.getPath();
                    try {
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        // A sample size of 8 shrinks each side by eight for the preview, so a
                        // 4000x3000 photo decodes to about 500x375.
                        bitmapOptions.inSampleSize = 8;
                        Bitmap bitmap = BitmapFactory.decodeFile(filepath,bitmapOptions);
                        uploadFile =new File(filepath);

                        long fileSize=uploadFile.length();
                        Matrix matrix = new Matrix();
                        matrix.postRotate(getImageOrientation(filepath));
                         // The preview bitmap is rotated by the EXIF angle; the final true filters
                         // the scaled pixels.
                         rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                        // Only the upload file is replaced by the re-encoded copy; the preview
                        // keeps using the bitmap decoded above.
                        if (fileSize/1024 > MIN_FILE_SIZE_TO_COMPRESS) {
                            uploadFile = compressFile(filepath);
                        }
                        imgPreview.setVisibility(View.VISIBLE);
                        imgPreview.setImageBitmap(rotatedBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case REQUEST_GALLERY:
                    if (data != null) {
                        try {

                            Uri selectedImage = data.getData();
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            // The gallery returns a content URI, so the real file path is looked
                            // up from the MediaStore DATA column of its first row before decoding.
                            Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
                            String filePath;
                            try {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                filePath = cursor.getString(columnIndex);
                            } finally {
                                cursor.close();
                            }
                            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                            bitmapOptions.inSampleSize = 8;
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath,bitmapOptions);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(getImageOrientation(filePath));
                             rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            uploadFile =new File(filePath);
                            long fileSize=uploadFile.length();
                            if (fileSize/1024 > MIN_FILE_SIZE_TO_COMPRESS) {
                                uploadFile =compressFile(filePath);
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
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(getApplicationContext(), "Cancelled Image Capture", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void returnToActivity(String data, String TAG) {

        System.out.println("Result data :"+data);
        // Master-data tag matched ignoring case, raise tag matched exactly; any other tag is
        // ignored.
        if (TAG.equalsIgnoreCase(MASTERDATA_TAG)) {
            try {
                JSONObject responseJsonObject = new JSONObject(data);

                // Ticket types are read only when serviceGroupDetail is present; without it a
                // toast is shown and the spinner stays empty.
                if (responseJsonObject.has("serviceGroupDetail")) {

                    JSONArray serviceGroupDetail = responseJsonObject.getJSONArray("serviceGroupDetail");
                    for (int i = 0; i < serviceGroupDetail.length(); i++) {
                        JSONObject curObj = serviceGroupDetail.getJSONObject(i);
                        // Each group whose service_group_id equals transServiceGroup writes its
                        // name into the service field and its MappedTickets into the map; with
                        // several matches the last one wins.
                        if (curObj.getString("service_group_id").trim().equalsIgnoreCase(transServiceGroup)) {
                            etService.setText(curObj.getString("name").trim());
                            mappedTicketMap.put(transServiceGroup, curObj.getString("MappedTickets").trim());
                        }

                    }

                    if (responseJsonObject.has("ticketTypeDetails")) {
                        String mappedTickets = mappedTicketMap.get(transServiceGroup);
                        // With no matching group there is no MappedTickets string, so the list is
                        // empty and the spinner gets no entries.
                        String[] mappedTicketList = mappedTickets == null ? new String[0] : mappedTickets.split(",");
                        JSONObject ticketTypeObj = responseJsonObject.getJSONObject("ticketTypeDetails");
                        ArrayAdapter mAdapter = new ArrayAdapter(
                                getApplicationContext(), R.layout.spinner_item,
                                tcktTypeList);
                        // The adapter wraps tcktTypeList itself, so clearing and refilling that
                        // list after setting the adapter is shown once notifyDataSetChanged runs.
                        spnTicketType.setAdapter(mAdapter);
                        tcktTypeList.clear();
                        ticketTypeCodeMap.clear();
                        // Entries are grouped by the order of the mapped parent ids: for
                        // MappedTickets "5,7", every type with parent_id 5 is listed before any
                        // with parent_id 7. Types without parent_id are skipped, and a repeated
                        // name appears twice in the list while its code map keeps the later
                        // type_id.
                        for (int i = 0; i < mappedTicketList.length; i++) {
                            Iterator<String> x = ticketTypeObj.keys();
                            while (x.hasNext()) {
                                String key = x.next();
                                JSONObject obj = ticketTypeObj.getJSONObject(key);
                                if(obj.has("parent_id")){
                                    if(obj.getString("parent_id").trim().equals(mappedTicketList[i].trim())) {

                                        System.out.println("Name: " +obj.getString("name") +"  Code: " +obj.getString("type_id"));
                                        String ticketname=obj.getString("name").trim();
                                        tcktTypeList.add(ticketname);
                                        ticketTypeCodeMap.put(ticketname, obj.getString("type_id").trim());
                                    }
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    } //end of if for master type
                } else {
                    Toast.makeText(RaiseTicketAct.this, "Data not found properly.", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } //end of if for master data
        else if(TAG.equals(RAISE_TAG))
        {
            try {
                JSONObject resObj = new JSONObject(data);
                String msg=resObj.getString("responseMsg");
               // responseCode arrives as a string and is turned into an int; 0 means the ticket
               // was raised and shows CommonFunction's finish alert with the server message,
               // anything else shows the message as a toast.
               int code=Integer.valueOf(resObj.getString("responseCode")).intValue();

                if(code==0)
                {
                    CommonFunction.displayFinishAlert(RaiseTicketAct.this,msg,true);
                }
                else
                {
                    Toast.makeText(RaiseTicketAct.this,msg,Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera output URI so it survives the activity being destroyed and recreated
        // while the camera app is in front.
        if (fileUri!=null)
        {
            outState.putString("cameraImageUri",fileUri.toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring puts back fileUri, which the REQUEST_CAMERA branch of onActivityResult reads.
        if (savedInstanceState.containsKey("cameraImageUri"))
        {
            fileUri=Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }

    }


    // asynctask on uplading file return
    @Override
    public void returnFromUploadTask(String data) {
        try {

            JSONObject resObj = new JSONObject(data);
            String msg=resObj.getString("responseMsg");
            // Same response shape as the raise-ticket reply: responseCode 0 shows the server
            // message, any other code shows a fixed error string.
            int code=Integer.valueOf(resObj.getString("responseCode")).intValue();
            if(code==0)
            {
                Toast.makeText(RaiseTicketAct.this,msg,Toast.LENGTH_SHORT).show();
                String imagePath=resObj.getString("filePath");

            }
            else
            {
                Toast.makeText(RaiseTicketAct.this,getResources().getString(R.string.ezetap_err_data_not_received),Toast.LENGTH_SHORT).show();
            }

            // Removes the whole image directory, including the subDir that holds compressed
            // copies. This runs only when the upload succeeded, so a failed upload can be retried.
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    CommonFunction.IMAGE_DIRECTORY_NAME);
            if (code == 0)
                deleteRecursive(mediaStorageDir);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes depth-first, children before their parent, because File.delete on a directory only
     * succeeds once it is empty.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    @Override
    public void returnURIToactivity(Uri fileUri) {
        // Callback from MediaChooserAction carrying the file URI the camera will write to.
        this.fileUri=fileUri;
    }

    @Override
    public void returnChooseAction(String actionDone) {
        // Callback from MediaChooserAction recording which action the user picked, read later in
        // onRequestPermissionsResult.
        userChoosenTask=actionDone;
    }
}
