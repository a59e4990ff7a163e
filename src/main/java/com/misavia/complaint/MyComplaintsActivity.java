/*
 * Shows the retailer's complaint tickets in a list. onCreate reads the ticket-data URL and the JWT
 * key from the api_details JSON extra, closes the screen if either is missing, and starts an
 * AsynkJWTAPI request for the retailer's party code. When that request succeeds, returnToActivity
 * rebuilds the shared model list from ticketDetails and switches between the list and a message
 * view.
 */
package com.misavia.complaint;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misavia.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.MyComplaintsAdapter;
import utility.MyTransactionModel;
import utility.RetailerInfo;

public class MyComplaintsActivity extends Activity implements AsynkJWTAPI.CallBackData{
    private RecyclerView listView;
    /**
     * Shared by reference with the adapter created in getViewsId. returnToActivity must therefore
     * change this same list in place, not replace it, for notifyDataSetChanged to show the change.
     */
    ArrayList<MyTransactionModel> modelList = new ArrayList();
    private TextView noData;
    private LinearLayout ll_Buttons;
    private MyComplaintsAdapter madapter;
    private String jwtKey;
    private String ticketDataApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_transactions);
        getViewsId();
        setHeaderView();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String api_details = "";
            // Malformed JSON or a missing key is only logged here; the fields then stay null and
            // the check below ends the activity.
            api_details = bundle.getString("api_details");
            try {
                JSONObject jsonObject = new JSONObject(api_details);
                JSONObject jsonurls = jsonObject.getJSONObject("urls");
                ticketDataApi = jsonurls.getString("getticketdata");
                JSONObject jsonObjec1 = jsonObject.getJSONObject("login_credentials");
                jwtKey = jsonObjec1.getString("jwt_key");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Both values are required, since the request can be neither sent nor signed without them,
        // so the screen closes before any network call.
        if (TextUtils.isEmpty(ticketDataApi) || TextUtils.isEmpty(jwtKey)) {
            Toast.makeText(MyComplaintsActivity.this, getResources().getString(R.string.error_api_details), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        RetailerInfo retailerInfo = new RetailerInfo();
        String payworldpartyCode = retailerInfo.getMisavia_party_code(MyComplaintsActivity.this);
        // The party code serves as both userId and requestValue, so with requestType PartyCodeWise
        // the request asks for this retailer's tickets.
        HashMap map = new HashMap();
        map.put("source", "RETAILER");
        map.put("interface", "MOBILE");
        map.put("userId", payworldpartyCode);
        map.put("sessionId", "PW");
        map.put("requestType", "PartyCodeWise");
        map.put("requestValue", payworldpartyCode);

        // The URL is the task's only execute parameter. TAG is TYPE, but returnToActivity does not
        // check it.
        new AsynkJWTAPI(map, this, MyComplaintsActivity.this, "TYPE", jwtKey, true).execute(new String[]{ticketDataApi});

    }

    private void getViewsId() {
        listView = (RecyclerView) findViewById(R.id.reclistView);
        noData = findViewById(R.id.no_data);
        ll_Buttons = findViewById(R.id.ll_Buttons);
        ll_Buttons.setVisibility(View.GONE);

        listView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        madapter = new MyComplaintsAdapter(MyComplaintsActivity.this, modelList);
        listView.setAdapter(madapter);

    }


    private void setHeaderView() {
        TextView title = (TextView) findViewById(a1pay.pgsdk.R.id.title);
        title.setText(getResources().getString(R.string.complaint));

        ImageView img_Back = (ImageView) findViewById(R.id.img_Back);
        img_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void returnToActivity(String response, String TAG) {
        System.out.print("Response" + response);

        try {
            // Cleared first so a new reply replaces the old entries rather than appending. In the
            // zero-ticket and error branches the list view is hidden rather than refreshed.
            modelList.clear();
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("totalTickets")) {
                // totalTickets of 0 shows the server's responseMsg in place of the list. A
                // non-zero count still needs a ticketDetails array to show anything.
                if (jsonObject.getInt("totalTickets") == 0) {
                    noData.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    noData.setText(jsonObject.getString("responseMsg"));
                } else {
                    if (jsonObject.has("ticketDetails")) {
                        noData.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = jsonObject.getJSONArray("ticketDetails");
                        // Each ticket must have all six string fields. A missing one throws
                        // JSONException, which stops the loop and keeps the tickets already added.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            MyTransactionModel ticketModel = new MyTransactionModel();
                            ticketModel.setService_name(jsonObject1.getString("serviceGroupName"));
                            ticketModel.setServiceCode(jsonObject1.getString("ticketSubTypeName"));
                            ticketModel.setTransaction_date(jsonObject1.getString("creationDate"));
                            ticketModel.setTicketid(jsonObject1.getString("ticketid"));
                            ticketModel.setSystem_transaction_id(jsonObject1.getString("transId"));
                            ticketModel.setStatus(jsonObject1.getString("status"));

                            // assigneeRemark is optional and is read only when it is a JSON
                            // object; any other type is skipped.
                            if (jsonObject1.optJSONObject("assigneeRemark") != null) {
                                JSONObject object = jsonObject1.optJSONObject("assigneeRemark");

                                Iterator<String> keys = object.keys();

                                // the last remark value wins
                                while (keys.hasNext()) {
                                    String currentDynamicKey = keys.next();
                                    Object currentDynamicValue = object.get(currentDynamicKey);
                                    ticketModel.setAssigneeRemark(currentDynamicValue.toString());
                                }
                            }
                            modelList.add(ticketModel);
                        }

                        madapter.notifyDataSetChanged();
                    } else {
                        noData.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        noData.setText("Complaint Data Not Found.");
                    }

                }
            } else {
                // A reply without totalTickets shows a fixed message instead of the list.
                noData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                noData.setText("Invalid Server Response.");


            }
        } catch (JSONException e) {
            // On a parse error the adapter is refreshed with whatever was added before the
            // failure, which may be nothing.
            e.printStackTrace();
            madapter.notifyDataSetChanged();
        }

    }
}
