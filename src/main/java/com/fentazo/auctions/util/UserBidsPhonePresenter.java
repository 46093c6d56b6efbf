/*
 * Runs the phone version of the bids screen's actions: each chosen lot or auction opens in its own
 * activity. Changed lots that come back are passed to the bid list fragment when one exists.
 */
package com.fentazo.auctions.util;

import android.content.Intent;

import com.fentazo.auctions.BidListFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.ItemReviewSinglePaneActivity;
import com.fentazo.auctions.ui.UserAuctionBidsActivity;

/**
 * Opens lots and auctions in their own screens; the lot screen returns the changed lot (1222).
 */
public class UserBidsPhonePresenter extends UserBidsBasePresenter {

    public UserBidsPhonePresenter(UserAuctionBidsActivity activity, AuctionSummaryEntry auction) {
        super(activity, auction);
    }

    @Override
    public void onBidListItemClick(int position, AuctionLotSummaryEntry item) {
        // A null item opens nothing.
        if (item != null) {
            // The lot screen is told whether the auction has closed, so it can treat the lot as
            // past; its result returns to the activity under request code 1222.
            Intent intent = new Intent(mActivity, ItemReviewSinglePaneActivity.class)
                    .putExtra(ItemReviewSinglePaneActivity.ARG_ITEM_TYPE, LotItemReviewFragment.TAG)
                    .putExtra(LotItemReviewFragment.ARG_LOT_ITEM, item)
                    .putExtra(".isPast", item.getAuction().isAuctionClosed());
            mActivity.startActivityForResult(intent, 1222);
        }
    }

    @Override
    public void onAuctionDetailsClick(AuctionSummaryEntry auction) {
        mActivity.startActivity(new Intent(mActivity, AuctionLotsActivity.class).putExtra("auction", auction));
    }

    @Override
    public void updateItem(int position, AuctionLotSummaryEntry item) {
        BidListFragment fragment = mActivity.getBidListFragment();
        // Skipped when the activity has no list fragment or no item came back.
        if (fragment != null && item != null) {
            fragment.updateItem(position, item);
        }
    }
}
