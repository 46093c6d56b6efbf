package com.fentazo.auctions.svc.node;

/** The lot now on the block, with its state. */
public class RTLotMessage extends RTMessage {
    protected AuctionLotDetailEntry item;
    protected RTState state;

    public AuctionLotDetailEntry getItem() { return item; }

    public RTState getState() { return state; }
}
