/*
 * Shows a dialog where the user collects up to five image file paths from the camera or the
 * gallery, then hands the list back to the caller. getInstance must be called before the dialog is
 * shown, because it supplies the context, the callback and the list that every later step uses.
 * Picking an image runs through selectImage, a permission check and an activity launch.
 * onActivityResult then adds the resolved path and refreshes the FileListAdapter and the button
 * visibility. The list is returned through sendFileToView both when Proceed is tapped and when the
 * dialog is cancelled.
 */
package com.misavia.mobileapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import utility.CommonFunction;
import utility.Log;

public class ChooseFileDialogFragment extends DialogFragment {
    private TextView choosefile;
    private TextView proceed;
    /**
     * Holds file paths in pick order. getInstance replaces it with the caller's own list object,
     * so adds and removes here change that list directly.
     */
    private ArrayList<String> filelist = new ArrayList<>();
    private Context context;
    private FileListAdapter fileListAdapter;
    /**
     * Receives the final list. It is never null-checked, so it must be set through getInstance
     * first.
     */
    private sendFileToView sendFileToView;
    private Uri fileUri;
    /**
     * Path of the camera output file. It is set in getOutputMediaFileUri and read back when the
     * camera returns.
     */
    private String filePath;
    /**
     * Last source picked, Camera or Gallery, so that a permission grant can resume the right
     * launch.
     */
    private String userChoosenTask = "";

    /**
     * Only references are stored here; nothing is copied.
     */
    public void getInstance(Context context, sendFileToView sendfile, ArrayList<String> stringArrayList) {
        this.context = context;
        this.sendFileToView = sendfile;
        this.filelist = stringArrayList;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.fileupload_view, null);
        builder.setView(dialogView);

