package com.fentazo.auctions.svc.node;

/**
 * The state of the lot on the block. status is "active" while bidding is open; message is a
 * text for the room (may be null); timer is the warning's length in milliseconds.
 */
public class RTState extends RTMessage {
    public String message;
    protected String status;
    protected int asking_price;
    protected int starting_price;
    protected String increment;
    protected long timer;
    protected RTBid high_bid;

    public boolean isActive() { return "active".equals(status); }

    public int getAskingPrice() { return asking_price; }

    public int getStartingPrice() { return starting_price; }

    public String getIncrement() { return increment; }

    public long getTimer() { return timer; }

    public RTBid getHighBid() { return high_bid; }
}
