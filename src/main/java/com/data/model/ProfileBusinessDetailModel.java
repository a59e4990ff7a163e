/*
 * Plain holder for a business profile's name, proprietor, type, GSTIN, pincode, area and two
 * address lines, plus a nested GST document object. Unlike the surrounding models it is not
 * Parcelable, so it is only built and read through its constructor-free defaults and setters.
 */
package com.data.model;

public class ProfileBusinessDetailModel {

    /**
     * Every field is a String, including the pincode and pincode id, so nothing here checks
     * numeric form or length.
     */
    private String name, proprietor_name,business_type,gstin,business_pincode,business_pincode_id,business_area
    ,business_address_line_1,business_address_line_2;

    /**
     * Returns the stored document object itself rather than a copy, so changes a caller makes
     * through it alter this model.
     */
    public GST_Doc_Model getGST_ACKNOWLEDGEMENT_DOCUMENT() {
        return GST_ACKNOWLEDGEMENT_DOCUMENT;
    }

    /**
     * Replaces the eager default below; passing null removes that default, and later calls to the
     * getter then return null.
     */
    public void setGST_ACKNOWLEDGEMENT_DOCUMENT(GST_Doc_Model GST_ACKNOWLEDGEMENT_DOCUMENT) {
        this.GST_ACKNOWLEDGEMENT_DOCUMENT = GST_ACKNOWLEDGEMENT_DOCUMENT;
    }

    /**
     * Initialised when the object is created, so the getter never returns null unless the setter
     * has stored null.
     */
    private GST_Doc_Model  GST_ACKNOWLEDGEMENT_DOCUMENT = new GST_Doc_Model();



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProprietor_name() {
        return proprietor_name;
    }

    public void setProprietor_name(String proprietor_name) {
        this.proprietor_name = proprietor_name;
    }

    public String getBusiness_type() {
        return business_type;
    }

    public void setBusiness_type(String business_type) {
        this.business_type = business_type;
    }

    public String getGstin() {
        return gstin;
    }

    public void setGstin(String gstin) {
        this.gstin = gstin;
    }

    public String getBusiness_pincode() {
        return business_pincode;
    }

    public void setBusiness_pincode(String business_pincode) {
        this.business_pincode = business_pincode;
    }

    public String getBusiness_pincode_id() {
        return business_pincode_id;
    }

    public void setBusiness_pincode_id(String business_pincode_id) {
        this.business_pincode_id = business_pincode_id;
    }

    public String getBusiness_area() {
        return business_area;
    }

    public void setBusiness_area(String business_area) {
        this.business_area = business_area;
    }

    public String getBusiness_address_line_1() {
        return business_address_line_1;
    }

    public void setBusiness_address_line_1(String business_address_line_1) {
        this.business_address_line_1 = business_address_line_1;
    }

    public String getBusiness_address_line_2() {
        return business_address_line_2;
    }

    public void setBusiness_address_line_2(String business_address_line_2) {
        this.business_address_line_2 = business_address_line_2;
    }
}
