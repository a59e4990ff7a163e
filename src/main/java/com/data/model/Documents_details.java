/*
 * Same shape as Business_details: two strings, error_message and is_completed, parcelled in that
 * order and read back in that order. is_completed is text, so its value is compared as a string.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Documents_details implements Parcelable {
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

    /**
     * Positional writes: error_message first, then is_completed, matching the constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(error_message);
        dest.writeString(is_completed);

    }

    public Documents_details() {
    }



    /**
     * A null in either field comes back as null, because writeString and readString carry null.
     */
    protected Documents_details(Parcel in)
    {
        error_message = in.readString();
        is_completed = in.readString();

    }
    public static final Creator<Documents_details > CREATOR = new Creator<Documents_details >() {
        @Override
        public Documents_details  createFromParcel(Parcel in) {
            return new Documents_details (in);
        }
        @Override
        public Documents_details [] newArray(int size) {
            return new Documents_details [size];
        }
    };



    @Override
    public int describeContents() {
        return 0;
    }
}
