// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo:android-image-cropper, not
// served by Maven Central): the crop screen.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the whole image (no cropping): copies the chosen image into a file of the app's cache
 * and returns that file's Uri with RESULT_OK, or CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE when the
 * image can't be read.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData());
             OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                os.write(buffer, 0, n);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        }
        finish();
    }
}
