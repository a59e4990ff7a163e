/*
 * Downloads an image from the URL passed as the "error_codes_url" argument with Volley and shows
 * it, falling back to the user_default drawable when the request fails. Each onCreateView creates
 * a new request queue, which onDestroyView stops and clears so the queue does not outlive the
 * view.
 */
package com.misavia.aeps;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.misavia.mobileapp.R;

public class FgmtErrorCodes  extends Fragment implements AepsActivityNew.FragmentInterface {
    private ImageView img_errorcodes;
    private String error_codes_url;
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            error_codes_url = bundle.getString("error_codes_url");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fgmt_error_codes, container, false);

        img_errorcodes = (ImageView) root_view.findViewById(R.id.img_errorcodes);
        // A new queue is created on each view creation and released in onDestroyView.
        requestQueue = Volley.newRequestQueue(getActivity());

        try {
            System.out.println("Image URL " + error_codes_url);
            // Max width and height of 0 keep the image at full size, and a null config leaves
            // bitmap decoding at its default.
            ImageRequest imageRequest = new ImageRequest(error_codes_url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            img_errorcodes.setImageBitmap(response);
                        }

                    }, 0, 0, null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            img_errorcodes.setImageResource(R.drawable.user_default);
                        }
                    });
            requestQueue.add(imageRequest);
        } catch (NegativeArraySizeException e) {
            e.printStackTrace();
        }
        return root_view;
    }


    @Override
    public void onDestroyView() {
        // The null check covers a view destroyed before the queue was created or after it was
        // already released.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroyView();
    }

    @Override
    public void fragmentBecameVisible() {

    }

}
