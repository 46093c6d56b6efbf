package com.fentazo.auctions.svc.node;

/** Either/or bidding of a registration: of a group's bids, at most one can win. */
public interface EitherOr {
}