        choosefile = (TextView) dialogView.findViewById(R.id.choosefile);
        proceed = (TextView) dialogView.findViewById(R.id.proceed);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.doclist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter copies the list, so every later change here is followed by updateView to
        // bring it back in step.
        fileListAdapter = new FileListAdapter(this, filelist);
        // This must run after both buttons are found, because it sets their visibility.
        viewDisEnable();
        recyclerView.setAdapter(fileListAdapter);
        choosefile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not trigger onCancel, so on this path the list is sent once.
                dismiss();
                sendFileToView.sendAddOrRemoveFilePath(filelist);
            }
        });

        return builder.create();
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling, by back or a touch outside the dialog, still returns the list, including any
        // files already picked.
        sendFileToView.sendAddOrRemoveFilePath(filelist);
    }

    private void viewDisEnable() {
        // Proceed appears only once at least one file is chosen, and Choose file hides when the
        // list reaches five. For example, four files leave both buttons visible, while five hide
        // the chooser.
        if (filelist.size() > 0)
            proceed.setVisibility(View.VISIBLE);
        else
            proceed.setVisibility(View.GONE);

        if (filelist.size() >= 5)
            choosefile.setVisibility(View.GONE);
        else
            choosefile.setVisibility(View.VISIBLE);
    }

    public void removeFile(String str) {
        // Removes the first equal path string. The list holds no duplicates, because both pick
        // paths reject them.
        filelist.remove(str);
        viewDisEnable();
        fileListAdapter.updateView(filelist, false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode  " + requestCode);
        System.out.println("resultCode  " + resultCode);
        // 201 is the gallery request started in galleryIntent; 101 is the camera request from
        // cameraIntent.
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImageUri = data.getData();
                String path = null;
                // The MediaStore DATA column gives a file-system path for the picked content URI.
                // A null cursor falls back to the URI's own path.
                String[] projection = {MediaStore.MediaColumns.DATA};

                Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, projection, null, null, null);
                if (cursor == null) {
                    path = selectedImageUri.getPath();
                } else {
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    path = cursor.getString(column_index);
                    cursor.close();
                }

                // A duplicate returns early and leaves the buttons as they were.
                if (filelist.contains(path)) {
                    Toast.makeText(getActivity(), "Picture has been already choosen.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The limit of five is checked again here, because results arrive after the
                // chooser was shown.
                if (filelist.size() < 5) {
                    filelist.add(path);
                    fileListAdapter.updateView(filelist, false);
                } else {
                    Toast.makeText(getActivity(), "Maximum 5 File can upload.", Toast.LENGTH_SHORT).show();
                }
                viewDisEnable();
            }
        } else if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                // The path of the file created in cameraIntent. data is not read, because the
                // image was written to EXTRA_OUTPUT.
                String path = filePath;

                if (filelist.contains(path)) {
                    Toast.makeText(getActivity(), "Picture has been already choosen.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (filelist.size() < 5) {
                    filelist.add(path);
                    fileListAdapter.updateView(filelist, false);
                } else {
                    Toast.makeText(getActivity(), "Maximum 5 File can upload.", Toast.LENGTH_SHORT).show();
                }
                viewDisEnable();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void selectImage() {
        final CharSequence[] items = {"Camera",
                "Gallery"};
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("Select Image");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Each choice checks permissions first. If any are missing, the launch waits for
                // onRequestPermissionsResult.
                if (items[item].equals("Camera")) {
                    userChoosenTask = "Camera";
                    if (setCheckCamera())
                        cameraIntent();
                } else if (items[item].equals("Gallery")) {
                    userChoosenTask = "Gallery";
                    if (setCheck())
                        galleryIntent();
                }
            }
        });
        builder.show();
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Toast.makeText(context, "dismiss", Toast.LENGTH_SHORT).show();
            }
        });
    }

    boolean setCheck() {
        // When storage read access is not yet granted, this asks for it with request code 11110
        // and returns false.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, 11110);
            return false;
        }
        Log.e("DB", "PERMISSION GRANTED");
        return true;
    }

    boolean setCheckCamera() {
        // The photo is saved to public storage, so both camera and storage write access are
        // needed. If either is missing, both are requested under code 123.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, 123);
            return false;
        }
        Log.e("DB", "PERMISSION GRANTED");
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        System.out.println("requestCode+" + requestCode);
        // The request code is not checked; userChoosenTask picks the action. Only the first
        // permission result is tested, which for the camera request is CAMERA.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (userChoosenTask.equals("Camera"))
                cameraIntent();
            else if (userChoosenTask.equals("Gallery"))
                galleryIntent();
        }
    }


    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // This also sets filePath as a side effect, which onActivityResult relies on for code 101.
        fileUri = getOutputMediaFileUri();
        // A null URI means the folder could not be made or the provider call failed.
        if (fileUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, 101);
        } else
            Toast.makeText(context, "No Storage Found!!", Toast.LENGTH_SHORT).show();
    }

    private void galleryIntent() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 201);
    }

    public Uri getOutputMediaFileUri() {
        // If getOutputMediaFile returns null, file.getPath() throws and the catch turns that into
        // null, which cameraIntent reports as no storage.
        try {
            File file = getOutputMediaFile();
            filePath = file.getPath();
            // The authority must match a FileProvider declared for the app; otherwise
            // getUriForFile throws and null is returned.
            return FileProvider.getUriForFile(context, "com.misavia.mobileapp.providerLocal", file);
        } catch (Exception e) {
            return null;
        }
    }

    private File getOutputMediaFile() {
        // The folder is a subfolder named by CommonFunction.IMAGE_DIRECTORY_NAME under the public
        // Pictures directory.
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                CommonFunction.IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()) {
            // mkdirs also creates missing parent folders. If it fails, no file can be made.
            if (! mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpeg");
    }

    /**
     * Implemented by the caller to receive the final path list.
     */
    public interface sendFileToView {
        void sendAddOrRemoveFilePath(ArrayList<String> stringArrayList);
    }
}
