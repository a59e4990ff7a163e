/*
 * Describes one stored file with four string fields: id, attachment_id, s3_url and
 * uploaded_by_user_id. It parcels them in declaration order, and the Parcel constructor reads them
 * back in that same order. Nothing validates the URL or the identifiers; they are kept and
 * returned exactly as set, including null.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DocumentFilesDetail implements Parcelable {
    private String id, attachment_id, s3_url, uploaded_by_user_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAttachment_id() {
        return attachment_id;
    }

    public void setAttachment_id(String attachment_id) {
        this.attachment_id = attachment_id;
    }

    public String getS3_url() {
        return s3_url;
    }

    public void setS3_url(String s3_url) {
        this.s3_url = s3_url;
    }

    public String getUploaded_by_user_id() {
        return uploaded_by_user_id;
    }

    public void setUploaded_by_user_id(String uploaded_by_user_id) {
        this.uploaded_by_user_id = uploaded_by_user_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the layout the constructor expects: id, attachment_id, s3_url,
     * uploaded_by_user_id. Reordering one side without the other swaps values silently.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(attachment_id);
        dest.writeString(s3_url);
        dest.writeString(uploaded_by_user_id);

    }

    public DocumentFilesDetail() {
    }

    /**
     * Reads the four strings positionally; each null written comes back as null.
     */
    protected DocumentFilesDetail(Parcel in) {
        id = in.readString();
        attachment_id = in.readString();
        s3_url = in.readString();
        uploaded_by_user_id = in.readString();
    }

    public static final Creator<DocumentFilesDetail> CREATOR = new Creator<DocumentFilesDetail>() {
        @Override
        public DocumentFilesDetail createFromParcel(Parcel in) {
            return new DocumentFilesDetail(in);
        }

        @Override
        public DocumentFilesDetail[] newArray(int size) {
            return new DocumentFilesDetail[size];
        }
    };
}
