package com.data.model;

/**
 * A bank account the retailer added for cash payouts (PartyArr.Beneficiary[] of the payout start reply).
 */
public class Added_Beneficiary {
    private String id, beneficiary_name, account_number, bank_name, state, ifsc_code, account_type, status;

    public String getId() {
        return id;
    }

    public String getBeneficiary_name() {
        return beneficiary_name;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getState() {
        return state;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }

    public String getAccount_type() {
        return account_type;
    }

    public String getStatus() {
        return status;
    }
}
