/*
 * Carries upgrade status as two boolean flags, plus a list of service groups and a release
 * message, and makes it Parcelable. The Parcel layout is two flag bytes, then the typed list, then
 * the string. This order differs from the field declaration order, so the reader follows
 * writeToParcel, not the declarations.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VersionCheckData implements Parcelable {

    private String release_message;
    private ArrayList<ServiceGroupData> service_groups;
    private boolean force_upgrade;
    private boolean is_upgrade_available;

    public VersionCheckData() {
    }

    /**
     * Reads is_upgrade_available first, even though it is declared last. Any nonzero byte counts
     * as true.
     */
    protected VersionCheckData(Parcel in) {
        is_upgrade_available = in.readByte() != 0;
        force_upgrade = in.readByte() != 0;
        // Rebuilds each ServiceGroupData through that type's CREATOR. A list written as null comes
        // back as null, not as an empty list.
        service_groups = in.createTypedArrayList(ServiceGroupData.CREATOR);
        release_message = in.readString();
    }

    public static final Creator<VersionCheckData> CREATOR = new Creator<VersionCheckData>() {
        @Override
        public VersionCheckData createFromParcel(Parcel in) {
            return new VersionCheckData(in);
        }

        @Override
        public VersionCheckData[] newArray(int size) {
            return new VersionCheckData[size];
        }
    };

    /**
     * The accessor names differ from the field: update message maps to release_message, and
     * service group data maps to service_groups.
     */
    public String getUpdate_message() {
        return release_message;
    }

    public void setUpdate_message(String release_message) {
        this.release_message = release_message;
    }

    public ArrayList<ServiceGroupData> getServicegroupdata() {
        return service_groups;
    }

    public void setServicegroupdata(ArrayList<ServiceGroupData> service_groups) {
        this.service_groups = service_groups;
    }

    public boolean isForce_upgrade() {
        return force_upgrade;
    }

    public void setForce_upgrade(boolean force_upgrade) {
        this.force_upgrade = force_upgrade;
    }

    public boolean is_upgrade_available() {
        return is_upgrade_available;
    }

    public void setIs_upgrade_available(boolean is_upgrade_available) {
        this.is_upgrade_available = is_upgrade_available;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as bytes, 1 for true and 0 for false, because the reader compares
        // against 0.
        dest.writeByte((byte) (is_upgrade_available ? 1 : 0));
        dest.writeByte((byte) (force_upgrade ? 1 : 0));
        dest.writeTypedList(service_groups);
        dest.writeString(release_message);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
