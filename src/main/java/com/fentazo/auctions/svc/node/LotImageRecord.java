/*
 * Holds the URL of one lot image and passes it as a Parcelable. It can only be built from a
 * Parcel.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/** One image of a lot, shown full screen by ImageReviewActivity. */
public class LotImageRecord implements Parcelable {
    public static final Parcelable.Creator<LotImageRecord> CREATOR = new Parcelable.Creator<LotImageRecord>() {
        public LotImageRecord createFromParcel(Parcel in) {
            return new LotImageRecord(in);
        }

        public LotImageRecord[] newArray(int size) {
            return new LotImageRecord[size];
        }
    };

    protected String url;

    public LotImageRecord(Parcel in) {
        // Only the URL is parceled, so reading and writing one string keeps both sides in step.
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(url);
    }

    public String getUrl() { return url; }
}
