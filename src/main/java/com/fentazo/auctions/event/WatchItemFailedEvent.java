package com.fentazo.auctions.event;

/** A watch (isWatching) or unwatch of watchUrl failed. */
public class WatchItemFailedEvent {

    public final Throwable error;
    public final boolean isWatching;
    public final String watchUrl;

    public WatchItemFailedEvent(Throwable error, boolean isWatching, String watchUrl) {
        this.error = error;
        this.isWatching = isWatching;
        this.watchUrl = watchUrl;
    }
}
