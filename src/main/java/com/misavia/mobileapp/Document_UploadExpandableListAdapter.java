/*
 * Shows document types grouped under titles in an expandable list, with each child row a form for
 * a document's number, holder name, validity date and attached files. getChildView binds each row
 * to its Document_View_Data: text watchers write edits back into the model, and the row's status
 * and mode decide which fields are locked and which buttons and remarks show. Picking files goes
 * through ChooseFileDialogFragment and comes back via sendAddOrRemoveFilePath. Picking a date goes
 * through DatePickerFragment and comes back via setDateToView. Submitting checks the row, shrinks
 * large images, and sends a multipart upload whose callback asks MyDocumentsFragment to reload.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.data.model.DocumentFilesDetail;
import com.data.model.Document_View_Data;
import com.data.model.My_Requested_Document_Data;
import com.misavia.profile.MyDocumentsFragment;
import com.misavia.profile.SetDate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import utility.CommonFunction;
import utility.MultiPartApiCall;

public class Document_UploadExpandableListAdapter extends BaseExpandableListAdapter implements SetDate, MultiPartApiCall.MultiPartCallBackToClass, ChooseFileDialogFragment.sendFileToView{
    /**
     * Used twice with different units: as a size in KB above which an attachment is recompressed
     * before upload, and as the smallest pixel width and height that decodeFile keeps when it
     * downsamples.
     */
    public static final int MIN_FILE_SIZE_TO_COMPRESS = 200;
    private MyDocumentsFragment myDocumentsFragment;
    private Context context;
    private List<String> expandableListTitle;
    private LinkedHashMap<String, List<Document_View_Data>> expandableListDetail;
    /**
     * Static, so it is shared by every adapter instance; the attachment click stores the group
     * position here, not the child position.
     */
    public static int selectedposition = -1;
    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_GALLERY = 201;
    public static Uri fileUri;
    /**
     * Time of the last accepted tap on a validity date, shared by all rows, so two taps on any
     * rows within one second open only one picker.
     */
    private long mLastClickTime = 0;
    /**
     * Child index of the row whose date picker was opened last; setDateToView reads it together
     * with the group position that the picker returns.
     */
    private int dateChildPosition = 0;

    /**
     * Keeps references to the caller's title list and map rather than copies, so updateView
     * changes the caller's map too.
     */
    public Document_UploadExpandableListAdapter(Context context, MyDocumentsFragment myDocumentsFragment, List<String> expandableListTitle,
                                                LinkedHashMap<String, List<Document_View_Data>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        this.myDocumentsFragment = myDocumentsFragment;
    }

    /**
     * Parses and formats with the same yyyy-MM-dd pattern, which pads single-digit parts, so a
     * month written as "3" comes back as "03"; input that cannot be parsed gives "".
     */
    private static String dateFormate(String date) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date d = simpleDateFormat.parse(date);
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
            return simpleDateFormat1.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * putAll replaces the lists of titles already present and adds new keys, but groups come only
     * from expandableListTitle, so a key missing from that list is never shown.
     */
    public void updateView(LinkedHashMap<String, List<Document_View_Data>> serviceList) {
        this.expandableListDetail.putAll(serviceList);
        notifyDataSetChanged();
    }

    /**
     * Looks up the group's list by its title; a title with no entry in the map makes the chained
     * get throw a NullPointerException.
     */
    @Override
    public Document_View_Data getChild(int listPosition, int expandedListPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    /**
     * Binds one document row, then rewires every click listener on each call, because recycled
     * views still hold listeners that captured another row's model and positions.
     */
    @Override
    public View getChildView(final int listPosition, final int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Document_View_Data expandedListText = getChild(listPosition, expandedListPosition);
        if (convertView == null) {
            holder = new ViewHolder();
            holder.username_watcher = new MutableWatcher();
            holder.doc_number_watcher = new MutableWatcher();
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.doc_upload_view, null);
            holder.card_number = (EditText) convertView
                    .findViewById(R.id.card_number);
            holder.etUserName = (EditText) convertView
                    .findViewById(R.id.etUserName);
            holder.validtill = (TextView) convertView
                    .findViewById(R.id.validtill);
            holder.document_attchment = (TextView) convertView
                    .findViewById(R.id.document_attchment);
            holder.remark = (TextView) convertView
                    .findViewById(R.id.remark);
            holder.submit_data = (Button) convertView.findViewById(R.id.submit_data);
            holder.etUserName.addTextChangedListener(holder.username_watcher);
            holder.card_number.addTextChangedListener(holder.doc_number_watcher);
            holder.uploadedimage_t = (TextView) convertView.findViewById(R.id.uploadedimage_t);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The watcher is switched off while the field is filled from the model so that setText
        // does not write back through the old binding, then it is pointed at this row's model and
        // switched on again.
        holder.doc_number_watcher.setActive(false);
        holder.card_number.setText(expandedListText.getUploaded_document_data().getDocument_number());
        holder.doc_number_watcher.setPosition(expandedListText, true);
        holder.doc_number_watcher.setActive(true);

        holder.username_watcher.setActive(false);
        holder.etUserName.setText(expandedListText.getUploaded_document_data().getDocument_holder_name());
        holder.username_watcher.setPosition(expandedListText, false);
        holder.username_watcher.setActive(true);
        // A filled document starts locked; the status checks below may unlock it again, so their
        // order matters.
        if (expandedListText.getUploaded_document_data().isFilled()) {
            holder.card_number.setEnabled(false);
            holder.etUserName.setEnabled(false);
            if (isSubmitedDocEnble(expandedListText.getUploaded_document_data())) {
                holder.submit_data.setVisibility(View.VISIBLE);
                holder.document_attchment.setVisibility(View.VISIBLE);
                holder.uploadedimage_t.setVisibility(View.GONE);
            } else {
                holder.submit_data.setVisibility(View.GONE);
                holder.document_attchment.setVisibility(View.GONE);
                holder.uploadedimage_t.setVisibility(View.VISIBLE);
                // Shown instead of the attach button when the document can no longer be
                // resubmitted; tapping it opens Document_Image_View with the document's files.
                holder.uploadedimage_t.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(myDocumentsFragment.getActivity(), Document_Image_View.class);
                        if(expandedListText.getUploaded_document_data().getFiles()!=null && expandedListText.getUploaded_document_data().getFiles().size()>0) {
                            i.putExtra("images", expandedListText.getUploaded_document_data().getFiles());
                        }else {
                            ArrayList<DocumentFilesDetail> fileslist = new ArrayList<>();
                            DocumentFilesDetail documentFilesDetail = new DocumentFilesDetail();
                            documentFilesDetail.setS3_url(expandedListText.getUploaded_document_data().getS3_url());
                            fileslist.add(documentFilesDetail);
                            expandedListText.getUploaded_document_data().setFiles(fileslist);
                            i.putExtra("images", fileslist);
                        }
                        myDocumentsFragment.getActivity().startActivity(i);
                    }
                });
            }
            // The watchers are active again here, so clearing these fields also clears the stored
            // number and holder name in the model.
            if (expandedListText.getUploaded_document_data().getStatus().equals("E-Verification failed")) {
                holder.card_number.setEnabled(true);
                holder.etUserName.setEnabled(true);
                holder.etUserName.setText("");
                holder.card_number.setText("");
            }
            if (expandedListText.getUploaded_document_data().getStatus().equals("REJECTED")) {
                holder.card_number.setEnabled(true);
                holder.etUserName.setEnabled(true);
            }
            if (isRemarkShow(expandedListText.getUploaded_document_data())) {
                holder.remark.setVisibility(View.VISIBLE);
                holder.remark.setText("Your " + expandedListText.getDisplay_name() + " has been rejected. Reason: " + expandedListText.getUploaded_document_data().getRemarks());
            } else {
                holder.remark.setVisibility(View.GONE);
            }
            // Comes after the isRemarkShow branch, which shows the rejection text for
            // UPLOAD/UPLOADED; this block replaces that text with a pending-approval message and
            // locks the fields again.
            if(expandedListText.getUploaded_document_data().getMode().equals("UPLOAD") && expandedListText.getUploaded_document_data().getStatus().equals("UPLOADED")) {
                holder.remark.setVisibility(View.VISIBLE);
                holder.card_number.setEnabled(false);
                holder.etUserName.setEnabled(false);
                holder.card_number.setText(expandedListText.getUploaded_document_data().getDocument_number());
                holder.etUserName.setText(expandedListText.getUploaded_document_data().getDocument_holder_name());
                holder.remark.setText((expandedListText.getUploaded_document_data().getDoc_display_name())+" is successfully uploaded and is pending for approval");    
            }
        } else {
            // An unfilled document gets editable fields and the submit and attach controls, with
            // no remark.
            holder.card_number.setEnabled(true);
            holder.etUserName.setEnabled(true);
            holder.remark.setVisibility(View.GONE);
            holder.submit_data.setVisibility(View.VISIBLE);
            holder.document_attchment.setVisibility(View.VISIBLE);
        }
        holder.document_attchment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is given this adapter as its callback and the row's current paths, so
                // its result reaches sendAddOrRemoveFilePath.
                selectedposition = listPosition;
                ChooseFileDialogFragment fr = new ChooseFileDialogFragment();
                fr.getInstance(context, Document_UploadExpandableListAdapter.this, expandedListText.getImage_path());
                fr.show(myDocumentsFragment.getFragmentManager(), "dialog");
            }
        });
        // The date field shows only when has_validity is exactly "1"; getHas_validity must not be
        // null.
        holder.validtill.setVisibility(expandedListText.getHas_validity().equals("1") ? View.VISIBLE : View.GONE);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // A stored date is reformatted to yyyy-MM-dd; an empty value clears the field, and a
            // value that fails to parse leaves the text untouched.
            if (!android.text.TextUtils.isEmpty(expandedListText.getUploaded_document_data().getValid_till())) {
                Date d = simpleDateFormat.parse(expandedListText.getUploaded_document_data().getValid_till());
                holder.validtill.setText(simpleDateFormat.format(d));
            } else {
                holder.validtill.setText("");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.validtill.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                System.out.println(" DDDD  " + expandedListText.getUploaded_document_data().isFilled() + " position " + listPosition);

                // Hides the soft keyboard first, and context must be an Activity for this cast to
                // succeed.
                View view = ((Activity) context).getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The date can be changed only for unfilled or REJECTED documents; other taps do
                // nothing.
                if (!expandedListText.getUploaded_document_data().isFilled() || expandedListText.getUploaded_document_data().getStatus().equals("REJECTED") ){
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    Bundle b = new Bundle();
                    b.putInt("DATE", 1);
                    // Only the group position is passed. The tapped child is kept in
                    // dateChildPosition for setDateToView.
                    dateChildPosition = expandedListPosition;
                    DialogFragment newFragment = new DatePickerFragment(Document_UploadExpandableListAdapter.this, listPosition);
                    newFragment.setArguments(b);
                    newFragment.show(myDocumentsFragment.getFragmentManager(), "datePicker");

                }
            }
        }); 
        // Shows a count such as "3 files attached", or the browse label when no paths are held.
        if (expandedListText.getImage_path() != null && expandedListText.getImage_path().size() > 0) {
            holder.document_attchment.setText(expandedListText.getImage_path().size() + " files attached");
        } else {
            holder.document_attchment.setText(R.string.browse);
        }
        holder.submit_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check passes; offline, the tap is silently ignored.
                if (!validateDoc(expandedListText))
                    return;
                if (CommonFunction.isNetworkConnected(context)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("document_type", expandedListText.getType());
                    map.put("document_number", expandedListText.getUploaded_document_data().getDocument_number());
                    map.put("document_holder_name", expandedListText.getUploaded_document_data().getDocument_holder_name());
                    // valid_till is sent only for documents with validity; a date that fails to
                    // parse is left out of the map and the request still goes out.
                    if (expandedListText.getHas_validity().equals("1")) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date date = simpleDateFormat.parse(expandedListText.getUploaded_document_data().getValid_till());
                            map.put("valid_till", simpleDateFormat.format(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    ArrayList<File> files = new ArrayList<>();
                    try {
                        // Sizes use integer KB: a 204800-byte file gives 200, which is not above
                        // 200, so it is sent as is, while 205824 bytes gives 201 and is
                        // recompressed. Any exception stops the loop, and the upload then carries
                        // only the files gathered so far.
                        for (String image : expandedListText.getImage_path()) {

                            File image_file = new File(image);
                            if(image_file.length() /1024>MIN_FILE_SIZE_TO_COMPRESS){
                                files.add(compressFile(image));
                            }else {
                                files.add(image_file);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The result comes back through returnMultiPartDataToClass, which refreshes
                    // the fragment.
                    new MultiPartApiCall("BankDetails", Document_UploadExpandableListAdapter.this, context, map, files, "files").execute("https://uploads.example/api/v1/retailer/upload/document");
                }
            }
        });
        return convertView;
    }

    /**
     * Builds a new Volley queue for each call and fetches the URL as a bitmap no larger than 100
     * by 100; on error the view shows the system alert icon.
     */
    private void imageUpload(String s3_url, final ImageView imageView) {
        RequestQueue queue = Volley.newRequestQueue(context);

        ImageRequest imageRequest = new ImageRequest(s3_url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        imageView.setImageBitmap(response);
                    }
                }, 100, 100, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageResource(android.R.drawable.ic_dialog_alert);
            }
        });
        queue.add(imageRequest);
    }

    /**
     * Checks fields in a fixed order and toasts only the first problem found; the date is required
     * only when has_validity is "1", and at least one attached path is required.
     */
    private boolean validateDoc(Document_View_Data expandedListText) {
        if (TextUtils.isEmpty(expandedListText.getType())) {
            Toast.makeText(context, "Document Type is not available.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(expandedListText.getUploaded_document_data().getDocument_number())) {
            Toast.makeText(context, "Document number is not enter.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(expandedListText.getUploaded_document_data().getDocument_holder_name())) {
            Toast.makeText(context, "Please Enter Document Holder Name.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (expandedListText.getHas_validity().equals("1") && TextUtils.isEmpty(expandedListText.getUploaded_document_data().getValid_till())) {
            Toast.makeText(context, "Document validity date is not enter.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (expandedListText.getImage_path() == null || expandedListText.getImage_path().size() <= 0) {
            Toast.makeText(context, "Please upload document file.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Falls back to the original file when the image cannot be decoded, the cache directory cannot
     * be made, or writing fails, so the caller always gets a file to send.
     */
    private File compressFile(String image) {
        File file=null;
        FileOutputStream out = null;
        Bitmap bitmap = decodeFile(new File(image));
        if (bitmap == null) {
            return new File(image);
        }
        try {
            // The output goes to the app cache directory as a PNG, so the upload carries a
            // downsampled PNG rather than the original format.
            file=getCompressFile();
            if (file == null) {
                return new File(image);
            }
            out = new FileOutputStream(file);
            // PNG is a lossless format, the compression factor (100) is ignored
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return new File(image);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
    /**
     * Returns null when the directory cannot be created or the temporary file fails;
     * createTempFile adds its own unique part, so two files made in the same second do not
     * collide.
     */
    private File getCompressFile() {
        File mediaStorageDir = new File(context.getCacheDir(), CommonFunction.IMAGE_DIRECTORY_NAME + File.separator + CommonFunction.subDir);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        try {
            return File.createTempFile("IMG_" + timeStamp + "_", ".png", mediaStorageDir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the file twice: once for its dimensions only, and once to decode with a power-of-two
     * sample size.
     */
    private Bitmap decodeFile(File f) {
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(boundsStream, null, o);
            } finally {
                closeQuietly(boundsStream);
            }

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Halves while both halved sides stay at least 200 pixels; for a 1600 by 1200 image
            // scale goes 1, 2, 4 and stops because 1200/4/2 is 150, giving about 400 by 300.
            while (o.outWidth / scale / 2 >= MIN_FILE_SIZE_TO_COMPRESS && o.outHeight / scale / 2 >= MIN_FILE_SIZE_TO_COMPRESS)
                scale *= 2;

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream imageStream = new FileInputStream(f);
            try {
                // Returns null if the data is not a decodable image; a missing file is logged and
                // also gives null.
                return BitmapFactory.decodeStream(imageStream, null, o2);
            } finally {
                closeQuietly(imageStream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Logs a failed close instead of throwing, so the finally blocks in decodeFile cannot hide its
     * result.
     */
    private static void closeQuietly(FileInputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the picked date into the child chosen before the picker opened, then redraws so the
     * row shows it.
     */
    @Override
    public void setDateToView(String date, int listPosition) {
        getChild(listPosition, dateChildPosition).getUploaded_document_data().setValid_till(date);
        notifyDataSetChanged();
    }

    /**
     * The message is ignored; only the screen tag is passed on to trigger the reload.
     */
    @Override
    public void returnMultiPartDataToClass(String message, String screen) {
        myDocumentsFragment.callAPIToRefresh(screen);
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    /**
     * The expanded state sets the arrow icon and colors, and a group with no children hides the
     * icon but keeps its space.
     */
    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group, null);
        }
        LinearLayout groupll = (LinearLayout) convertView
                .findViewById(R.id.groupll);
        ImageView listgroupimage = (ImageView) convertView
                .findViewById(R.id.list_group_image);
        TextView listTitleTextView = (TextView) convertView
                .findViewById(R.id.listTitle);
        listTitleTextView.setText(listTitle);
        if (getChildrenCount(listPosition) > 0) {
            if (isExpanded) {
                listgroupimage.setVisibility(View.VISIBLE);
                listTitleTextView.setTextColor(context.getResources().getColor(R.color.expandedtextcolor));
                listgroupimage
                        .setImageResource(R.drawable.group_down);
                groupll.setBackgroundColor(context.getResources().getColor(R.color.background_color));
            } else {
                listgroupimage.setVisibility(View.VISIBLE);
                listgroupimage
                        .setImageResource(R.drawable.group_up);
                listTitleTextView.setTextColor(context.getResources().getColor(R.color.colorblack));
                groupll.setBackgroundColor(context.getResources().getColor(R.color.colorwhite));
            }
        } else {
            listgroupimage.setVisibility(View.INVISIBLE);
            listTitleTextView.setTextColor(context.getResources().getColor(R.color.colorblack));
            groupll.setBackgroundColor(context.getResources().getColor(R.color.colorwhite));
        }
        return convertView;
    }

    /**
     * Mode and status must not be null, since equals and switch are called on them. UPLOADED
     * always blocks resubmission, and APPROVED blocks it except in EKYC mode; any unmatched mode
     * or status allows it.
     */
    private boolean isSubmitedDocEnble(My_Requested_Document_Data data) {
        if (data.getMode().equals("EKYC")) {
            switch (data.getStatus()) {
                case "UPLOADED":
                    return false;
                case "APPROVED":
                    return true;
                case "REJECTED":
                    return true;
                case "E-Verification failed":
                    return true;
            }
        } else if (data.getMode().equals("UPLOAD")) {
            switch (data.getStatus()) {
                case "UPLOADED":
                    return false;
                case "APPROVED":
                    return false;
                case "REJECTED":
                    return true;
            }
        } else if (data.getMode().equals("BOTH")) {
            switch (data.getStatus()) {
                case "UPLOADED":
                    return false;
                case "APPROVED":
                    return false;
                case "REJECTED":
                    return true;
            }
        }
        return true;
    }

    /**
     * EKYC hides the remark once UPLOADED or APPROVED. Unknown modes and statuses also
     * show the remark.
     */
    private boolean isRemarkShow(My_Requested_Document_Data data) {
        // Any other EKYC status, such as REJECTED, falls through to true.
        if (data.getMode().equals("EKYC")) {
            switch (data.getStatus()) {
                case "UPLOADED":
                    return false;
                case "APPROVED":
                    return false;
            }
        } else if (data.getMode().equals("UPLOAD")) {
            // Unlike EKYC and BOTH, UPLOAD shows the remark while UPLOADED; getChildView then
            // replaces its text.
            switch (data.getStatus()) {
                case "UPLOADED":
                    return true;
                case "APPROVED":
                    return false;
                case "REJECTED":
                    return true;
            }
        } else if (data.getMode().equals("BOTH")) {
            // BOTH shows the remark only for REJECTED or an unmatched status.
            switch (data.getStatus()) {
                case "UPLOADED":
                    return false;
                case "APPROVED":
                    return false;
                case "REJECTED":
                    return true;
            }
        }
        return true;
    }

    /**
     * False because ids are positions, which shift when updateView changes the lists.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * Forwards the chosen paths to the fragment, which owns storing them.
     */
    @Override
    public void sendAddOrRemoveFilePath(ArrayList<String> selectedFilesPath) {
        myDocumentsFragment.setImagePath(selectedFilesPath);
    }

    /**
     * Caches a row's views and its two watchers so a recycled row is rebound without new lookups
     * or extra listeners.
     */
    private static class ViewHolder {
        TextView uploadedimage_t;
        EditText card_number;
        EditText etUserName;
        TextView validtill;
        Button submit_data;
        TextView document_attchment;
        TextView remark;
        MutableWatcher username_watcher, doc_number_watcher;

    }

    /**
     * Reports a chosen date back through SetDate together with the group position it was created
     * for.
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {
        SetDate callbacktodate;
        private int mChosenDate;
        int listpositio;

        /**
         * The list position travels with the fragment so the callback can find the row again.
         */
        public DatePickerFragment(SetDate callbacktodate, int listpositio) {
            super();
            this.callbacktodate = callbacktodate;
            this.listpositio = listpositio;
        }

        /**
         * A fragment built this way has no callback, so onDateSet does nothing.
         */
        public DatePickerFragment() {

        }

        /**
         * The picker opens on today and cannot go earlier, so past validity dates cannot be
         * chosen.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            Bundle b = this.getArguments();
            // Without arguments mChosenDate stays 0 and the date is not reported; getChildView
            // always passes DATE as 1.
            if (b != null)
                mChosenDate = b.getInt("DATE", 1);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                    year, month, day);
            dialog.getDatePicker().setMinDate(c.getTimeInMillis());

            return dialog;
        }

        /**
         * DatePicker months start at 0, so month index 2 becomes "03" and day 5 becomes "05"
         * before the string is passed to dateFormate.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (mChosenDate == 1 && callbacktodate != null) {
                callbacktodate.setDateToView(dateFormate(year + "-"
                        + String.format("%02d", (month + 1)) + "-"
                        + String.format("%02d", day)), listpositio);
            }

        }


    }

    /**
     * One instance per field of a recycled row; setActive and setPosition let getChildView rebind
     * it instead of adding listeners on every bind.
     */
    class MutableWatcher implements TextWatcher {
        private boolean mActive;
        private int mPosition;
        Document_View_Data mexpandedListText;
        boolean isDoc_number;

        /**
         * The flag picks which model field afterTextChanged writes: true for the document number,
         * false for the holder name.
         */
        void setPosition(Document_View_Data expandedListText, boolean isDoc_number) {
            this.mexpandedListText = expandedListText;
            this.isDoc_number = isDoc_number;
        }

        void setPosition(int position) {
            this.mPosition = position;
        }

        void setActive(boolean active) {

            this.mActive = active;
        }


        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }


        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        /**
         * Copies every edit into the bound model while active, so typed values survive scrolling
         * and are what the submit handler sends.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            if (mActive) {
                if (isDoc_number) {
                    mexpandedListText.getUploaded_document_data().setDocument_number(editable.toString());
                } else {
                    mexpandedListText.getUploaded_document_data().setDocument_holder_name(editable.toString());
                }

            }
        }
    }
}
