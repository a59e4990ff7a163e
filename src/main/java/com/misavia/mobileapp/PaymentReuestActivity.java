/*
 * Lets a user raise a payment request against the bank accounts listed by a remote service.
 * onCreate reads service URLs and credentials from the "api_details" extra and, when online, asks
 * for bank details. The reply fills the payment mode spinner and the bank spinner. The selected
 * mode decides which input fields are shown and required, and the selected bank fills the account
 * spinner. On submit, an attached slip is first Base64-encoded and uploaded, and the URL returned
 * for it is then sent with the payment request. All three network calls go through AsyncJWTApi and
 * come back to returnToActivity, which branches on the tag passed with each call.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.misavia.aeps.utility.FaqDataModel;
import com.misavia.ezetap.AsyncJWTApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

/**
 * Two callback roles: MediaChooserAction.returnURI receives the camera file URI and the user's
 * camera or gallery choice, and AsyncJWTApi.CallBackData receives each server response tagged with
 * its request name.
 */
public class PaymentReuestActivity extends Activity implements MediaChooserAction.returnURI,AsyncJWTApi.CallBackData {

    private Spinner spnBankName,spnPayMode,spnAccNo;
    private TextView spHeader,tvPrevRequests,tvPaySubmit;
    private TextInputLayout txnDateLayout,chequeDateLay,layoutBranch;
    private EditText txteDepDate,amount,branch,ref,etChequeno,etChequeAmt,etChequeDate,etChequeBank,etRemarks;
    private RelativeLayout rl_imageupload;
    private TextView mTvActivityTitle,txtvAccNo;
    private ImageView imgPreview,imgViewBack;
    private String tag="PaymentRequestActivity";
    /**
     * isAttachmentRequired is set from requireAttachment whenever a mode is selected, and submit
     * checks it to decide whether a missing file blocks the request.
     */
    private boolean isFileUploaded = true,isAttachmentRequired=false;

    /**
     * The mode spinner holds only display names, so every lookup of the selected mode's numeric id
     * goes through this name-to-mode_id map. It is filled in the BANKDETAILS response.
     */
    private HashMap<String,Integer> paymentModeMap;
    /**
     * Keyed by bank_id, each value is that bank's "acclist" array of {acc, reqid} objects from the
     * bank details response.
     */
    private HashMap<String, JSONArray> bankNameAccMap;
    private BankInfoAdapter bankAdapter;
    /**
     * Account number to reqid for the currently selected bank only. It is cleared and rebuilt on
     * every bank selection, so submit reads the reqid of the account shown in spnAccNo.
     */
    private HashMap<String,String> accReqIdMap;
    /**
     * Holds only the modes whose entry carried "attachment_req". Modes missing from it are treated
     * as not needing an attachment.
     */
    private HashMap<String,Boolean> requireAttachment;

    /**
     * Filled from the "api_details" extra in onCreate. All except payment_record_url must be
     * non-empty or the activity closes.
     */
    private String SdusBanksUrl,api_username,api_password,PayRequestUrl,UploadFileUrl,selBankId,payment_record_url,private_key,public_key;

    //Date Variables
    private Calendar calendar;
    /**
     * Starting values for the deposit-date and cheque-date pickers. Months are zero-based, as
     * Calendar and DatePickerDialog use them.
     */
    private int year,chq_year;
    private int month,chq_month;
    private int day,chq_day;

    //Camera and Upload Variables
    private Uri fileUri;
    /**
     * Set through returnChooseAction and compared with "Camera" or "Gallery" once storage
     * permission is granted.
     */
    private String userChoosenTask;
    /**
     * File to attach to the request. A null value means submit skips the upload and sends an empty
     * slip URL. resetFields sets it back to null.
     */
    private File uploadFile;

