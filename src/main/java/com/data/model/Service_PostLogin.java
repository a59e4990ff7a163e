/*
 * Describes a service as seen after login: ten strings such as status, validity, workflow, image
 * and reject reason, plus a list of ServiceClickDetails menus. It can be built empty and filled
 * through setters, or rebuilt from a Parcel through CREATOR. writeToParcel and the Parcel
 * constructor share one order, with the menu list ninth-to-last placed between image_url and
 * reject_reason. Each menu entry is written and read through ServiceClickDetails's own layout.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Service_PostLogin implements Parcelable {
    /**
     * All ten strings start as null and are written to the Parcel, so, unlike some fields in
     * Service, none of them is lost in a rebuilt copy.
     */
    private String display_name,retailer_service_status,valid_till,engine_service_id,code,id,activation_workflow,
            service_request_id,image_url,reject_reason;

    public String getReject_reason() {
        return reject_reason;
    }

    public void setReject_reason(String reject_reason) {
        this.reject_reason = reject_reason;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getService_request_id() {
        return service_request_id;
    }

    public void setService_request_id(String service_request_id) {
        this.service_request_id = service_request_id;
    }

    public String getActivation_workflow() {
        return activation_workflow;
    }

    public void setActivation_workflow(String activation_workflow) {
        this.activation_workflow = activation_workflow;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEngine_service_id() {
        return engine_service_id;
    }

    public void setEngine_service_id(String engine_service_id) {
        this.engine_service_id = engine_service_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it reach this object.
     */
    public ArrayList<ServiceClickDetails> getService_menus() {
        return service_menus;
    }

    public void setService_menus(ArrayList<ServiceClickDetails> service_menus) {
        this.service_menus = service_menus;
    }

    /**
     * Declared after its accessors; it is the only non-string field and is parcelled as a typed
     * list.
     */
    private ArrayList<ServiceClickDetails> service_menus;

    public String getValid_till() {
        return valid_till;
    }

    public void setValid_till(String valid_till) {
        this.valid_till = valid_till;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getRetailer_service_status() {
        return retailer_service_status;
    }

    public void setRetailer_service_status(String retailer_service_status) {
        this.retailer_service_status = retailer_service_status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.display_name);
        dest.writeString(this.retailer_service_status);
        dest.writeString(this.valid_till);
        dest.writeString(this.engine_service_id);
        dest.writeString(this.code);
        dest.writeString(this.id);
        dest.writeString(this.activation_workflow);
        dest.writeString(this.service_request_id);
        dest.writeString(this.image_url);
        // Placed after image_url and before reject_reason, matching the constructor; a null list
        // is read back as null.
        dest.writeTypedList(this.service_menus);
        dest.writeString(this.reject_reason);
    }

    /**
     * Leaves every field null, including service_menus, for code that fills the object through
     * setters.
     */
    public Service_PostLogin() {
    }

    /**
     * Reads values in the order writeToParcel wrote them: nine strings, the menu list, then
     * reject_reason.
     */
    protected Service_PostLogin(Parcel in) {
        this.display_name = in.readString();
        this.retailer_service_status = in.readString();
        this.valid_till = in.readString();
        this.engine_service_id = in.readString();
        this.code = in.readString();
        this.id = in.readString();
        this.activation_workflow = in.readString();
        this.service_request_id = in.readString();
        this.image_url = in.readString();
        // createTypedArrayList calls ServiceClickDetails.CREATOR once per element, so each menu
        // entry is read with the twenty-one-string layout of that class.
        this.service_menus = in.createTypedArrayList(ServiceClickDetails.CREATOR);
        this.reject_reason = in.readString();
    }

    public static final Creator<Service_PostLogin> CREATOR = new Creator<Service_PostLogin>() {
        @Override
        public Service_PostLogin createFromParcel(Parcel source) {
            return new Service_PostLogin(source);
        }

        @Override
        public Service_PostLogin[] newArray(int size) {
            return new Service_PostLogin[size];
        }
    };
}
