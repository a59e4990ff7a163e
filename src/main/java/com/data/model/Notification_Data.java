/*
 * Holds the fields of one notification as strings and lets Android pass it between components as a
 * Parcelable. writeToParcel writes all eleven fields in a fixed order, and the Parcel constructor
 * reads them back in that same order. CREATOR is the entry point Android uses to rebuild
 * instances, and it delegates to that constructor. Every field is a plain string with a getter and
 * setter, and none of them is checked or converted.
 */
package com.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mutable value holder: any field may be null, and nothing here requires a field to be set
 * before the object is parcelled.
 */
public class Notification_Data implements Parcelable{

    private String event;
    private String content_html;
    private String channel;
    private String content_image;
    private String content_text;
    private String request_id;
    private String target_type;
    private String target_type_location;
    private String title;

    /**
     * These two fields are written and read after the other nine, so they sit at the end of the
     * parcel layout; a new field added between groups must be added at the same position in both
     * the writer and the reader.
     */
    private String android_target_type;
    private String android_target_type_location;


    public String getAndroid_target_type() {
        return android_target_type;
    }

    public void setAndroid_target_type(String android_target_type) {
        this.android_target_type = android_target_type;
    }

    public String getAndroid_target_type_location() {
        return android_target_type_location;
    }

    public void setAndroid_target_type_location(String android_target_type_location) {
        this.android_target_type_location = android_target_type_location;
    }





    public String getContent_html() {
        return content_html;
    }

    public void setContent_html(String content_html) {
        this.content_html = content_html;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getContent_image() {
        return content_image;
    }

    public void setContent_image(String content_image) {
        this.content_image = content_image;
    }

    public String getContent_text() {
        return content_text;
    }

    public void setContent_text(String content_text) {
        this.content_text = content_text;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getTarget_type() {
        return target_type;
    }

    public void setTarget_type(String target_type) {
        this.target_type = target_type;
    }

    public String getTarget_type_location() {
        return target_type_location;
    }

    public void setTarget_type_location(String target_type_location) {
        this.target_type_location = target_type_location;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors, which holds because
        // only strings are written.
        return 0;
    }

    /**
     * The no-argument constructor leaves every field null, so the object can be built empty and
     * filled through the setters.
     */
    public Notification_Data()
    {}



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the parcel format. A Parcel has no field names, so reading
        // relies entirely on position; swapping any two lines would load each value into the other
        // field.
        dest.writeString(this.event);
        dest.writeString(this.content_html);
        dest.writeString(this.channel);
        dest.writeString(this.content_image);
        dest.writeString(this.content_text);
        dest.writeString(this.request_id);
        dest.writeString(this.target_type);
        dest.writeString(this.target_type_location);
        dest.writeString(this.title);

        dest.writeString(this.android_target_type);
        dest.writeString(this.android_target_type_location);


    }




    /**
     * Android finds this static CREATOR field by name when unparcelling, so its name and its
     * public static final modifiers must stay as they are.
     */
    public static final Creator<Notification_Data> CREATOR = new Creator<Notification_Data>() {
        @Override
        public Notification_Data createFromParcel(Parcel source) {
            return new Notification_Data(source);
        }

        @Override
        public Notification_Data[] newArray(int size) {
            return new Notification_Data[size];
        }
    };

    /**
     * Reads the eleven strings in exactly the order writeToParcel wrote them; readString returns
     * null where null was written, so unset fields stay null after the round trip.
     */
    protected Notification_Data(Parcel in) {
        this.event = in.readString();
        this.content_html = in.readString();
        this.channel = in.readString();
        this.content_image = in.readString();
        this.content_text = in.readString();
        this.request_id = in.readString();
        this.target_type = in.readString();
        this.target_type_location = in.readString();
        this.title = in.readString();

        this.android_target_type = in.readString();
        this.android_target_type_location=in.readString();
    }
}
