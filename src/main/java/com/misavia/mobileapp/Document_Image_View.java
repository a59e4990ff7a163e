/*
 * Shows each document image passed in the "images" extra as a stacked ImageView, loading the
 * bitmaps over the network with Volley. onCreate sizes one view per entry from the screen metrics
 * and calls imageUpload for it. Each response or failure fills only its own view. A single request
 * queue is made on first use and stopped in onDestroy.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.data.model.DocumentFilesDetail;

import java.util.ArrayList;

public class Document_Image_View extends Activity implements View.OnClickListener {

    private TextView titletv;
    private ImageView img_Back;
    private RequestQueue queue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ducument_image_view);

        titletv = (TextView)findViewById(R.id.title);
        img_Back = (ImageView) findViewById(R.id.img_Back);

        img_Back.setOnClickListener(this::onClick);
        titletv.setText(getResources().getString(R.string.image_detail_form));

        // The extra is expected to be a serializable list of DocumentFilesDetail; each element is
        // cast when its URL is read.
        ArrayList images = (ArrayList) getIntent().getSerializableExtra("images");

        LinearLayout ll = (LinearLayout)this.findViewById(R.id.linearLayout1);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        for (int i = 0; i < images.size(); i++) { // add the images to the liniearlayout
            // Each view is the screen width minus 100 px by half the screen height, so a 1080x1920
            // screen gives 980x960, plus 10 px margins on every side.
            LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(width - 100, height / 2);
            params.setMargins(10, 10, 10, 10);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            ll.addView(imageView);
            imageUpload(((DocumentFilesDetail) images.get(i)).getS3_url(), imageView);
        }
    }

        private void imageUpload(final String url, final ImageView img) {
            // A maximum width and height of 0 make Volley decode the bitmap at full size. A failed
            // load shows the system alert icon instead.
            final ImageRequest imageRequest = new ImageRequest(url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(final Bitmap bitmap) {
                            img.setImageBitmap(bitmap);
                        }
                    }, 0, 0, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    img.setImageResource(android.R.drawable.ic_dialog_alert);
                }
            });
            // One queue serves every image on this screen.
            if (queue == null) {
                queue = Volley.newRequestQueue(Document_Image_View.this);
            }
            queue.add(imageRequest);
        }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_Back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            // Stopping the queue halts its cache and network dispatchers when the activity goes
            // away.
            queue.stop();
        }
        super.onDestroy();
    }
}
