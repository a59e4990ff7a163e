package com.data.model;

import java.util.ArrayList;

/**
 * A document type of the master list (type, display_name, has_validity "1" when a valid-till date
 * is asked for). The retailer's upload for it and the chosen image paths are kept here on the
 * phone only.
 */
public class Document_View_Data {
    private String type;
    private String display_name;
    private String has_validity = "0";
    private transient My_Requested_Document_Data uploaded_document_data;
    private transient ArrayList<String> image_path = new ArrayList<>();

    public String getType() {
        return type;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getHas_validity() {
        return has_validity;
    }

    public My_Requested_Document_Data getUploaded_document_data() {
        return uploaded_document_data;
    }

    public void setUploaded_document_data(My_Requested_Document_Data uploaded_document_data) {
        this.uploaded_document_data = uploaded_document_data;
    }

    public ArrayList<String> getImage_path() {
        return image_path;
    }

    public void setImage_path(ArrayList<String> image_path) {
        this.image_path = image_path;
    }
}
