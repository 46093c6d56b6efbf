/*
 * Holds one either/or group: the ItemEntry id and URL, plus a name. It is passed between screens
 * as a Parcelable.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/** An either/or group of bids (BidEntry.group_id is its id). */
public class GroupEntry extends ItemEntry implements Group, Parcelable {
    public static final Parcelable.Creator<GroupEntry> CREATOR = new Parcelable.Creator<GroupEntry>() {
        public GroupEntry createFromParcel(Parcel in) {
            return new GroupEntry(in);
        }

        public GroupEntry[] newArray(int size) {
            return new GroupEntry[size];
        }
    };

    protected String name;

    public GroupEntry(Parcel in) {
        // super(in) reads the id and URL first, then the name, matching writeToParcel.
        super(in);
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(name);
    }

    public String getName() { return name; }
}
