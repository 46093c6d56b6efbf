package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.BidEntry;

/** The server's copy of a submitted absentee bid, or the error that refused it. */
public class BidSubmitResponseEvent {

    private final BidEntry mBidEntry;
    private final Throwable mError;

    public BidSubmitResponseEvent(BidEntry bidEntry) {
        mBidEntry = bidEntry;
        mError = null;
    }

    public BidSubmitResponseEvent(Throwable error) {
        mBidEntry = null;
        mError = error;
    }

    public BidEntry getBidEntry() {
        return mBidEntry;
    }

    public Throwable getError() {
        return mError;
    }
}
