/*
 * Wraps a list of PaymentReportModel so the whole result can travel as one Parcelable, for example
 * inside an Intent or Bundle. writeToParcel writes the list as a typed list and the Parcel
 * constructor rebuilds it with PaymentReportModel.CREATOR, so both directions rely on that class
 * keeping its own field order.
 */
package utility;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PaymentReportData implements Parcelable {
    /**
     * Null after the no-argument constructor until setResult runs; a null list is written as such
     * and read back as null.
     */
    private ArrayList<PaymentReportModel> response;

    public PaymentReportData() {
    }

    protected PaymentReportData(Parcel in) {
        response = in.createTypedArrayList(PaymentReportModel.CREATOR);
    }

    public static final Creator<PaymentReportData> CREATOR = new Creator<PaymentReportData>() {
        @Override
        public PaymentReportData createFromParcel(Parcel in) {
            return new PaymentReportData(in);
        }

        @Override
        public PaymentReportData[] newArray(int size) {
            return new PaymentReportData[size];
        }
    };

    public ArrayList<PaymentReportModel> getResult() {
        return response;
    }

    public void setResult(ArrayList<PaymentReportModel> response) {
        this.response = response;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(response);
    }


}
