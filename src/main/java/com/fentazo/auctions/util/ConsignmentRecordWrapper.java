/*
 * Pairs a consignment record with its locally picked images and carries both through a Parcel.
 * Field accessors forward to the record, image calls forward to the image delegate, and the two
 * halves are written and read in the same order, record first. Each image entry holds a file and
 * an imageID, and a null imageID counts as not yet uploaded. areImagesUploaded and
 * getLocalImagesWithoutImageIds use that rule to find pending images. getConsignmentRecord copies
 * the delegate's image IDs into the record on every call, so the record should be read through it
 * before it is sent.
 */
package com.fentazo.auctions.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.svc.node.ConsignmentRecord;
import com.fentazo.auctions.util.LocalConsignmentImagesDelegate.LocalConsignmentImageRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConsignmentRecordWrapper implements Parcelable {

    /**
     * Rebuilds each wrapper through the Parcel constructor, as Parcelable requires.
     */
    public static final Creator<ConsignmentRecordWrapper> CREATOR = new Creator<ConsignmentRecordWrapper>() {
        @Override
        public ConsignmentRecordWrapper createFromParcel(Parcel source) {
            return new ConsignmentRecordWrapper(source);
        }

        @Override
        public ConsignmentRecordWrapper[] newArray(int size) {
            return new ConsignmentRecordWrapper[size];
        }
    };

    /**
     * Swapped out as a whole by syncConsignmentRecord, while mImages stays in place.
     */
    private ConsignmentRecord mRecord;
    private LocalConsignmentImagesDelegate mImages;

    public ConsignmentRecordWrapper() {
        this.mRecord = new ConsignmentRecord();
        this.mImages = new LocalConsignmentImagesDelegate();
    }

    public ConsignmentRecordWrapper(Parcel in) {
        // Reads must follow the write order in writeToParcel, record then images. The class's own
        // loader is passed so the nested Parcelable types can be resolved.
        this.mRecord = in.readParcelable(getClass().getClassLoader());
        this.mImages = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.mRecord, i);
        parcel.writeParcelable(this.mImages, i);
    }

    /* PROPERTY METHODS - These pass through to the consignment record */

    public void setDescription(String v) {
        this.mRecord.setDescription(v);
    }

    public String getDescription() {
        return this.mRecord.getDescription();
    }

    public void setDimensions(Float wv, Float hv, Float dv) {
        this.mRecord.setDimensionWidth(wv);
        this.mRecord.setDimensionHeight(hv);
        this.mRecord.setDimensionDepth(dv);
    }

    public void setDimensions(String dv) {
        this.mRecord.setDimensions(dv);
    }

    public String getDimensionWidth() {
        return this.mRecord.getDimensionWidth();
    }

    public String getDimensionHeight() {
        return this.mRecord.getDimensionHeight();
    }

    public String getDimensionDepth() {
        return this.mRecord.getDimensionDepth();
    }

    public String getDimensions() {
        return this.mRecord.getDimensions();
    }

    public String getPhoneNumber() {
        return this.mRecord.getPhoneNumber();
    }

    public void setPhoneNumber(String phone_number) {
        this.mRecord.setPhoneNumber(phone_number);
    }

    /* IMAGES : These pass thru to the local consignment images delegate */

    public LocalConsignmentImageRecord getImage(int idx) {
        return this.mImages.get(idx);
    }

    public LocalConsignmentImageRecord getImage(File f) {
        return this.mImages.get(f);
    }

    public void putImage(LocalConsignmentImageRecord record) {
        this.mImages.put(record);
    }

    public void putImage(int idx, File f) {
        this.mImages.put(idx, f);
    }

    public LocalConsignmentImageRecord removeImage(LocalConsignmentImageRecord record) {
        return this.mImages.remove(record);
    }

    public Collection<LocalConsignmentImageRecord> images() {
        return this.mImages.values();
    }

    public int numOfImages() {
        return this.mImages.size();
    }

    public boolean areImagesUploaded() {
        // Starts true, so an empty delegate, or one holding only null entries, counts as fully
        // uploaded.
        boolean ret = true;
        for(LocalConsignmentImageRecord rec : this.mImages.values()) {
            if(rec != null && rec.imageID == null) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    public List<File> getLocalImagesWithoutImageIds() {
        List<File> ret = new ArrayList<File>();
        for(LocalConsignmentImageRecord rec : this.mImages.values()) {
            // Null entries are skipped, and the files come back in the order the delegate's values
            // iterate.
            if(rec != null && rec.imageID == null) {
                ret.add(rec.file);
            }
        }
        return ret;
    }

    public void syncConsignmentRecord(ConsignmentRecord rec) {
        // Replaces the record, for example with a newer copy, but leaves the image entries in
        // mImages; they are written back into the record on the next getConsignmentRecord.
        this.mRecord = rec;
    }

    public ConsignmentRecord getConsignmentRecord() {
        // Overwrites the record's image list on each call, so the returned record matches the
        // delegate at that moment.
        this.mRecord.setImages(this.mImages.toImageIDArray());
        return this.mRecord;
    }

    public LocalConsignmentImagesDelegate getImages() {
        // Hands out the wrapper's own delegate, so changes made through it show up in this
        // wrapper.
        return mImages;
    }
}
