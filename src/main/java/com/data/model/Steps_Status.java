/*
 * Holds three nested step objects and carries them across Android Parcel boundaries. The Parcel
 * constructor reads them in the same order that writeToParcel writes them: KYC, then ADD_MONEY,
 * then SERVICE_SETUP. Changing that order on only one side makes each read pick up another field's
 * bytes.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Steps_Status implements Parcelable {

    private KYC KYC;
    private ADD_MONEY ADD_MONEY;
    private SERVICE_SETUP SERVICE_SETUP;

    public Steps_Status() {
    }

    /**
     * Each readParcelable call loads the nested type with that type's own class loader. A field
     * that was null when written comes back as null.
     */
    protected Steps_Status(Parcel in) {
        KYC = in.readParcelable(KYC.class.getClassLoader());
        ADD_MONEY = in.readParcelable(ADD_MONEY.class.getClassLoader());
        SERVICE_SETUP = in.readParcelable(SERVICE_SETUP.class.getClassLoader());
    }

    public static final Creator<Steps_Status> CREATOR = new Creator<Steps_Status>() {
        @Override
        public Steps_Status createFromParcel(Parcel in) {
            return new Steps_Status(in);
        }

        @Override
        public Steps_Status[] newArray(int size) {
            return new Steps_Status[size];
        }
    };

    public com.data.model.KYC getKYC() {
        return KYC;
    }

    public void setKYC(com.data.model.KYC KYC) {
        this.KYC = KYC;
    }

    public com.data.model.ADD_MONEY getADD_MONEY() {
        return ADD_MONEY;
    }

    public void setADD_MONEY(com.data.model.ADD_MONEY ADD_MONEY) {
        this.ADD_MONEY = ADD_MONEY;
    }

    public com.data.model.SERVICE_SETUP getSERVICE_SETUP() {
        return SERVICE_SETUP;
    }

    public void setSERVICE_SETUP(com.data.model.SERVICE_SETUP SERVICE_SETUP) {
        this.SERVICE_SETUP = SERVICE_SETUP;
    }

    /**
     * A null field is written as a null marker rather than skipped, so the three slots always stay
     * in step with the reader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(KYC, flags);
        dest.writeParcelable(ADD_MONEY, flags);
        dest.writeParcelable(SERVICE_SETUP, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
