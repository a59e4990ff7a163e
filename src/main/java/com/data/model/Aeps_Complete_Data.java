/*
 * Holds a response envelope of error, code and message strings plus a list of Aeps_Report rows,
 * and lets Android pass it between components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, three strings then the typed list, because
 * a Parcel is read back by position.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Aeps_Complete_Data  implements Parcelable
{
    private String error,code,msg;
    private ArrayList<Aeps_Report> data;

    public Aeps_Complete_Data() {
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * getResult and setResult read and write the field named data, so the list here is the one the
     * parcel code writes last.
     */
    public ArrayList<Aeps_Report> getResult() {
        return data;
    }

    public void setResult(ArrayList<Aeps_Report> result) {
        this.data = result;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(error);
        dest.writeString(code);
        dest.writeString(msg);
        // writeTypedList has each row write itself through Aeps_Report.writeToParcel; a null list
        // is recorded as such, and createTypedArrayList then returns null.
        dest.writeTypedList(data);



    }

    protected Aeps_Complete_Data (Parcel in)
    {
        error=in.readString();
        code=in.readString();
        msg=in.readString();
        // Stays last to mirror writeToParcel, and rebuilds each row through Aeps_Report.CREATOR.
        data= in.createTypedArrayList(Aeps_Report.CREATOR);
    }

    public static final Creator<Aeps_Complete_Data > CREATOR = new Creator<Aeps_Complete_Data >() {
        @Override
        public Aeps_Complete_Data  createFromParcel(Parcel in) {
            return new Aeps_Complete_Data (in);
        }
        @Override
        public Aeps_Complete_Data [] newArray(int size) {
            return new Aeps_Complete_Data [size];
        }
    };
}
