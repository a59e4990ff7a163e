/*
 * Holds one module: its id, ordering value, names, and the list of Module_Menu entries under it.
 * It is parcelled so it can move between Android components. The four strings are written first
 * and the menus list last, and the protected constructor reads them back in that order.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Modules_Data implements Parcelable {

    private String id;
    private String module_sequence;
    private String display_name;
    private String name;
    private ArrayList<Module_Menu> menus;

    public Modules_Data() {
    }
    public ArrayList<Module_Menu> getMenus() {
        return menus;
    }

    public void setMenus(ArrayList<Module_Menu> menus) {
        this.menus = menus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
        // Each menu in the list is written by Module_Menu.writeToParcel, so this parcel's layout
        // also depends on that class's field order.
        dest.writeString(this.id);
        dest.writeString(this.module_sequence);
        dest.writeString(this.display_name);
        dest.writeString(this.name);
        dest.writeTypedList(this.menus);
    }

    protected Modules_Data(Parcel in) {
        this.id = in.readString();
        this.module_sequence = in.readString();
        this.display_name = in.readString();
        this.name = in.readString();
        // Must stay last to match the write order. A null menus list comes back null rather than
        // empty.
        this.menus = in.createTypedArrayList(Module_Menu.CREATOR);
    }

    /**
     * Used by Login_Data_Model to rebuild its modules list.
     */
    public static final Creator<Modules_Data> CREATOR = new Creator<Modules_Data>() {
        @Override
        public Modules_Data createFromParcel(Parcel source) {
            return new Modules_Data(source);
        }

        @Override
        public Modules_Data[] newArray(int size) {
            return new Modules_Data[size];
        }
    };
}
