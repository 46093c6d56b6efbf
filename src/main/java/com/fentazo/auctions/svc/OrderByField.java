/*
 * Sort fields for lot queries, each paired with the string the server expects.
 */
package com.fentazo.auctions.svc;

public enum OrderByField {

    LOT_NUMBER("lot_number"),
    ARTIST_NAME("artist_name"),
    ESTIMATE_LOW("estimate_low"),
    ESTIMATE_HIGH("estimate_high"),
    AUCTION_DATE("auction_date"),
    BID_GROUP("bid_group"),
    TIME_LEFT("extended_end_time+lot_number"),
    RELEVANCE("relevance");

    private String mServerValue;

    OrderByField(String serverValue) {
        mServerValue = serverValue;
    }

    /**
     * Returns the server value, so concatenation yields e.g. "lot_number".
     */
    public String toString() {
        return mServerValue;
    }
}
