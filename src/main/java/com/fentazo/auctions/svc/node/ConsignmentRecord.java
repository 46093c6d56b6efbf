/*
 * Holds an item the user offers for sale. It is filled through setters and passed between screens
 * as a Parcelable. The dimension setters take a Float and store its text through str, so null
 * means the dimension was not given. The free-text dimensions and the image upload ids sit beside
 * the numeric fields. The parcel writes the six strings in order, then the image array last.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item offered for sale: description, size (width/height/depth in cm, or free text in
 * dimensions), contact phone and the ids of its uploaded images.
 */
public class ConsignmentRecord implements Parcelable {
    public static final Parcelable.Creator<ConsignmentRecord> CREATOR = new Parcelable.Creator<ConsignmentRecord>() {
        public ConsignmentRecord createFromParcel(Parcel in) {
            return new ConsignmentRecord(in);
        }

        public ConsignmentRecord[] newArray(int size) {
            return new ConsignmentRecord[size];
        }
    };

    protected String description;
    protected String dimension_width;
    protected String dimension_height;
    protected String dimension_depth;
    protected String dimensions;
    protected String phone_number;
    /**
     * Ids of uploaded images. setImages sets them, and there is no getter.
     */
    protected String[] images;

    public ConsignmentRecord() {}

    public ConsignmentRecord(Parcel in) {
        // The order matches writeToParcel. createStringArray pairs with writeStringArray and gives
        // back null for an array written as null.
        description = in.readString();
        dimension_width = in.readString();
        dimension_height = in.readString();
        dimension_depth = in.readString();
        dimensions = in.readString();
        phone_number = in.readString();
        images = in.createStringArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(description);
        parcel.writeString(dimension_width);
        parcel.writeString(dimension_height);
        parcel.writeString(dimension_depth);
        parcel.writeString(dimensions);
        parcel.writeString(phone_number);
        parcel.writeStringArray(images);
    }

    private static String str(Float v) {
        // Null in gives null out; otherwise Float.toString, so 12.5f becomes "12.5" and 30f
        // becomes "30.0".
        return v != null ? v.toString() : null;
    }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getDimensionWidth() { return dimension_width; }

    /**
     * Passing null clears the stored width. Height and depth work the same way.
     */
    public void setDimensionWidth(Float width) { dimension_width = str(width); }

    public String getDimensionHeight() { return dimension_height; }

    public void setDimensionHeight(Float height) { dimension_height = str(height); }

    public String getDimensionDepth() { return dimension_depth; }

    public void setDimensionDepth(Float depth) { dimension_depth = str(depth); }

    public String getDimensions() { return dimensions; }

    /**
     * Free text held apart from the numeric fields; setting one does not clear the others.
     */
    public void setDimensions(String dimensions) { this.dimensions = dimensions; }

    public String getPhoneNumber() { return phone_number; }

    public void setPhoneNumber(String phoneNumber) { phone_number = phoneNumber; }

    /**
     * Keeps the caller's array reference, so later changes to that array show up in this record.
     */
    public void setImages(String[] imageIds) { images = imageIds; }
}
