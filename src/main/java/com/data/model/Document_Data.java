/*
 * Groups five Aadhar_Card_Data slots, one each for PAN, AADHAR_CARD, DRIVING_LICENSE, PASSPORT and
 * VOTER_ID, and parcels them. Each slot goes through writeParcelable, which stores the class name
 * with the data, so empty slots are allowed and the order of slots is the wire layout. The
 * constructor reads the slots back in the same order they are written.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Document_Data implements Parcelable {
    private Aadhar_Card_Data PAN;
    private Aadhar_Card_Data AADHAR_CARD;
    private Aadhar_Card_Data DRIVING_LICENSE;
    private Aadhar_Card_Data PASSPORT;
    private Aadhar_Card_Data VOTER_ID;

    public Aadhar_Card_Data getDRIVING_LICENSE() {
        return DRIVING_LICENSE;
    }

    public void setDRIVING_LICENSE(Aadhar_Card_Data DRIVING_LICENSE) {
        this.DRIVING_LICENSE = DRIVING_LICENSE;
    }

    public Aadhar_Card_Data getPASSPORT() {
        return PASSPORT;
    }

    public void setPASSPORT(Aadhar_Card_Data PASSPORT) {
        this.PASSPORT = PASSPORT;
    }

    public Aadhar_Card_Data getVOTER_ID() {
        return VOTER_ID;
    }

    public void setVOTER_ID(Aadhar_Card_Data VOTER_ID) {
        this.VOTER_ID = VOTER_ID;
    }

    public Document_Data() {
    }

    public Aadhar_Card_Data getAADHAR_CARD() {
        return AADHAR_CARD;
    }

    public void setAADHAR_CARD(Aadhar_Card_Data AADHAR_CARD) {
        this.AADHAR_CARD = AADHAR_CARD;
    }

    public Aadhar_Card_Data getPAN() {
        return PAN;
    }

    public void setPAN(Aadhar_Card_Data PAN) {
        this.PAN = PAN;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any slot may be null; writeParcelable records null and readParcelable returns null for
        // it.
        dest.writeParcelable(PAN, flags);
        dest.writeParcelable(AADHAR_CARD, flags);
        dest.writeParcelable(DRIVING_LICENSE, flags);
        dest.writeParcelable(PASSPORT, flags);
        dest.writeParcelable(VOTER_ID, flags);



    }

    /**
     * Reads the slots in the same order as writeParcelable: PAN, AADHAR_CARD, DRIVING_LICENSE,
     * PASSPORT, VOTER_ID. A class loader is passed so the stored class names can be resolved.
     */
    protected Document_Data(Parcel in) {
        PAN = in.readParcelable(PanCard_Data.class.getClassLoader());
        AADHAR_CARD = in.readParcelable(Aadhar_Card_Data.class.getClassLoader());
        // DRIVING_LICENSE, PASSPORT and VOTER_ID all use the Aadhar_Card_Data loader, matching
        // their declared type.
        DRIVING_LICENSE= in.readParcelable(Aadhar_Card_Data.class.getClassLoader());
        PASSPORT = in.readParcelable(Aadhar_Card_Data.class.getClassLoader());
        VOTER_ID = in.readParcelable(Aadhar_Card_Data.class.getClassLoader());

    }

    public static final Creator<Document_Data> CREATOR = new Creator<Document_Data>() {
        @Override
        public Document_Data createFromParcel(Parcel in) {
            return new Document_Data(in);
        }

        @Override
        public Document_Data[] newArray(int size) {
            return new Document_Data[size];
        }
    };


}
