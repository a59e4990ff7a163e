/*
 * Wraps a single service_display_name string and parcels it. The only constructor takes a Parcel
 * and is protected, so instances come from CREATOR, from code in this package or from subclasses.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FetchServiceName  implements Parcelable {
    private String service_display_name;


    public String getService_display_name() {
        return service_display_name;
    }

    public void setService_display_name(String service_display_name) {
        this.service_display_name = service_display_name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(service_display_name);

    }

    /**
     * Reads back the single string that writeToParcel wrote; a null name stays null.
     */
    protected FetchServiceName(Parcel in) {
        service_display_name = in.readString();

    }

    public static final Creator<FetchServiceName> CREATOR = new Creator<FetchServiceName>() {
        @Override
        public FetchServiceName createFromParcel(Parcel in) {
            return new FetchServiceName(in);
        }

        @Override
        public FetchServiceName[] newArray(int size) {
            return new FetchServiceName[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
