/*
 * Holds lists of FetchServiceName entries split into eight groups and makes the whole set
 * parcelable. writeToParcel writes each group as a typed list in a fixed order, and the Parcel
 * constructor rebuilds each list with FetchServiceName.CREATOR in the same order. The only
 * constructor takes a Parcel, so in this code an instance is otherwise built only by CREATOR.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PlanGroupWise implements Parcelable {

    /**
     * Each capitalised field is a separate group list; the getters and setters hand out and store
     * the list references themselves, so changes a caller makes to a returned list show up in this
     * object.
     */
    private ArrayList<FetchServiceName> Digital_Wallet,Cashout,Shopping,MR,Travel,Collection
            ,Bill,Insurance;

    public ArrayList<FetchServiceName> getTravel() {
        return Travel;
    }

    public void setTravel(ArrayList<FetchServiceName> travel) {
        Travel = travel;
    }

    public ArrayList<FetchServiceName> getDigital_Wallet() {
        return Digital_Wallet;
    }

    public void setDigital_Wallet(ArrayList<FetchServiceName> digital_Wallet) {
        Digital_Wallet = digital_Wallet;
    }

    public ArrayList<FetchServiceName> getCashout() {
        return Cashout;
    }

    public void setCashout(ArrayList<FetchServiceName> cashout) {
        Cashout = cashout;
    }

    public ArrayList<FetchServiceName> getShopping() {
        return Shopping;
    }

    public void setShopping(ArrayList<FetchServiceName> shopping) {
        Shopping = shopping;
    }

    public ArrayList<FetchServiceName> getMR() {
        return MR;
    }

    public void setMR(ArrayList<FetchServiceName> MR) {
        this.MR = MR;
    }

    public ArrayList<FetchServiceName> getCollection() {
        return Collection;
    }

    public void setCollection(ArrayList<FetchServiceName> collection) {
        Collection = collection;
    }

    public ArrayList<FetchServiceName> getBill() {
        return Bill;
    }

    public void setBill(ArrayList<FetchServiceName> bill) {
        Bill = bill;
    }

    public ArrayList<FetchServiceName> getInsurance() {
        return Insurance;
    }

    public void setInsurance(ArrayList<FetchServiceName> insurance) {
        Insurance = insurance;
    }





    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a length followed by each element, and writes a null list as a
        // length of -1, so an unset group is kept as null instead of becoming an empty list.
        dest.writeTypedList(this.Digital_Wallet);
        dest.writeTypedList(this.Cashout);
        dest.writeTypedList(this.Shopping);
        dest.writeTypedList(this.MR);
        dest.writeTypedList(this.Travel);
        dest.writeTypedList(this.Collection);
        dest.writeTypedList(this.Bill);
        dest.writeTypedList(this.Insurance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected PlanGroupWise(Parcel in) {
        // Reads the groups in the write order: Digital_Wallet, Cashout, Shopping, MR, Travel,
        // Collection, Bill, Insurance. createTypedArrayList returns null for a group that was
        // written as null.
        this.Digital_Wallet = in.createTypedArrayList(FetchServiceName.CREATOR);
        this.Cashout = in.createTypedArrayList(FetchServiceName.CREATOR);
        this.Shopping = in.createTypedArrayList(FetchServiceName.CREATOR);
        this.MR = in.createTypedArrayList(FetchServiceName.CREATOR);
        this.Travel = in.createTypedArrayList(FetchServiceName.CREATOR);
        this.Collection = in.createTypedArrayList(FetchServiceName.CREATOR);
        this.Bill = in.createTypedArrayList(FetchServiceName.CREATOR);
        this.Insurance = in.createTypedArrayList(FetchServiceName.CREATOR);
    }

    /**
     * Android finds this static CREATOR by name; it delegates to the protected constructor.
     */
    public static final Creator<PlanGroupWise> CREATOR = new Creator<PlanGroupWise>() {
        @Override
        public PlanGroupWise createFromParcel(Parcel source) {
            return new PlanGroupWise(source);
        }

        @Override
        public PlanGroupWise[] newArray(int size) {
            return new PlanGroupWise[size];
        }
    };
}
