/*
 * Shows notifications as an expandable list in which each group is one notification's header, and
 * its single child holds the content in a WebView plus an action link. The group count comes from
 * the title list, but groups and children are both looked up by group position in the detail list,
 * so the detail list needs at least as many entries as there are titles. The header shows the
 * title, the time since creation and a read or unread colour. The link's action depends on the
 * notification's android target type and goes either to a NotificationAdapter.adapterCall callback
 * or to a view intent. The constructor and updatePlansView copy both lists into the adapter's own.
 */
package com.misavia.mobileapp;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.data.model.NotificationList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> expandableListTitleadpter = new ArrayList<>();
    private List<NotificationList> expandableListDetailadpter = new ArrayList<>();
    /**
     * Typed as NotificationAdapter.adapterCall rather than the interface below, because the link
     * handler needs callForSerMenu, which only that one declares.
     */
    private NotificationAdapter.adapterCall callback;

    public interface adapterCall {
        void callBackToFragment();
        void callForTabSwitch(int value);
    }

    /**
     * The detail list is raw; its elements must be NotificationList, or the casts in getChildView
     * and getGroupView throw ClassCastException.
     */
    public NotificationExpandableListAdapter(Context context, List<String> expandableListTitle,
                                             ArrayList expandableListDetail, NotificationAdapter.adapterCall callback) {
        this.context = context;
        expandableListTitleadpter.addAll(expandableListTitle);
        expandableListDetailadpter.addAll(expandableListDetail);
        this.callback = callback;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return expandableListDetailadpter.get(listPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private WebView notify_description;
        private TextView event_listner;

        public LinearLayout detailview;
        private TextView created_date;

        public MyViewHolder(View view) {
            super(view);
            detailview = view.findViewById(R.id.detailview);
            notify_description = (WebView) view.findViewById(R.id.notify_description);
            event_listner = (TextView) view.findViewById(R.id.event_listner);

        }
    }


    @Override
    public View getChildView(int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final NotificationList expandedListText = (NotificationList) getChild(listPosition, expandedListPosition);

        final MyViewHolder holder;
        // The view is inflated without a parent, and the holder is kept in the view's tag so that
        // a recycled view reuses its looked-up children.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.notification_adapter_view, null);
            holder=new MyViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (MyViewHolder) convertView.getTag();
        }

        final String source_type = expandedListText.getData().getTitle();

        String str = "";
        // HTML content is preferred; plain content text is used only when the HTML is empty or
        // null.
        if (TextUtils.isEmpty(expandedListText.getData().getContent_html())) {
            str = expandedListText.getData().getContent_text();
        } else {
            str = expandedListText.getData().getContent_html();
        }
        // Only short content is rendered in the WebView, after a short delay
        final String finalStr = str;
        // Content of 1 to 249 characters is loaded. Empty content, or content of 250 characters or
        // more, clears the WebView instead.
        if (!TextUtils.isEmpty(finalStr) && finalStr.length() < 250) {
            Runnable load = new Runnable() {
                @Override
                public void run() {
                    // The runnable is stored as the WebView's tag. If the view is rebound to
                    // another notification within the 100 ms, the tag no longer matches, and the
                    // old content is not loaded over the new row.
                    if (holder.notify_description.getTag() != this) return;
                    holder.notify_description.loadDataWithBaseURL(null, finalStr, "text/html", "UTF-8", null);
                }
            };
            holder.notify_description.setTag(load);
            new Handler().postDelayed(load, 100);
        } else {
            // Clearing the tag makes any runnable still pending from an earlier bind return
            // without loading.
            holder.notify_description.setTag(null);
            holder.notify_description.loadData("", "text/html", "UTF-8");
        }

        int resourceId = context.getResources().getIdentifier(expandedListText.getData().getEvent(), "string", context.getPackageName());
        // The label is the string resource named after the event, or click_here when none exists;
        // it is applied after the listener, at the end of this method.
        String str1 = resourceId!=0?context.getResources().getString(resourceId):context.getResources().getString(R.string.click_here);
        // Without a target type there is nothing to open, so the link is hidden.
        if (TextUtils.isEmpty(expandedListText.getData().getAndroid_target_type())){
            holder.event_listner.setVisibility(View.GONE);
        }
        else{
            holder.event_listner.setVisibility(View.VISIBLE);
        }
        holder.event_listner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(TextUtils.isEmpty(expandedListText.getData().getAndroid_target_type()))
                    return;
                // SERVICES and MENU take the same path, passing the type and the target location
                // to callForSerMenu. Any type not matched below does nothing.
                if(expandedListText.getData().getAndroid_target_type().equals( "SERVICES")){
                    callback.callForSerMenu(expandedListText.getData().getAndroid_target_type(), expandedListText.getData().getAndroid_target_type_location());
                }else if(expandedListText.getData().getAndroid_target_type().equals( "MENU")){
                    callback.callForSerMenu(expandedListText.getData().getAndroid_target_type(), expandedListText.getData().getAndroid_target_type_location());
                }else if(expandedListText.getData().getAndroid_target_type().equals( "URL")){
                    // For URL the location is opened with a view intent. If startActivity throws,
                    // for example when no app can handle it, a toast is shown instead.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(expandedListText.getData().getAndroid_target_type_location()));
                        context.startActivity(i);
                    } catch (Exception e){
                        Toast.makeText(context, "Can not redirect to given location", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }else if(expandedListText.getData().getAndroid_target_type().equals( "NODE")){
                    // For NODE the location holds an event name, mapped to a tab the same way as
                    // in NotificationAdapter: plan events give 3, document events 2, and others 0.
                    int i= whichTab(expandedListText.getData().getAndroid_target_type_location());
                    callback.callForTabSwitch(i);
                }


            }
        });
        holder.event_listner.setText(str1);

        return convertView;
    }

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

    @Override
    public int getChildrenCount(int listPosition) {
        // Every group has exactly one child, the notification's body.
        return 1;
    }

    @Override
    public Object getGroup(int listPosition) {
        return expandableListDetailadpter.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitleadpter.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Group views are reused but not given a holder, so their children are looked up on every
        // bind.
        final NotificationList listTitle = (NotificationList) expandableListDetailadpter.get(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group_notification, null);
        }
        View bottomBorder = convertView.findViewById(R.id.bottom_border);
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.groupll);
        TextView listTitleTextView = (TextView) convertView.findViewById(R.id.listTitle);
        System.out.println(listPosition+"CHECKED  "+listTitle.isIs_Checked());


        listTitleTextView.setText(listTitle.getData().getTitle());


        String created_at = listTitle.getCreated_at();

        TextView created_date = (TextView) convertView.findViewById(R.id.created_date);
        // Unlike NotificationAdapter, this does not remove a microseconds suffix.
        // SimpleDateFormat.parse(String) stops after the pattern and ignores trailing text, so
        // such a value still parses. A failed parse is caught and leaves the date text of the
        // reused view.
        try {
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDate = simpleDateFormat.parse(created_at);
            Date endDate = new Date();
            created_date.setText(printDifference(startDate, endDate));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // getChildrenCount returns 1 for every group, so this branch is always taken.
        if (getChildrenCount(listPosition) > 0) {
            // An expanded header turns white with link-coloured text and hides its bottom border.
            // A collapsed one shows the border on the doc_backgrd colour, with black text while
            // read_at is empty and cb_textColor once the notification has been read.
            if (isExpanded) {
                bottomBorder.setVisibility(View.GONE);
                listTitleTextView.setTextColor(context.getResources().getColor(R.color.link_text_color));
                listTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.white));
                linearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                bottomBorder.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(listTitle.getRead_at())) {
                    listTitleTextView.setTextColor(context.getResources().getColor(R.color.black));
                } else {
                    listTitleTextView.setTextColor(context.getResources().getColor(R.color.cb_textColor));
                }

                linearLayout.setBackgroundColor(context.getResources().getColor(R.color.doc_backgrd));
                listTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.doc_backgrd));

            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * Integer division gives whole days, then whole hours from the remainder, and any day count
     * above zero wins. 90,000,000 ms gives 1 day and prints 1 day(s) ago; 7,200,000 ms gives 0
     * days and 2 hours, printing 2 hours ago; anything under an hour prints 0 hours ago.
     */
    public String printDifference(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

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

        if(elapsedDays>0)
            return elapsedDays+" day(s) ago";
        else
            return elapsedHours+" hours ago";
    }

    /**
     * The parameter shadows the field of the same name, so this. is needed to clear and refill the
     * adapter's own lists rather than the caller's.
     */
    public void updatePlansView(List<String> expandableListTitleadpter, ArrayList listPlans) {
        this.expandableListTitleadpter.clear();
        this.expandableListTitleadpter.addAll(expandableListTitleadpter);

        this.expandableListDetailadpter.clear();
        this.expandableListDetailadpter.addAll(listPlans);
        System.out.println("SIZE expandableListDetailadpter   "+this.expandableListTitleadpter.size()+"  "+this.expandableListDetailadpter.size());
        notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }
}
