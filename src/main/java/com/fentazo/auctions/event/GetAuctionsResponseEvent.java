/*
 * An event that carries a list of auction summaries in a public final field, stored as given.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

import java.util.List;

public class GetAuctionsResponseEvent {

    public final List<AuctionSummaryEntry> entries;

    public GetAuctionsResponseEvent(List<AuctionSummaryEntry> entries) {
        this.entries = entries;
    }
}
