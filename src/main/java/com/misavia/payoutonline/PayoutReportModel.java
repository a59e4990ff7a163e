/*
 * Holds one payout transaction as plain strings and moves it between Android components as a
 * Parcel. writeToParcel writes the seventeen fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two lists must change
 * together. The getters are what the report adapter reads when filling a row and deciding whether
 * ticket actions show.
 */
package com.misavia.payoutonline;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every value, including Amount and the dates, is kept as text, so no number or date parsing
 * happens here; any field may be null.
 */
public class PayoutReportModel implements Parcelable {

    private String serno;
    private String Date;
    private String Trans_No;
    private String Bank_Ref_No;
    private String Snd_Trans_No;
    private String Mode;
    private String Amount;
    private String Trans_status;
    private String fund_transfer_status;
    private String refund_status;
    private String Refund_Date;
    private String benfName;
    private String accountNo;
    private String accountType;
    private String bankName;
    private String bankState;
    private String bankIFSC;


    /**
     * Empty instance to be filled through the setters; every field starts null.
     */
    public PayoutReportModel() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them; parcel strings carry no
     * names, so a swapped pair would load, for example, Trans_No into Date without any error.
     */
    protected PayoutReportModel(Parcel in) {
        serno = in.readString();
        Date = in.readString();
        Trans_No = in.readString();
        Bank_Ref_No = in.readString();
        Snd_Trans_No = in.readString();
        Mode = in.readString();
        Amount = in.readString();
        Trans_status = in.readString();
        fund_transfer_status = in.readString();
        refund_status = in.readString();
        Refund_Date = in.readString();
        benfName = in.readString();
        accountNo = in.readString();
        accountType = in.readString();
        bankName = in.readString();
        bankState = in.readString();
        bankIFSC = in.readString();
    }

    /**
     * Static factory Android requires for Parcelable types; it rebuilds instances from a Parcel
     * and allocates typed arrays of them.
     */
    public static final Creator<PayoutReportModel> CREATOR = new Creator<PayoutReportModel>() {
        @Override
        public PayoutReportModel createFromParcel(Parcel in) {
            return new PayoutReportModel(in);
        }

        @Override
        public PayoutReportModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new PayoutReportModel[size];
        }
    };

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    /**
     * Status text the adapter compares with "hold", ignoring case, to decide whether the ticket
     * actions show.
     */
    public String getTrans_status() {
        return Trans_status;
    }

    public void setTrans_status(String trans_status) {
        Trans_status = trans_status;
    }

    public String getTrans_No() {
        return Trans_No;
    }

    public void setTrans_No(String trans_No) {
        Trans_No = trans_No;
    }

    public String getMode() {
        return Mode;
    }

    public void setMode(String mode) {
        Mode = mode;
    }

    public String getSerno() {
        return serno;
    }

    public void setSerno(String serno) {
        this.serno = serno;
    }

    /**
     * Sender transaction number; the adapter shows it and passes it, trimmed, to both ticket
     * screens, so it must be non-null when a ticket button is tapped.
     */
    public String getSnd_Trans_No() {
        return Snd_Trans_No;
    }

    public void setSnd_Trans_No(String snd_Trans_No) {
        Snd_Trans_No = snd_Trans_No;
    }

    public String getFund_transfer_status() {
        return fund_transfer_status;
    }

    public void setFund_transfer_status(String fund_transfer_status) {
        this.fund_transfer_status = fund_transfer_status;
    }

    public String getRefund_status() {
        return refund_status;
    }

    public void setRefund_status(String refund_status) {
        this.refund_status = refund_status;
    }

    public String getRefund_Date() {
        return Refund_Date;
    }

    public void setRefund_Date(String refund_Date) {
        Refund_Date = refund_Date;
    }

    public String getBenfName() {
        return benfName;
    }

    public void setBenfName(String benfName) {
        this.benfName = benfName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankState() {
        return bankState;
    }

    public void setBankState(String bankState) {
        this.bankState = bankState;
    }

    public String getBankIFSC() {
        return bankIFSC;
    }

    public void setBankIFSC(String bankIFSC) {
        this.bankIFSC = bankIFSC;
    }

    public String getBank_Ref_No() {
        return Bank_Ref_No;
    }

    public void setBank_Ref_No(String bank_Ref_No) {
        Bank_Ref_No = bank_Ref_No;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with the Parcel constructor: seventeen strings, serno first
        // and bankIFSC last; a null field is written as null and read back as null.
        dest.writeString(serno);
        dest.writeString(Date);
        dest.writeString(Trans_No);
        dest.writeString(Bank_Ref_No);
        dest.writeString(Snd_Trans_No);
        dest.writeString(Mode);
        dest.writeString(Amount);
        dest.writeString(Trans_status);
        dest.writeString(fund_transfer_status);
        dest.writeString(refund_status);
        dest.writeString(Refund_Date);
        dest.writeString(benfName);
        dest.writeString(accountNo);
        dest.writeString(accountType);
        dest.writeString(bankName);
        dest.writeString(bankState);
        dest.writeString(bankIFSC);
    }
}
