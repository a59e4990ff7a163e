/*
 * Holds the beneficiary list that Gson fills from the beneficiary JSON, one BenefDetailDataModel
 * per saved account.
 */
package com.misavia.payoutonline;

import java.util.ArrayList;

public class BenifDetails {

    ArrayList<BenefDetailDataModel> benfDetails;

    public ArrayList<BenefDetailDataModel> getbenfDetails() {
        return benfDetails;
    }

    public void setbenfDetails(ArrayList<BenefDetailDataModel> benfDetails) {
        this.benfDetails = benfDetails;
    }

}
