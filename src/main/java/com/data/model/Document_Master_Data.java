/*
 * Wraps a list of Document_View_Data entries. The setter and getter keep and return the same list
 * reference.
 */
package com.data.model;

import java.util.ArrayList;

public class Document_Master_Data {
    private ArrayList<Document_View_Data> data;

    public ArrayList<Document_View_Data> getData() {
        return data;
    }

    public void setData(ArrayList<Document_View_Data> data) {
        this.data = data;
    }
}
