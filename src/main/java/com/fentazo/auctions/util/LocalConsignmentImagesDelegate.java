/*
 * Keeps a consignment's local photos in a map keyed by file, and the map's insertion order is the
 * photos' order. Each record also carries a slot number, which is used for lookup and replacement.
 * A photo starts with a null imageID that is set after upload. The set crosses a Parcel as an
 * array of records, which are read back in order through put.
 */
package com.fentazo.auctions.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The local photos of a consignment, by file, in the order they were added. Each photo sits in a
 * numbered slot and gets its imageID once uploaded.
 */
public class LocalConsignmentImagesDelegate implements Parcelable {

    public static final Creator<LocalConsignmentImagesDelegate> CREATOR = new Creator<LocalConsignmentImagesDelegate>() {
        public LocalConsignmentImagesDelegate createFromParcel(Parcel in) {
            LocalConsignmentImagesDelegate images = new LocalConsignmentImagesDelegate();
            // Records arrive in the order writeToParcel wrote them, so the map's order survives;
            // the record class loader is needed to rebuild each nested Parcelable.
            for (Object record : in.readArray(LocalConsignmentImageRecord.class.getClassLoader())) {
                images.put((LocalConsignmentImageRecord) record);
            }
            return images;
        }

        public LocalConsignmentImagesDelegate[] newArray(int size) {
            return new LocalConsignmentImagesDelegate[size];
        }
    };

    /**
     * Keyed by file, so putting a record for a file already present replaces it but keeps that
     * file's original position in the order.
     */
    private final LinkedHashMap<File, LocalConsignmentImageRecord> mImages = new LinkedHashMap<File, LocalConsignmentImageRecord>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeArray(mImages.values().toArray());
    }

    /** The record in slot idx, or null. */
    public LocalConsignmentImageRecord get(int idx) {
        // A linear scan; if put(record) left several records in one slot, the earliest inserted is
        // returned.
        for (LocalConsignmentImageRecord record : mImages.values()) {
            if (record.slot == idx) {
                return record;
            }
        }
        return null;
    }

    public LocalConsignmentImageRecord get(File f) {
        return mImages.get(f);
    }

    public void put(LocalConsignmentImageRecord record) {
        mImages.put(record.file, record);
    }

    /** A new, not yet uploaded photo in slot idx, in place of the one there before. */
    public void put(int idx, File f) {
        // Frees the slot first, and remove ignores the null that get returns for an empty slot. If
        // f already sat in another slot, its record is overwritten with slot idx and a null
        // imageID.
        remove(get(idx));
        put(new LocalConsignmentImageRecord(idx, f, null));
    }

    public LocalConsignmentImageRecord remove(LocalConsignmentImageRecord record) {
        return record != null ? mImages.remove(record.file) : null;
    }

    public Collection<LocalConsignmentImageRecord> values() {
        return mImages.values();
    }

    public Set<File> keySet() {
        return mImages.keySet();
    }

    public int size() {
        return mImages.size();
    }

    /** The ids of the uploaded photos, in order. */
    public String[] toImageIDArray() {
        List<String> ids = new ArrayList<String>();
        for (LocalConsignmentImageRecord record : mImages.values()) {
            // Photos not yet uploaded are skipped, so the array can be shorter than size().
            if (record.imageID != null) {
                ids.add(record.imageID);
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    public static class LocalConsignmentImageRecord implements Parcelable {

        public static final Creator<LocalConsignmentImageRecord> CREATOR = new Creator<LocalConsignmentImageRecord>() {
            public LocalConsignmentImageRecord createFromParcel(Parcel in) {
                // Reads slot, path and imageID in the order writeToParcel writes them; a null
                // imageID comes back as null.
                return new LocalConsignmentImageRecord(in.readInt(), new File(in.readString()), in.readString());
            }

            public LocalConsignmentImageRecord[] newArray(int size) {
                return new LocalConsignmentImageRecord[size];
            }
        };

        public final int slot;
        public final File file;
        /**
         * Null until the photo is uploaded; the record's one mutable field.
         */
        public String imageID;

        public LocalConsignmentImageRecord(int slot, File file, String imageID) {
            this.slot = slot;
            this.file = file;
            this.imageID = imageID;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(slot);
            parcel.writeString(file.getPath());
            parcel.writeString(imageID);
        }
    }
}
