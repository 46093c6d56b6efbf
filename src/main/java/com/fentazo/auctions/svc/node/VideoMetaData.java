/*
 * Holds the live room's video stream URL and passes it as a Parcelable. It can only be built from
 * a Parcel.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/** The live room's video stream, played by VideoFragment. */
public class VideoMetaData implements Parcelable {
    public static final Parcelable.Creator<VideoMetaData> CREATOR = new Parcelable.Creator<VideoMetaData>() {
        public VideoMetaData createFromParcel(Parcel in) {
            return new VideoMetaData(in);
        }

        public VideoMetaData[] newArray(int size) {
            return new VideoMetaData[size];
        }
    };

    protected String url;

    public VideoMetaData(Parcel in) {
        // Only the URL is parceled, which matches writeToParcel.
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
