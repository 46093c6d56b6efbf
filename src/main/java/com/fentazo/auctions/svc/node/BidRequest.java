package com.fentazo.auctions.svc.node;

/** Body of a live-room bid: the amount and the bid's time in server time. */
public class BidRequest {
    protected int amount;
    protected String bid_time;

    public BidRequest(int amount, String bidTime) {
        this.amount = amount;
        bid_time = bidTime;
    }
}
