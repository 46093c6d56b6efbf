package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;

/** The details loaded from url, which is the exact URL that was requested. */
public class LotDetailsResponseEvent {

    private final String mUrl;
    private final AuctionLotDetailEntry mLotDetailEntry;

    public LotDetailsResponseEvent(String url, AuctionLotDetailEntry lotDetailEntry) {
        mUrl = url;
        mLotDetailEntry = lotDetailEntry;
    }

    public String getUrl() {
        return mUrl;
    }

    public AuctionLotDetailEntry getLotDetailEntry() {
        return mLotDetailEntry;
    }
}
