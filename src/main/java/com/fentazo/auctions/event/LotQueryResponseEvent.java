/*
 * An immutable holder that LotController's LotsJob fills with a page's result_page and query_info,
 * next to the URL that was requested. The list and QueryInfo are kept as given, not copied, so a
 * listener sees the parsed response objects themselves.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.QueryInfo;

import java.util.List;

/** One page of lots; requestUrl is the exact URL that was requested, for matching. */
public class LotQueryResponseEvent {

    private final String mRequestUrl;
    private final List<AuctionLotSummaryEntry> mLots;
    private final QueryInfo mQueryInfo;

    public LotQueryResponseEvent(String requestUrl, List<AuctionLotSummaryEntry> lots, QueryInfo queryInfo) {
        mRequestUrl = requestUrl;
        mLots = lots;
        mQueryInfo = queryInfo;
    }

    public String getRequestUrl() {
        return mRequestUrl;
    }

    public List<AuctionLotSummaryEntry> getLots() {
        return mLots;
    }

    public QueryInfo getQueryInfo() {
        return mQueryInfo;
    }
}
