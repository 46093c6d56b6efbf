package com.fentazo.auctions.svc.node;

/** Paging of a query result: where this page starts and the URL of the next (null on the last). */
public class QueryInfo {
    protected String next_page_url;
    protected int page_start_offset;

    public String getNextPageURL() { return next_page_url; }

    public int getPageStartOffset() { return page_start_offset; }
}
