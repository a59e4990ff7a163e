package com.data.model;

import android.os.Parcel;

/** The SERVICE_SETUP step of onboarding_steps: a name and a status like every step (see KYC). */
public class SERVICE_SETUP extends KYC {

    protected SERVICE_SETUP(Parcel in) {
        super(in);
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
}
