package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One onboarding step of login_data's onboarding_steps (and the onboarding reply's steps_status):
 * its display name and its status ("completed", "skipped", "pending", ...).
 */
public class ADD_MONEY implements Parcelable {

    private String name;
    private String status;

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    protected ADD_MONEY(Parcel in) {
        name = in.readString();
        status = in.readString();
    }

    public static final Creator<ADD_MONEY> CREATOR = new Creator<ADD_MONEY>() {
        @Override
        public ADD_MONEY createFromParcel(Parcel in) {
            return new ADD_MONEY(in);
        }

        @Override
        public ADD_MONEY[] newArray(int size) {
            return new ADD_MONEY[size];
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
