/*
 * Fills a grid with service tiles from one of two lists, and the choice is fixed at construction
 * by the logged-in flag: the post-login list carries a per-retailer status, the pre-login list
 * does not. getCount and getView both branch on that same flag, so the active list must cover
 * every position the grid asks for. Each tile's icon is fetched asynchronously through one Volley
 * queue shared by all instances, with a bundled drawable as the fallback on error.
 * updateServiceStatus refills the post-login list in place and triggers a redraw, and infoDialog
 * builds a sized popup for one post-login entry that includes the stored balance.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.data.model.ServiceData;
import com.data.model.Service_PostLogin;

import java.util.ArrayList;

import utility.RetailerInfo;

public class ServiceAdapter   extends BaseAdapter {
    /**
     * Post-login entries, read only when isLoggedIn is true; updateServiceStatus changes this list
     * object in place, so the caller's list changes with it.
     */
    private ArrayList<Service_PostLogin> service;
    /**
     * Pre-login entries, read only when isLoggedIn is false.
     */
    private ArrayList<ServiceData> servicedata;
    private boolean isLoggedIn;
    private Context mContext;
    private RequestQueue requestQueue;
    /**
     * Static so that every adapter instance reuses a single Volley queue: the first constructor
     * call creates it and later calls pick up the same one.
     */
    private static RequestQueue sharedRequestQueue;

    public ServiceAdapter(Context context, ArrayList<Service_PostLogin> service, ArrayList<ServiceData> servicedata, boolean isLoggedIn) {
        this.mContext = context;
        this.service = service;
        this.isLoggedIn = isLoggedIn;
        this.servicedata = servicedata;
        // The queue is built from the application context rather than the passed context, so the
        // long-lived static queue does not hold on to an activity.
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        requestQueue = sharedRequestQueue;
    }

    /**
     * Clears and refills the existing list instead of replacing the reference, then notifies the
     * grid so it redraws with the new statuses.
     */
    public void updateServiceStatus(ArrayList<Service_PostLogin> servicenew) {
        service.clear();
        service.addAll(servicenew);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // The count follows the same flag that getView uses, so a position never indexes the other
        // list.
        if (isLoggedIn) {
            return service.size();
        } else
            return servicedata.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates a new row on every call, chooses its layout by login state, and then fills in the
     * name, the status badge and the icon.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is held in a one-element array, which keeps the local reference effectively
        // final so inner classes may read it.
        final View[] gridView = new View[1];
        if (!isLoggedIn)
            gridView[0] = mInflater.inflate(R.layout.home_adapter_view, null);
        else {
            // Passing parent with attachToRoot false lets the row's layout parameters be resolved
            // against the grid without adding the row to it.
            gridView[0] = mInflater.inflate(R.layout.service_activated_view, parent, false);
        }
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.container = gridView[0].findViewById(R.id.container);
        viewHolder.nameTextView = gridView[0].findViewById(R.id.home_txt);
        viewHolder.iconImageView = gridView[0].findViewById(R.id.home_icon);
        viewHolder.activateView = gridView[0].findViewById(R.id.activate);

        // The holder is stored as the row's tag on each call; it is also captured by the image
        // callbacks below.
        gridView[0].setTag(viewHolder);

        if(isLoggedIn) {
            viewHolder.nameTextView.setText(service.get(position).getDisplay_name());
        }
        else{
            viewHolder.nameTextView.setText(servicedata.get(position).getDisplay_name());
        }
        // Status badge rules: NOT_PURCHASED leaves the badge as the layout defines it; REQUESTED
        // and REJECTED show the status text on the pending background; GRANTED hides the badge;
        // any other value leaves it unchanged.
        if(isLoggedIn) {
            if (!(service.get(position).getRetailer_service_status().equalsIgnoreCase("NOT_PURCHASED"))) {
                if (service.get(position).getRetailer_service_status().equalsIgnoreCase("REQUESTED")) {
                    viewHolder.activateView.setText(service.get(position).getRetailer_service_status());
                    viewHolder.activateView.setBackgroundResource(R.drawable.service_pending);
                } else if (service.get(position).getRetailer_service_status().equalsIgnoreCase("GRANTED")) {
                    viewHolder.activateView.setVisibility(View.GONE);
                } else if (service.get(position).getRetailer_service_status().equalsIgnoreCase("REJECTED")) {
                    viewHolder.activateView.setText(service.get(position).getRetailer_service_status());
                    viewHolder.activateView.setBackgroundResource(R.drawable.service_pending);
                }
            }
            try {
                System.out.println("iconImageView "+service.get(position).getImage_url());
                // Max width and height of 0 tell Volley not to scale the bitmap, and a null config
                // uses the default decode format.
                ImageRequest imageRequest = new ImageRequest(service.get(position).getImage_url(), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // Runs later on the main thread and writes into the holder captured for
                        // this row.
                        viewHolder.iconImageView.setImageBitmap(bitmap);
                    }
                }, 0, 0, null, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On any load error the icon falls back to a bundled drawable.
                        viewHolder.iconImageView.setImageResource(R.drawable.prepaid);
                    }
                });
                requestQueue.add(imageRequest);
            }catch (NegativeArraySizeException ex){
                ex.printStackTrace();
            }
        }
        else{
            try {
                // Pre-login entries take their icon from getImage_path instead of getImage_url.
                ImageRequest imageRequest = new ImageRequest(servicedata.get(position).getImage_path(), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        viewHolder.iconImageView.setImageBitmap(bitmap);
                    }
                }, 0, 0, null, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        viewHolder.iconImageView.setImageResource(R.drawable.prepaid);
                    }
                });
                requestQueue.add(imageRequest);
            }catch (NegativeArraySizeException ex){
                ex.printStackTrace();
            }
        }

        return gridView[0];
    }

    /**
     * Holds the row's child views; getView fills container, nameTextView, iconImageView and
     * activateView.
     */
    static class ViewHolder {
        private LinearLayout container;
        private TextView nameTextView;
        private ImageView iconImageView;
        private TextView activateView;
        private ImageView infoView;
        private TextView validity_activated;
    }

    /**
     * Shows a popup for one post-login entry: NOT_PURCHASED uses the activate layout with the
     * current balance, and every other status uses the plain info layout; both show the name and
     * the validity. mContext must be an Activity, because the cast reads the screen width from it.
     */
    private void infoDialog(final int position){
        String status = service.get(position).getRetailer_service_status();
        String name = service.get(position).getDisplay_name();
        String validity = service.get(position).getValid_till();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView service_name,service_validity,service_balance;

        RetailerInfo retailerInfo = new RetailerInfo();
        String balance = retailerInfo.getBalance(mContext);

        // setContentView has to run before findViewById on the dialog, so the layout is chosen
        // first, and only the activate layout has its balance field filled.
        if (status.equalsIgnoreCase("NOT_PURCHASED")) {
            dialog.setContentView(R.layout.info_activate_layout);
            service_balance = (TextView) dialog.findViewById(R.id.current_bal);
            service_balance.setText("Current Balance: Rs "+
                    balance);
        } else {
            dialog.setContentView(R.layout.info_layout);
        }
        service_name = (TextView) dialog.findViewById(R.id.service_name);
        service_validity = (TextView) dialog.findViewById(R.id.validity_dialog);
        service_name.setText(name);
        service_validity.setText(mContext.getResources().getString(R.string.validity) +" "+ validity);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The width is seven eighths of the screen: on a 1080-pixel display, 1080 - 135 = 945
        // pixels.
        lp.width = width - (width / 8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The size is applied after show, once the dialog window has been set up.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
}
