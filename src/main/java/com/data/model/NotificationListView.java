/*
 * Wraps a list of NotificationList entries together with a MetaData object and parcels both, list
 * first and meta second, reading them back in the same order.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NotificationListView implements Parcelable {

    private ArrayList<NotificationList> data;
    private MetaData meta;

    public MetaData getMeta() {
        return meta;
    }

    public void setMeta(MetaData meta) {
        this.meta = meta;
    }

    /**
     * An explicit no-argument constructor, kept alongside the Parcel one.
     */
    public NotificationListView(){

    }

    public ArrayList<NotificationList> getData() {
        return data;
    }

    public void setData(ArrayList<NotificationList> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each entry is written by NotificationList.writeToParcel. A null list comes back null,
        // not empty, from createTypedArrayList.
        dest.writeTypedList(this.data);
        dest.writeParcelable(this.meta, flags);
    }

    protected NotificationListView(Parcel in) {
        this.data = in.createTypedArrayList(NotificationList.CREATOR);
        this.meta = in.readParcelable(MetaData.class.getClassLoader());
    }

    /**
     * Parcelable contract hook that forwards to the protected constructor.
     */
    public static final Creator<NotificationListView> CREATOR = new Creator<NotificationListView>() {
        @Override
        public NotificationListView createFromParcel(Parcel source) {
            return new NotificationListView(source);
        }

        @Override
        public NotificationListView[] newArray(int size) {
            return new NotificationListView[size];
        }
    };
}
