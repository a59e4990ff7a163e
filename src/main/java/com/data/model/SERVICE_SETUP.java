package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One onboarding step of login_data's onboarding_steps (and the onboarding reply's steps_status):
 * its display name and its status ("completed", "skipped", "pending", ...).
 */
public class SERVICE_SETUP implements Parcelable {

    private String name;
    private String status;

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    protected SERVICE_SETUP(Parcel in) {
        name = in.readString();
        status = in.readString();
    }

    public static final Creator<SERVICE_SETUP> CREATOR = new Creator<SERVICE_SETUP>() {
        @Override
        public SERVICE_SETUP createFromParcel(Parcel in) {
            return new SERVICE_SETUP(in);
        }

        @Override
        public SERVICE_SETUP[] newArray(int size) {
            return new SERVICE_SETUP[size];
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
