package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One onboarding step of login_data's onboarding_steps (and the onboarding reply's steps_status):
 * its display name and its status ("completed", "skipped", "pending", ...).
 */
public class KYC implements Parcelable {

    private String name;
    private String status;

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    protected KYC(Parcel in) {
        name = in.readString();
        status = in.readString();
    }

    public static final Creator<KYC> CREATOR = new Creator<KYC>() {
        @Override
        public KYC createFromParcel(Parcel in) {
            return new KYC(in);
        }

        @Override
        public KYC[] newArray(int size) {
            return new KYC[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
