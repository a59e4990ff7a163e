/*
 * Wraps a list of AllServices under the field name data, exposed through accessors named
 * getService_groups and setService_groups, which read and replace that list reference directly.
 */
package com.data.model;

import java.util.ArrayList;

public class RetailerAllServices {

    private ArrayList<AllServices> data;

    public ArrayList<AllServices> getService_groups() {
        return data;
    }

    public void setService_groups(ArrayList<AllServices> data) {
        this.data = data;
    }
}
