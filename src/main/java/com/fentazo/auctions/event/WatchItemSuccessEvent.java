package com.fentazo.auctions.event;

/** A watch (isWatching) or unwatch of watchUrl went through. */
public class WatchItemSuccessEvent {

    public final boolean isWatching;
    public final String watchUrl;

    public WatchItemSuccessEvent(boolean isWatching, String watchUrl) {
        this.isWatching = isWatching;
        this.watchUrl = watchUrl;
    }
}
