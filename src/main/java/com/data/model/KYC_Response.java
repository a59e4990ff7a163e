/*
 * Carries the outcome of identity checks as plain text: a status and an error message for each of
 * two checks, plus two completion flags. Every field is a String with its own getter and setter,
 * and the class has no logic.
 */
package com.data.model;

public class KYC_Response {





    private String aadhar_status;



    private String pan_status;


    /**
     * Stored as a String, not a boolean, so any test of completion is a text comparison and must
     * allow for null.
     */
    private String is_kyc_completed;


    private String is_onboarding_completed;

    /**
     * Error messages sit beside the matching status fields, but nothing here ties a message to a
     * status, so either can be set without the other.
     */
    private String aadhar_error_message;
    private String pan_error_message;


    public String getAadhar_status() {
        return aadhar_status;
    }

    public void setAadhar_status(String aadhar_status) {
        this.aadhar_status = aadhar_status;
    }

    public String getPan_status() {
        return pan_status;
    }

    public void setPan_status(String pan_status) {
        this.pan_status = pan_status;
    }

    public String getIs_kyc_completed() {
        return is_kyc_completed;
    }

    public void setIs_kyc_completed(String is_kyc_completed) {
        this.is_kyc_completed = is_kyc_completed;
    }

    public String getIs_onboarding_completed() {
        return is_onboarding_completed;
    }

    public void setIs_onboarding_completed(String is_onboarding_completed) {
        this.is_onboarding_completed = is_onboarding_completed;
    }

    public String getAadhar_error_message() {
        return aadhar_error_message;
    }

    public void setAadhar_error_message(String aadhar_error_message) {
        this.aadhar_error_message = aadhar_error_message;
    }

    public String getPan_error_message() {
        return pan_error_message;
    }

    public void setPan_error_message(String pan_error_message) {
        this.pan_error_message = pan_error_message;
    }

}
