/*
 * Pairs the pending per-section details with an overall profile-completed flag and makes both
 * parcelable. The nested Pending_details is written first as a Parcelable, followed by the flag
 * string, and the Parcel constructor reads them in that order.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Profile_completion implements Parcelable {

    private Pending_details pending_details;

    /**
     * The overall flag is stored as a String, so callers compare its text; nothing here ties it to
     * the completion values inside pending_details.
     */
    private String is_profile_completed;


    public Pending_details getPending_details() {
        return pending_details;
    }

    public void setPending_details(Pending_details pending_details) {
        this.pending_details = pending_details;
    }

    public String getIs_profile_completed() {
        return is_profile_completed;
    }

    public void setIs_profile_completed(String is_profile_completed) {
        this.is_profile_completed = is_profile_completed;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable accepts a null pending_details, so the object can be parcelled before
        // its details are set.
        dest.writeParcelable(this.pending_details, flags);
        dest.writeString(this.is_profile_completed);
    }

    public Profile_completion() {
    }

    protected Profile_completion(Parcel in) {
        // Pending_details' class loader lets the nested object be rebuilt; the string is read
        // after it to follow the write order.
        this.pending_details = in.readParcelable(Pending_details.class.getClassLoader());
        this.is_profile_completed = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Profile_completion> CREATOR = new Creator<Profile_completion>() {
        @Override
        public Profile_completion createFromParcel(Parcel source) {
            return new Profile_completion(source);
        }

        @Override
        public Profile_completion[] newArray(int size) {
            return new Profile_completion[size];
        }
    };
}
