/*
 * Holds a personal name and a business name and makes them parcelable; Onboarding_Steps nests one
 * of these as its profile data. The two strings are written in a fixed order that the Parcel
 * constructor reads back.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Profile_Data implements Parcelable {

    private String personal_name;

    private String business_name;



    public Profile_Data() {}



    public String getPersonal_name() {
        return personal_name;
    }

    public void setPersonal_name(String personal_name) {
        this.personal_name = personal_name;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }






    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // business_name is written before personal_name, the reverse of the declaration order; the
        // constructor below reads them in this write order, so the two must change together.
        dest.writeString(this.business_name);
        dest.writeString(this.personal_name);
    }

    protected Profile_Data(Parcel in) {
        // Reads business_name first to match the write order; reading personal_name first would
        // swap the two names.
        this.business_name = in.readString();
        this.personal_name = in.readString();
    }

    public static final Creator<Profile_Data> CREATOR = new Creator<Profile_Data>() {
        @Override
        public Profile_Data createFromParcel(Parcel source) {
            return new Profile_Data(source);
        }

        @Override
        public Profile_Data[] newArray(int size) {
            return new Profile_Data[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
