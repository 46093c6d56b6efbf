package com.fentazo.auctions.svc.node;

/** A bidding group, as the group screens hand it around. GroupEntry is the server's record. */
public interface Group {
}
