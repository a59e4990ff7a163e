package com.misavia.mobileapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.data.model.AllServices;
import com.data.model.ServiceGroupData;

import java.util.ArrayList;

/**
 * Home grid of service groups: logged in, the login_data groups (name and icon); logged out, the
 * pre-login groups of the version check. Positions are those of the list Home_Fragment indexes.
 */
public class Home_Adapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<AllServices> services;
    private final ArrayList<ServiceGroupData> preLoginGroups;
    private final boolean isLoggedIn;
    private RequestQueue requestQueue;

    /**
     * queue: the Volley queue for the group icons; null makes one for this adapter.
     */
    public Home_Adapter(Context context, ArrayList<AllServices> services, ArrayList<ServiceGroupData> preLoginGroups,
                        boolean isLoggedIn, RequestQueue queue) {
        this.context = context;
        this.services = services;
        this.preLoginGroups = preLoginGroups;
        this.isLoggedIn = isLoggedIn;
        this.requestQueue = queue;
    }

    /**
     * Replaces the groups in place, so the list the caller indexes shows the new data too.
     */
    public void updateView(ArrayList<AllServices> newServices) {
        services.clear();
        services.addAll(newServices);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return isLoggedIn ? services.size() : (preLoginGroups == null ? 0 : preLoginGroups.size());
    }

    @Override
    public Object getItem(int position) {
        return isLoggedIn ? services.get(position) : preLoginGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_adapter_view, parent, false);
        TextView name = view.findViewById(R.id.home_txt);
        final ImageView icon = view.findViewById(R.id.home_icon);
        icon.setImageResource(R.drawable.prepaid);
        if (isLoggedIn) {
            name.setText(services.get(position).getDisplay_name());
            String iconUrl = services.get(position).getModule_icon();
            if (!TextUtils.isEmpty(iconUrl)) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }
                requestQueue.add(new ImageRequest(iconUrl, icon::setImageBitmap, 0, 0, null, Bitmap.Config.ARGB_8888,
                        error -> icon.setImageResource(R.drawable.prepaid)));
            }
        } else {
            name.setText(preLoginGroups.get(position).getName());
        }
        return view;
    }
}
