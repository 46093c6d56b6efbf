/*
 * Holds a timed-auction lot's high bid and the registration behind it, passed as a Parcelable. The
 * amount stays a string, and the registration is a nested Parcelable.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/** The current high bid of a timed-auction lot and the registration that holds it. */
public class TimedAuctionBidEntry implements Parcelable {
    public static final Parcelable.Creator<TimedAuctionBidEntry> CREATOR = new Parcelable.Creator<TimedAuctionBidEntry>() {
        public TimedAuctionBidEntry createFromParcel(Parcel in) {
            return new TimedAuctionBidEntry(in);
        }

        public TimedAuctionBidEntry[] newArray(int size) {
            return new TimedAuctionBidEntry[size];
        }
    };

    /**
     * Kept as the string the server sent, without parsing it.
     */
    protected String amount;
    protected RegistrationEntry registration;

    public TimedAuctionBidEntry(Parcel in) {
        amount = in.readString();
        // The class loader lets readParcelable find RegistrationEntry's CREATOR. The order, amount
        // then registration, matches writeToParcel.
        registration = in.readParcelable(RegistrationEntry.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(amount);
        parcel.writeParcelable(registration, flags);
    }

    public String getAmount() { return amount; }

    public RegistrationEntry getRegistration() { return registration; }
}
