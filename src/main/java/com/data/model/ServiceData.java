/*
 * Describes one service inside a service group: a code, a display name, a group id and an image
 * path. It has no public constructor and is rebuilt from a Parcel through CREATOR, which
 * ServiceGroupData uses for its services list.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceData implements Parcelable
{
    private String code;

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    private String display_name;

    private String service_group_id;

    private String image_path;

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getService_group_id() {
        return service_group_id;
    }

    public void setService_group_id(String service_group_id) {
        this.service_group_id = service_group_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel order is service_group_id, display_name, code, image_path, which differs from
        // the order the fields are declared in; the constructor follows this Parcel order, and
        // that is all that matters.
        dest.writeString(this.service_group_id);
        dest.writeString(this.display_name);
        dest.writeString(this.code);
        dest.writeString(this.image_path);
    }

    /**
     * Reads the four strings in the order writeToParcel wrote them; swapping two lines here would
     * swap the values between fields.
     */
    protected ServiceData(Parcel in) {
        this.service_group_id = in.readString();
        this.display_name = in.readString();
        this.code = in.readString();
        this.image_path = in.readString();
    }

    public static final Creator<ServiceData> CREATOR = new Creator<ServiceData>() {
        @Override
        public ServiceData createFromParcel(Parcel source) {
            return new ServiceData(source);
        }

        @Override
        public ServiceData[] newArray(int size) {
            return new ServiceData[size];
        }
    };
}
