/*
 * Describes one sub-menu entry as 21 string fields and makes it Parcelable so it can be passed
 * between Android components. The protected Parcel constructor and writeToParcel both walk the
 * fields in one fixed order, starting at service_id and ending at parent_id. CREATOR ties the two
 * together for the framework. All other members are plain accessors with no checks or conversions,
 * so values are stored exactly as given.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Sub_MenuData implements Parcelable {


    /**
     * Every field here is a String, including the ids, sequences and timestamps, so any numeric or
     * date use needs parsing by the caller.
     */
    private String service_id;

    private String module_icon;
    private String module_sequence;
    private String module_display_name;
    private String status;
    private String user_type;
    private String legacy_ref_code;
    private String check_for_permissions;

    private String app_type;
    private String app_version;
    private String caption;
    private String type;
    private String active_url;
    private String id;
    private String php_path;
    private String updated_at;
    private String module_id;
    /**
     * Kept as text, so comparing two sequences as strings orders them lexically: "10" sorts before
     * "9". Convert to numbers before sorting.
     */
    private String sequence;
    private String created_at;
    private String module_name;
    private String parent_id;

    /**
     * Leaves every field null. Values then come only through the setters.
     */
    public Sub_MenuData() {
    }

    /**
     * Reads exactly 21 strings, in the order writeToParcel wrote them. A field added to one method
     * must be added at the same position in the other, or every later field shifts by one. Null
     * strings survive the round trip as null.
     */
    protected Sub_MenuData(Parcel in) {
        service_id = in.readString();
        module_icon = in.readString();
        module_sequence = in.readString();
        module_display_name = in.readString();
        status = in.readString();
        user_type = in.readString();
        legacy_ref_code = in.readString();
        check_for_permissions = in.readString();
        app_type = in.readString();
        app_version = in.readString();
        caption = in.readString();
        type = in.readString();
        active_url = in.readString();
        id = in.readString();
        php_path = in.readString();
        updated_at = in.readString();
        module_id = in.readString();
        sequence = in.readString();
        created_at = in.readString();
        module_name = in.readString();
        parent_id = in.readString();
    }

    /**
     * Android looks up this public static field by the exact name CREATOR to rebuild instances.
     * createFromParcel simply delegates to the protected constructor.
     */
    public static final Creator<Sub_MenuData> CREATOR = new Creator<Sub_MenuData>() {
        @Override
        public Sub_MenuData createFromParcel(Parcel in) {
            return new Sub_MenuData(in);
        }

        @Override
        public Sub_MenuData[] newArray(int size) {
            return new Sub_MenuData[size];
        }
    };

    /**
     * The ids (service_id, module_id, id, parent_id) are independent fields, so setting one never
     * updates another.
     */
    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getModule_icon() {
        return module_icon;
    }

    public void setModule_icon(String module_icon) {
        this.module_icon = module_icon;
    }

    public String getModule_sequence() {
        return module_sequence;
    }

    public void setModule_sequence(String module_sequence) {
        this.module_sequence = module_sequence;
    }

    public String getModule_display_name() {
        return module_display_name;
    }

    public void setModule_display_name(String module_display_name) {
        this.module_display_name = module_display_name;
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

    /**
     * Separate from module_sequence. Neither value is derived from the other.
     */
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

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    /**
     * Returns 0 because the contents are only strings, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must mirror the Parcel constructor field for field. For example, swapping
     * caption and type here would make a received object report each value under the other name.
     */
    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeString( service_id );
        dest.writeString( module_icon );
        dest.writeString( module_sequence );
        dest.writeString( module_display_name );
        dest.writeString( status );
        dest.writeString( user_type );
        dest.writeString( legacy_ref_code );
        dest.writeString( check_for_permissions );
        dest.writeString( app_type );
        dest.writeString( app_version );
        dest.writeString( caption );
        dest.writeString( type );
        dest.writeString( active_url );
        dest.writeString( id );
        dest.writeString( php_path );
        dest.writeString( updated_at );
        dest.writeString( module_id );
        dest.writeString( sequence );
        dest.writeString( created_at );
        dest.writeString( module_name );
        dest.writeString( parent_id );
    }
}
