package com.fentazo.auctions.svc;

/**
 * Adds the lot query's parameters to a lots URL. The same calls always give the same URL, so it
 * can match the answer to its request.
 */
public class AuctionsApiUrlParamBuilder {

    private final StringBuilder mUrl;

    public AuctionsApiUrlParamBuilder(String baseUrl) {
        mUrl = new StringBuilder(baseUrl);
    }

    private AuctionsApiUrlParamBuilder add(String name, Object value) {
        mUrl.append(mUrl.indexOf("?") < 0 ? '?' : '&').append(name).append('=').append(value);
        return this;
    }

    public AuctionsApiUrlParamBuilder orderBy(OrderByField field) {
        return add("orderBy", field);
    }

    /** The page starts at this lot number; none if the auction has no such lot. */
    public AuctionsApiUrlParamBuilder goToLot(String lotNumber) {
        return add("goToLot", lotNumber);
    }

    public AuctionsApiUrlParamBuilder setPageSize(int pageSize) {
        return add("pageSize", pageSize);
    }

    public String build() {
        return mUrl.toString();
    }
}