    /**
     * Threshold in kilobytes: a picked image whose length / 1024 exceeds 200 is replaced by the
     * compressed file from MediaChooserAction.
     */
    private static final int MIN_FILE_SIZE_TO_COMPRESS = 200;
    private Bitmap rotatedBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_reuest);
        Log.d(tag, "-- Payment Request --");

        // A JSONException here leaves the URL and credential fields null, so the emptiness check
        // below closes the activity instead of continuing with missing values.
        Bundle b = getIntent().getExtras();
        if(b!=null)
        {
            String apiDetails = b.getString("api_details");
            try {
                JSONObject jsonObject = new JSONObject(apiDetails);
                JSONObject urlObject = jsonObject.getJSONObject("urls");
                SdusBanksUrl = urlObject.getString("sdusbanks");
                PayRequestUrl= urlObject.getString("payrequest");
                UploadFileUrl = urlObject.getString("uploadfile");
                payment_record_url = urlObject.getString("payment_record");

                JSONObject jsonObject_2 = jsonObject.getJSONObject("login_credentials");
                api_username = jsonObject_2.getString("api_username");
                api_password = jsonObject_2.getString("api_password");
                private_key = jsonObject_2.getString("private_key");
                public_key = jsonObject_2.getString("public_key");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Any empty endpoint, username, password or key ends the activity before views or maps are
        // set up, so no later code runs without them.
        if(TextUtils.isEmpty(SdusBanksUrl)||TextUtils.isEmpty(PayRequestUrl)||TextUtils.isEmpty(UploadFileUrl)||
                TextUtils.isEmpty(api_username)||TextUtils.isEmpty(api_password)||
                TextUtils.isEmpty(private_key)|| TextUtils.isEmpty(public_key)){
            Toast.makeText(this, getResources().getString(R.string.error_api_details), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        bankNameAccMap = new HashMap<>();
        paymentModeMap = new HashMap<>();
        requireAttachment = new HashMap<>();
        accReqIdMap = new HashMap<>();

        mTvActivityTitle = (TextView) findViewById(R.id.title);
        mTvActivityTitle.setText(getResources().getString(R.string.payment_header));

        spnBankName = (Spinner) findViewById(R.id.spnPayBank);
        spnPayMode = (Spinner) findViewById(R.id.PayType);
        tvPaySubmit = (TextView)findViewById(R.id.tvPaySubmit);
        amount = (EditText)findViewById(R.id.txtPayAmount);
        layoutBranch = (TextInputLayout) findViewById(R.id.til_branch);
        branch = (EditText)findViewById(R.id.txtPayBranch);
        ref = (EditText)findViewById(R.id.txtPayRef);
        spHeader = (TextView)findViewById(R.id.txtSpHeader);
        txtvAccNo = (TextView)findViewById(R.id.txtAccountNo);
        spnAccNo =(Spinner) findViewById(R.id.spnAccountNo);
        txteDepDate = (EditText)findViewById(R.id.txtDepDate);
        etChequeAmt = (EditText)findViewById(R.id.etChequeAmt);
        etChequeno = (EditText)findViewById(R.id.etChequeno);
        etChequeDate = (EditText)findViewById(R.id.etChequeDate);
        etChequeBank = (EditText)findViewById(R.id.etChequeBank);
        etRemarks = (EditText)findViewById(R.id.etRemarks);

        rl_imageupload = (RelativeLayout) findViewById(R.id.rl_imageupload);
        imgPreview = (ImageView) findViewById(R.id.imgPreview);
        imgViewBack = (ImageView) findViewById(R.id.img_Back);
        tvPrevRequests = (TextView)findViewById(R.id.tvPrevRequests);
        txnDateLayout= (TextInputLayout)findViewById(R.id.txn_date_lay);
        chequeDateLay = (TextInputLayout)findViewById(R.id.cheque_date_lay);

        //Date picker
        calendar = Calendar.getInstance();

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        chq_year = calendar.get(Calendar.YEAR);
        chq_month = calendar.get(Calendar.MONTH);
        chq_day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar months are zero-based while the text shows one-based months, so March (2) is
        // displayed as, for example, "5/3/2024".
        showDate(year,month+1,day);
        showChequeDate(chq_year,chq_month+1,chq_day);

        // Without a connection no request is sent, and both spinners stay without adapters.
        if (CommonFunction.isNetworkConnected(this)) {
            RetailerInfo retailerInfo = new RetailerInfo();
            String partyCode=retailerInfo.getMisavia_party_code(this);
            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put("partyCode",partyCode);
            dataMap.put("brand","PW");
            dataMap.put("branchCode",retailerInfo.getBranch_code(this));
            dataMap.put("requestType","MPOS");
            dataMap.put("requestFor","RETAILER");
            dataMap.put("device", "MOBILE");

            // The first 16 characters of the party code's MD5 serve as the AES key for both the
            // access token and the device token below.
            String md5keyPartyCode = CommonFunction.newMd5(partyCode).substring(0,16);
            String accessToken = CommonFunction.AESEncrypt(md5keyPartyCode,CommonFunction.getAccessToken(PaymentReuestActivity.this));

            dataMap.put("dtk",CommonFunction.AESEncrypt(md5keyPartyCode,CommonFunction.getXDeviceToken(this)));
            dataMap.put("accesstoken",accessToken);

            // The "BANKDETAILS" tag routes the reply to the branch in returnToActivity that builds
            // the mode and bank spinners.
            new AsyncJWTApi(dataMap,this,this,private_key,public_key,"BANKDETAILS").execute(SdusBanksUrl, api_username, api_password);
        }

        // Back Button Action
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Open Previous Payment Request Report
        tvPrevRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report screen gets the same credentials and keys plus the payment_record
                // URL, so it can make its own AsyncJWTApi calls.
                Intent intPReport = new Intent(PaymentReuestActivity.this,PaymentRequestReport.class);
                intPReport.putExtra("api_username",api_username);
                intPReport.putExtra("api_password",api_password);
                intPReport.putExtra("payment_record_url",payment_record_url);
                intPReport.putExtra("private_key",private_key);
                intPReport.putExtra("public_key",public_key);
                startActivity(intPReport);
            }
        });

        //Date Picker Action
        txteDepDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startDate;
                // Seeds the picker from the current text in day/month/year order. For example,
                // "5/3/2024" gives day 5, month 2 (zero-based) and year 2024. Text with fewer than
                // three parts keeps the previous values.
                if(!txteDepDate.getText().toString().trim().equals("")) {
                    startDate = txteDepDate.getText().toString().trim();
                    try {
                        String date[] = startDate.split("/");
                        if (date.length > 2) {
                            day = Integer.valueOf(date[0]);
                            month = Integer.valueOf(date[1]) - 1;
                            year = Integer.valueOf(date[2]);
                        }
                    }
                    catch (NullPointerException nullPointException) {
                    }
                }
                    new DatePickerDialog(PaymentReuestActivity.this, myDateListener, year, month, day).show();

            }
        });

        etChequeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String chqDate;
                // Same parsing as the deposit date, but for the separate cheque-date fields.
                if(!etChequeDate.getText().toString().trim().equals("")) {
                    chqDate = etChequeDate.getText().toString().trim();
                    try {
                        String date[] = chqDate.split("/");
                        if (date.length > 2) {
                            chq_day = Integer.valueOf(date[0]);
                            chq_month = Integer.valueOf(date[1]) - 1;
                            chq_year = Integer.valueOf(date[2]);
                        }
                    }
                    catch (NullPointerException nullPointException) {
                    }
                }
                new DatePickerDialog(PaymentReuestActivity.this, myChequeDateListener, chq_year, chq_month, chq_day).show();

            }
        });
               //Select Payment mode
        spnPayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The branch hint goes back to the default first, because the bank listener may
                // have replaced it with a bank-specific label.
                layoutBranch.setHint(getResources().getString(R.string.payment_branch));
                // Changing the mode clears every entered value and any attached file, so nothing
                // from the previous mode is carried into the new one.
                resetFields();
                System.out.println("Selected Position: "+position +" Code: "+paymentModeMap.get(spnPayMode.getSelectedItem().toString()));
                if (requireAttachment.containsKey(spnPayMode.getSelectedItem().toString()))
                    isAttachmentRequired = requireAttachment.get(spnPayMode.getSelectedItem().toString());
                else
                    isAttachmentRequired = false;
                // The numeric mode id drives the layout. Mode 1 hides the whole bank section and
                // disables branch and reference, so validation skips them. Mode 3 shows the cheque
                // fields. Modes 4 and 6 require a reference. All other ids show bank options
                // without a reference.
                int mode = paymentModeMap.get(spnPayMode.getSelectedItem().toString());
                switch (mode){
                    case 1:
                        hideOptionsForCheque();
                        spnBankName.setEnabled(false);
                        spnBankName.setVisibility(View.GONE);
                        spHeader.setVisibility(View.GONE);

                        branch.setText("");
                        branch.setEnabled(false);
                        branch.setVisibility(View.GONE);
                        txtvAccNo.setVisibility(View.GONE);
                        spnAccNo.setVisibility(View.GONE);
                        txteDepDate.setVisibility(View.GONE);

                        ref.setText("");
                        ref.setEnabled(false);
                        ref.setVisibility(View.GONE);
                        rl_imageupload.setVisibility(View.GONE);
                        break;
                    case 2:
                        hideOptionsForCheque();
                        showBankOptions();
                        ref.setEnabled(false);
                        ref.setVisibility(View.GONE);
                        break;
                    case 3:
                        //cheque
                        showOptionsForCheque();
                        showBankOptions();
                        ref.setEnabled(false);
                        ref.setVisibility(View.GONE);
                        break;
                    case 4:
                        hideOptionsForCheque();
                        showBankOptions();
                        ref.setEnabled(true);
                        ref.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        hideOptionsForCheque();
                        showBankOptions();
                        ref.setEnabled(true);
                        ref.setVisibility(View.VISIBLE);
                        break;
                    default:
                        hideOptionsForCheque();
                        showBankOptions();
                        ref.setEnabled(false);
                        ref.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Change text according to selected bank
        spnBankName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a bank records its id for submission and rebuilds the account spinner
                // from that bank's acclist.
                FaqDataModel dataModel = bankAdapter.getItem(position);
                selBankId = dataModel.getDocumentId();
                ArrayList<String> accList =new ArrayList<>();
                try {
                    JSONArray jsonArray = bankNameAccMap.get(dataModel.getDocumentId());
                    // Entries are cleared before the loop, so reqids from a previously selected
                    // bank cannot be matched to this bank's accounts.
                    accReqIdMap.clear();
                    for(int j=0;j<jsonArray.length();j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        String accNumber =jsonObject.getString("acc");
                        accList.add(accNumber);
                        accReqIdMap.put(accNumber,jsonObject.getString("reqid"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                ArrayAdapter<String> spnAccount = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, accList);
                spnAccount.setDropDownViewResource(R.layout.spinner_dopdown_item);
                spnAccNo.setAdapter(spnAccount);

                // For mode 5, and separately for mode 2, the branch field's label depends on the
                // bank name, matched case-insensitively. Unmatched banks, and all other modes, get
                // the default label. The label matters because submit uses it as the error text
                // for an empty branch field.
                if (paymentModeMap.get(spnPayMode.getSelectedItem().toString()) == 5){
                    if (dataModel.getDocumentName().equalsIgnoreCase("ICICI BANK")||
                            dataModel.getDocumentName().equalsIgnoreCase("SBI BANK")){
                        layoutBranch.setHint("Branch Name *");
                    }
                    else if (dataModel.getDocumentName().equalsIgnoreCase("AXIS BANK")||
                            dataModel.getDocumentName().equalsIgnoreCase("HDFC BANK")){
                        layoutBranch.setHint("TXN No. *");
                    }
                    else if (dataModel.getDocumentName().equalsIgnoreCase("BANK OF MAHARASHTRA")){
                        layoutBranch.setHint("Machine No. *");
                    }
                    else if (dataModel.getDocumentName().equalsIgnoreCase("YES BANK")){
                      layoutBranch.setHint("RRN No. *");
                    }
                    else {
                        layoutBranch.setHint(getResources().getString(R.string.payment_branch));
                    }
                }
                else if (paymentModeMap.get(spnPayMode.getSelectedItem().toString())==2){
                    if (dataModel.getDocumentName().equalsIgnoreCase("ICICI BANK")){
                        layoutBranch.setHint("Transaction ID/Party Code *");
                    }
                    else if (dataModel.getDocumentName().equalsIgnoreCase("YES BANK")){
                        layoutBranch.setHint("Branch Code/Branch Name *");
                    }
                    else {
                        layoutBranch.setHint(getResources().getString(R.string.payment_branch));
                    }
                }
                else
                    layoutBranch.setHint(getResources().getString(R.string.payment_branch));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvPaySubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only the first failing check is reported. Whether a field is checked depends on
                // its visibility or enabled state, which the mode listener set. For example, in
                // cheque mode the plain amount is hidden, so only the cheque amount is required.
                if (amount.getVisibility() == View.VISIBLE && amount.getText().toString().trim().equalsIgnoreCase("")) {
                    showEtError(amount,getResources().getString(R.string.payment_amount_header));
                } else if (etChequeAmt.getVisibility() == View.VISIBLE && etChequeAmt.getText().toString().trim().equalsIgnoreCase("")) {
                    showEtError(etChequeAmt,getResources().getString(R.string.payment_amount_header));
                } else if (ref.isEnabled() && ref.getText().toString().trim().equalsIgnoreCase("")) {
                    showEtError(ref,getResources().getString(R.string.payment_ref_header));
                } else if (etChequeBank.getVisibility() == View.VISIBLE&&TextUtils.isEmpty(etChequeBank.getText().toString().trim())){
                    showEtError(etChequeBank,getResources().getString(R.string.payment_enter_cheque_bank));
                } else if (etChequeno.getVisibility() == View.VISIBLE && TextUtils.isEmpty(etChequeno.getText().toString().trim())){
                    showEtError(etChequeno,getResources().getString(R.string.payment_enter_cheque_no));
                } else if (branch.isEnabled() && branch.getText().toString().trim().equalsIgnoreCase("")) {
                    // The error reads "Enter " plus the current hint, so it names whatever label
                    // the bank and mode selection produced.
                    showEtError(branch,"Enter "+layoutBranch.getHint().toString());
                } else if(isAttachmentRequired && uploadFile == null) {
                    Toast.makeText(getApplicationContext(),"Please Upload Payment Slip / Screenshot / Bank statement",Toast.LENGTH_SHORT).show();
                }  else {
                    // The 5 MB limit is enforced only for modes that require an attachment. An
                    // optional attachment of any size goes straight to upload.
                    if(isAttachmentRequired) {
                        if (calculateFileSize(uploadFile.toString()) > 5) {
                            Toast.makeText(getApplicationContext(), "File size should not be larger then 5MB.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // With a file, submission is deferred: upLoadFile sends it, and the UPLOADFILE
                    // reply calls submitPaymentRequest with the returned URL.
                    if (uploadFile != null) {
                        upLoadFile();
                    } else {
                        submitPaymentRequest("");
                    }
                }
            }
        });

    }

    /**
     * Both divisions happen before the conversion to float. For example, 5,500,000 bytes becomes
     * 5371 KB by long division, then 5371 / 1024 ≈ 5.245 MB, which is over the limit.
     */
    public float calculateFileSize(String filePath) {
        File file = new File(filePath);
        double fileSizeInKB = file.length() / 1024;
        double fileSizeInMB = fileSizeInKB / 1024;
        return (float)fileSizeInMB;
    }

    /**
     * Reads the whole attachment into memory in 4 KB chunks, Base64-encodes it and posts it with
     * its file name. If the file cannot be opened, the user sees a toast and nothing is sent.
     */
    private void upLoadFile(){
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(uploadFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Unable to read the selected file", Toast.LENGTH_SHORT).show();
            return;
        }
        byte[] buffer = new byte[4096];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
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
        byte[] data = output.toByteArray();
        // Base64.CRLF makes the encoder use CRLF line breaks in the output string.
        String outStringImage = Base64.encodeToString(data , Base64.CRLF);
        String fileName = uploadFile.getName();
        HashMap<String,Object> dataMap = new HashMap<>();
        dataMap.put("brand","PW");
        dataMap.put("filename",fileName);
        dataMap.put("filedata",outStringImage);

        // The reply is tagged "UPLOADFILE" so returnToActivity can read the "url" field and
        // continue with the payment request.
        new AsyncJWTApi(dataMap,this,this,private_key,public_key,
                "UPLOADFILE").execute(UploadFileUrl,api_username, api_password);
    }



    /**
     * Takes a View so it matches the click-handler signature. The chooser gets this activity as
     * both context and callback receiver.
     */
    public void onClickAttachDoc(View V)
    {
        MediaChooserAction chooserAction=new MediaChooserAction(this,this);
        chooserAction.selectImage();
    }

    /**
     * Puts the error on the field and focuses it so the user lands on the first invalid input.
     */
    private void showEtError(EditText et, String err){
        et.setError(err);
        et.requestFocus();
    }

    //Show bank options i.e. Bank, Account no, Branch, Deposit date and slip upload
    private void showBankOptions(){
        spnBankName.setEnabled(true);
        spnBankName.setVisibility(View.VISIBLE);
        spHeader.setVisibility(View.VISIBLE);

        branch.setEnabled(true);
        branch.setVisibility(View.VISIBLE);
        txtvAccNo.setVisibility(View.VISIBLE);
        spnAccNo.setVisibility(View.VISIBLE);
        txteDepDate.setVisibility(View.VISIBLE);
        rl_imageupload.setVisibility(View.VISIBLE);
    }

    //These options will show if payment mode is Cheque
    private void showOptionsForCheque(){
        amount.setVisibility(View.GONE);

        etChequeno.setText("");
        etChequeBank.setText("");
        etChequeAmt.setText("");

        etChequeno.setVisibility(View.VISIBLE);
        chequeDateLay.setVisibility(View.VISIBLE);
        etChequeBank.setVisibility(View.VISIBLE);
        etChequeAmt.setVisibility(View.VISIBLE);
    }

    // Hide above options if payment mode is not Cheque
    private void hideOptionsForCheque(){
        amount.setText("");
        amount.setVisibility(View.VISIBLE);

        etChequeno.setVisibility(View.GONE);
        chequeDateLay.setVisibility(View.GONE);
        etChequeBank.setVisibility(View.GONE);
        etChequeAmt.setVisibility(View.GONE);
    }

    /**
     * Expects a one-based month and writes day/month/year without zero padding, for example
     * "5/3/2024". getFormattedDate pads the parts later.
     */
    private void showDate(int year, int month, int day) {

        txteDepDate.setText(new StringBuilder().append(day).append("/")
                .append(month).append("/").append(year));
    }

    private void showChequeDate(int year, int month, int day) {

        etChequeDate.setText(new StringBuilder().append(day).append("/")
                .append(month).append("/").append(year));
    }

    /**
     * Both date strings use zero-based months, taken from the picker and from Calendar. A negative
     * getDateDiff result rejects the pick with a toast and keeps the previous text.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker,
                              int selYear, int selMonth, int selDay) {
            if(CommonFunction.getDateDiff((selYear + "-" + selMonth + "-" + selDay), (calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH))) < 0) {
                CommonFunction.showToastShort(PaymentReuestActivity.this, "Date should be current date or less !!!");
                return;
            }
            showDate(selYear, selMonth+1, selDay);
        }
    };

    /**
     * Same check as the deposit date, but applied to the cheque-date field.
     */
    private DatePickerDialog.OnDateSetListener myChequeDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker,
                              int selYear, int selMonth, int selDay) {
            if(CommonFunction.getDateDiff((selYear + "-" + selMonth + "-" + selDay), (calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH))) < 0) {
                CommonFunction.showToastShort(PaymentReuestActivity.this, "Date should be current date or less !!!");
                return;
            }
            showChequeDate(selYear, selMonth+1, selDay);
        }
    };


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Pressing OK clears the form
     * through resetFields, so a finished request is not submitted again by accident.
     */
    public void ShowAlert(String message){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok_string),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                @SuppressWarnings("unused") final int id) {

                                resetFields();
                                dialog.cancel();

                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            isFileUploaded = false;
            if (requestCode == 101) {
                String selectedPath = fileUri.getPath();
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 8 decodes the preview at one-eighth of each dimension. For
                    // example, a 4000x3000 photo becomes 500x375. The file that is uploaded is not
                    // this bitmap.
                    options.inSampleSize = 8;
                    Bitmap myBitmap = BitmapFactory.decodeFile(selectedPath, options);

                    uploadFile = new File(selectedPath);

                    long pSizeLong = uploadFile.length();

                    Matrix matrix = new Matrix();
                    // The EXIF rotation is applied only to the preview bitmap, so the image
                    // displays upright.
                    matrix.postRotate(getImageOrientation(selectedPath));

                    rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(),
                            matrix, true);

                    // Compress Image
                    if ((pSizeLong / 1024)> MIN_FILE_SIZE_TO_COMPRESS) {
                        MediaChooserAction chooserAction=new MediaChooserAction(this,this);
                        uploadFile =chooserAction.compressFile(selectedPath);
                    }

                    imgPreview.setVisibility(View.VISIBLE);
                    imgPreview.setImageBitmap(rotatedBitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(requestCode == 201){

                if (data != null) {
                    try {
                        Uri selectedImageUri = data.getData();
                        // The gallery URI is resolved to a file path through the MediaStore DATA
                        // column, because the upload and EXIF code need a path rather than a URI.
                        String[] filePath = { MediaStore.Images.Media.DATA };
                        Cursor c = getContentResolver().query(selectedImageUri, filePath, null, null, null);
                        String picturePath;
                        try {
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndex(filePath[0]);
                            picturePath = c.getString(columnIndex);
                        } finally {
                            c.close();
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 8;
                        Bitmap thumbnail = (BitmapFactory.decodeFile(picturePath, options));
                        Matrix mat = new Matrix();
                        mat.postRotate(getImageOrientation(picturePath));
                        rotatedBitmap= Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), mat, true);
                        uploadFile = new File(picturePath);

                        long lengthOfImage = uploadFile.length();
                        System.out.println("LENGTH  " + lengthOfImage);
                        if ((lengthOfImage / 1024) > MIN_FILE_SIZE_TO_COMPRESS) {
                            MediaChooserAction chooserAction=new MediaChooserAction(this,this);
                            uploadFile =chooserAction.compressFile(picturePath);
                        }
                        System.out.println("LENGTH  " + uploadFile.length());
                        imgPreview.setVisibility(View.VISIBLE);
                        imgPreview.setImageBitmap(rotatedBitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Sorry! Failed To Select Image", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(getApplicationContext(), "Cancelled Image Capture", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds the request body from the current form. The bank fields are added for every mode
     * except 1, and the amount source and extra fields depend on the mode id. Any exception is
     * caught and shown as a toast instead of sending.
     */
    private void submitPaymentRequest(String slipUrl)  {
        int PayModeId;
        try{
            RetailerInfo retailerInfo = new RetailerInfo();
            String partyCode=retailerInfo.getMisavia_party_code(this);
            String agentCode=retailerInfo.getAgent_code(this);
            PayModeId = paymentModeMap.get(spnPayMode.getSelectedItem().toString());

            Log.d(tag, "Pay Mode Id: " + paymentModeMap.get(spnPayMode.getSelectedItem().toString()));
            Log.d(tag,"bank id: "+selBankId);
            Log.d(tag,"Req id: "+accReqIdMap.get(spnAccNo.getSelectedItem().toString()));
            HashMap<String, Object> dataMap = new HashMap<>();

            dataMap.put("agentCode",agentCode);
            dataMap.put("counterCode",partyCode);
            dataMap.put("brand","PW");
            dataMap.put("branchCode",retailerInfo.getBranch_code(this));
            dataMap.put("requestType","MPOS");
            dataMap.put("requestFor","RETAILER");
            dataMap.put("usercode",partyCode);
            dataMap.put("username", retailerInfo.getUsername(this));
            dataMap.put("modeId",PayModeId);
            dataMap.put("remarks",etRemarks.getText().toString().trim());

            // Mode 1 has no bank section, so bank, account, deposit date, branch and slip are left
            // out entirely.
            if (PayModeId!=1){
                String dep_date = getFormattedDate(txteDepDate.getText().toString().trim());
                dataMap.put("bankId",selBankId);
                dataMap.put("bank_req_id",accReqIdMap.get(spnAccNo.getSelectedItem().toString()));
                dataMap.put("bankAccountNo",spnAccNo.getSelectedItem().toString().trim());
                dataMap.put("depositDate",dep_date);
                dataMap.put("depositBranchcode",branch.getText().toString().trim());
                dataMap.put("slipfile",slipUrl);
            }
            // Mode 3 takes its amount from the cheque field and adds the cheque details. Modes 4,
            // 6 and 9 add the reference number. All other modes send only the plain amount.
            switch (PayModeId){
                case 3: {//Cheque
                    String cDate = getFormattedDate(etChequeDate.getText().toString().trim());
                    dataMap.put("amount",etChequeAmt.getText().toString().trim());
                    dataMap.put("chequeNo",etChequeno.getText().toString().trim());
                    dataMap.put("chequeDate",cDate);
                    dataMap.put("chequeBank",etChequeBank.getText().toString().trim());
                    break;
                }
                case 4:
                case 6:
                case 9:
                    dataMap.put("amount",amount.getText().toString().trim());
                    dataMap.put("referenceNumber",ref.getText().toString().trim());
                    break;
                default:
                    dataMap.put("amount",amount.getText().toString().trim());
                    break;
            }

            dataMap.put("device","MOBILE");

            // The same key derivation and token encryption as the bank details call in onCreate.
            String md5keyPartyCode = CommonFunction.newMd5(partyCode).substring(0,16);
            String accessToken = CommonFunction.AESEncrypt(md5keyPartyCode,CommonFunction.getAccessToken(PaymentReuestActivity.this));


            dataMap.put("dtk",CommonFunction.AESEncrypt(md5keyPartyCode,CommonFunction.getXDeviceToken(this)));
            dataMap.put("accesstoken",accessToken);

            // The reply is tagged "PAYMENTREQUEST", and its message is shown in an alert by
            // returnToActivity.
            new AsyncJWTApi(dataMap,this,this,private_key,public_key,"PAYMENTREQUEST").execute(PayRequestUrl,api_username, api_password);

        }catch(Exception ex)
        {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), "Unable to submit payment request", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Children are deleted before their directory, since a directory can only be removed once it
     * is empty.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    /**
     * Turns the displayed "d/m/yyyy" into "yyyy-mm-dd", padding single-digit parts. For example,
     * "5/3/2024" becomes "2024-03-05". The input must have at least three slash-separated parts.
     */
    private String getFormattedDate(String date){
        String[] dateTokens=date.trim().split("/");

        if(dateTokens[1].length()==1) dateTokens[1]="0"+dateTokens[1];

        if(dateTokens[0].length()==1) dateTokens[0]="0"+dateTokens[0];

        return dateTokens[2]+"-"+dateTokens[1]+"-"+dateTokens[0];
    }
    /**
     * Accepts an insertion only if every character is a letter or a space, rejecting the whole
     * insertion otherwise. Deletions, which arrive as an empty source, pass through. The second
     * filter caps the text at 38 characters.
     */
    private void setOnlyCharInBankName(){
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if(source.equals("")){ // for backspace
                    return source;
                }
                if(source.toString().matches("[a-zA-Z ]+")){
                    return source;
                }
                return "";
            }
        };
        InputFilter.LengthFilter filter1 = new InputFilter.LengthFilter(38);
        etChequeBank.setFilters(new InputFilter[] { filter,filter1 });
    }
    /**
     * Posts the update to the UI thread, so resetFields can be called from any thread.
     */
    private void setText(final TextView text, final String value){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                text.setText(value);
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            return true;
        }else
            return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        System.out.println(  "requestCode" + requestCode);
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(userChoosenTask.equals("Camera"))
                    {
                        MediaChooserAction chooserAction=new MediaChooserAction(this,this);
                        fileUri=chooserAction.cameraIntent();
                    }else if(userChoosenTask.equals("Gallery"))
                    {
                        MediaChooserAction chooserAction=new MediaChooserAction(this,this);
                        chooserAction.galleryIntent();
                    }
                } else {
                    Toast.makeText(this, "No Storage permission", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void returnURIToactivity(Uri fielUri) {
        this.fileUri=fielUri;
    }

    @Override
    public void returnChooseAction(String choosenIntent) {
        this.userChoosenTask=choosenIntent;
    }

    @Override
    public void returnToActivity(String responseData, String requestSourceName) {
        if (requestSourceName.equalsIgnoreCase("BANKDETAILS")){
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                JSONObject dataObject = jsonObject.getJSONObject("response");
                JSONArray jsonArray = dataObject.getJSONArray("payMode");
                ArrayList<String> mode = new ArrayList<>();
                String modeName;

                // The mode map must be filled before the adapter is set, because the mode listener
                // looks up the selected name in it. With duplicate names, the later mode_id
                // overwrites the earlier one, but both names stay in the list.
                for(int i=0;i<jsonArray.length();i++) {
                    modeName = jsonArray.getJSONObject(i).getString("name");
                    mode.add(modeName);
                    paymentModeMap.put(modeName, jsonArray.getJSONObject(i).getInt("mode_id"));

                    if (jsonArray.getJSONObject(i).has("attachment_req"))
                        requireAttachment.put(modeName,jsonArray.getJSONObject(i).getBoolean("attachment_req"));

                }
                ArrayAdapter<String> adapterPayMode = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mode);
                adapterPayMode.setDropDownViewResource(R.layout.spinner_dopdown_item);
                spnPayMode.setAdapter(adapterPayMode);

                JSONArray bankArray = dataObject.getJSONArray("bankinfo");
                ArrayList<FaqDataModel> accList = new ArrayList<>();

                // bankNameAccMap is filled before the bank adapter is attached, so a bank
                // selection can always find its account list.
                for(int j=0;j<bankArray.length();j++) {
                    FaqDataModel dataModel = new FaqDataModel();
                    dataModel.setDocumentName(bankArray.getJSONObject(j).getString("bank_name"));
                    dataModel.setDocumentId(bankArray.getJSONObject(j).getString("bank_id"));
                    accList.add(dataModel);
                    bankNameAccMap.put(bankArray.getJSONObject(j).getString("bank_id"),bankArray.getJSONObject(j).getJSONArray("acclist"));
                }
                bankAdapter = new BankInfoAdapter(this, accList);
                bankAdapter.setDropDownViewResource(R.layout.spinner_dopdown_item);
                spnBankName.setAdapter(bankAdapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (requestSourceName.equalsIgnoreCase("UPLOADFILE")){
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                // The returned "url" becomes the slip URL in the payment request, so the request
                // is sent only after the upload succeeds.
                submitPaymentRequest(jsonObject.getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if(requestSourceName.equalsIgnoreCase("PAYMENTREQUEST")){
            String message;
            try {
                // The server's message is read from result.data.response and shown in the alert,
                // whose OK button clears the form.
                JSONObject jsonObject = new JSONObject(responseData).getJSONObject("result");
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                message = jsonObject1.getString("response");
                ShowAlert(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Clears every input through setText, hides the preview and drops the attachment, so the next
     * submit sends no file unless a new one is picked.
     */
    private void resetFields() {
        setText(amount,"");
        setText(etChequeno,"");
        setText(etChequeBank,"");
        setText(etChequeAmt,"");
        setText(branch,"");
        setText(ref,"");
        setText(etRemarks,"");
        imgPreview.setVisibility(View.INVISIBLE);
        uploadFile = null;
    }

    /**
     * Converts the EXIF orientation tag to degrees of clockwise rotation. Orientations other than
     * 90, 180 or 270, as well as read errors, give 0.
     */
    public static int getImageOrientation(String imagePath){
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
}
