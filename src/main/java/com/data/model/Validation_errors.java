/*
 * Holds message-string lists for two fields, transaction_date and system_transaction_id. Either
 * list stays null until its setter runs, so callers check before reading.
 */
package com.data.model;

import java.util.ArrayList;

public class Validation_errors {
    private ArrayList<String> transaction_date;
    private ArrayList<String> system_transaction_id;

    public ArrayList<String> getTransaction_date() {
        return transaction_date;
    }

    public void setTransaction_date( ArrayList<String> transaction_date ) {
        this.transaction_date = transaction_date;
    }

    public ArrayList<String> getSystem_transaction_id() {
        return system_transaction_id;
    }

    public void setSystem_transaction_id( ArrayList<String> system_transaction_id ) {
        this.system_transaction_id = system_transaction_id;
    }
}
