/*
 * Wraps a single date string and parcels it. The value is kept as given, with no parsing or format
 * check.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Created_at implements Parcelable {
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);


    }

    public Created_at() {
    }
    /**
     * Reads back the one string that writeToParcel wrote. A null date comes back as null.
     */
    protected Created_at(Parcel in) {
        date=in.readString();
    }
    public static final Creator<Created_at> CREATOR = new Creator<Created_at>() {
        @Override
        public Created_at createFromParcel(Parcel in) {
            return new Created_at(in);
        }
        @Override
        public Created_at[] newArray(int size) {
            return new Created_at[size];
        }
    };

}
