/*
 * Describes one service plan's name, its price as strings with and without tax, and a numeric
 * suggested trading balance, all parcelable. The four strings are written before the float, and
 * the Parcel constructor reads them back in the same order. toString builds a short multi-line
 * summary for display or logging.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlanServices implements Parcelable {

    /**
     * Amounts are kept as strings, so no arithmetic or formatting happens here; including,
     * excluding and tax values are stored independently, and nothing checks that they add up.
     */
    private String service_display_name, retailer_amount_including_tax
            ,retailer_amount_excluding_tax,retailer_tax_amount;


    /**
     * The only numeric field; it defaults to 0.0 until set or read from a parcel.
     */
    private float suggested_trading_balance;

    public PlanServices()
    {}

    public String getRetailer_amount_excluding_tax() {
        return retailer_amount_excluding_tax;
    }

    public void setRetailer_amount_excluding_tax(String retailer_amount_excluding_tax) {
        this.retailer_amount_excluding_tax = retailer_amount_excluding_tax;
    }

    public String getRetailer_tax_amount() {
        return retailer_tax_amount;
    }

    public void setRetailer_tax_amount(String retailer_tax_amount) {
        this.retailer_tax_amount = retailer_tax_amount;
    }


    @Override
    public String toString() {
        // The summary covers only the display name, the tax-inclusive amount and the trading
        // balance; for example a balance of 500 prints as 500.0 because the field is a float.
        return "\n~~~ Service Display Name: "+service_display_name+
                "\n~~~ Retailer Amount Including Tax: "+retailer_amount_including_tax+
                "\n~~~ Suggested Trading Balance: "+suggested_trading_balance+"\n";
    }

    public float getSuggested_trading_balance() {
        return suggested_trading_balance;
    }

    /**
     * The parameter is an int, which Java widens to float on assignment; for example 2500 is
     * stored as 2500.0.
     */
    public void setSuggested_trading_balance(int suggested_trading_balance) {
        this.suggested_trading_balance = suggested_trading_balance;
    }

    public String getRetailer_amount_including_tax() {
        return retailer_amount_including_tax;
    }

    public void setRetailer_amount_including_tax(String retailer_amount_including_tax) {
        this.retailer_amount_including_tax = retailer_amount_including_tax;
    }

    public String getService_display_name() {
        return service_display_name;
    }

    public void setService_display_name(String service_display_name) {
        this.service_display_name = service_display_name;
    }





    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.service_display_name);
        dest.writeString(this.retailer_amount_including_tax);
        dest.writeString(this.retailer_amount_excluding_tax);
        dest.writeString(this.retailer_tax_amount);
        // The float goes last, after the four strings, and the Parcel constructor reads it last
        // with readFloat.
        dest.writeFloat(this.suggested_trading_balance);
    }

    /**
     * Reads the fields back in the order they were written: display name, amount including tax,
     * amount excluding tax, tax amount, then the float balance.
     */
    protected PlanServices(Parcel in) {
        this.service_display_name = in.readString();
        this.retailer_amount_including_tax = in.readString();
        this.retailer_amount_excluding_tax = in.readString();
        this.retailer_tax_amount = in.readString();
        this.suggested_trading_balance = in.readFloat();
    }

    public static final Parcelable.Creator<PlanServices> CREATOR = new Parcelable.Creator<PlanServices>() {
        @Override
        public PlanServices createFromParcel(Parcel source) {
            return new PlanServices(source);
        }

        @Override
        public PlanServices[] newArray(int size) {
            return new PlanServices[size];
        }
    };
}
