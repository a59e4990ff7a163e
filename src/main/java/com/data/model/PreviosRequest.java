/*
 * Holds one earlier request's beneficiary and bank details, with its status, date, amount and
 * remark, all as strings, and lets Android parcel it. writeToParcel writes the ten strings in a
 * fixed order, and the Parcel constructor reads them in that same order. The no-argument
 * constructor creates an empty record to fill through the setters.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PreviosRequest implements Parcelable {

    /**
     * All ten values, including Amount and Request_Date, are plain strings; nothing here parses or
     * validates them, so their format is whatever the setter or the parcel supplied.
     */
    private String Benificiary_State,Bankname, Status, Request_Date, Amount, Revoked_Remark,Account_Type,
            Benificiary_Name,Account_Number,IFSC;

    public String getBenificiary_State() {
        return Benificiary_State;
    }

    public void setBenificiary_State(String benificiary_State) {
        // The capitalised field names are kept as they are, so each setter assigns without this,
        // because the parameter name differs in case.
        Benificiary_State = benificiary_State;
    }

    public String getBankname() {
        return Bankname;
    }

    public void setBankname(String bankname) {
        Bankname = bankname;
    }



    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getRequest_Date() {
        return Request_Date;
    }

    public void setRequest_Date(String request_Date) {
        Request_Date = request_Date;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getRevoked_Remark() {
        return Revoked_Remark;
    }

    public void setRevoked_Remark(String revoked_Remark) {
        Revoked_Remark = revoked_Remark;
    }

    public String getAccount_Type() {
        return Account_Type;
    }

    public void setAccount_Type(String account_Type) {
        Account_Type = account_Type;
    }

    public String getBenificiary_Name() {
        return Benificiary_Name;
    }

    public void setBenificiary_Name(String benificiary_Name) {
        Benificiary_Name = benificiary_Name;
    }

    public String getAccount_Number() {
        return Account_Number;
    }

    public void setAccount_Number(String account_Number) {
        Account_Number = account_Number;
    }

    public String getIFSC() {
        return IFSC;
    }

    public void setIFSC(String IFSC) {
        // Here the parameter has the same name as the field, so this is required; without it the
        // assignment would set the parameter to itself.
        this.IFSC = IFSC;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    public PreviosRequest()
    {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order, from Benificiary_State through IFSC, is the parcel layout; it follows the
        // field declaration order, and the Parcel constructor must match it line for line.
        dest.writeString(this.Benificiary_State);
        dest.writeString(this.Bankname);
        dest.writeString(this.Status);
        dest.writeString(this.Request_Date);
        dest.writeString(this.Amount);
        dest.writeString(this.Revoked_Remark);
        dest.writeString(this.Account_Type);
        dest.writeString(this.Benificiary_Name);
        dest.writeString(this.Account_Number);
        dest.writeString(this.IFSC);
    }

    /**
     * Reads the ten strings in the order they were written; readString returns null where null was
     * written, so fields left unset stay null.
     */
    protected PreviosRequest(Parcel in) {
        this.Benificiary_State = in.readString();
        this.Bankname = in.readString();
        this.Status = in.readString();
        this.Request_Date = in.readString();
        this.Amount = in.readString();
        this.Revoked_Remark = in.readString();
        this.Account_Type = in.readString();
        this.Benificiary_Name = in.readString();
        this.Account_Number = in.readString();
        this.IFSC = in.readString();
    }

    /**
     * The public static CREATOR that Android looks up by name to rebuild instances and arrays.
     */
    public static final Creator<PreviosRequest> CREATOR = new Creator<PreviosRequest>() {
        @Override
        public PreviosRequest createFromParcel(Parcel source) {
            return new PreviosRequest(source);
        }

        @Override
        public PreviosRequest[] newArray(int size) {
            return new PreviosRequest[size];
        }
    };
}
