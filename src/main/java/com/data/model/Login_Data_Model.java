/*
 * Bundles the module list, service groups, onboarding steps and profile completion data, and lets
 * them pass between Android components as a Parcelable. writeToParcel writes the four fields in a
 * fixed order. The protected Parcel constructor, reached through CREATOR, reads them back in that
 * same order. The nested Modules_Data and AllServices lists are written by their own parcel code.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Login_Data_Model implements Parcelable {
    private ArrayList<Modules_Data> modules;
    private ArrayList<AllServices> service_groups;
    private Steps_Status onboarding_steps;
    private Profile_completion profile_completion;

    public Profile_completion getProfile_completion() {
        return profile_completion;
    }



    public void setProfile_completion(Profile_completion profile_completion) {
        this.profile_completion = profile_completion;
    }

    public Login_Data_Model() {
    }
    public Steps_Status getOnboarding_steps() {
        return onboarding_steps;
    }

    public void setOnboarding_steps(Steps_Status onboarding_steps) {
        this.onboarding_steps = onboarding_steps;
    }



    public ArrayList<AllServices> getService_groups() {
        return service_groups;
    }

    public void setService_groups(ArrayList<AllServices> service_groups) {
        this.service_groups = service_groups;
    }

    public ArrayList<Modules_Data> getModules() {
        return modules;
    }

    public void setModules(ArrayList<Modules_Data> modules) {
        this.modules = modules;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor. A null list is written
        // as a marker and is read back as null, not as an empty list.
        dest.writeTypedList(this.modules);
        dest.writeTypedList(this.service_groups);
        dest.writeParcelable(this.onboarding_steps, flags);
        dest.writeParcelable(this.profile_completion, flags);
    }

    protected Login_Data_Model(Parcel in) {
        this.modules = in.createTypedArrayList(Modules_Data.CREATOR);
        this.service_groups = in.createTypedArrayList(AllServices.CREATOR);
        // The nested class's loader is passed so the parcel can resolve the stored concrete type
        // when reading it back.
        this.onboarding_steps = in.readParcelable(Steps_Status.class.getClassLoader());
        this.profile_completion = in.readParcelable(Profile_completion.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract. It forwards to the protected constructor.
     */
    public static final Creator<Login_Data_Model> CREATOR = new Creator<Login_Data_Model>() {
        @Override
        public Login_Data_Model createFromParcel(Parcel source) {
            return new Login_Data_Model(source);
        }

        @Override
        public Login_Data_Model[] newArray(int size) {
            return new Login_Data_Model[size];
        }
    };
}
