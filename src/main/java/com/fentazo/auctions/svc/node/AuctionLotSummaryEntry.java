/*
 * Parcelable lot record that combines server fields (title, estimates, status, watch URL, bid
 * data) with its auction and with view state such as selection and expansion. The Parcel
 * constructor reads fields in the same order that writeToParcel writes them, after the superclass
 * part. The status-derived checks (isWon, isLost, isSold, isPassed, isBiddingAvailable) combine
 * the status string with the signed-in user's profile and auction registration, taken from the
 * application's UserController. The timing methods work out the lot's effective end from the
 * auction schedule and any extended end time.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ServerDateFormat;

import java.util.ArrayList;
import java.util.Date;

public class AuctionLotSummaryEntry extends ItemEntry
    implements 
        Parcelable {
    /**
     * Android uses this CREATOR to rebuild instances; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AuctionLotSummaryEntry> CREATOR =
        new Parcelable.Creator<AuctionLotSummaryEntry>() {
            public AuctionLotSummaryEntry createFromParcel(Parcel in) {
                return new AuctionLotSummaryEntry(in);
            }

            public AuctionLotSummaryEntry[] newArray(int size) {
                return new AuctionLotSummaryEntry[size];
            }
        };
        
    protected AuctionSummaryEntry auction;
    protected String title;
    protected String when_produced;
    protected int lot_number;
    protected String lot_number_extension;
    protected String truncated_description;
    protected String description;
    protected ArrayList<ArtistSummaryEntry> artist_records;
    protected String estimate_low;
    protected String estimate_high;
    protected String starting_price;
    protected String currency_code;
    protected String cover_thumbnail;
    protected String status;
    protected String sold_price;
    protected String color;
    protected String package_type;
    /**
     * Boxed so that an absent quantity can be represented; it is parcelled as -1 when null, and
     * getQuantity reads null as 1.
     */
    protected Integer quantity;
    protected String dimensions;
    /**
     * The user's bid on this lot; getBidEntry stamps the lot's currency code onto it before
     * returning it.
     */
    protected BidEntry _bidEntry;
    protected String winning_bid_id;
    protected String rating;
    protected String designation;
    protected boolean is_mixed_lot;
    protected String watch_url;
    protected TimedAuctionBidEntry timed_auction_bid;
    protected String extended_end_time;
    protected boolean isOutbid;
    protected boolean isWinning;
    protected boolean is_watched;

    /**
     * Set only by the boolean constructor and never parcelled, so a placeholder comes back as a
     * normal record after a Parcel round trip.
     */
    protected transient boolean mIsFake;
    protected boolean isSelected;
    /**
     * Not parcelled, so after a round trip isSelected is false and this field is true again,
     * because the initializer runs in every constructor.
     */
    protected boolean mIsExpanded = true;

    public AuctionLotSummaryEntry() {}
    
    /**
     * The reads must match writeToParcel field for field and in the same order, so a new field
     * must be added at the same position on both sides.
     */
    public AuctionLotSummaryEntry(Parcel in) {
        super(in);
        auction = in.readParcelable(AuctionSummaryEntry.class.getClassLoader());
        title = in.readString();
        when_produced = in.readString();
        lot_number = in.readInt();
        lot_number_extension = in.readString();
        truncated_description = in.readString();
        description = in.readString();
        // readTypedList fills an existing list, so the list is created first.
        artist_records = new ArrayList<ArtistSummaryEntry>();
        in.readTypedList(artist_records, ArtistSummaryEntry.CREATOR);
        estimate_low = in.readString();
        estimate_high = in.readString();
        starting_price = in.readString();
        currency_code = in.readString();
        cover_thumbnail = in.readString();
        status = in.readString();
        sold_price = in.readString();
        color = in.readString();
        package_type = in.readString();
        quantity = in.readInt();
        // Turns the -1 sentinel back into null; any negative quantity that was written is
        // therefore also read back as null.
        if (quantity < 0) quantity = null;
        dimensions = in.readString();
        _bidEntry = in.readParcelable(BidEntry.class.getClassLoader());
        winning_bid_id = in.readString();
        // Each boolean travels as a byte: 1 means true, anything else false.
        is_mixed_lot = in.readByte()==1;
        watch_url = in.readString();
        timed_auction_bid = in.readParcelable(TimedAuctionBidEntry.class.getClassLoader());
        extended_end_time = in.readString();
        isOutbid = in.readByte()==1;
        isWinning = in.readByte()==1;
        is_watched = in.readByte()==1;
    }

    /**
     * Minimal constructor for lookups; row_id is inherited from ItemEntry.
     */
    public AuctionLotSummaryEntry(String id, String title, AuctionSummaryEntry auction) {
        this.row_id = id;
        this.title = title;
        this.auction = auction;
    }

    /**
     * Placeholder record; every other field keeps its default.
     */
    public AuctionLotSummaryEntry(boolean fake) {
        mIsFake = fake;
    }
        
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The superclass writes first, which is why the Parcel constructor calls super(in) before
        // reading. Fields not written here (rating, designation, mIsFake, isSelected, mIsExpanded)
        // return to their defaults.
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(auction, flags);
        parcel.writeString(title);
        parcel.writeString(when_produced);
        parcel.writeInt(lot_number);
        parcel.writeString(lot_number_extension);
        parcel.writeString(truncated_description);
        parcel.writeString(description);
        parcel.writeTypedList(artist_records);
        parcel.writeString(estimate_low);
        parcel.writeString(estimate_high);
        parcel.writeString(starting_price);
        parcel.writeString(currency_code);
        parcel.writeString(cover_thumbnail);
        parcel.writeString(status);
        parcel.writeString(sold_price);
        parcel.writeString(color);
        parcel.writeString(package_type);
        parcel.writeInt(quantity != null ? quantity : -1);
        parcel.writeString(dimensions);
        parcel.writeParcelable(_bidEntry, flags);
        parcel.writeString(winning_bid_id);
        parcel.writeByte((byte) (is_mixed_lot ? 1 : 0));
        parcel.writeString(watch_url);
        parcel.writeParcelable(timed_auction_bid, flags);
        parcel.writeString(extended_end_time);
        parcel.writeByte((byte) (isOutbid ? 1 : 0));
        parcel.writeByte((byte) (isWinning ? 1 : 0));
        parcel.writeByte((byte) (is_watched ? 1 : 0));
    }
    
    public AuctionSummaryEntry getAuction() {
        return auction;
    }

    public boolean isTimedAuction(){
        return auction != null && auction.isTimedAuction();
    }

    public String getTitle() {
        return title;
    }
    
    public String getProductionDateString() {
        return when_produced;
    }

    public Integer getLotNumber() {
        return lot_number;
    }
    
    /**
     * Joins the number and the extension when the extension is non-empty. For example, lot 12 with
     * extension "A" gives "12A", and lot 12 with a null or "" extension gives "12".
     */
    public String getLotIdentity() {
        return lot_number_extension != null && lot_number_extension.length() > 0
            ? String.format("%1$d%2$s", lot_number, lot_number_extension)
            : String.valueOf(lot_number);
    }

    public String getTruncatedDescription() {
        return truncated_description;
    }

    public String getDescription() {
        return description;
    }
    
    public ArtistSummaryEntry getPrimaryArtist() {
        // The first artist counts as the primary one; the result is null when the list is null or
        // empty.
        return (artist_records != null && artist_records.size() > 0) ? (artist_records.get(0)) : null;

    }
    
    public String getArtistName() {
        ArtistSummaryEntry artist = getPrimaryArtist();
        return artist != null ? artist.getName() : null;
    }
    
    public ArrayList<ArtistSummaryEntry> getArtistRecords() {
        return artist_records;
    }

    public CurrencyValue getEstimateLow() {
        // A CurrencyValue is built only when both the amount string and the currency code are
        // present, otherwise null; the high estimate, starting price and sold price follow the
        // same rule.
        return estimate_low != null && currency_code != null
            ? new CurrencyValue(estimate_low, currency_code)
            : null;
    }
    
    public CurrencyValue getEstimateHigh() {
        return estimate_high != null && currency_code != null
            ? new CurrencyValue(estimate_high, currency_code)
            : null;
    }
    
    public CurrencyValue getStartingPrice() {
        return starting_price != null && currency_code != null
            ? new CurrencyValue(starting_price, currency_code)
            : null;
    }
    
    public String getThumbnailUrl() {
        return cover_thumbnail;
    }

    public String getStatus() {
        return status;
    }

    public boolean isActive(){
        return "active".equals(status);
    }

    public boolean isBiddingAvailable() {
        // isWon, isLost and isSold can only be true for "sold", and isPassed only for "expired" or
        // "reserve-not-met", so for an "active" lot every other check is false. The result
        // therefore follows isActive.
        return isActive() && !isWon() && !isSold() && !isPassed() && !isLost();
    }

    public CurrencyValue getSoldPrice() {
        return sold_price != null && currency_code != null
            ? new CurrencyValue(sold_price, currency_code)
            : null;
    }

    public String getSoldPriceValue() {
        return sold_price;
    }

    public String getColor() {
        return color;
    }
    
    public String getPackageType() {
        return package_type;
    }
    
    public int getQuantity() {
        // A missing quantity counts as a single item.
        return quantity != null ? quantity : 1;
    }
    
    public String getDimensions() {
        return dimensions;
    }

    public void setItemIsWatched(boolean watched) {
        // Changes only this local flag; the server state is changed separately through the watch
        // URL.
        is_watched = watched;
    }

    public boolean isWatched(){
        return is_watched;
    }

    public void setBidEntry(BidEntry bidEntry){
        _bidEntry = bidEntry;
    }
    
    public void setTimedAuctionBid(TimedAuctionBidEntry bid){
        timed_auction_bid = bid;
    }
    
    public boolean hasBid(){
        return _bidEntry != null;
    }

    public String getWinningBidId() {
        return winning_bid_id;
    }
    
    public String getRating() {
        return rating;
    }

    public String getDesignation() {
        return designation;
    }
    
    public boolean isMixedLot() {
        return is_mixed_lot;
    }

    public String getWatchUrl() {
        return watch_url;
    }
    
    public TimedAuctionBidEntry getTimedAuctionBid(){
        return timed_auction_bid;
    }

    // Determine if the item was won.
    // Check to see if user won.
    public boolean isWon() {
        // True only for a "sold" lot with a signed-in profile. It first checks whether the user
        // owns the timed-auction bid (isUserWinning), then searches the live bids in the user's
        // registration for this auction for the id in winning_bid_id.
        boolean rv = false;
        if ("sold".equals(status)) {
        	UserController userController = BaseApplication.getAppInstance().getUserController();
        	if(userController.getUserProfile() != null) {
        	    if(isUserWinning()) {
	        		rv = true;
        	    }
        	    else {
					RegistrationEntry registrationEntry = userController.getAuctionRegistration(getAuction().getId());
					if(registrationEntry != null) {
    					BidEntry[] liveBids = registrationEntry.getLiveBids();
    					// Only live bids are searched here, unlike isLost, which also searches the
    					// registration's other bids.
    					for(BidEntry bid:liveBids) {
    					    if(bid.getId().equals(winning_bid_id)) {
        						rv = true;
        						break;
    					    }
    					}
					}
        	    }
        	}
        }
        return rv;
    }

    // Determine if the user lost the lot.
    // The lot has closed (status sold) and the user has a bid on the lot.
    public boolean isLost() {
        // True for a "sold" lot when the signed-in user's registration for this auction has a bid
        // naming this lot's row_id. It does not exclude winning, so isWon and isLost can both be
        // true for the same lot.
        boolean rv = false;
        if ("sold".equals(status)) {
        	UserController userController = BaseApplication.getAppInstance().getUserController();
        	if(userController.getUserProfile() != null) {
    			RegistrationEntry registrationEntry =
    					userController.getAuctionRegistration(getAuction().getId());
    			if (registrationEntry != null) {
    				BidEntry [] liveBids = registrationEntry.getLiveBids();
    				for(BidEntry bid:liveBids) {
    					if(bid.getLotId() != null && bid.getLotId().equals(row_id)) {
    						rv = true;
    						break;
    					}
    				}
    				// The other bids are searched only when no live bid matched.
    				if (!rv) {
    					BidEntry [] bids = registrationEntry.getBids();
	    				for(BidEntry bid:bids) {
	    					if(bid.getLotId() != null && bid.getLotId().equals(row_id)) {
	    						rv = true;
	    						break;
	    					}
	    				}
    				}
    			}
        	}
        }
        return rv;
    }
    
    // There are two possible status values for passed:
    // expired
    // reserve-not-met
    public boolean isPassed() {
        // Any status other than these two is not treated as passed.
        return "expired".equals(status) ||
                    "reserve-not-met".equals(status);
    }

    public BidEntry getBidEntry() {
    	// Writes the currency code onto the shared bid object on every call, so that object
    	// changes in place.
    	if(_bidEntry != null) {
    		_bidEntry.setCurrencyCode(getCurrencyCode());
    	}
        return _bidEntry;
    }
    
    public boolean isBiddingOpen() {
        return "bidding_open".equals(status);
    }
    
    public boolean isSold() {
        // True only for "sold" lots that the user neither won nor lost. Each call repeats the
        // registration lookups done by isWon and isLost.
        if(isWon() || isLost())
            return false;
        else
            return "sold".equals(status);
    }
    
    public boolean isUserWinning() {
        UserController userController = BaseApplication.getAppInstance().getUserController();
        CustomerDetailRecord profile = userController.getUserProfile();
        RegistrationEntry registrationEntry = timed_auction_bid != null ? timed_auction_bid.getRegistration() : null;
        CustomerDetailRecord customer = registrationEntry != null ? registrationEntry.getCustomer() : null;
        // Compares the signed-in profile's id with the customer on the timed-auction bid's
        // registration; false if the bid, registration, customer or profile is missing.
        return (profile != null && customer != null && profile.getId().equals(customer.getId()));
    }
    
    public boolean isUserOutbid() {
        UserController userController = BaseApplication.getAppInstance().getUserController();
        CustomerDetailRecord profile = userController.getUserProfile();
        RegistrationEntry registrationEntry = timed_auction_bid != null ? timed_auction_bid.getRegistration() : null;
        CustomerDetailRecord customer = registrationEntry != null ? registrationEntry.getCustomer() : null;
        // Outbid means the timed-auction bid belongs to a different customer while this lot still
        // holds a bid entry for the user.
        return (profile != null && customer != null && !profile.getId().equals(customer.getId()) && _bidEntry != null);
    }

    public String getExtendedEndTimeString(){
        return extended_end_time;
    }

    public Date getExtendedEndTime(){
        return new ServerDateFormat().parse(extended_end_time);
    }

    public boolean hasExtendedTime(){
        // A null extended time means no extension, and this check also keeps getExtendedEndTime
        // from parsing null on this path.
        if(extended_end_time == null)
            return false;
        else{
            // Scheduled end = auction start + duration. For example, a 10:00 start with a 2-hour
            // duration ends at 12:00: an extended end of 12:05 counts as an extension, 11:59 does
            // not.
            long scheduledEnd = getAuction().getStartTime().getTime() + getAuction().getDurationInMillis();
            Date auctionEndTime = new Date(scheduledEnd);
            return getExtendedEndTime().after(auctionEndTime);
        }
    }

    public Date getEndTime(){
        // The effective end uses the extension only when it runs past the scheduled end; otherwise
        // it is the auction's own end time.
        return hasExtendedTime() ? getExtendedEndTime() : getAuction().getEndTime();
    }

    public boolean isAuctionClosed(){
        return getAuction().isAuctionClosed();
    }

    public boolean isAuctionLotInProgress(){
        Date now = new Date();
        // Despite its name, afterEndTime is true while the end time is still in the future.
        boolean afterEndTime = getEndTime().after(now);
        boolean isTimedOrTimedThenLive = auction.isTimedAuction() || auction.isTimedThenLiveAuction();

        // Timed and timed-then-live lots also need the auction to have started; other auction
        // types only need the effective end to lie ahead.
        return (isTimedOrTimedThenLive && afterEndTime && auction.isStarted()) ||
                (!isTimedOrTimedThenLive && getEndTime().after(now));
    }

    public long getTimeLeftInMillis(){
        Date now = new Date();
        Date end = getEndTime();
        // Negative once the effective end, including any extension, has passed.
        return end.getTime() - now.getTime();
    }

    public long getExtendedTimeLeftInMillis(){
        Date now = new Date();
        // Uses the extended end directly, without the null check that hasExtendedTime makes.
        Date end = getExtendedEndTime();
        return end.getTime() - now.getTime();
    }

    public long getAuctionTimeLeftInMillis(){
        Date now = new Date();
        // Counts down to the auction's end and ignores any lot extension.
        Date end = getAuction().getEndTime();
        return end.getTime() - now.getTime();
    }

    public boolean isFake() {
        return mIsFake;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.mIsExpanded = isExpanded;
    }

    public void setLotNumber(int lotNumber) {
        this.lot_number = lotNumber;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected =  isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getCurrencyCode() {
        return currency_code;
    }

    public void setIsOutbid(boolean isOutbid) {
        this.isOutbid = isOutbid;
    }

    public void setIsWinning(boolean isWinning) {
        this.isWinning = isWinning;
    }

	public void setBidValue(String value) {
        // Does nothing when the lot has no bid entry.
        if (_bidEntry != null) {
            _bidEntry.setMaxBid(value);
        }
	}

	public BidEntry getBidEntryFromAuctionRegistration() {
		// Uses the same search as isLost but returns the matching bid: live bids first, then the
		// other bids. Returns null when nobody is signed in, there is no registration for this
		// auction, or no bid names this lot's row_id.
		BidEntry rv = null;
        UserController userController = BaseApplication.getAppInstance().getUserController();
        if(userController.getUserProfile() != null) {
			RegistrationEntry registrationEntry =
					userController.getAuctionRegistration(getAuction().getId());
			if (registrationEntry != null) {
				BidEntry [] liveBids = registrationEntry.getLiveBids();
				for(BidEntry bid:liveBids) {
					if(bid.getLotId() != null && bid.getLotId().equals(row_id)) {
						rv = bid;
						break;
					}
				}
				if (rv == null) {
					BidEntry [] bids = registrationEntry.getBids();
    				for(BidEntry bid:bids) {
    					if(bid.getLotId() != null && bid.getLotId().equals(row_id)) {
    						rv  = bid;
    						break;
    					}
    				}
				}
			}
        }
        return rv;
	}

}
