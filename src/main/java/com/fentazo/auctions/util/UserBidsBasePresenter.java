package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.UserAuctionBidsActivity;

/**
 * What the "my bids" screen does with a lot or auction of its list; one per device layout.
 */
public abstract class UserBidsBasePresenter {

    protected final UserAuctionBidsActivity mActivity;

    /** The auction may be null: the screen then lists the bids of every auction. */
    public UserBidsBasePresenter(UserAuctionBidsActivity activity, AuctionSummaryEntry auction) {
        mActivity = activity;
    }

    /** item may be null (an empty first page on tablets). */
    public abstract void onBidListItemClick(int position, AuctionLotSummaryEntry item);

    public abstract void onAuctionDetailsClick(AuctionSummaryEntry auction);

    /** position may be -1 and item null when nothing was selected. */
    public abstract void updateItem(int position, AuctionLotSummaryEntry item);
}
