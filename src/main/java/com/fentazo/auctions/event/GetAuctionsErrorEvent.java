/*
 * Wraps one Throwable, read back through getError, as an event for subscribers.
 */
package com.fentazo.auctions.event;

public class GetAuctionsErrorEvent {

    private final Throwable mError;

    public GetAuctionsErrorEvent(Throwable error) {
        mError = error;
    }

    public Throwable getError() {
        return mError;
    }
}
