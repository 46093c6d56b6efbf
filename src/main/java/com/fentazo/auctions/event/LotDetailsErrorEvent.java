package com.fentazo.auctions.event;

/** Loading the lot details at url failed. */
public class LotDetailsErrorEvent {

    public final String url;
    public final Throwable error;

    public LotDetailsErrorEvent(String url, Throwable error) {
        this.url = url;
        this.error = error;
    }
}
