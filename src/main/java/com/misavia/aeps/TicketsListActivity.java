/*
 * Fetches the complaint tickets raised for one transaction and lists them. onCreate reads the
 * endpoint, key, service group and transaction number from the intent extras. If the endpoint or
 * key is missing, it shows a toast and closes the screen; otherwise it posts a request through
 * AsynkJWTAPI with this activity as the callback. returnToActivity parses the response into
 * modelList, which ComplaintsAdapter reads directly, and switches between the list and the no-data
 * text. getViewsId must run before setHeaderView, because the header step writes to the no-data
 * view.
 */
package com.misavia.aeps;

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

import com.misavia.aeps.utility.ComplaintModel;
import com.misavia.aeps.utility.ComplaintsAdapter;
import com.misavia.complaint.AsynkJWTAPI;
import com.misavia.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.RetailerInfo;

public class TicketsListActivity extends Activity implements AsynkJWTAPI.CallBackData {
    private RecyclerView listView;
    private TextView noData;
    private ComplaintsAdapter madapter;
    /**
     * The adapter holds this same list object, so it is cleared and filled in place and then the
     * adapter is notified.
     */
    ArrayList<ComplaintModel> modelList = new ArrayList<>();
    private LinearLayout ll_Buttons;
    private String snd_trans_no;
    private String ticketDataApi, jwtKey, service_group_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_transactions);
        getViewsId();
        setHeaderView();
        // Without a bundle these fields stay null, and the empty check below closes the screen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            snd_trans_no = bundle.getString("snd_trans_no").trim();
            ticketDataApi = bundle.getString("get_ticket_url");
            jwtKey = bundle.getString("jwt_key");
            service_group_id = bundle.getString("service_group_id");
        }
        // TextUtils.isEmpty treats null and "" alike. The return is needed because finish does not
        // stop the rest of onCreate from running.
        if (TextUtils.isEmpty(ticketDataApi) || TextUtils.isEmpty(jwtKey)) {
            Toast.makeText(this, getResources().getString(R.string.error_api_details), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String misaviaPartyCode = new RetailerInfo().getMisavia_party_code(this);


        // The lookup is by reference number, with the transaction number from the extras as its
        // value. The keys are sent exactly as written.
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("source", "RETAILER");
        postData.put("interface", "MOBILE");
        postData.put("userId", misaviaPartyCode);
        postData.put("servcieGroup", service_group_id);
        postData.put("requestType", "pw_referenceno");
        postData.put("requestValue", snd_trans_no);
        // The result comes back in returnToActivity, which does not read the type argument.
        AsynkJWTAPI mJWTApi = new AsynkJWTAPI(postData, this, this, "TYPE", jwtKey, true);
        mJWTApi.execute(ticketDataApi);
    }

    private void getViewsId() {
        listView = findViewById(R.id.reclistView);
        noData = findViewById(R.id.no_data);
        ll_Buttons = findViewById(R.id.ll_Buttons);
        ll_Buttons.setVisibility(View.GONE);
        listView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        listView.setLayoutManager(manager);
        madapter = new ComplaintsAdapter(this, modelList);
        listView.setAdapter(madapter);
    }

    private void setHeaderView() {
        TextView txtVwTitle = findViewById(a1pay.pgsdk.R.id.title);
        txtVwTitle.setText(getResources().getString(R.string.view_complaint));
        final ImageView img_Back = findViewById(R.id.img_Back);

        img_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The screen reads as empty until a response replaces this text.
        noData.setVisibility(View.VISIBLE);
        noData.setText("No Tickets Found");

    }

    @Override
    public void returnToActivity(String result, String type) {
        System.out.print("Response" + result);
        try {
            // Clearing first means a repeated response replaces the earlier rows instead of
            // appending to them.
            modelList.clear();
            JSONObject jsonResult = new JSONObject(result);

            // There are three outcomes. Without a TotalTickets key, the response is shown as
            // invalid. A count of zero shows the server's responseMsg, for example
            // {"TotalTickets":0,"responseMsg":"..."}. Any other count expects a TicketDetail
            // array.
            if (jsonResult.has("TotalTickets")) {
                int totalTickets = jsonResult.getInt("TotalTickets");
                if (totalTickets == 0) {
                    noData.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    noData.setText(jsonResult.getString("responseMsg"));
                } else {
                    if (jsonResult.has("TicketDetail")) {
                        noData.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        JSONArray ticketDetail = jsonResult.getJSONArray("TicketDetail");
                        for (int i = 0; i < ticketDetail.length(); i++) {
                            // Every field except the two remarks is required. A missing key throws
                            // JSONException, which is logged, and only the rows parsed so far are
                            // shown.
                            JSONObject ticket = ticketDetail.getJSONObject(i);
                            ComplaintModel complaint = new ComplaintModel();
                            complaint.setServiceName(ticket.getString("ServiceGroupDescription"));
                            complaint.setDate(ticket.getString("Creation Date"));
                            complaint.setComplaintId(ticket.getString("ticket_id"));
                            complaint.setTransactionNo(ticket.getString("operatorReferenceno"));
                            complaint.setStatus(ticket.getString("status"));
                            complaint.setTicketType(ticket.getString("ticketSubtypeName"));
                            // optJSONObject gives null when the value is not an object, so a
                            // remark sent as a plain string leaves the field unset. Only the first
                            // key is read: for {"a":"x","b":"y"} the remark is the value of
                            // whichever key the iterator yields first.
                            if (ticket.has("Source Remark")) {
                                JSONObject sourceRemark = ticket.optJSONObject("Source Remark");
                                if (sourceRemark != null) {
                                    Iterator<String> keys = sourceRemark.keys();
                                    if (keys.hasNext()) {
                                        complaint.setSourceRemark(sourceRemark.getString(keys.next()));
                                    }
                                }
                            }

                            if (ticket.has("Assignee Remark")) {
                                JSONObject assigneeRemark = ticket.optJSONObject("Assignee Remark");
                                if (assigneeRemark != null) {
                                    Iterator<String> keys = assigneeRemark.keys();
                                    if (keys.hasNext()) {
                                        complaint.setAssigneeRemark(assigneeRemark.getString(keys.next()));
                                    }
                                }
                            }
                            // This key is read last. A ticket without it is not added, even though
                            // its other fields were already set.
                            complaint.setLastUpdateDate(ticket.getString("Last Update Date"));
                            modelList.add(complaint);
                        }
                        // The adapter shares modelList, so without this call the rows on screen
                        // would not reflect the new contents.
                        madapter.notifyDataSetChanged();

                    } else {
                        noData.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        noData.setText("Complaint Data Not Found.");
                    }
                }

            } else {
                noData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                noData.setText("Invalid Server Response.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            madapter.notifyDataSetChanged();
            if (modelList.isEmpty()) {
                noData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                noData.setText("Invalid Server Response.");
            }
        }
    }
}
