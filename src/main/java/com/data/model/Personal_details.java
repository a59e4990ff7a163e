/*
 * Carries an error message and a completion flag for one profile section, parcelled as two strings
 * in a fixed order. Pending_details nests one of these as its personal section.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Personal_details implements Parcelable {

    /**
     * is_completed is kept as a String rather than a boolean, so callers must compare its text;
     * any value, or null, can be stored.
     */
    private String error_message,is_completed;


    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public String getIs_completed() {
        return is_completed;
    }

    public void setIs_completed(String is_completed) {
        this.is_completed = is_completed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // error_message is written first and is_completed second, and the Parcel constructor reads
        // them in that same order.
        dest.writeString(this.error_message);
        dest.writeString(this.is_completed);
    }

    public Personal_details() {
    }

    protected Personal_details(Parcel in) {
        this.error_message = in.readString();
        this.is_completed = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Personal_details> CREATOR = new Creator<Personal_details>() {
        @Override
        public Personal_details createFromParcel(Parcel source) {
            return new Personal_details(source);
        }

        @Override
        public Personal_details[] newArray(int size) {
            return new Personal_details[size];
        }
    };
}
