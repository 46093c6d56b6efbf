/*
 * Holds one auction listing from the server and carries it between Android components as a
 * Parcelable. The parcel constructor reads every field in the same order that writeToParcel writes
 * them, after ItemEntry's own fields, which super handles. The timing methods all build on
 * start_time, parsed by ServerDateFormat, and on duration in seconds: end is start plus duration,
 * and time left is end minus the device clock. isStarted and isAuctionClosed compare these values
 * against the current time. Callers set the registration entry, and it is not written to the
 * parcel.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.util.ServerDateFormat;

import java.util.Date;

/**
 * An auction as listed. auction_type is "live", "timed" or "timed_then_live"; duration is in
 * seconds from start_time. realtime_server_url is set only while the live room is open.
 */
public class AuctionSummaryEntry extends ItemEntry implements Parcelable {
    /**
     * Android uses this to rebuild the entry from a Parcel, for example when the entry arrives as
     * an Intent extra.
     */
    public static final Parcelable.Creator<AuctionSummaryEntry> CREATOR = new Parcelable.Creator<AuctionSummaryEntry>() {
        public AuctionSummaryEntry createFromParcel(Parcel in) {
            return new AuctionSummaryEntry(in);
        }

        public AuctionSummaryEntry[] newArray(int size) {
            return new AuctionSummaryEntry[size];
        }
    };

    protected String title;
    protected int lot_count;
    protected String location_name;
    protected String start_time;
    protected long duration;
    protected String auction_type;
    protected String realtime_server_url;
    protected String cover_thumbnail;
    protected String truncated_description;
    protected String lots_url;
    protected String currency_code;
    /** Client side: the user's registration for this auction. Not parceled. */
    protected transient RegistrationEntry mRegistrationEntry;

    public AuctionSummaryEntry() {}

    /**
     * The reads must match writeToParcel one for one; a field added to only one side shifts every
     * later value.
     */
    public AuctionSummaryEntry(Parcel in) {
        super(in);
        title = in.readString();
        lot_count = in.readInt();
        location_name = in.readString();
        start_time = in.readString();
        duration = in.readLong();
        auction_type = in.readString();
        realtime_server_url = in.readString();
        cover_thumbnail = in.readString();
        truncated_description = in.readString();
        lots_url = in.readString();
        currency_code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The ItemEntry fields go first so that the parcel constructor's super(in) reads them back
        // first.
        super.writeToParcel(parcel, flags);
        parcel.writeString(title);
        parcel.writeInt(lot_count);
        parcel.writeString(location_name);
        parcel.writeString(start_time);
        parcel.writeLong(duration);
        parcel.writeString(auction_type);
        parcel.writeString(realtime_server_url);
        parcel.writeString(cover_thumbnail);
        parcel.writeString(truncated_description);
        parcel.writeString(lots_url);
        parcel.writeString(currency_code);
    }

    public String getTitle() { return title; }

    public int getLotCount() { return lot_count; }

    public String getLocationName() { return location_name; }

    public Date getStartTime() {
        // Parses the string anew on each call and returns null when the server sent no start time.
        return start_time != null ? new ServerDateFormat().parse(start_time) : null;
    }

    /**
     * Multiplying by 1000L keeps the math in long; for example, 5400 seconds becomes 5,400,000 ms.
     */
    public long getDurationInMillis() { return duration * 1000L; }

    /** The scheduled end: start time plus duration. */
    public Date getEndTime() {
        // Needs a start time, because getStartTime returns null without one. Example: start 10:00
        // with duration 5400 gives an end of 11:30.
        return new Date(getStartTime().getTime() + getDurationInMillis());
    }

    /** Negative once the scheduled end has passed. */
    public long getTimeLeftInMillis() {
        // Measured against the device clock, so a device clock that is off shifts the result by
        // the same amount.
        return getEndTime().getTime() - System.currentTimeMillis();
    }

    /**
     * The constant is on the left so that a null auction_type gives false instead of throwing.
     */
    public boolean isLiveAuction() { return "live".equals(auction_type); }

    public boolean isTimedAuction() { return "timed".equals(auction_type); }

    public boolean isTimedThenLiveAuction() { return "timed_then_live".equals(auction_type); }

    public boolean isStarted() {
        Date start = getStartTime();
        // Using !after counts a start equal to the current moment as started.
        return start != null && !start.after(new Date());
    }

    public boolean isAuctionClosed() {
        // With no start time, the auction reads as not closed. Example: start 10:00 with duration
        // 3600 is closed from 11:00, when time left reaches 0.
        return getStartTime() != null && getTimeLeftInMillis() <= 0;
    }

    public String getRealtimeServerUrl() { return realtime_server_url; }

    public String getCoverThumbnailUrl() { return cover_thumbnail; }

    public String getTruncatedDescription() { return truncated_description; }

    public String getLotUrl() { return lots_url; }

    public String getCurrencyCode() { return currency_code; }

    public void setRegistrationEntry(RegistrationEntry registrationEntry) {
        // This field is not parceled, so a copy passed through an Intent comes back without the
        // registration.
        mRegistrationEntry = registrationEntry;
    }
}
