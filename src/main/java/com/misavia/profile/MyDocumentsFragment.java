/*
 * Lists the document types the retailer can upload in an expandable list, with one group per type,
 * each marked with any matching uploaded request. updateValue starts a chain: it fetches the
 * master list of types, and that reply fetches the requested documents. The second reply merges
 * the two by type and rebuilds the title list and map, which the adapter holds by reference.
 * callAPIToRefresh also handles an upload reply, either showing its errors or reloading.
 * setImagePath writes the chosen file paths into the group at the adapter's static
 * selectedposition.
 */
package com.misavia.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.data.model.Document_Master_Data;
import com.data.model.Document_View_Data;
import com.data.model.My_Requested_Document_Data;
import com.data.model.Uploaded_Document_Data;
import com.google.gson.Gson;
import com.misavia.mobileapp.ChooseFileDialogFragment;
import com.misavia.mobileapp.Document_UploadExpandableListAdapter;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.SignUpAPICall;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import utility.CommonFunction;

public class MyDocumentsFragment extends Fragment implements View.OnClickListener, SignUpAPICall.CallBackToClass, ChooseFileDialogFragment.sendFileToView {
    private ExpandableListView expandableListView;
    /**
     * Group titles in display order. This list and the map are handed to the adapter once and are
     * only mutated in place afterwards.
     */
    private List<String> expandableListTitle = new ArrayList<>();
    /**
     * The LinkedHashMap keeps insertion order so groups line up with the titles. Each value holds
     * exactly one document.
     */
    private LinkedHashMap<String, List<Document_View_Data>> expandableDocDetail = new LinkedHashMap<>();
    private Document_UploadExpandableListAdapter expandableListAdapter;
    /**
     * Captured in onAttach and used for the network check in updateValue.
     */
    private Context context;
    /**
     * Set by the MASTER_DATA reply. A REQUESTED_DOCUMENT reply is ignored while it is null.
     */
    private Document_Master_Data master_data;

    public MyDocumentsFragment() {

    }
    public  static MyDocumentsFragment newInstance(String profile_data) {
        MyDocumentsFragment fragment = new MyDocumentsFragment();
        Bundle b = new Bundle();
        b.putString("profile_data", profile_data);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Does nothing while offline. Only the master request is sent here; the requested-documents
     * request follows from its reply.
     */
    public void updateValue(){

        if (CommonFunction.isNetworkConnected(context)) {
            SignUpAPICall mAuthTask = new SignUpAPICall("https://api.retailer-hub.example/api/v1/documents?per_page=100", 1, "MASTER_DATA", MyDocumentsFragment.this, getActivity());
            mAuthTask.execute(new JSONObject[0]);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_documents, container, false);
        Bundle bs = getArguments();
        if (bs != null) {
            // The profile data is only logged; the list is filled by the requests.
            String profileData = bs.getString("profile_data");
            Log.e("PW", "PROFILE DATA (My Documents): " + profileData);
        }

        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView_doc);
        expandableListAdapter = new Document_UploadExpandableListAdapter(getActivity(), MyDocumentsFragment.this, expandableListTitle, expandableDocDetail);
        expandableListView.setAdapter(expandableListAdapter);

        return view;
    }

    /**
     * A null file from getOutputMediaFile, or any exception, yields null.
     */
    public Uri getOutputMediaFileUri() {
        try {
            return Uri.fromFile(getOutputMediaFile());
        } catch (Exception exp) {
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("ssds");
    }

    /**
     * Builds a path under a subfolder of the public Pictures directory, creating the folder if
     * needed, and returns null if it cannot be created. The name has the form
     * IMG_yyyyMMdd_HHmmss.jpeg, so two calls in the same second give the same path. Only the path
     * is built; no file is created.
     */
    public File getOutputMediaFile() {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                CommonFunction.IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {

                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                .format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpeg");
        return mediaFile;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode  " + requestCode);
        System.out.println("resultCode  " + resultCode);
        // Only request code 201 with RESULT_OK is handled. The chosen URI is queried for its
        // MediaStore DATA column.
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                cursor.getString(columnIndex);
                cursor.close();
            }
        }
    }

