/*
 * Gets a picture from the camera or the gallery for an activity and makes a smaller copy for
 * upload. selectImage shows the Camera/Gallery dialog and reports the choice. It then either
 * requests the missing permissions or starts the matching intent. Nothing here restarts the flow
 * after the request-123 reply; the activity has to do that. cameraIntent creates the target file
 * and reports its Uri before the camera opens. The picture comes back through the activity's own
 * result handling, and compressFile then writes a smaller JPEG copy.
 */
package com.misavia.mobileapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import utility.CommonFunction;
import utility.Log;

/**
 * Camera or gallery picture for an activity: the camera answers request 101, the gallery 201, the
 * permission request 123. The caller learns the choice and the camera file through returnURI.
 */
public class MediaChooserAction {
    private final Activity activity;
    private final returnURI callback;

    public MediaChooserAction(Activity activity, returnURI callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void selectImage() {
        final CharSequence[] items = {"Camera", "Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select Image");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                String choice = items[item].toString();
                // The choice is reported before the permission check, so the activity has it even
                // when this call ends at the permission request.
                callback.returnChooseAction(choice);
                String[] permissions = choice.equals("Camera")
                        ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                // One missing permission is enough to request the whole set and stop. The intent
                // starts here only when every permission in the set is already granted.
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, permissions, 123);
                        return;
                    }
                }
                if (choice.equals("Camera"))
                    cameraIntent();
                else
                    galleryIntent();
            }
        });
        builder.show();
    }

    /**
     * The camera writes through a FileProvider Uri; the caller gets the file:// Uri of the same
     * file, whose path is the file's path.
     */
    public Uri cameraIntent() {
        // An empty subDir puts the photo directly in the app's picture folder. A null result means
        // that folder could not be created.
        File file = newImageFile("");
        if (file == null) {
            Toast.makeText(activity, "No Storage Found!!", Toast.LENGTH_SHORT).show();
            return null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.misavia.mobileapp.providerLocal", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri fileUri = Uri.fromFile(file);
        // The file Uri is reported before the camera starts, because when EXTRA_OUTPUT is set the
        // capture result does not carry the picture's location.
        callback.returnURIToactivity(fileUri);
        activity.startActivityForResult(intent, 101);
        return fileUri;
    }

    public void galleryIntent() {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 201);
    }

    /**
     * A JPEG copy of the picture, down-sampled until its shorter side is under 2048 px.
     */
    public File compressFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // inSampleSize doubles until the shorter side divided by it drops below 2048. For a
        // 4000x3000 photo: 3000/1 = 3000, then 3000/2 = 1500, so it decodes at 2000x1500. If the
        // bounds could not be read, both sides are -1 and the loop does not run.
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / options.inSampleSize >= 2048)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // The copy goes into the subDir under the picture folder with a new name, so the original
        // is left as it was.
        File file = newImageFile(File.separator + CommonFunction.subDir);
        // A failed decode, a missing folder or a write error all return the original path, so the
        // caller gets a File back in every case.
        if (bitmap == null || file == null)
            return new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        } catch (Exception e) {
            Log.e("MediaChooserAction", "compress", e);
            return new File(path);
        }
        return file;
    }

    private File newImageFile(String subDir) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                CommonFunction.IMAGE_DIRECTORY_NAME + subDir);
        // Creates the folder on first use and returns null only when it is missing and cannot be
        // created.
        if (!dir.exists() && !dir.mkdirs())
            return null;
        // The time stamp goes down to milliseconds, so two pictures taken in the same second get
        // different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date());
        return new File(dir, "IMG_" + timeStamp + ".jpeg");
    }

    /**
     * returnChooseAction gets "Camera" or "Gallery" on each pick. returnURIToactivity gets the
     * camera's target file before the camera opens.
     */
    public interface returnURI {
        void returnURIToactivity(Uri fileUri);

        void returnChooseAction(String choice);
    }
}
