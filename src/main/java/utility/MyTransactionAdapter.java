/*
 * Lists transactions in a RecyclerView and lets each row open a ticket viewer or a ticket-raising
 * screen for that transaction. Binding fills the row text, colours the status and attaches two
 * click listeners that start activities with the transaction id, the jwtKey string and endpoint
 * strings taken from the constructor. Before a raise-ticket screen opens, the row's model is
 * enriched from the CRM master JSON, so setCRMMasterData must be called before that button is
 * tapped for ticket types to be filled in. One click timestamp is shared by every row and both
 * buttons.
 */
package utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misavia.complaint.RaiseTicketActivity;
import com.misavia.complaint.TicketViewActivity;
import com.misavia.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTransactionAdapter extends RecyclerView.Adapter<MyTransactionAdapter.MyViewHolder> {
    private Context context;
    /**
     * The constructor swaps in the caller's list, so updateView and clearxdata also change that
     * caller-owned list.
     */
    private ArrayList<MyTransactionModel> modelList=new ArrayList<>();
    /**
     * crmMasterData is not set by the constructor and stays null until setCRMMasterData is called.
     */
    private String jwtKey, getTicketDataApi, raiseTicketApi, uploadTicketDocApi, crmMasterData;
    /**
     * Elapsed-realtime value of the last accepted click on any row or button; starting at 0 lets
     * the first click through.
     */
    private long mLastClickTime = 0;
    public MyTransactionAdapter(Context context, ArrayList<MyTransactionModel> modelList, String jwtKey, String getTicketDataApi,String raiseTicketApi, String uploadTicketDocApi) {
        this.modelList = modelList;
        this.context = context;
        this.jwtKey = jwtKey;
        this.getTicketDataApi = getTicketDataApi;
        this.raiseTicketApi = raiseTicketApi;
        this.uploadTicketDocApi = uploadTicketDocApi;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public TextView tvTitle, tvDate, tvRef, tvAmount,  tvStatus, tvRaiseTicket,tvBookingId, tvViewTicket;
        public MyViewHolder(View view) {
            super(view);
            container=view.findViewById(R.id.container);
            tvTitle=view.findViewById(R.id.title);
            tvDate=view.findViewById(R.id.date);
            tvRef=view.findViewById(R.id.referenceNo);
            tvAmount=view.findViewById(R.id.amount);

            tvStatus=view.findViewById(R.id.status);
            tvRaiseTicket=view.findViewById(R.id.tvRaiseTicket);
            tvBookingId=view.findViewById(R.id.bookingId);
            tvViewTicket=view.findViewById(R.id.tvViewTicket);
        }

    }

    /**
     * Copies the given items into the held list and redraws every row. If list is the very
     * instance this adapter holds, clear empties it first and addAll then adds nothing, leaving
     * the adapter empty.
     */
    public void updateView(ArrayList<MyTransactionModel> list){
        modelList.clear();
        modelList.addAll(list);
        notifyDataSetChanged();
    }
    public void clearxdata(){
        // Empties the held list, which is also the caller's, and redraws so no rows remain.
        modelList.clear();
        notifyDataSetChanged();
    }

    public void setCRMMasterData(String crmMasterData) {
        // Stores the raw JSON text only; setCRMType parses it again on each raise-ticket click.
        this.crmMasterData = crmMasterData;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mytransaction_row_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        System.out.println("modelList   "+modelList.get(position).getService_name());
        holder.tvTitle.setText(modelList.get(position).getService_name());
        // The amount is prefixed with the R.string.Rs text and a single space.
        holder.tvAmount.setText(context.getResources().getString(R.string.Rs)+" "+ modelList.get(position).getSale_amount());
        holder.tvBookingId.setText("Booking Id: "+modelList.get(position).getId());
        holder.tvRef.setText("Transaction Id: "+modelList.get(position).getSystem_transaction_id());
        holder.tvDate.setText(modelList.get(position).getTransaction_date());

        holder.tvStatus.setText(modelList.get(position).getStatus());

        try {
            // Same order of checks as the complaints list: success and hold must match the whole
            // trimmed status ignoring case, canceled and failed need only be contained in it with
            // case kept, and anything else is grey. Every path sets a colour, so a recycled row
            // never keeps an earlier item's colour.
            if (modelList.get(position).getStatus().trim().equalsIgnoreCase(context.getResources().getString(R.string.success))) {
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.transaction_success));
            } else if (modelList.get(position).getStatus().trim().equalsIgnoreCase(context.getResources().getString(R.string.hold))) {
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.transaction_pending));
            } else if (modelList.get(position).getStatus().trim().contains(context.getResources().getString(R.string.canceled))) {
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.transaction_cancel));
            } else if (modelList.get(position).getStatus().trim().contains(context.getResources().getString(R.string.failed))) {
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.transaction_failed));
            } else{
                holder.tvStatus.setTextColor(Color.parseColor("#999999"));
            }
        }catch (Exception e){
            // A null status fails on trim and lands here, so the row still gets the grey colour.
            holder.tvStatus.setTextColor(Color.parseColor("#999999"));
        }

        holder.tvViewTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mis-clicking prevention, using threshold of 700 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 700){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent= new Intent(context, TicketViewActivity.class);
                // The viewer receives the transaction id, jwtKey and the ticket-data endpoint
                // string as extras.
                intent.putExtra("transactionId", modelList.get(position).getSystem_transaction_id());
                intent.putExtra("jwtKey", jwtKey);
                intent.putExtra("getTicketDataApi", getTicketDataApi);
                context.startActivity(intent);
            }
        });

        holder.tvRaiseTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mis-clicking prevention, using threshold of 700 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 700){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent= new Intent(context, RaiseTicketActivity.class);
                intent.putExtra("transactionId", modelList.get(position).getSystem_transaction_id());
                intent.putExtra("serviceName", modelList.get(position).getService_name());
                // setCRMType writes into the row's own model object and returns it, so the ticket
                // type list, code map and service id read next are the refreshed ones when a
                // mapping matched; otherwise they keep earlier values, empty on a new model.
                MyTransactionModel model = setCRMType(modelList.get(position));
                intent.putExtra("serviceCode", model.getServiceId());
                intent.putStringArrayListExtra("ticketList", model.getTicketTypeList());
                // HashMap is Serializable, so putExtra stores it as a Serializable extra.
                intent.putExtra("ticketTypeCodeHashMap", model.getTicketTypeCodeMap());
                intent.putExtra("jwtKey", jwtKey);
                intent.putExtra("raiseTicketApi", raiseTicketApi);
                intent.putExtra("uploadTicketDocApi", uploadTicketDocApi);
                context.startActivity(intent);
            }
        });
    }

    private void mapCRMTOACC() {
        HashMap<String, String> crm_acc = new HashMap<>();
        crm_acc.put("RECHARGE-MOBILE", "Flexi Mobile");
        crm_acc.put("RECHARGE-DTH", "Flexi DTH");
        crm_acc.put("RECHARGE-POSTPAID", "Flexi Mobile");
        crm_acc.put("MR-BCMR", "Flexi Mobile");
    }

    // get CRM ticket type and concerned CRM id based on transaction service code
    private MyTransactionModel setCRMType(MyTransactionModel model) {
        // mappedIDs stays null unless a service group matches, and that null skips the second
        // stage and leaves the model as it was.
        String[] mappedIDs = null;
        String serviceId = "";
        try {
            JSONObject jsonObject = new JSONObject(crmMasterData);
            JSONArray jsonArray = jsonObject.getJSONArray("serviceGroupDetail");
            // Scans every group without stopping, so when several carry the model's service_code
            // the last one wins for both mapped ids and serviceGroupId. Groups without
            // two_tier_service_code are skipped.
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).has("two_tier_service_code")) {
                    if (jsonArray.getJSONObject(i).getString("two_tier_service_code").equals(model.getService_code())) {
                        // Split keeps surrounding spaces, which are trimmed only at comparison:
                        // "A, B" gives "A" and " B", and " B" still matches a parentCode of "B".
                        mappedIDs = jsonArray.getJSONObject(i).getString("mappedticket").split(",");
                        serviceId = jsonArray.getJSONObject(i).getString("serviceGroupId");
                    }
                }
            }
            System.out.println("mappedIDs  "+(mappedIDs != null ? mappedIDs.length : 0));
            if (mappedIDs != null) {
                JSONArray typeArray = jsonObject.getJSONArray("ticketTypeDetails");
                ArrayList<String> tcktTypeList = new ArrayList<>();
                HashMap<String, String> ticketTypeCodeMap = new HashMap<>();
                // For each mapped id in order, every ticket type whose trimmed parentCode matches
                // is appended, so the list follows mapped-id order then typeArray order. A name
                // matched twice appears twice in the list, while the map keeps the code from its
                // last match.
                for (int i = 0; i < mappedIDs.length; i++) {
                    for (int j = 0; j < typeArray.length(); j++) {
                        JSONObject typeObj = typeArray.getJSONObject(j);
                        if (typeObj.has("parentCode")) {
                            if (typeObj.getString("parentCode").trim().equals(mappedIDs[i].trim())) {
                                String typeName = typeObj.getString("TicketTypeName").trim();
                                tcktTypeList.add(typeName);
                                ticketTypeCodeMap.put(typeName, typeObj.getString("ticketTypeCode").trim());
                            }
                        }
                    }
                }
                System.out.println("tcktTypeList "+tcktTypeList.size());
                System.out.println("ticketTypeCodeMap "+ticketTypeCodeMap.size());
                // The setters run only after all parsing succeeded, so a missing key anywhere
                // above throws first and the catch returns the model unchanged.
                model.setTicketTypeList(tcktTypeList);
                model.setTicketTypeCodeMap(ticketTypeCodeMap);
                model.setServiceId(serviceId);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return model;
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

}
