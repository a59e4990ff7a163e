/*
 * Wraps a list of My_Requested_Document_Data. The getter hands back the stored list itself, not a
 * copy.
 */
package com.data.model;

import java.util.ArrayList;

public class Uploaded_Document_Data {

    private ArrayList<My_Requested_Document_Data> data;

    public ArrayList<My_Requested_Document_Data> getData() {
        return data;
    }

    public void setData( ArrayList<My_Requested_Document_Data> data ) {
        this.data = data;
    }
}