    /**
     * Depends on the adapter having set selectedposition to a valid group index. The paths go onto
     * the group's single document, and the index is reset to -1 afterwards. A second call before a
     * new selection would index with -1.
     */
    public void setImagePath(ArrayList<String> imgPath) {
        List<Document_View_Data> temp = expandableDocDetail.get(expandableListTitle.get(Document_UploadExpandableListAdapter.selectedposition));
        temp.get(0).setImage_path(imgPath);
        // Re-putting an existing key keeps its original place in the LinkedHashMap.
        expandableDocDetail.put(expandableListTitle.get(Document_UploadExpandableListAdapter.selectedposition), temp);
        expandableListAdapter.updateView(expandableDocDetail);
        Document_UploadExpandableListAdapter.selectedposition = -1;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void sendAddOrRemoveFilePath(ArrayList<String> s) {

    }

    @Override
    public void returnDataToClass(String className, String data) {
        switch (className) {
            case "MASTER_DATA": {
                System.out.println("data " + data);
                try {
                    Gson gson = new Gson();
                    // The whole reply is read as Document_Master_Data. Parse errors are printed
                    // and master_data keeps its earlier value.
                    master_data = gson.fromJson(data, Document_Master_Data.class);
                    if (CommonFunction.isNetworkConnected(getActivity())) {
                        callAPIToRefresh("");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case "REQUESTED_DOCUMENT": {
                Gson gson = new Gson();
                Uploaded_Document_Data uploaded_document_data = gson.fromJson(data, Uploaded_Document_Data.class);
                System.out.println("data REQUESTED_DOCUMENT  " + data);
                // Merging needs both replies. A missing uploaded list is treated as empty, so
                // every type is shown as not filled.
                if (uploaded_document_data != null && master_data != null) {
                    ArrayList<My_Requested_Document_Data> uploaded_documents = uploaded_document_data.getData();
                    if (uploaded_documents == null) {
                        uploaded_documents = new ArrayList<>();
                    }
                    ArrayList<Document_View_Data> master_documents = master_data.getData();

                    if (uploaded_documents != null && master_documents != null) {
                        // Each master type gets the first uploaded request of the same type,
                        // marked filled, or else a new empty request marked unfilled. Example:
                        // master types [A, B] and uploaded [B] give A an empty unfilled request
                        // and B the uploaded one, filled.
                        for (int mainLOOP = 0; mainLOOP < master_documents.size(); mainLOOP++) {
                            boolean condition = false;
                            int positonToSetData = -1;
                            int positionOfMaster = -1;
                            for (int DataLOOP = 0; DataLOOP < uploaded_documents.size(); DataLOOP++) {
                                if (uploaded_documents.get(DataLOOP).getType().equals(master_documents.get(mainLOOP).getType())) {
                                    condition = true;
                                    positonToSetData = DataLOOP;
                                    positionOfMaster = mainLOOP;
                                    break;
                                }
                            }
                            if (condition) {
                                My_Requested_Document_Data mdp = uploaded_documents.get(positonToSetData);
                                mdp.setIsFilled(true);
                                master_documents.get(positionOfMaster).setUploaded_document_data(mdp);
                            } else {
                                My_Requested_Document_Data mdp = new My_Requested_Document_Data();
                                mdp.setIsFilled(false);
                                master_documents.get(mainLOOP).setUploaded_document_data(mdp);
                            }
                        }
                    }
                    // Rebuilds from scratch with one group per master document, keyed by display
                    // name. Two entries sharing a display name add two titles but only one map
                    // entry, holding the later document.
                    expandableDocDetail.clear();
                    expandableListTitle.clear();
                    for (int Loop = 0; master_documents != null && Loop < master_documents.size(); Loop++) {
                        expandableListTitle.add(master_documents.get(Loop).getDisplay_name());
                        List<Document_View_Data> listoChild = new ArrayList<>();
                        My_Requested_Document_Data mdp = master_documents.get(Loop).getUploaded_document_data();
                        // A rejected request has its holder name and number blanked before it is
                        // displayed.
                        if (mdp.getStatus() != null && mdp.getStatus().equals("REJECTED")) {
                            mdp.setDocument_holder_name("");
                            mdp.setDocument_number("");
                        }
                        master_documents.get(Loop).setUploaded_document_data(mdp);
                        listoChild.add(master_documents.get(Loop));

                        expandableDocDetail.put(master_documents.get(Loop).getDisplay_name(), listoChild);
                    }

                    expandableListAdapter.updateView(expandableDocDetail);
                }
                break;
            }
        }
    }

    /**
     * Empty data means fetch the requested documents. Otherwise data is a server reply: a "status"
     * key marks an error and no reload happens, and any other reply triggers the same fetch.
     * Example: validation_errors {"a":["x"],"b":["y"]} produces the toast text "  x  y". Only the
     * first message per field is used, each preceded by two spaces.
     */
    public void callAPIToRefresh(String data) {
        if (TextUtils.isEmpty(data)) {
            SignUpAPICall mAuthTask = new SignUpAPICall("https://api.retailer-hub.example/api/v1/retailer/my_document/requests", 1, "REQUESTED_DOCUMENT", MyDocumentsFragment.this, getActivity());
            mAuthTask.execute(new JSONObject[0]);
        } else {
            try {
                JSONObject object = new JSONObject(data);
                String message = "";
                if (object.has("status")) {
                    if (object.has("validation_errors")) {
                        JSONObject object_of_validation_errors = object.getJSONObject("validation_errors");
                        Iterator invite = object_of_validation_errors.keys();
                        while (invite.hasNext()) {
                            String key = (String) invite.next();
                            message = message + "  " + object_of_validation_errors.getJSONArray(key).get(0).toString();
                        }
                    } else {
                        // Without validation_errors, the single "error_message" is shown instead.
                        message = object.getString("error_message");
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } else {
                    SignUpAPICall mAuthTask = new SignUpAPICall("https://api.retailer-hub.example/api/v1/retailer/my_document/requests", 1, "REQUESTED_DOCUMENT", MyDocumentsFragment.this, getActivity());
                    mAuthTask.execute(new JSONObject[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
