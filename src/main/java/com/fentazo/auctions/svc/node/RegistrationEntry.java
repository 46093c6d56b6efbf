/*
 * Holds one customer's registration for an auction and lets it cross Android component boundaries
 * as a Parcelable. It carries the paddle, review timestamps, absentee limits, placed and live
 * bids, either-or grouping, spending cap and customer details. The Parcel constructor and
 * writeToParcel must keep exactly the same field order, starting with the inherited self_url. The
 * counting helpers and the pending-state getter derive summary values from the bid arrays and the
 * two timestamps.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RegistrationEntry extends ItemEntry implements Parcelable {
    private String   auction_id;
    private String   customer_id;
    private String   paddle;
    private boolean  approved;
    private String   reviewed_at;
    private String   approved_at;
    private String   account_uuid;
    private String   max_spendable;

    private int absentee_max_price;
    private int absentee_max_count;

    private BidEntry[] bids;
    private BidEntry[] live_bids;

    private EitherOrEntry either_or;

    private CustomerDetailRecord customer;

    public enum PendingRegistrationState {
        APPROVED,
        PENDING,
        DECLINED,
        NONE
    }

    /**
     * Reads fields in the exact sequence writeToParcel writes them. Parcel stores no field names,
     * so swapping two reads of the same type would silently exchange values, and swapping reads of
     * different types would misread the rest of the stream.
     */
    public RegistrationEntry(Parcel in) {
        /*ItemEntry*/self_url            = in.readString();

        customer_id            = in.readString();
        auction_id             = in.readString();
        paddle                 = in.readString();
        // The boolean travels as a byte, 1 for true and 0 for false, matching writeToParcel.
        approved               = in.readByte() != 0;
        reviewed_at            = in.readString();
        approved_at            = in.readString();
        absentee_max_price     = in.readInt();
        absentee_max_count     = in.readInt();
        bids                   = in.createTypedArray(BidEntry.CREATOR);
        live_bids              = in.createTypedArray(BidEntry.CREATOR);
        account_uuid           = in.readString();
        either_or              = in.readParcelable(EitherOr.class.getClassLoader());
        max_spendable          = in.readString();
        customer               = in.readParcelable(CustomerDetailRecord.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the length directly, so live_bids must be non-null here; getAllBidsCount is the
     * variant that tolerates a missing array.
     */
    public int getLiveBidsCount() {
        return live_bids.length;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(/*ItemEntry*/self_url);

        parcel.writeString(customer_id);
        parcel.writeString(auction_id);
        parcel.writeString(paddle);
        parcel.writeByte((byte) (approved ? 1 : 0));
        parcel.writeString(reviewed_at);
        parcel.writeString(approved_at);
        parcel.writeInt(absentee_max_price);
        parcel.writeInt(absentee_max_count);
        // writeTypedArray stores a length and then each element through its own writeToParcel, and
        // createTypedArray in the constructor reverses this with BidEntry.CREATOR.
        parcel.writeTypedArray(bids, i);
        parcel.writeTypedArray(live_bids, i);
        parcel.writeString(account_uuid);
        parcel.writeParcelable(either_or, i);
        parcel.writeString(max_spendable);
        parcel.writeParcelable(customer, i);
    }

    public static final Parcelable.Creator<RegistrationEntry> CREATOR = new Parcelable.Creator<RegistrationEntry>() {
        public RegistrationEntry createFromParcel(Parcel in) {
            return new RegistrationEntry(in);
        }

        public RegistrationEntry[] newArray(int size) {
            return new RegistrationEntry[size];
        }
    };

    public String getAuctionId() {
        return auction_id;
    }

    public void setAuctionId(String auction_id) {
        this.auction_id = auction_id;
    }

    public BidEntry[] getBids() {
        return bids;
    }

    /**
     * Sums placed and live bids, treating a null array as zero. For example, 3 bids with null
     * live_bids gives 3, and 3 bids with 2 live bids gives 5.
     */
    public int getAllBidsCount() {
        int count = 0;
        if (bids == null) {
            count = 0;
        } else {
            count = bids.length;
        }

        if (live_bids != null) {
            count += live_bids.length;
        }

        return count;
    }

    public BidEntry[] getLiveBids() {
        return live_bids;
    }

    public EitherOrEntry getEitherOr() {
        return either_or;
    }

    /**
     * Counts the groups in the either-or entry, so either_or must be present.
     */
    public int getGroupsCount() {
        return either_or.getGroups().length;
    }

    /**
     * Counts bids that have no group id. TextUtils.isEmpty treats both null and an empty string as
     * no group, so any bid that belongs to a group is left out.
     */
    public int getSingleBidsCount() {
        int count = 0;
        for (BidEntry bid: bids) {
            if (TextUtils.isEmpty(bid.getGroupId())) {
                count++;
            }
        }
        return count;
    }

    public String getPaddle() {
        return paddle;
    }

    /**
     * Checks approval first, so a set approved_at wins even when reviewed_at is also set.
     * Otherwise a missing reviewed_at means pending and a present one means declined. The approved
     * flag is not consulted.
     */
    public PendingRegistrationState getPendingRegistrationState() {
        return isApproved()
                ? PendingRegistrationState.APPROVED
                : isPending()
                ? PendingRegistrationState.PENDING
                : isDeclined()
                ? PendingRegistrationState.DECLINED
                : PendingRegistrationState.NONE;
    }

    private boolean isApproved() {
        return approved_at != null;
    }

    private boolean isPending() {
        return approved_at == null && reviewed_at == null;
    }

    private boolean isDeclined() {
        return approved_at == null && reviewed_at != null;
    }

    public String getMaxSpendable() {
        return max_spendable;
    }

    public CustomerDetailRecord getCustomer() {
        return customer;
    }
}
