/*
 * Holds a single document storage URL string behind a plain getter and setter.
 */
package com.data.model;

public class GST_Doc_Model {

    private String s3_url;

    public String getS3_url() {
        return s3_url;
    }

    public void setS3_url(String s3_url) {
        this.s3_url = s3_url;
    }
}
