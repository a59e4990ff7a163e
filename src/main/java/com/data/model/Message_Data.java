/*
 * Groups display messages, unsigned form links and a document list into one plain container, with
 * getters and setters and no behaviour.
 */
package com.data.model;

import java.util.ArrayList;

public class Message_Data {
    private Display_messages display_messages;

    private ArrayList<Unsigned_Form_Url> unsigned_form_url;

    private ArrayList<Document_Information> document_list;

    public ArrayList<Unsigned_Form_Url> getUnsigned_form_url() {
        return unsigned_form_url;
    }

    public void setUnsigned_form_url(ArrayList<Unsigned_Form_Url> unsigned_form_url) {
        this.unsigned_form_url = unsigned_form_url;
    }

    public ArrayList<Document_Information> getDocument_list() {
        return document_list;
    }

    public void setDocument_list(ArrayList<Document_Information> document_list) {
        this.document_list = document_list;
    }

    public Display_messages getDisplay_messages() {
        return display_messages;
    }

    public void setDisplay_messages(Display_messages display_messages) {
        this.display_messages = display_messages;
    }

    /**
     * A non-static inner class, so building one directly needs an enclosing Message_Data instance,
     * as in outer.new Display_messages(). It only wraps a Retailer.
     */
    public class Display_messages {
        private Retailer retailer;

        public Retailer getRetailer() {
            return retailer;
        }

        public void setRetailer(Retailer retailer) {
            this.retailer = retailer;
        }
    }
}
