/*
 * Collects three per-section detail objects, for business, documents and personal data, and makes
 * them parcelable as one unit. Each section is written with writeParcelable and read back in the
 * same fixed order, so the nested classes must themselves be Parcelable.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Pending_details implements Parcelable {

    private Business_details business_details;

    private Documents_details documents_details;

    private Personal_details personal_details;




    public Business_details getBusiness_details() {
        return business_details;
    }

    public void setBusiness_details(Business_details business_details) {
        this.business_details = business_details;
    }

    public Documents_details getDocuments_details() {
        return documents_details;
    }

    public void setDocuments_details(Documents_details documents_details) {
        this.documents_details = documents_details;
    }

    public Personal_details getPersonal_details() {
        return personal_details;
    }

    public void setPersonal_details(Personal_details personal_details) {
        this.personal_details = personal_details;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order business, documents, personal is the wire layout; the Parcel constructor below
        // relies on it position by position.
        dest.writeParcelable(this.business_details, flags);
        dest.writeParcelable(this.documents_details, flags);
        dest.writeParcelable(this.personal_details, flags);
    }

    /**
     * Leaves all three sections null; callers fill them through the setters.
     */
    public Pending_details() {

    }

    protected Pending_details(Parcel in) {
        // Each read uses the class loader of the type expected at that position, so changing the
        // write order without changing these lines would hand one type's data to another type's
        // reader.
        this.business_details = in.readParcelable(Business_details.class.getClassLoader());
        this.documents_details = in.readParcelable(Documents_details.class.getClassLoader());
        this.personal_details = in.readParcelable(Personal_details.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Pending_details> CREATOR = new Creator<Pending_details>() {
        @Override
        public Pending_details createFromParcel(Parcel source) {
            return new Pending_details(source);
        }

        @Override
        public Pending_details[] newArray(int size) {
            return new Pending_details[size];
        }
    };
}
