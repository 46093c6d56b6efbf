package com.fentazo.auctions.adapter;

/**
 * Auctions listed by date, with header rows; CalendarAdapterDefaultImpl groups them by year.
 */
public abstract class CalendarAdapter extends BaseAuctionSummaryAdapter {
}
