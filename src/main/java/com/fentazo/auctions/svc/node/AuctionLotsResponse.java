package com.fentazo.auctions.svc.node;

import java.util.ArrayList;

/** One page of an auction's lots, with its paging. */
public class AuctionLotsResponse extends GenericServerResponse {
    public ArrayList<AuctionLotSummaryEntry> result_page;
    public QueryInfo query_info;
}
