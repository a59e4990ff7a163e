/*
 * Holds a list of retailer plans and carries it across an Android Parcel as a single typed list of
 * Retailer_Plan_Model entries. Its only constructor reads from a Parcel, so instances come from
 * CREATOR or from outside code that fills the list through setData.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Retailer_Plan_Data_Model implements Parcelable
{
    private ArrayList<Retailer_Plan_Model> data;

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * model and in what writeToParcel writes next.
     */
    public ArrayList<Retailer_Plan_Model> getData() {
        return data;
    }

    public void setData(ArrayList<Retailer_Plan_Model> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a count followed by each element; a null list is written as a
        // count of -1, and createTypedArrayList in the constructor reads that back as null.
        dest.writeTypedList(this.data);
    }

    protected Retailer_Plan_Data_Model(Parcel in) {
        this.data = in.createTypedArrayList(Retailer_Plan_Model.CREATOR);
    }

    public static final Creator<Retailer_Plan_Data_Model> CREATOR = new Creator<Retailer_Plan_Data_Model>() {
        @Override
        public Retailer_Plan_Data_Model createFromParcel(Parcel source) {
            return new Retailer_Plan_Data_Model(source);
        }

        @Override
        public Retailer_Plan_Data_Model[] newArray(int size) {
            return new Retailer_Plan_Data_Model[size];
        }
    };
}
