package com.fentazo.auctions.svc.node;

import java.util.List;

/** One row of the tenant's bid table: from this value up, bids rise by the given steps. */
public class BidTableEntry {
    private final String mValue;
    private final List<String> mSteps;

    public BidTableEntry(String value, List<String> steps) {
        mValue = value;
        mSteps = steps;
    }

    public String getValue() { return mValue; }

    public List<String> getSteps() { return mSteps; }
}
