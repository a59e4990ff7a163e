/*
 * Shows the report rows returned by the getReport search. onCreate reads the raw reply and its
 * context from the intent, sets the title, and parses the reply into SaleReportModel rows. It then
 * attaches a RecyclerView adapter built on that same list, together with the service code, API URL
 * and JWT key. Parsing first unwraps a quoted or backslash-escaped string into plain JSON array
 * text. Any failure empties the list and shows an error message, while an empty array shows the
 * message panel with its layout text.
 */
package com.misavia.flexi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misavia.mobileapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SaleReportList extends Activity {
    private RecyclerView listView;
    private LinearLayout displayMsg;
    private TextView tvDisplayMsg;
    private String reportTitle, saleData, serviceCode, flexiAPIURL, flexiJwtKey;
    /**
     * Filled by fetchSaleReportList before the adapter is created; the adapter receives this same
     * list object.
     */
    private ArrayList<SaleReportModel> modelListSale = new ArrayList<>();
    private SaleReportAdapter madapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_report_list);
        Bundle bunRow = getIntent().getExtras();
        if (bunRow != null) {
            saleData = bunRow.getString("saleData");
            serviceCode = bunRow.getString("serviceCode");
            flexiAPIURL = bunRow.getString("flexi_api_url");
            // The title is the service name chosen on the search screen plus " Txn."; it must be
            // read before initializeWidgets sets the title view.
            reportTitle = bunRow.getString("recharge_type") + " Txn.";
            flexiJwtKey = bunRow.getString("flexiJwtKey");
        }
        initializeWidgets();

        // Runs before the adapter is built, so the adapter starts with the parsed rows.
        fetchSaleReportList();

        listView.setHasFixedSize(true);
        // use a linear layout manager
        RecyclerView.LayoutManager layoutmanager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutmanager);
        madapter = new SaleReportAdapter(SaleReportList.this, flexiAPIURL, serviceCode, modelListSale,flexiJwtKey);
        listView.setAdapter(madapter);
    }

    private void initializeWidgets() {
        listView = (RecyclerView) findViewById(R.id.saleList);
        displayMsg = (LinearLayout) findViewById(R.id.displayMsg);
        tvDisplayMsg = (TextView) findViewById(R.id.tvDisplayMsg);

        TextView tv = (TextView) findViewById(a1pay.pgsdk.R.id.title);
        tv.setText(reportTitle);

        ImageView img_Back = (ImageView) findViewById(R.id.img_Back);
        img_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void fetchSaleReportList() {
        // If the saleData extra was missing, saleData is null, trim throws, and the catch below
        // handles it.
        try {
        // The response arrives as a quoted, escaped JSON string. For example,
        // "[{\"amount\":\"10\"}]" in quotes becomes [{"amount":"10"}] after decoding the JSON
        // string. Text without outer quotes still has every backslash removed.
        if (saleData.trim().startsWith("\"")) {
            saleData = (String) new JSONTokener(saleData.trim()).nextValue();
        } else {
            saleData = saleData.replaceAll("\\\\", "");
        }
        // On empty text substring throws. The catch below clears the list and shows a message.
        if (saleData.substring(0, 1).equals("\"")) {
            // Drops one leading quote that unescaping left behind.
            saleData = saleData.replaceFirst("\"", "");
        }
        // Drops one trailing quote the same way, so text wrapped in quotes ends as the bare array.
        if (saleData.substring(saleData.length() - 1).equals("\"")) {
            saleData = saleData.substring(0, saleData.length() - 1);
        }
        System.out.println(saleData);

            JSONArray jsonArray = new JSONArray(saleData.trim());
            for (int i = 0; i < jsonArray.length(); i++) {

                // Every key read here is required except "coupon". A missing key throws, ending
                // the loop. The catch below then clears the list and shows a message.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SaleReportModel model = new SaleReportModel();
                model.setAmount(jsonObject.getString("amount").trim());
                model.setConvenienceCharge(jsonObject.getString("convenienceCharge").trim());
                model.setCustomerMobile(jsonObject.getString("customerMobile").trim());
                model.setDeviceNo(jsonObject.getString("deviceNumber").trim());
                model.setRefNo(jsonObject.getString("merchantTransno").trim());
                model.setSaleDate(jsonObject.getString("transDateTime").trim());
                model.setOperator(jsonObject.getString("operatorName").trim());
                model.setTotalAmount(jsonObject.getString("totalAmount").trim());
                model.setRechargeStatus(jsonObject.getString("rechargeStatus").trim());
                model.setRefundDate(jsonObject.getString("refundDate").trim());
                // coupon is optional; when it is absent the row gets an empty code.
                if(jsonObject.has("coupon")){
                    model.setCouponCode(jsonObject.getString("coupon").trim());
                }else{
                    model.setCouponCode("");
                }
                modelListSale.add(model);
            }

            // A parsed but empty array shows the panel with its layout text, because tvDisplayMsg
            // is set only on failure.
            if (modelListSale.isEmpty()) {
                displayMsg.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
            // Clearing drops rows added before the failing element, so the list never shows a
            // partial report.
            modelListSale.clear();
            tvDisplayMsg.setText("Unable to load the report.");
            displayMsg.setVisibility(View.VISIBLE);
        }
    }
}
