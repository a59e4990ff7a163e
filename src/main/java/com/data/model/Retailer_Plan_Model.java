/*
 * Describes one retailer plan: id, code, display name, three price amounts, a system-plan marker,
 * validity, description, a grouped services object and a flat list of PlanServices. writeToParcel
 * and the Parcel constructor must list the same fields in the same order, because a Parcel has no
 * field names. flag is not part of the Parcel, so it exists only in the object that set it.
 * toString gives a multi-line text form of the same data.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Retailer_Plan_Model implements Parcelable {
    private String id;

    private String code;

    private String display_name;

    /**
     * The amounts and service_validity_in_days are kept as strings; no class here parses them, so
     * any number handling happens in the code that reads them.
     */
    private String retailer_taxable_amount;

    private String retailer_tax_amount;

    private String retailer_total_amount_including_tax;

    private String is_system_plan;

    private String service_validity_in_days;

    private String description;

    private PlanGroupWise group_by_services;

    /**
     * Package-private, unlike the other fields, so classes in com.data.model can read or replace
     * it without going through getServices or setServices.
     */
    ArrayList<PlanServices> services;

    /**
     * Starts as false and is neither written nor read in the Parcel code, so a copy rebuilt by
     * CREATOR always has false even when the sender had true.
     */
    private boolean flag = false;

    @Override
    public String toString() {
        // The string fields and services print as "null" when unset, and
        // group_by_services and flag are left out.
        return "ID: " + id + "\n" +
                "Code: " + code + "\n" +
                "Display Name: " + display_name + "\n" +
                "Retailer Taxable Amount: " + retailer_taxable_amount + "\n" +
                "Retailer Tax Amount: " + retailer_tax_amount + "\n" +
                "Retailer Total Amount Including Tax: " + retailer_total_amount_including_tax + "\n" +
                "Is System Plan: " + is_system_plan + "\n" +
                "Service Validity In Days: " + service_validity_in_days + "\n" +
                "Description: " + description + "\n" +
                "Service Plan Arraylist: " + services + "\n-----------------------------\n" ;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the field's own list, so a caller's additions or removals change this plan directly.
     */
    public ArrayList<PlanServices> getServices() {
        return services;
    }

    public void setServices(ArrayList<PlanServices> services) {
        this.services = services;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PlanGroupWise getGroup_by_services() {
        return group_by_services;
    }

    public void setGroup_by_services(PlanGroupWise group_by_services) {
        this.group_by_services = group_by_services;
    }

    public String getRetailer_total_amount_including_tax() {
        return retailer_total_amount_including_tax;
    }

    public void setRetailer_total_amount_including_tax(String retailer_total_amount_including_tax) {
        this.retailer_total_amount_including_tax = retailer_total_amount_including_tax;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getRetailer_taxable_amount() {
        return retailer_taxable_amount;
    }

    public void setRetailer_taxable_amount(String retailer_taxable_amount) {
        this.retailer_taxable_amount = retailer_taxable_amount;
    }

    public String getRetailer_tax_amount() {
        return retailer_tax_amount;
    }

    public void setRetailer_tax_amount(String retailer_tax_amount) {
        this.retailer_tax_amount = retailer_tax_amount;
    }

    public String getIs_system_plan() {
        return is_system_plan;
    }

    public void setIs_system_plan(String is_system_plan) {
        this.is_system_plan = is_system_plan;
    }

    public String getService_validity_in_days() {
        return service_validity_in_days;
    }

    public void setService_validity_in_days(String service_validity_in_days) {
        this.service_validity_in_days = service_validity_in_days;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eight strings are written first, in the same order the Parcel constructor reads them;
        // moving or inserting a line on one side only would shift every later value into the wrong
        // field.
        dest.writeString(this.id);
        dest.writeString(this.code);
        dest.writeString(this.display_name);
        dest.writeString(this.retailer_taxable_amount);
        dest.writeString(this.retailer_tax_amount);
        dest.writeString(this.retailer_total_amount_including_tax);
        dest.writeString(this.is_system_plan);
        dest.writeString(this.service_validity_in_days);
        // writeParcelable records the object's class name before its content, and readParcelable
        // needs a class loader that can find PlanGroupWise to rebuild it; a null here is read back
        // as null.
        dest.writeParcelable(this.group_by_services, flags);
        // Written after group_by_services and before description, matching the reads in the
        // constructor; a null list comes back as null, not as an empty list.
        dest.writeTypedList(this.services);
        dest.writeString(this.description);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them: id to
     * service_validity_in_days, then group_by_services, services, and description last.
     */
    protected Retailer_Plan_Model(Parcel in) {
        this.id = in.readString();
        this.code = in.readString();
        this.display_name = in.readString();
        this.retailer_taxable_amount = in.readString();
        this.retailer_tax_amount = in.readString();
        this.retailer_total_amount_including_tax = in.readString();
        this.is_system_plan = in.readString();
        this.service_validity_in_days = in.readString();
        this.group_by_services = in.readParcelable(PlanGroupWise.class.getClassLoader());
        this.services = in.createTypedArrayList(PlanServices.CREATOR);
        this.description = in.readString();
    }

    /**
     * Android looks up this static field by name when it rebuilds a Retailer_Plan_Model from a
     * Parcel, including each element of a typed list of plans.
     */
    public static final Parcelable.Creator<Retailer_Plan_Model> CREATOR = new Parcelable.Creator<Retailer_Plan_Model>() {
        @Override
        public Retailer_Plan_Model createFromParcel(Parcel source) {
            return new Retailer_Plan_Model(source);
        }

        @Override
        public Retailer_Plan_Model[] newArray(int size) {
            return new Retailer_Plan_Model[size];
        }
    };
}
