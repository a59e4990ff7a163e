/*
 * Represents one requested document with its status, holder, validity and file list, and defines
 * equality on the type field alone. equals matches another instance by exact type, or a
 * Document_View_Data by type ignoring case, and hashCode hashes only type. Because contains and
 * indexOf call equals on their argument, a list of Document_View_Data can be searched with an
 * instance of this class.
 */
package com.data.model;

import java.util.ArrayList;

public class My_Requested_Document_Data {
    private String status;
    private String authoriser_name;
    private String created_at;
    private String type;
    private String remarks;


    /**
     * A boolean with accessors isFilled and setIsFilled. It plays no part in equals or hashCode.
     */
    private boolean isFilled;
    private String has_validity;
    private String valid_till;
    private String mode;
    private String document_holder_name;
    private String updated_at;
    private String document_number;
    private String doc_display_name;
    /**
     * File details are kept as a list of DocumentFilesDetail, which is null until setFiles is
     * called.
     */
    private ArrayList<DocumentFilesDetail> files;


    public ArrayList<DocumentFilesDetail> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<DocumentFilesDetail> files) {
        this.files = files;
    }

    public boolean isFilled() {
        return isFilled;
    }

    public void setIsFilled(boolean filled) {
        isFilled = filled;
    }

    public String getHas_validity() {
        return has_validity;
    }

    public void setHas_validity(String has_validity) {
        this.has_validity = has_validity;
    }

    public String getDocument_holder_name() {
        return document_holder_name;
    }

    public void setDocument_holder_name(String document_holder_name) {
        this.document_holder_name = document_holder_name;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getDocument_number() {
        return document_number;
    }

    public void setDocument_number(String document_number) {
        this.document_number = document_number;
    }

    public String getDoc_display_name() {
        return doc_display_name;
    }

    public void setDoc_display_name(String doc_display_name) {
        this.doc_display_name = doc_display_name;
    }

    private String s3_url;

    public String getS3_url() {
        return s3_url;
    }

    public void setS3_url(String s3_url) {
        this.s3_url = s3_url;
    }



    @Override
    public boolean equals(Object ob) {

        System.out.println("----------------------------");
        // The identity check comes first, so an object equals itself even when type is null.
        if (this == ob)
            return true;
        if (ob instanceof My_Requested_Document_Data) {
            String otherType = ((My_Requested_Document_Data) ob).type;
            // Case-sensitive match. Types "abc" and "abc" are equal, "abc" and "ABC" are not, and
            // two null types count as equal.
            return type == null ? otherType == null : type.equals(otherType);
        }
        if (ob instanceof Document_View_Data) {
            System.out.println("+++++++++++++++++++++++++++");

            Document_View_Data _ob = (Document_View_Data) ob;
            // Case-insensitive match for the other class. "abc" equals a Document_View_Data typed
            // "ABC", while a null type here never matches, not even a null type there.
            if (type != null && type.equalsIgnoreCase(_ob.getType()))
                return true;
            else {
                System.out.println("This: " + type + ", Ob: " + _ob.getType());
                return false;
            }

        } else
            return false;
    }

    @Override
    public int hashCode() {
        // Only type feeds the hash: 17 * 7 = 119, plus type.hashCode(), or exactly 119 when type
        // is null. Instances equal by type therefore share a hash.
        int hash = 7;
        hash = 17 * hash + (this.type != null ? this.type.hashCode() : 0);
        return hash;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAuthoriser_name() {
        return authoriser_name;
    }

    public void setAuthoriser_name(String authoriser_name) {
        this.authoriser_name = authoriser_name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValid_till() {
        return valid_till;
    }

    public void setValid_till(String valid_till) {
        this.valid_till = valid_till;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

}
