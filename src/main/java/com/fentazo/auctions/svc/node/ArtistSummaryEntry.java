/*
 * Holds an artist's name, watch URL and watched flag, and carries them in a Parcel. The Parcel
 * constructor reads the fields in the order writeToParcel writes them; the watched flag travels as
 * one byte.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/** An artist of a lot, which the user may watch through watch_url. */
public class ArtistSummaryEntry implements Parcelable {
    public static final Parcelable.Creator<ArtistSummaryEntry> CREATOR = new Parcelable.Creator<ArtistSummaryEntry>() {
        public ArtistSummaryEntry createFromParcel(Parcel in) {
            return new ArtistSummaryEntry(in);
        }

        public ArtistSummaryEntry[] newArray(int size) {
            return new ArtistSummaryEntry[size];
        }
    };

    protected String name;
    protected String watch_url;
    protected boolean is_watched;

    /**
     * The only constructor takes a Parcel, so in code an artist is only rebuilt from one written
     * by writeToParcel.
     */
    public ArtistSummaryEntry(Parcel in) {
        name = in.readString();
        watch_url = in.readString();
        // The flag is read as true only when the byte is exactly 1, matching the 1 or 0 written
        // below.
        is_watched = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(watch_url);
        parcel.writeByte((byte) (is_watched ? 1 : 0));
    }

    public String getName() { return name; }

    public String getWatchUrl() { return watch_url; }

    public boolean isWatched() { return is_watched; }

    /**
     * Changes only this copy's flag; the server's state changes only through a call to the watch
     * URL.
     */
    public void setWatched(boolean watched) { is_watched = watched; }
}
