/*
 * Describes one menu entry as twenty-two text fields with plain accessors, and lets it travel
 * between Android components as a Parcelable. writeToParcel writes every field as a string in a
 * fixed order. The protected Parcel constructor, reached through CREATOR, reads them back in that
 * same order. Modules_Data keeps a list of these entries and parcels them through this CREATOR, so
 * changes here affect how whole modules are rebuilt.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Module_Menu implements Parcelable {


    /**
     * Every field is a String, including ones that hold numbers such as sequence or the versions.
     * Compared as text, "10" sorts before "9", so any ordering or version check must parse them
     * first.
     */
    private String status;
    private String user_type;
    private String legacy_ref_code;
    private String check_for_permissions;
    private String app_type;
    private String app_version;
    private String caption;
    private String type;
    private String active_url;
    private String check_for_services;
    private String id;
    private String php_path;
    private String updated_at;
    private String module_id;
    private String sequence;
    private String created_at;
    /**
     * parent_id and module_id are raw text identifiers. Nothing in this class checks that they
     * point at existing entries.
     */
    private String parent_id;
    private String implementation_type;
    private String web_url;
    private String minimum_native_version;
    /**
     * api_url and api_details are stored as opaque strings. This class neither parses api_details
     * nor combines it with api_url.
     */
    private String api_url;
    private String api_details;

    public String getImplementation_type() {
        return implementation_type;
    }

    public void setImplementation_type(String implementation_type) {
        this.implementation_type = implementation_type;
    }

    /**
     * Needed because declaring the Parcel constructor removes Java's implicit no-argument one.
     * Callers use it to build an empty entry and fill it through setters.
     */
    public Module_Menu() {

    }
    public String getApi_details() {
        return api_details;
    }

    public void setApi_details(String api_details) {
        this.api_details = api_details;

    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    /**
     * Returns the raw text. Comparing it with a running version needs segment-by-segment numeric
     * parsing, since as text "1.10" sorts before "1.9".
     */
    public String getMinimum_native_version() {
        return minimum_native_version;
    }

    public void setMinimum_native_version(String minimum_native_version) {
        this.minimum_native_version = minimum_native_version;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getLegacy_ref_code() {
        return legacy_ref_code;
    }

    public void setLegacy_ref_code(String legacy_ref_code) {
        this.legacy_ref_code = legacy_ref_code;
    }

    public String getCheck_for_permissions() {
        return check_for_permissions;
    }

    public void setCheck_for_permissions(String check_for_permissions) {
        this.check_for_permissions = check_for_permissions;
    }

    public String getApp_type() {
        return app_type;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActive_url() {
        return active_url;
    }

    public void setActive_url(String active_url) {
        this.active_url = active_url;
    }

    public String getCheck_for_services() {
        return check_for_services;
    }

    public void setCheck_for_services(String check_for_services) {
        this.check_for_services = check_for_services;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhp_path() {
        return php_path;
    }

    public void setPhp_path(String php_path) {
        this.php_path = php_path;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these twenty-two writeString calls is the wire format, because the
        // constructor below reads by position, not by name. Adding a field means adding a write
        // and a read at the same position. If, say, implementation_type were written before
        // status, status would be rebuilt holding the implementation_type value, and every field
        // after it would be off by one.
        dest.writeString(this.status);
        dest.writeString(this.user_type);
        dest.writeString(this.legacy_ref_code);
        dest.writeString(this.check_for_permissions);
        dest.writeString(this.app_type);
        dest.writeString(this.app_version);
        dest.writeString(this.caption);
        dest.writeString(this.type);
        dest.writeString(this.active_url);
        dest.writeString(this.check_for_services);
        dest.writeString(this.id);
        dest.writeString(this.php_path);
        dest.writeString(this.updated_at);
        dest.writeString(this.module_id);
        dest.writeString(this.sequence);
        dest.writeString(this.created_at);
        dest.writeString(this.parent_id);
        dest.writeString(this.implementation_type);
        dest.writeString(this.web_url);
        dest.writeString(this.minimum_native_version);
        dest.writeString(this.api_url);
        dest.writeString(this.api_details);
    }

    /**
     * Mirrors writeToParcel field for field. Null strings round-trip as null because writeString
     * and readString preserve null.
     */
    protected Module_Menu(Parcel in) {
        this.status = in.readString();
        this.user_type = in.readString();
        this.legacy_ref_code = in.readString();
        this.check_for_permissions = in.readString();
        this.app_type = in.readString();
        this.app_version = in.readString();
        this.caption = in.readString();
        this.type = in.readString();
        this.active_url = in.readString();
        this.check_for_services = in.readString();
        this.id = in.readString();
        this.php_path = in.readString();
        this.updated_at = in.readString();
        this.module_id = in.readString();
        this.sequence = in.readString();
        this.created_at = in.readString();
        this.parent_id = in.readString();
        this.implementation_type = in.readString();
        this.web_url = in.readString();
        this.minimum_native_version = in.readString();
        this.api_url = in.readString();
        this.api_details = in.readString();
    }

    /**
     * Used by Modules_Data when it rebuilds its menus list, and by any parcel read of a single
     * Module_Menu. newArray only allocates an empty array of the given size.
     */
    public static final Creator<Module_Menu> CREATOR = new Creator<Module_Menu>() {
        @Override
        public Module_Menu createFromParcel(Parcel source) {
            return new Module_Menu(source);
        }

        @Override
        public Module_Menu[] newArray(int size) {
            return new Module_Menu[size];
        }
    };
}
