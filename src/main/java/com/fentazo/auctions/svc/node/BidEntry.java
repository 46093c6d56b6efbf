/*
 * Holds one absentee bid from the server and passes it between screens as a Parcelable. The parcel
 * holds ItemEntry's fields, then the lot id, lot title, group, bid amount and, last, the
 * client-side currency code. getAbsenteeBidCurrencyValue pairs the bid string with that code, so
 * it carries a null currency until setCurrencyCode is called.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's absentee bid on a lot, alone or in an either/or group (group_id). The currency code
 * is client side: the lot sets it (AuctionLotSummaryEntry.getBidEntry).
 */
public class BidEntry extends ItemEntry implements Parcelable {
    public static final Parcelable.Creator<BidEntry> CREATOR = new Parcelable.Creator<BidEntry>() {
        public BidEntry createFromParcel(Parcel in) {
            return new BidEntry(in);
        }

        public BidEntry[] newArray(int size) {
            return new BidEntry[size];
        }
    };

    protected String lot_id;
    protected String lot_title;
    protected String group_id;
    protected String absentee_bid;
    /**
     * Marked transient, so field-based serializers skip it, but it is still written to the parcel,
     * so a currency that was set survives a trip through an Intent.
     */
    protected transient String mCurrencyCode;

    public BidEntry() {}

    /**
     * Reads follow the exact order of writeToParcel, with the currency code last.
     */
    public BidEntry(Parcel in) {
        super(in);
        lot_id = in.readString();
        lot_title = in.readString();
        group_id = in.readString();
        absentee_bid = in.readString();
        mCurrencyCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(lot_id);
        parcel.writeString(lot_title);
        parcel.writeString(group_id);
        parcel.writeString(absentee_bid);
        parcel.writeString(mCurrencyCode);
    }

    public String getLotId() { return lot_id; }

    public String getLotTitle() { return lot_title; }

    public String getGroupId() { return group_id; }

    public void setGroupId(String groupId) { group_id = groupId; }

    public String getAbsenteeBid() { return absentee_bid; }

    /**
     * Writes the same field as setMaxBid, so the last of the two calls wins.
     */
    public void setAbsenteeBid(String absenteeBid) { absentee_bid = absenteeBid; }

    public CurrencyValue getAbsenteeBidCurrencyValue() {
        // Builds a new value from the current fields on each call, so later changes to the bid or
        // currency show up in the next call.
        return new CurrencyValue(absentee_bid, mCurrencyCode);
    }

    public void setCurrencyCode(String currencyCode) { mCurrencyCode = currencyCode; }

    /** An absentee bid is the user's maximum for the lot. */
    public void setMaxBid(String maxBid) { absentee_bid = maxBid; }
}
