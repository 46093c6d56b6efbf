package com.fentazo.auctions.svc.node;

/**
 * A bid in the live room. paddle_number is "floor" for a bid from the room floor; status is
 * "active" unless the auctioneer cancelled the bid. state is the lot's state after the bid.
 */
public class RTBid extends RTMessage {
    protected int amount;
    protected String user_id;
    protected String paddle_number;
    protected String status;
    protected RTState state;

    public int getAmount() { return amount; }

    public String getUserId() { return user_id; }

    public String getPaddleNumber() { return paddle_number; }

    public boolean isActive() { return "active".equals(status); }

    public RTState getState() { return state; }
}
