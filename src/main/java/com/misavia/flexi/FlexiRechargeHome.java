/*
 * Lists the services of one recharge group and opens the recharge or sale-report screen with the
 * group's settings. onCreate reads the service list and api_details from the intent and stops with
 * a toast when any required piece is missing, then fills the list. openService forwards the chosen
 * service's code together with the shared URL, JWT key and operator list. The three settings
 * fields are set once in onCreate and then read by every later click.
 */
package com.misavia.flexi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.data.model.Service_PostLogin;
import com.misavia.mobileapp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utility.RetailerInfo;

/**
 * Home of the RECHARGE service group: one entry per service of the group (mobile recharge "8",
 * mobile bill "3", DTH "10", data card "9") opening Flexi_Recharge for it, and the sale report.
 * The recharge API URL, its JWT key and the operator/circle list (servicesArray) come from the
 * group's api_details.
 */
public class FlexiRechargeHome extends Activity {
    private ArrayList<Service_PostLogin> services;
    private String flexiAPIURL, flexiJwtKey, servicesArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flexi_recharge_home);
        services = getIntent().getParcelableArrayListExtra("service_data");
        ((TextView) findViewById(a1pay.pgsdk.R.id.title)).setText(getIntent().getStringExtra("service_group_name"));
        findViewById(R.id.img_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any failure here is only logged, and the fields not yet reached stay null. Those read
        // before the failing key keep their values; a missing flexiJwtKey, for example, still
        // leaves flexiAPIURL set. The check below then closes the screen.
        try {
            JSONObject apiDetails = new JSONObject(getIntent().getStringExtra("api_details"));
            flexiAPIURL = apiDetails.getJSONObject("urls").getString("flexi_api_url");
            flexiJwtKey = apiDetails.getJSONObject("login_credentials").getString("flexiJwtKey");
            servicesArray = apiDetails.getJSONArray("servicesArray").toString();
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        // Guards every later use, since openService indexes services and forwards the strings. The
        // screen closes rather than opening recharge screens without settings.
        if (services == null || TextUtils.isEmpty(flexiAPIURL) || TextUtils.isEmpty(flexiJwtKey) || TextUtils.isEmpty(servicesArray)) {
            Toast.makeText(this, getResources().getString(R.string.error_api_details), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Names follow the order of services, so a list position indexes straight into services in
        // openService.
        ArrayList<String> names = new ArrayList<>();
        for (Service_PostLogin service : services) {
            names.add(service.getDisplay_name());
        }
        ListView list = findViewById(R.id.flexi_services);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openService(position);
            }
        });
        findViewById(R.id.tvSaleReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlexiRechargeHome.this, SaleReportFlexi.class);
                intent.putExtra("retailercode", new RetailerInfo().getMisavia_party_code(FlexiRechargeHome.this));
                intent.putExtra("flexi_api_url", flexiAPIURL);
                intent.putExtra("flexiJwtKey", flexiJwtKey);
                intent.putExtra("servicesArray", servicesArray);
                startActivity(intent);
            }
        });
        // a notification names the service to open
        int position = getIntent().getIntExtra("positiontoopen", -1);
        // Only on a fresh start: after recreation savedInstanceState is non-null, so the service
        // isn't opened a second time. A missing extra (-1) or an out-of-range index just shows the
        // list.
        if (savedInstanceState == null && position >= 0 && position < services.size()) {
            openService(position);
        }
    }

    /**
     * position must be a valid index into services. The list click and the bounds check in
     * onCreate are the two callers, and both ensure it.
     */
    private void openService(int position) {
        Intent intent = new Intent(this, Flexi_Recharge.class);
        intent.putExtra("servicecode", services.get(position).getCode());
        intent.putExtra("api_url", flexiAPIURL);
        intent.putExtra("servicesArray", servicesArray);
        intent.putExtra("flexiJwtKey", flexiJwtKey);
        startActivity(intent);
    }
}
