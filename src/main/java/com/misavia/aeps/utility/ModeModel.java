package com.misavia.aeps.utility;

/**
 * One transaction mode a bank offers on a "minibalance" tab (typeOptions.bank_array[IIN][]), made
 * by Gson: {"key": sent as aepsMode, "name": shown, "selected": preselected}.
 */
public class ModeModel {
    private String key, name;
    private boolean selected;

    public ModeModel() {
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
