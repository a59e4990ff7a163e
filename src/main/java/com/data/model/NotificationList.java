/*
 * Holds one notification entry with its ids, timestamps, a nested Notification_Data payload and a
 * checked flag, and is parcelled so it can move between Android components. writeToParcel writes
 * the four strings, then the payload, then the flag. The protected constructor reads them back in
 * that order.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationList implements Parcelable {


    private String id;
    private String created_at;
    private String read_at;
    private String notifiable_id;


    /**
     * A plain boolean that is parcelled with the other fields, so its value survives the round
     * trip.
     */
    private boolean is_Checked;

    public boolean isIs_Checked() {
        return is_Checked;
    }

    public void setIs_Checked(boolean is_Checked) {
        this.is_Checked = is_Checked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getRead_at() {
        return read_at;
    }

    public void setRead_at(String read_at) {
        this.read_at = read_at;
    }

    public String getNotifiable_id() {
        return notifiable_id;
    }

    public void setNotifiable_id(String notifiable_id) {
        this.notifiable_id = notifiable_id;
    }



    /**
     * Nested Parcelable payload. writeParcelable stores its class name, and the read in the
     * constructor supplies a class loader so that type can be found.
     */
    private Notification_Data data;

    public Notification_Data getData() {
        return data;
    }

    public void setData(Notification_Data data) {
        this.data = data;
    }

    /**
     * Explicit because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public NotificationList (){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.created_at);
        dest.writeString(this.read_at);
        dest.writeString(this.notifiable_id);
        dest.writeParcelable(this.data, flags);
        // The boolean goes into the parcel as a byte, 1 or 0, and the constructor turns any
        // non-zero byte back into true.
        dest.writeByte(this.is_Checked ? (byte) 1 : (byte) 0);
    }

    protected NotificationList(Parcel in) {
        this.id = in.readString();
        this.created_at = in.readString();
        this.read_at = in.readString();
        this.notifiable_id = in.readString();
        this.data = in.readParcelable(Notification_Data.class.getClassLoader());
        this.is_Checked = in.readByte() != 0;
    }

    public static final Creator<NotificationList> CREATOR = new Creator<NotificationList>() {
        @Override
        public NotificationList createFromParcel(Parcel source) {
            return new NotificationList(source);
        }

        @Override
        public NotificationList[] newArray(int size) {
            return new NotificationList[size];
        }
    };
}
