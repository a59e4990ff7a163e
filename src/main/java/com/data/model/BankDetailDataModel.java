/*
 * Read-only holder for one bank account of the retailer. Every field is a String, including the
 * primary flag and the status codes, so comparisons must be text comparisons such as
 * "2".equals(getStatus()). Parsing them as numbers would break on a null or empty value.
 */
package com.data.model;

/**
 * One bank account of the retailer (profile data.bank_details[]). status: "1" pending, "2"
 * approved, "3" rejected; verificationStatus: the penny-drop check, e.g. "PENDING".
 */
public class BankDetailDataModel {
    private String id;
    /**
     * Kept as text, not a boolean; test it with equals against the value the reply uses.
     */
    private String is_primary;
    private String account_number;
    private String account_type;
    private String bank_branch;
    private String bank_name;
    private String ifsc_code;
    private String city;
    private String state;
    private String beneficiary_name;
    /**
     * Free text; nothing here maps values outside the three codes of the class comment, so callers
     * must handle an unknown or null status themselves.
     */
    private String status;
    private String verificationStatus;
    private String cancelled_cheque_s3_url;

    public String getId() {
        return id;
    }

    public String getIs_primary() {
        return is_primary;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getAccount_type() {
        return account_type;
    }

    public String getBank_branch() {
        return bank_branch;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getBeneficiary_name() {
        return beneficiary_name;
    }

    public String getStatus() {
        return status;
    }

    public String getVerificationStatus() {
        return verificationStatus;
    }

    public String getCancelled_cheque_s3_url() {
        return cancelled_cheque_s3_url;
    }
}
