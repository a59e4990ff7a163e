/*
 * Carries one payment report entry as fifteen strings and makes it Parcelable so lists of entries
 * can be passed inside PaymentReportData. writeToParcel and the Parcel constructor are a matched
 * pair that write and read the strings in one fixed sequence, and CREATOR is what the platform and
 * createTypedArrayList call to rebuild each entry.
 */
package utility;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentReportModel implements Parcelable {
    /**
     * No field has an initializer, so every getter returns null until its setter runs or a parcel
     * fills it; callers must be ready for null in any field.
     */
    private String countercode;
    private String chequeno;
    private String chequedate;
    private String bankname;
    private String bank_account_no;
    private String mode;
    private String date;
    private String narration;
    private String status;
    private String deposit_date;
    private String receipt_url;
    /**
     * Kept as text, so nothing in this class parses or checks it as a number.
     */
    private String amount;
    private String cheque_bank_name;
    private String bank_ref_number;
    private String revoke_msg;

    public String getCountercode() {
        return countercode;
    }

    public void setCountercode(String countercode) {
        this.countercode = countercode;
    }

    public String getChequeno() {
        return chequeno;
    }

    public void setChequeno(String chequeno) {
        this.chequeno = chequeno;
    }

    public String getChequedate() {
        return chequedate;
    }

    public void setChequedate(String chequedate) {
        this.chequedate = chequedate;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getBank_account_no() {
        return bank_account_no;
    }

    public void setBank_account_no(String bank_account_no) {
        this.bank_account_no = bank_account_no;
    }

    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeposit_date() {
        return deposit_date;
    }

    public void setDeposit_date(String deposit_date) {
        this.deposit_date = deposit_date;
    }

    public String getReceipt_url() {
        return receipt_url;
    }

    public void setReceipt_url(String receipt_url) {
        this.receipt_url = receipt_url;
    }

    public String getCheque_bank_name() {
        return cheque_bank_name;
    }

    public void setCheque_bank_name(String cheque_bank_name) {
        this.cheque_bank_name = cheque_bank_name;
    }

    public String getBank_ref_number() {
        return bank_ref_number;
    }

    public void setBank_ref_number(String bank_ref_number) {
        this.bank_ref_number = bank_ref_number;
    }
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Leaves all fifteen fields null; used when an entry is built through setters rather than from
     * a parcel.
     */
    public PaymentReportModel() {
    }

    /**
     * Parcel carries no field names, so reads must follow writeToParcel's order exactly. Moving or
     * adding a field on one side only shifts every later value into the wrong field. Fifteen
     * strings are read, ending with revoke_msg.
     */
    protected PaymentReportModel(Parcel in) {
        countercode = in.readString();
        chequeno = in.readString();
        chequedate = in.readString();
        bankname = in.readString();
        bank_account_no = in.readString();
        mode = in.readString();
        date = in.readString();
        narration = in.readString();
        status = in.readString();
        deposit_date = in.readString();
        receipt_url = in.readString();
        amount = in.readString();
        cheque_bank_name = in.readString();
        bank_ref_number = in.readString();
        revoke_msg = in.readString();
    }

    /**
     * Parcelable requires a public static field with this name; createFromParcel delegates to the
     * Parcel constructor so the read order lives in one place.
     */
    public static final Creator<PaymentReportModel> CREATOR = new Creator<PaymentReportModel>() {
        @Override
        public PaymentReportModel createFromParcel(Parcel in) {
            return new PaymentReportModel(in);
        }

        @Override
        public PaymentReportModel[] newArray(int size) {
            // Only allocates an array of the requested size with every slot null; the caller fills
            // the entries.
            return new PaymentReportModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must go here and in the Parcel constructor at the same position.
        // revoke_msg is written last, after bank_ref_number, and read last in the same way.
        dest.writeString(countercode);
        // writeString accepts null and readString returns it as null, so fields that were never
        // set survive the round trip unchanged.
        dest.writeString(chequeno);
        dest.writeString(chequedate);
        dest.writeString(bankname);
        dest.writeString(bank_account_no);
        dest.writeString(mode);
        dest.writeString(date);
        dest.writeString(narration);
        dest.writeString(status);
        dest.writeString(deposit_date);
        dest.writeString(receipt_url);
        dest.writeString(amount);
        dest.writeString(cheque_bank_name);
        dest.writeString(bank_ref_number);
        dest.writeString(revoke_msg);
    }

    public String getRevoke_msg() {
        return revoke_msg;
    }

    public void setRevoke_msg(String revoke_msg) {
        this.revoke_msg = revoke_msg;
    }
}
