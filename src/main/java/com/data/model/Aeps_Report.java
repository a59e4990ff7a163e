/*
 * Carries one transaction report row as plain strings plus three Boolean complaint flags, with
 * getters, setters and a Parcelable round trip. writeToParcel and the Parcel constructor handle
 * all 23 fields in one fixed sequence that differs from declaration order, with bank near the end,
 * so a new field has to go into both at the same position. The Boolean flags travel as strings.
 * getTransServiceGroup is the only getter that replaces null, giving an empty string.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Aeps_Report implements Parcelable {
    /**
     * Amounts, margins and dates are all kept as the strings received; nothing here parses or
     * checks them.
     */
    private String   response,Settlement_Status, bank,Amount,Service,Date,Credit_date,Trans_status,Trans_No,Aadhaar,serno,Margin,provider_id,Snd_Trans_No,CustomerMobileNo;
    /**
     * Boxed Booleans, so they are null until set; after a parcel round trip they are never null.
     */
    private Boolean showComplaintButtons,attachmentRequired,isManualComplaintAllowed;
    private String message,report_key,manualComplaintUrl,TransServiceGroupId,TransServiceGroup;

    public Aeps_Report() {
    }

    /**
     * getProvideId and setProvideId read and write the field provider_id.
     */
    public String getProvideId() {

        return provider_id;
    }

    public void setProvideId(String provideId) {
        this.provider_id = provideId;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getReportKey() {
        return report_key;
    }
    public void setReportKey(String reportKey) {
        this.report_key = reportKey;
    }

    public String getSettlement_Status() {
        return Settlement_Status;
    }

    public void setSettlement_Status(String settlement) {
        this.Settlement_Status = settlement;
    }

    public String getAmount() {
        return Amount;
    }
    public void setAmount(String amount) {
        this.Amount = amount;
    }

    public String getService() {
        return Service;
    }

    public void setService(String service) {
        this.Service = service;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    public String getCredit_date() {
        return Credit_date;
    }

    public void setCredit_date(String credit_date) {
        this.Credit_date = credit_date;
    }

    public String getTrans_status() {
        return Trans_status;
    }

    public void setTrans_status(String trans_status) {
        this.Trans_status = trans_status;
    }

    public String getTrans_No() {
        return Trans_No;
    }

    public void setTrans_No(String trans_No) {
        this.Trans_No = trans_No;
    }

    public String getAadhaar() {
        return Aadhaar;
    }

    public void setAadhaar(String aadhaar) {
        this.Aadhaar = aadhaar;
    }

    public String getSerno() {
        return serno;
    }

    public void setSerno(String serno) {
        this.serno = serno;
    }

    public String getMargin() {
        return Margin;
    }

    public void setMargin(String margin) {
        this.Margin = margin;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSnd_Trans_No() {
        return Snd_Trans_No;
    }

    public void setSnd_Trans_No(String snd_Trans_No) {
        this.Snd_Trans_No = snd_Trans_No;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes set the layout that the Parcel constructor reads back. Both lists have to
        // stay aligned, because every slot holds a string and a shift would go unnoticed.
        dest.writeString( response);
        dest.writeString( Settlement_Status);
        dest.writeString( Amount);
        dest.writeString( Service);
        dest.writeString( Date);
        dest.writeString( Credit_date);
        dest.writeString( Trans_status);
        dest.writeString( Trans_No);
        dest.writeString( Aadhaar);
        dest.writeString( serno);
        dest.writeString( Margin);
        dest.writeString( provider_id);
        dest.writeString( Snd_Trans_No);
        dest.writeString(CustomerMobileNo);
        dest.writeString(TransServiceGroupId);
        dest.writeString(TransServiceGroup);
        // String.valueOf on a Boolean gives "true", "false" or "null". Boolean.valueOf on the read
        // side returns true only for "true", ignoring case.
        dest.writeString(String.valueOf(showComplaintButtons));
        dest.writeString(message);
        dest.writeString(String.valueOf(attachmentRequired));
        dest.writeString(String.valueOf(isManualComplaintAllowed));
        dest.writeString(manualComplaintUrl);
        dest.writeString(bank);
        dest.writeString(report_key);

    }
    /**
     * Reads in exactly the order writeToParcel wrote. If the two fall out of step, values land in
     * the wrong fields without any error, since all of them are strings.
     */
    protected Aeps_Report(Parcel in)
    {
        response = in.readString();
        Settlement_Status = in.readString();
        Amount = in.readString();
        Service = in.readString();
        Date = in.readString();
        Credit_date = in.readString();
        Trans_status = in.readString();
        Trans_No = in.readString();
        Aadhaar = in.readString();
        serno = in.readString();
        Margin = in.readString();
        provider_id = in.readString();
        Snd_Trans_No = in.readString();
        CustomerMobileNo= in.readString();
        TransServiceGroupId = in.readString();
        TransServiceGroup = in.readString();
        // Example: a flag left null before parceling is written as "null" and restored here as
        // Boolean.FALSE, not null. Its two neighbour flags behave the same way.
        showComplaintButtons = Boolean.valueOf(in.readString());
        message = in.readString();
        attachmentRequired = Boolean.valueOf(in.readString());
        isManualComplaintAllowed = Boolean.valueOf(in.readString());
        manualComplaintUrl = in.readString();
        bank=in.readString();
        report_key = in.readString();

    }
    public static final Creator<Aeps_Report > CREATOR = new Creator<Aeps_Report >() {
        @Override
        public Aeps_Report createFromParcel(Parcel in) {
            return new Aeps_Report(in);
        }
        @Override
        public Aeps_Report[] newArray(int size) {
            return new Aeps_Report[size];
        }
    };
    public String getCustomerMobileNo() {
        return CustomerMobileNo;
    }
    public void setCustomerMobileNo(String customerMobileNo) {
        CustomerMobileNo = customerMobileNo;
    }

    public String getTransServiceGroupId() {
        return TransServiceGroupId;
    }
    public void setTransServiceGroupId(String transServiceGroupId) {
        TransServiceGroupId = transServiceGroupId;
    }

    /**
     * Returns "" instead of null, so callers can compare or display it without a null check. The
     * stored field itself stays null.
     */
    public String getTransServiceGroup() {
        if (TransServiceGroup != null)
            return TransServiceGroup;
        else
            return "";
    }
    public void setManualComplaintUrl(String manualComplaintUrl) {
        this.manualComplaintUrl = manualComplaintUrl;
    }
    public String getManualComplaintUrl() {
        return manualComplaintUrl;
    }
    public void setTransServiceGroup(String transServiceGroup) {
        TransServiceGroup = transServiceGroup;
    }
    public Boolean getShowComplaintButtons() {
        return showComplaintButtons;
    }
    public void setShowComplaintButtons(Boolean showComplaintButtons) {
        this.showComplaintButtons = showComplaintButtons;
    }
    /**
     * Returns the boxed value. Using a never-set flag in a boolean condition unboxes null and
     * throws NullPointerException.
     */
    public Boolean isAttachmentRequired() {
        return attachmentRequired;
    }
    public void setAttachmentRequired(Boolean attachmentRequired) {
        this.attachmentRequired = attachmentRequired;
    }
    public Boolean isManualComplaintAllowed() {
        return isManualComplaintAllowed;
    }
    public void setManualComplaintAllowed(Boolean manualComplaintAllowed) {
        isManualComplaintAllowed = manualComplaintAllowed;
    }

    /**
     * getBank_name and setBank_name read and write the field bank.
     */
    public String getBank_name() {
        return bank;
    }

    public void setBank_name(String bank) {
        this.bank = bank;
    }
}
