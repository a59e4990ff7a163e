/*
 * Lists notifications in a RecyclerView. Each row shows its content text parsed as HTML, the time
 * since creation, and a link labelled from a string resource named after the notification's event.
 * Tapping the link maps the event to a tab index with whichTab and passes it to callForTabSwitch
 * on the callback. The list passed to the constructor is kept by reference, and updatePlansView
 * empties and refills that same list before redrawing.
 */
package com.misavia.mobileapp;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.data.model.NotificationList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    private ArrayList<NotificationList> retailer_plans;
    private Context context;
    private adapterCall callback;
    /**
     * Only callForTabSwitch is called here; callForSerMenu is used by
     * NotificationExpandableListAdapter, which holds a callback of this type.
     */
    public interface adapterCall {
        void callBackToFragment();
        void callForTabSwitch(int value);
        void callForSerMenu(String type, String locationName);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView created_date;
        private TextView notify_description;
        private TextView event_listner;

        public LinearLayout detailview;

        public MyViewHolder(View view) {
            super(view);
            detailview = view.findViewById(R.id.detailview);
            created_date = (TextView) view.findViewById(R.id.created_date);
            notify_description = (TextView) view.findViewById(R.id.notify_description);
            event_listner = (TextView) view.findViewById(R.id.event_listner);

        }
    }

    public NotificationAdapter(Context context, ArrayList<NotificationList> plansList, adapterCall callback) {
        retailer_plans = plansList;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_adapter_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final String source_type = retailer_plans.get(position).getData().getTitle();
        String content_text = retailer_plans.get(position).getData().getContent_text();
        String created_at = retailer_plans.get(position).getCreated_at();

        holder.notify_description.setText(Html.fromHtml(content_text));

        try {
            // The stored value may carry a microseconds suffix that the pattern below lacks, so
            // .000000 is removed first; 12:30:45.000000 becomes 12:30:45. A null value, or one
            // that still fails to parse, is caught, and the date text keeps whatever the reused
            // row showed before.
            if(created_at.contains(".000000"))
                created_at = created_at.replace(".000000", "");
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // The pattern has no zone, so the time is read in the device's default time zone.
            Date startDate = simpleDateFormat.parse(created_at);
            Date endDate = Calendar.getInstance().getTime();
            holder.created_date.setText(printDifference(startDate, endDate));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Event names are looked up as string resources. getIdentifier returns 0 when none
        // matches, and the link text is then left empty.
        int resourceId = context.getResources().getIdentifier(retailer_plans.get(position).getData().getEvent(), "string", context.getPackageName());
        String str = resourceId != 0 ? context.getResources().getString(resourceId) : "";
        holder.event_listner.setText(str);
        holder.event_listner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("   "+whichTab(retailer_plans.get(position).getData().getEvent()));
                callback.callForTabSwitch(whichTab(retailer_plans.get(position).getData().getEvent()));
            }
        });

        System.out.println(source_type);
    }

    /**
     * Plan events lead to tab 3, document events to tab 2, and any other event to tab 0. A null
     * event throws NullPointerException, as a switch on a String does.
     */
    private int whichTab(String event) {
        switch (event) {
            case "PLAN_PURCHASED":
                return 3;
            case "PLAN_ASSIGNED":
                return 3;
            case "DOCUMENT_APPROVED":
                return 2;
            case "DOCUMENT_REJECTED":
                return 2;
            default:
                return 0;
        }

    }

    /**
     * Splits the millisecond gap with integer division into days, then takes hours from the
     * remainder; only those two go into the text. For 90,000,000 ms that is 1 day (86,400,000)
     * with 3,600,000 left, giving 1 Days 1 hours ago. A start in the future gives negative
     * numbers, since division truncates toward zero.
     */
    public String printDifference(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        return elapsedDays+" Days "+elapsedHours+" hours ago";
    }

    /**
     * The held list is the constructor's list, so this also changes the caller's list. Passing
     * that same list here would clear it before addAll and leave the adapter empty.
     */
    public void updatePlansView(ArrayList<NotificationList> plansList) {
        retailer_plans.clear();
        retailer_plans.addAll(plansList);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return retailer_plans.size();
    }
}
