/*
 * Describes one service module: identifiers and display strings, a display_group_only int, a
 * nested Service menu and a list of Service_PostLogin entries, with Parcelable support. The parcel
 * layout is id, name, display_name, display_group_only, menu, services, code. module_icon and
 * module_sequence are not written, so they are null on any copy rebuilt from a Parcel. The reader
 * and writer have to keep the same order.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AllServices implements Parcelable {
    private String id,name,display_name,module_icon,module_sequence;
    /**
     * An int, so it is 0 until set; it travels with writeInt and readInt.
     */
    private int display_group_only;
    private Service menu;
    private ArrayList<Service_PostLogin> services;
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }


    public int getDisplay_group_only() {
        return display_group_only;
    }

    public void setDisplay_group_only(int display_group_only) {
        this.display_group_only = display_group_only;
    }

    public ArrayList<Service_PostLogin> getServices() {
        return services;
    }

    public void setServices(ArrayList<Service_PostLogin> services) {
        this.services = services;
    }

    public AllServices() {
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Service getMenu() {
        return menu;
    }

    public void setMenu(Service menu) {
        this.menu = menu;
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

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(display_name);
        dest.writeInt(display_group_only);
        // writeParcelable stores the object's class name before its data. A null menu is allowed
        // and reads back as null.
        dest.writeParcelable(menu, flags);
        dest.writeTypedList(services);
        dest.writeString(code);

    }

    protected AllServices(Parcel in) {
        id = in.readString();
        name = in.readString();
        display_name = in.readString();
        display_group_only=in.readInt();
        // Service's class loader resolves the class name that writeParcelable stored.
        menu = in.readParcelable(Service.class.getClassLoader());
        // Uses Service_PostLogin.CREATOR directly, so no class name is stored per element. A list
        // written as null comes back as null.
        services = in.createTypedArrayList(Service_PostLogin.CREATOR);
        code = in.readString();

    }

    public static final Creator<AllServices> CREATOR = new Creator<AllServices>() {
        @Override
        public AllServices createFromParcel(Parcel in) {
            return new AllServices(in);
        }

        @Override
        public AllServices[] newArray(int size) {
            return new AllServices[size];
        }
    };
}
