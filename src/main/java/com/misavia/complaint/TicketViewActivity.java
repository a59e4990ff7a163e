/*
 * Shows the details of one complaint looked up by transaction id. onCreate reads the transaction
 * id, key and endpoint from the intent extras and posts a TransIdWise request through AsynkJWTAPI.
 * returnToActivity parses the reply and either fills the table from a ticket or shows a message.
 * The views are bound in getViewIds before the request is sent.
 */
package com.misavia.complaint;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misavia.mobileapp.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.RetailerInfo;

public class TicketViewActivity extends Activity implements AsynkJWTAPI.CallBackData {

    private TextView tv_complaintId, tv_complaintDate, tv_transNum, tv_service, tv_complaintType, tv_status, tvMsg;
    private TableLayout tableLayout;
    private String getTicketDataApi;
    private String jwtKey;
    private String retailerCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_view);
        getViewIds();
        SetHeader();

        RetailerInfo retailerInfo = new RetailerInfo();
        retailerCode = retailerInfo.getMisavia_party_code(this);
        // Defaults to an empty string, so the request is still sent with an empty value when no
        // extras are present.
        String transactionId = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each extra is trimmed, so a missing one throws, and the extras after it are skipped.
            // For example, if jwtKey is missing, getTicketDataApi also stays null.
            try {
                transactionId = extras.getString("transactionId").trim();
                jwtKey = extras.getString("jwtKey").trim();
                getTicketDataApi = extras.getString("getTicketDataApi").trim();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HashMap<String, Object> mapParam = new HashMap<>();
        mapParam.put("source", "RETAILER");
        mapParam.put("interface", "MOBILE");
        mapParam.put("userId", retailerCode);
        mapParam.put("sessionId", "PW");
        // The request asks for tickets matching the transaction id given in requestValue.
        mapParam.put("requestType", "TransIdWise");
        mapParam.put("requestValue", transactionId);
        new AsynkJWTAPI(mapParam, this, this, "TYPE", jwtKey, true).execute(getTicketDataApi);
    }

    @Override
    public void returnToActivity(String data, String type) {
        System.out.print("Response" + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // There are three outcomes. When totalTickets is 0, the server message replaces the
            // table. When it is non-zero and ticketDetails is present, the table is filled.
            // Otherwise a toast is shown. A reply without totalTickets gives a different toast.
            if (jsonObject.has("totalTickets")) {
                if (jsonObject.getInt("totalTickets") == 0) {
                    tvMsg.setVisibility(View.VISIBLE);
                    tableLayout.setVisibility(View.INVISIBLE);
                    tvMsg.setText(jsonObject.getString("responseMsg"));
                } else if (jsonObject.has("ticketDetails")) {
                    tvMsg.setVisibility(View.INVISIBLE);
                    tableLayout.setVisibility(View.VISIBLE);
                    JSONArray jsonArray = jsonObject.getJSONArray("ticketDetails");
                    // Only the first ticket is displayed, even when the array holds several.
                    JSONObject ticketObject = jsonArray.getJSONObject(0);
                    tv_complaintId.setText(ticketObject.getString("ticketid"));
                    tv_complaintDate.setText(ticketObject.getString("creationDate"));
                    tv_transNum.setText(ticketObject.getString("transId"));
                    tv_service.setText(ticketObject.getString("serviceGroupName"));
                    tv_complaintType.setText(ticketObject.getString("ticketSubTypeName"));
                    tv_status.setText(ticketObject.getString("status"));
                } else {
                    Toast.makeText(this, "Complaint Data Not Found", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "No Complaint Found", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Complaint Data Not Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the table, message and detail text views that returnToActivity writes into.
     */
    private void getViewIds() {
        tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        tv_complaintId = (TextView) findViewById(R.id.tv_complaintId);
        tv_complaintDate = (TextView) findViewById(R.id.tv_complaintDate);
        tv_transNum = (TextView) findViewById(R.id.tv_transNum);
        tv_service = (TextView) findViewById(R.id.tv_service);
        tv_complaintType = (TextView) findViewById(R.id.tv_complaintType);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tvMsg = (TextView) findViewById(R.id.tvMsg);
    }

    /**
     * Sets the screen title and makes the back image close the activity.
     */
    private void SetHeader() {
        TextView title = (TextView) findViewById(a1pay.pgsdk.R.id.title);
        title.setText(getResources().getString(R.string.complaint_details));
        ImageView img_Back = (ImageView) findViewById(R.id.img_Back);
        img_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
