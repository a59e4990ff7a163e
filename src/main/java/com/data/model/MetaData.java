package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Paging meta of a notification list reply; "total" is the number of notifications the reply
 * counts (all of them for the list, the unread ones for the unread count).
 */
public class MetaData implements Parcelable {

    private String total;

    public String getTotal() {
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.total);
    }

    protected MetaData(Parcel in) {
        this.total = in.readString();
    }

    public static final Creator<MetaData> CREATOR = new Creator<MetaData>() {
        @Override
        public MetaData createFromParcel(Parcel source) {
            return new MetaData(source);
        }

        @Override
        public MetaData[] newArray(int size) {
            return new MetaData[size];
        }
    };
}
