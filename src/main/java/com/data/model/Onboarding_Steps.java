/*
 * Groups a document record and a profile record into one object that Android can parcel. Both
 * fields are written as nested Parcelables and read back in the same order, with each class's own
 * class loader.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Onboarding_Steps implements Parcelable {

    private Document_Data files;

    private Profile_Data profile_data;



    public Onboarding_Steps()
    {}


    public Document_Data getFiles() {
        return files;
    }

    public void setFiles(Document_Data files) {
        this.files = files;
    }

    public Profile_Data getProfile_data() {
        return profile_data;
    }

    public void setProfile_data(Profile_Data profile_data) {
        this.profile_data = profile_data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the nested object's class name before its data, and it also
        // accepts null, so either field may be unset when this is parcelled.
        dest.writeParcelable(this.files, flags);
        dest.writeParcelable(this.profile_data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Onboarding_Steps(Parcel in) {
        // Passing the nested type's own class loader lets readParcelable find that class when it
        // rebuilds the object; the reads must follow the write order of files first, then
        // profile_data.
        this.files = in.readParcelable(Document_Data.class.getClassLoader());
        this.profile_data = in.readParcelable(Profile_Data.class.getClassLoader());
    }

    public static final Creator<Onboarding_Steps> CREATOR = new Creator<Onboarding_Steps>() {
        @Override
        public Onboarding_Steps createFromParcel(Parcel source) {
            return new Onboarding_Steps(source);
        }

        @Override
        public Onboarding_Steps[] newArray(int size) {
            return new Onboarding_Steps[size];
        }
    };
}
