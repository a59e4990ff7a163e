/*
 * Collects a retailer's KYC details (business name, personal name, PAN, one identity document with
 * its number, and attached files), checks them, and posts them as a multipart request. The
 * fragment arguments supply a JSON map of document types for the spinner and any onboarding data
 * already on record. Fields that are already on record are filled in and locked, and the submit
 * button is hidden once all four pieces are present. File paths arrive from the chooser dialog and
 * build up in a list; on submit, large images are downscaled first. The server reply comes back
 * through the multipart callback, which shows errors or restarts the main screen.
 */
package com.misavia.mobileapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.data.model.Aadhar_Card_Data;
import com.data.model.Document_Data;
import com.data.model.KYC_Response;
import com.data.model.Onboarding_Steps;
import com.data.model.Profile_Data;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.MultiPartApiCall;
import utility.RetailerInfo;

public class OnBoardingKVC extends Fragment implements View.OnClickListener,ChooseFileDialogFragment.sendFileToView,MultiPartApiCall.MultiPartCallBackToClass {

    private Spinner document_type;
    private EditText bussinessname,persnalname,pancardnumber,aadhaarnumber;

    private Button submit_data,uploadfiles;
    private Context context;
    private TextView showfile_count;

    /**
     * Spinner entries: a placeholder at index 0, followed by the document labels in the order they
     * were read from the arguments.
     */
    private ArrayList<String> docList;
    private ArrayAdapter<String> stateAdapter;
    /**
     * Paths picked in the chooser dialog. Duplicates are kept out by sendAddOrRemoveFilePath.
     */
    private ArrayList<String> fileList = new ArrayList<>();
    /**
     * Maps a display label (JSON value) to the key the server expects (JSON key). Insertion order
     * is kept so that spinner positions match the order in which the JSON keys were iterated.
     */
    private LinkedHashMap<String,String> doc_type = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kvc_view, null);
        context = getActivity();
        // Must run before preFilledData, which reads and locks these views.
        findViewByIds(view);
        preFilledData();

        return view;
    }
    private void findViewByIds(View view) {
        document_type = (Spinner)view.findViewById(R.id.document_type);
        showfile_count = (TextView)view.findViewById(R.id.showfile_count);
        bussinessname = (EditText) view.findViewById(R.id.bussinessname);
        persnalname = (EditText) view.findViewById(R.id.persnalname);
        pancardnumber = (EditText) view.findViewById(R.id.pancardnumber);
        aadhaarnumber = (EditText) view.findViewById(R.id.aadhaarnumber);
        uploadfiles = (Button)view.findViewById(R.id.uploadfiles);
        uploadfiles.setOnClickListener(this);

        submit_data = (Button)view.findViewById(R.id.submit_data);
        submit_data.setOnClickListener(this);

        // Submission is offered only while the stored onboarding flag is "0".
        if(!new RetailerInfo().getIs_onboarding_completed(getActivity()).equals("0")){
            submit_data.setVisibility(View.GONE);
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("requestCode  "+requestCode);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_data:
                 boolean valid = submitValidation();
                if(valid){
                    try {
                        HashMap param = new HashMap<String, String>();
                        param.put("business_name", getTextData(bussinessname));
                        param.put("personal_name", getTextData(persnalname));
                        param.put("pan_no", getTextData(pancardnumber));
                        // Turns the selected label back into its server key. Validation has
                        // already rejected the placeholder entry.
                        param.put("document_type", doc_type.get(document_type.getSelectedItem().toString()));
                        // The field is disabled when a document is already on record, so in that
                        // case no number is sent.
                        if (aadhaarnumber.isEnabled()){
                            param.put("document_number", getTextData(aadhaarnumber));
                        }
                        ArrayList<File> files = new ArrayList<>();
                        try{
                            for(String str : fileList){
                                File outputFile = new File(str);
                                // Integer division. A 204800-byte file gives 200 and is sent as
                                // is, while a 205824-byte file gives 201 and is compressed.
                                long fileSizeInKB = outputFile.length() / 1024;
                                if (fileSizeInKB > 200){
                                    files.add(compressFile(str));
                                }else {
                                    files.add(outputFile);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // The tag "KYC_SUBMIT" is handed back to returnMultiPartDataToClass, and
                        // the files travel under the part name "document_files".
                        new MultiPartApiCall("KYC_SUBMIT", this, context, param, files, "document_files").execute("https://onboarding.example/api/v1/retailer/onboarding/process_kyc");

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.uploadfiles:
              ChooseFileDialogFragment df = new ChooseFileDialogFragment();
              // Passes this fragment as the receiver of the selected paths, together with the
              // current list.
              df.getInstance(getActivity(),OnBoardingKVC.this,fileList);
              df.show(getActivity().getSupportFragmentManager(),"dialog");
                break;
        }
    }

    /**
     * Decodes a downsampled bitmap of the image, writes it as PNG to a new cache file, and returns
     * that file if it is non-empty. Otherwise it falls back to the original file, which also
     * covers any exception along the way.
     */
    private File compressFile(String file_path){
        File outputFile = null;
            Bitmap bitmap = decodeFile(new File(file_path));
            FileOutputStream out = null;
            try {
                outputFile = getCompressFile();
                out = new FileOutputStream(outputFile);
                // PNG is a lossless format, the compression factor (100) is ignored
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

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
        return (outputFile != null && outputFile.length() > 0) ? outputFile : new File(file_path);
    }

    private File getCompressFile() {
        // Builds the output folder inside the app cache from two CommonFunction constants.
        File mediaStorageDir = new File(context.getCacheDir(), CommonFunction.IMAGE_DIRECTORY_NAME + File.separator + CommonFunction.subDir);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                // Returning null leads compressFile to fall back to the original file.
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        // Appending nanoTime keeps names distinct when several files are compressed within the
        // same second.
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + "_" + System.nanoTime() + ".png");
        return mediaFile;
    }

    /**
     * Reads the image twice: once for its dimensions only, then again with a power-of-two sample
     * size so that both sides stay at or above about 200 pixels. Returns null on an I/O error.
     */
    private Bitmap decodeFile(File f) {
        try {
            //decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the dimensions are read here; no pixel memory is allocated.
            options.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            final int REQUIRED_SIZE = 200;
            int scale = 1;
            // Scale doubles while halving again would keep both sides at 200 or more. For
            // 1600x1200, scale goes 1→2→4, then stops because 1200/4/2=150 is below 200, giving a
            // bitmap of about 400x300.
            while (options.outWidth / scale / 2 >= REQUIRED_SIZE && options.outHeight / scale / 2 >= REQUIRED_SIZE)
                scale *= 2;
            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the spinner from the "BOARD_DOC" JSON string and prefills and locks fields from the
     * "KYC_DATA" onboarding steps. Each locked item adds one toward the total of four that hides
     * the submit button.
     */
    private void preFilledData(){
        Bundle args = getArguments();
        if (args != null) {
           String bored_doc = args.getString("BOARD_DOC") ;
         if(!TextUtils.isEmpty(bored_doc)){
             try {
                 JSONObject mainObj = new JSONObject(bored_doc);
                 Iterator iterator = mainObj.keys();
                 while (iterator.hasNext()) {
                     String ke = (String) iterator.next();
                     String valu = mainObj.getString(ke);
                     // Key and value are stored reversed. If two keys share one label, the later
                     // key replaces the earlier one.
                     doc_type.put(valu,ke);
                 }
             }catch (Exception e){
                 e.printStackTrace();
             }
             // The spinner adapter is only set when "BOARD_DOC" is non-empty.
             docList = new ArrayList<String>();
             docList.add(getResources().getString(R.string.select_doc));
             docList.addAll(doc_type.keySet());
             stateAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, docList);
             stateAdapter.setDropDownViewResource(R.layout.spinner_dopdown_item);
             document_type.setAdapter(stateAdapter);
         }
            Onboarding_Steps onboarding_steps = args.getParcelable("KYC_DATA");
            if(onboarding_steps!= null){
                int count = 0;
                Document_Data document_data = onboarding_steps.getFiles();
                if(document_data != null){

                    // Any PAN on record, approved or not, is counted and locks the field with its
                    // number.
                    if (document_data.getPAN() != null && document_data.getPAN().getStatus().equals("APPROVED")) {
                        count++;
                        pancardnumber.setEnabled(false);
                        pancardnumber.setText(document_data.getPAN().getDocument_number());
                    } else if(document_data.getPAN() != null){
                        count++;
                        pancardnumber.setEnabled(false);
                        pancardnumber.setText(document_data.getPAN().getDocument_number());
                    }
                    // Only one identity document is taken, checked in the order Aadhaar, driving
                    // licence, passport, voter ID.
                    Aadhar_Card_Data aadhar_card_data = whichdocuplaod(document_data);
                    count = count + setValueToField(aadhar_card_data);
                }

                Profile_Data profile_data = onboarding_steps.getProfile_data();
                if (profile_data != null) {
                    int kes = 0;
                    if (!TextUtils.isEmpty(profile_data.getBusiness_name())) {
                        kes++;
                        bussinessname.setText(profile_data.getBusiness_name());
                        bussinessname.setEnabled(false);

                    }

                    if (!TextUtils.isEmpty(profile_data.getPersonal_name())) {
                        kes++;
                        persnalname.setText(profile_data.getPersonal_name());
                        persnalname.setEnabled(false);


                    }

                    // Four means PAN, an identity document, the business name and the personal
                    // name are all on record, so there is nothing left to submit.
                    if((kes + count) == 4){
                        submit_data.setVisibility(View.GONE);
                    }

                }


            }

        }

    }

    /**
     * Locks the document number and type and hides the upload button, which also removes the file
     * requirement in submitValidation. Returns 1 if a document was applied, otherwise 0, so the
     * caller can add it to its count.
     */
    int setValueToField(Aadhar_Card_Data aadhar_card_data){
        if(aadhar_card_data != null) {
            aadhaarnumber.setEnabled(false);
            aadhaarnumber.setText(aadhar_card_data.getDocument_number());
            uploadfiles.setVisibility(View.GONE);
            document_type.setSelection(aadhar_card_data.getPosition());
            document_type.setEnabled(false);
            return  1;
        }
        return  0;

    }

    /**
     * Picks the first document present and stores the spinner index it should select. The fixed
     * indices 1, 4, 2 and 3 assume the labels sit in that order after the placeholder.
     */
    Aadhar_Card_Data whichdocuplaod(Document_Data document_data){
        if(document_data.getAADHAR_CARD() != null){
            document_data.getAADHAR_CARD().setPosition(1);
            return document_data.getAADHAR_CARD();
        }else if(document_data.getDRIVING_LICENSE() != null){
            document_data.getDRIVING_LICENSE().setPosition(4);
           return document_data.getDRIVING_LICENSE();
        }else if(document_data.getPASSPORT() != null){
            document_data.getPASSPORT().setPosition(2);
            return document_data.getPASSPORT();
        }else if(document_data.getVOTER_ID()!= null){
            document_data.getVOTER_ID().setPosition(3);
            return document_data.getVOTER_ID();
        }
        return null;

    }
    /**
     * Checks run in a fixed order. The first failure shows its toast and returns false, so only
     * one message appears per attempt.
     */
    private boolean submitValidation() {
        if(TextUtils.isEmpty(getTextData(bussinessname))){
            Toast.makeText(getActivity(),getResources().getString(R.string.bussi_name_enter),Toast.LENGTH_SHORT).show();
            return false;
        }else if(getTextData(bussinessname).length() < 8){
            Toast.makeText(getActivity(),getResources().getString(R.string.bussines_name),Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(TextUtils.isEmpty(getTextData(persnalname))){
            Toast.makeText(getActivity(),getResources().getString(R.string.persanal_name_enter),Toast.LENGTH_SHORT).show();
            return false;
        }else if(TextUtils.isEmpty(getTextData(pancardnumber))){
            Toast.makeText(getActivity(),getResources().getString(R.string.pancard_name_enter),Toast.LENGTH_SHORT).show();
            return false;
        } else if(!panValidation(getTextData(pancardnumber))){
            Toast.makeText(getActivity(),getResources().getString(R.string.valid_pancard_name_enter),Toast.LENGTH_SHORT).show();
            return false;
        } else if(document_type.getSelectedItem().toString().equals(getResources().getString(R.string.select_doc))){
            Toast.makeText(getActivity(),getResources().getString(R.string.doc_type),Toast.LENGTH_SHORT).show();
            return false;
        }else if(TextUtils.isEmpty(getTextData(aadhaarnumber))){
            Toast.makeText(getActivity(),getResources().getString(R.string.enter_docnumber),Toast.LENGTH_SHORT).show();
            return false;
        }else if(getTextData(aadhaarnumber).length() < 5){
            Toast.makeText(getActivity(),getResources().getString(R.string.enter_docnumber_lenght),Toast.LENGTH_SHORT).show();
            return false;
        }else if(uploadfiles.getVisibility() == View.VISIBLE && fileList != null && fileList.size()== 0){
            Toast.makeText(getActivity(),getResources().getString(R.string.upload_file),Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean panValidation(String pan){
        // The whole string must match five uppercase letters, four digits and one uppercase
        // letter, such as "ABCDE1234F". Lowercase input fails.
        Pattern pattern = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}");
        Matcher matcher = pattern.matcher(pan);
        return matcher.matches();
    }
    private String getTextData(EditText view){
        // Values are trimmed, so input made only of spaces counts as empty.
        return view.getText().toString().trim();
    }

    @Override
    public void sendAddOrRemoveFilePath(ArrayList<String> selectedfielList) {
      if(selectedfielList!= null){
          for(String str:selectedfielList){
             if(!fileList.contains(str)){
                 fileList.add(str);
             }
          }
          showfile_count.setText(fileList.size() +" files attached");
      }

    }

    @Override
    public void returnMultiPartDataToClass(String tag, String response) {

        // The tag matches the one given when the request was started, so "KYC_SUBMIT" routes the
        // reply here.
        switch (tag) {
            case "KYC_SUBMIT":
                System.out.println("KYC_SUBMIT  " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jobject = new JSONObject(response);
                        // A reply that has a "status" key is treated as a failure. Its message
                        // comes from "validation_errors" if present, otherwise from
                        // "error_message".
                        if (jobject.has("status")) {
                            String toasmsg = "";
                            if (jobject.has("validation_errors")) {
                                JSONObject errors = jobject.getJSONObject("validation_errors");
                                Iterator iterator = errors.keys();
                                while (iterator.hasNext()) {
                                    String ke = (String) iterator.next();
                                    JSONArray errorArray = errors.getJSONArray(ke);
                                    // Takes the first message for each field and joins them with
                                    // two spaces.
                                    toasmsg = toasmsg + "  " + errorArray.get(0).toString();
                                }
                            } else {
                                toasmsg = jobject.getString("error_message");
                            }
                            Toast.makeText(getActivity(), toasmsg, Toast.LENGTH_LONG).show();
                        } else if (jobject.has("data")) {
                            Gson gson = new Gson();
                            KYC_Response kyc_response = gson.fromJson(jobject.getJSONObject("data").toString(),KYC_Response.class);
                            // Only a completed KYC moves on: MainActivity starts in a fresh task
                            // and this activity finishes. Any other value leaves the screen
                            // unchanged with no message.
                            if (kyc_response.getIs_kyc_completed().equals("1")) {
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }else {
                            Toast.makeText(getActivity(),"Server is not response correct data",Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(),"Server not respond",Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getActivity(),"Server not respond",Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

}
