/*
 * Holds a registration's either/or groups and passes them between screens as a Parcelable typed
 * array of GroupEntry.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/** A registration's either/or groups. */
public class EitherOrEntry implements EitherOr, Parcelable {
    public static final Parcelable.Creator<EitherOrEntry> CREATOR = new Parcelable.Creator<EitherOrEntry>() {
        public EitherOrEntry createFromParcel(Parcel in) {
            return new EitherOrEntry(in);
        }

        public EitherOrEntry[] newArray(int size) {
            return new EitherOrEntry[size];
        }
    };

    protected GroupEntry[] groups;

    public EitherOrEntry(Parcel in) {
        // createTypedArray pairs with writeTypedArray and rebuilds each group through GroupEntry's
        // parcel constructor.
        groups = in.createTypedArray(GroupEntry.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedArray(groups, flags);
    }

    /**
     * Returns the array itself, not a copy.
     */
    public GroupEntry[] getGroups() { return groups; }
}
