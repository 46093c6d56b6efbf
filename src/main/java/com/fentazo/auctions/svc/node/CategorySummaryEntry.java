package com.fentazo.auctions.svc.node;

/** A category a lot is listed under. */
public class CategorySummaryEntry {
    protected String name;

    public String getName() { return name; }
}
