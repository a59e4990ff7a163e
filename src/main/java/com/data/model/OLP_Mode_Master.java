package com.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * One online payment mode of the add-money screen (olpmode[] of the master data): its name, code and
 * the smallest and largest amount it takes. The selection flag belongs to the mode grid only.
 */
public class OLP_Mode_Master {
    private String name, code;
    @SerializedName("Min")
    private long min;
    @SerializedName("Max")
    private long max;
    private transient boolean selected;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
