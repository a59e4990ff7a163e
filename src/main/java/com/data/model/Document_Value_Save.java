/*
 * Holds three strings, doc_number, doc_user_name and valid_till, with no parcel support.
 * valid_till is kept as text with no date parsing or range check.
 */
package com.data.model;

public class Document_Value_Save {
    private String doc_number,doc_user_name,valid_till;

    public String getValid_till() {
        return valid_till;
    }

    public void setValid_till(String valid_till) {
        this.valid_till = valid_till;
    }

    public String getDoc_user_name() {
        return doc_user_name;
    }

    public void setDoc_user_name(String doc_user_name) {
        this.doc_user_name = doc_user_name;
    }

    public String getDoc_number() {
        return doc_number;
    }

    public void setDoc_number(String doc_number) {
        this.doc_number = doc_number;
    }
}
