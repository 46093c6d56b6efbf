package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the server's records: the record id and its own URL. Subclasses parcel these first
 * through super(in) / super.writeToParcel.
 */
public abstract class ItemEntry implements Parcelable {
    protected String row_id;
    protected String self_url;

    public ItemEntry() {}

    public ItemEntry(Parcel in) {
        row_id = in.readString();
        self_url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(row_id);
        parcel.writeString(self_url);
    }

    public String getId() { return row_id; }

    public String getDetailUrl() { return self_url; }
}
