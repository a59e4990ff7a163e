/*
 * Wraps a list of BankDetailDataModel entries under bank_details. The setter keeps the caller's
 * list reference, and there is no parcel support.
 */
package com.data.model;

import java.util.ArrayList;

public class BankDetailModel {


    ArrayList<BankDetailDataModel> bank_details;

    public ArrayList<BankDetailDataModel> getBank_details() {
        return bank_details;
    }

    public void setBank_details(ArrayList<BankDetailDataModel> bank_details) {
        this.bank_details = bank_details;
    }

}
