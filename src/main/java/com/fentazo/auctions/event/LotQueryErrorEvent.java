package com.fentazo.auctions.event;

/** Loading the lot page at url failed. */
public class LotQueryErrorEvent {

    public final String url;
    public final Throwable error;

    public LotQueryErrorEvent(String url, Throwable error) {
        this.url = url;
        this.error = error;
    }
}
