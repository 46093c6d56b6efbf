package com.fentazo.auctions.event;

/**
 * Progress of a consignment's submission: the percentage of its photos uploaded, then the end
 * (done, or the error).
 */
public class ConsignmentSubmitEvent {

    public final int progress;
    public final boolean done;
    public final Throwable error;

    public ConsignmentSubmitEvent(int progress, boolean done, Throwable error) {
        this.progress = progress;
        this.done = done;
        this.error = error;
    }
}
