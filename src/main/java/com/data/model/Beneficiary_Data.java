/*
 * Groups a list of Added_Beneficiary entries and a list of PreviosRequest entries. The getters and
 * setters hand back and store the same list references, without copying, and the class has no
 * parcel support.
 */
package com.data.model;

import java.util.ArrayList;

public class Beneficiary_Data {
    private ArrayList<Added_Beneficiary> Beneficiary;
    /**
     * The field shares its name with its element type. Inside the type argument the name still
     * refers to the type.
     */
    private ArrayList<PreviosRequest> PreviosRequest;

    public ArrayList<Added_Beneficiary> getBeneficiary() {
        return Beneficiary;
    }

    public void setBeneficiary(ArrayList<Added_Beneficiary> beneficiary) {
        this.Beneficiary = beneficiary;
    }

    public ArrayList<PreviosRequest> getPreviosRequest() {
        return PreviosRequest;
    }

    public void setPreviosRequest(ArrayList<PreviosRequest> previosRequest) {
        this.PreviosRequest = previosRequest;
    }
}
