package com.fentazo.auctions.svc.err;

/** The user is already the highest bidder. */
public class BidAgainstSelfRTException extends RTServerException {

    public BidAgainstSelfRTException(String message) {
        super(message);
    }
}
