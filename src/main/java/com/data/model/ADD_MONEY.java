package com.data.model;

import android.os.Parcel;

/** The ADD_MONEY step of onboarding_steps: a name and a status like every step (see KYC). */
public class ADD_MONEY extends KYC {

    protected ADD_MONEY(Parcel in) {
        super(in);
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
}
