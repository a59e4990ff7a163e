/*
 * Carries one KYC document entry between Android screens as a Parcelable. writeToParcel and the
 * Parcel constructor must agree on field order, because a Parcel is read back by position and not
 * by name.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One KYC document on file: its review status and number. position is the document-type spinner
 * index set by the KYC screen, not part of the JSON.
 */
public class Aadhar_Card_Data implements Parcelable {
    private String status;
    private String document_number;
    private int position;

    public String getStatus() {
        return status;
    }

    public String getDocument_number() {
        return document_number;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Writes status, then document number, then position. The Parcel constructor reads them back
     * in exactly this order, so any new field must go in at the same place in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(document_number);
        dest.writeInt(position);
    }

    protected Aadhar_Card_Data(Parcel in) {
        status = in.readString();
        document_number = in.readString();
        position = in.readInt();
    }

    public static final Creator<Aadhar_Card_Data> CREATOR = new Creator<Aadhar_Card_Data>() {
        @Override
        public Aadhar_Card_Data createFromParcel(Parcel in) {
            return new Aadhar_Card_Data(in);
        }

        @Override
        public Aadhar_Card_Data[] newArray(int size) {
            return new Aadhar_Card_Data[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
