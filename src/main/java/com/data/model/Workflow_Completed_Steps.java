/*
 * Describes one workflow step: its label, key, processing and pending details, who can act on it,
 * and several flags, all held as strings. It also has a nested Message_Data payload. Unlike the
 * Parcelable models, it has no Parcel support, so it cannot be passed through a Parcel as it
 * stands. Every field starts null and changes only through its setter.
 */
package com.data.model;

public class Workflow_Completed_Steps {

    private String processed_on;
    private String step_label;
    private String actionable_by;
    /**
     * Flags such as this one, is_completed and visible_to_retailer are strings, not booleans, so
     * callers must compare text and handle null.
     */
    private String form_upload_required;
    private String pending_on;
    private String is_completed;
    private String visible_to_retailer;

    /**
     * Nested payload for the step. It may be null when no data was supplied.
     */
    private Message_Data data;
    private String step_key;

    public String getForm_upload_required() {
        return form_upload_required;
    }

    public void setForm_upload_required( String form_upload_required ) {
        this.form_upload_required = form_upload_required;
    }

    public String getPending_on() {
        return pending_on;
    }

    public void setPending_on( String pending_on ) {
        this.pending_on = pending_on;
    }

    public String getActionable_by() {
        return actionable_by;
    }

    public void setActionable_by( String actionable_by ) {
        this.actionable_by = actionable_by;
    }

    public String getStep_label() {
        return step_label;
    }

    public void setStep_label( String step_label ) {
        this.step_label = step_label;
    }

    public String getProcessed_on() {
        return processed_on;
    }

    public void setProcessed_on( String processed_on ) {
        this.processed_on = processed_on;
    }

    public String getIs_completed() {
        return is_completed;
    }

    public void setIs_completed( String is_completed ) {
        this.is_completed = is_completed;
    }

    public Message_Data getData() {
        return data;
    }

    public void setData( Message_Data data ) {
        this.data = data;
    }

    public String getStep_key() {
        return step_key;
    }

    public void setStep_key( String step_key ) {
        this.step_key = step_key;
    }

    public String getVisible_to_retailer() {
        return visible_to_retailer;
    }

    public void setVisible_to_retailer( String visible_to_retailer ) {
        this.visible_to_retailer = visible_to_retailer;
    }
}
