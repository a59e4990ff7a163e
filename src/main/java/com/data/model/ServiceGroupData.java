/*
 * Describes a named service group with its code and its list of ServiceData entries. The list goes
 * into the Parcel after the two strings and is rebuilt with ServiceData.CREATOR, so each entry
 * uses ServiceData's own four-string layout.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ServiceGroupData implements Parcelable
{
    private String name;

    private String service_group_code;

    private ArrayList<ServiceData> services;

    /**
     * The getter and setter are named for ServiceData while the field is named services; both
     * return or replace the same list object.
     */
    public ArrayList<ServiceData> getServiceData() {
        return services;
    }

    public void setServiceData(ArrayList<ServiceData> services) {
        this.services = services;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getService_group_code() {
        return service_group_code;
    }

    public void setService_group_code(String service_group_code) {
        this.service_group_code = service_group_code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.service_group_code);
        // A null list is written as a count of -1 and the constructor's createTypedArrayList turns
        // it back into null.
        dest.writeTypedList(this.services);
    }

    protected ServiceGroupData(Parcel in) {
        this.name = in.readString();
        this.service_group_code = in.readString();
        this.services = in.createTypedArrayList(ServiceData.CREATOR);
    }

    public static final Creator<ServiceGroupData> CREATOR = new Creator<ServiceGroupData>() {
        @Override
        public ServiceGroupData createFromParcel(Parcel source) {
            return new ServiceGroupData(source);
        }

        @Override
        public ServiceGroupData[] newArray(int size) {
            return new ServiceGroupData[size];
        }
    };
}
