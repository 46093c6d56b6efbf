package com.fentazo.auctions.svc.err;

/** The live bid was below the asking price (already outbid). */
public class LowBidRTException extends RTServerException {

    public LowBidRTException(String message) {
        super(message);
    }
}
