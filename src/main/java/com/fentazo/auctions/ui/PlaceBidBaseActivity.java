package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fentazo.auctions.GroupSelectFragment;
import com.fentazo.auctions.PlaceBidFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.CroutonWrapper;

/**
 * Hosts the bid form for the lot in the "auction_info" extra. It submits, updates or deletes the
 * user's absentee bid (in the selected either/or group, if any) and shows the server's answer.
 * The changed lot goes back to the caller as ".auctionLotSummaryEntry".
 */
public abstract class PlaceBidBaseActivity extends ToolbarActivity implements PlaceBidFragment.Callbacks {

    protected PlaceBidFragment mPlaceBidFragment;
    protected GroupEntry mSelectedGroup;
    protected AuctionLotSummaryEntry mAuctionLotDetailEntry;
    protected String mAmount = "";
    protected Fragment mAttachedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mAuctionLotDetailEntry = getIntent().getParcelableExtra("auction_info");
        // raising a bid keeps it in its group
        mSelectedGroup = GroupSelectFragment.findBidGroup(getUserController(), mAuctionLotDetailEntry);
        super.onCreate(savedInstanceState);
        setUpBackStackListener();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_place_bid;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("group", mSelectedGroup);
        outState.putString("amount", mAmount);
    }

    protected abstract void setUpBackStackListener();

    public abstract void showGroupDetails();

    @Override
    public void onPlaceBidClick(String bidAmount) {
        mAmount = bidAmount;
        BidEntry bid = new BidEntry();
        bid.setAbsenteeBid(bidAmount);
        if (mSelectedGroup != null) {
            bid.setGroupId(mSelectedGroup.getId());
        }
        setToolbarProgressBarVisibility(true);
        getBidController().submitBid(mAuctionLotDetailEntry.getAuction().getId(), mAuctionLotDetailEntry.getId(), bid);
    }

    @Override
    public void onUpdateBid(String bidAmount) {
        onPlaceBidClick(bidAmount);
    }

    @Override
    public void onDeleteBid() {
        mAmount = "";
        setToolbarProgressBarVisibility(true);
        getBidController().deleteBid(mAuctionLotDetailEntry.getAuction().getId(), mAuctionLotDetailEntry.getId());
    }

    /**
     * A refused bid shows the server's message. A bid placed in a group goes on to the group's
     * details; otherwise the form stays, showing the new bid once the profile is refreshed.
     */
    public void onEventMainThread(BidSubmitResponseEvent event) {
        setToolbarProgressBarVisibility(false);
        if (event.getError() != null) {
            CroutonWrapper.showAlert(this, event.getError().getMessage());
            // the form keeps its progress bar until the profile comes back
            getUserController().refreshUserProfile();
            return;
        }
        BidEntry bid = event.getBidEntry();
        mAuctionLotDetailEntry.setBidEntry(bid);
        setResult(RESULT_OK, new Intent().putExtra(".auctionLotSummaryEntry", mAuctionLotDetailEntry));
        if (bid != null && mSelectedGroup != null) {
            showGroupDetails();
        } else {
            CroutonWrapper.showText(this, getString(bid != null ? R.string.bid_placed : R.string.bid_deleted));
        }
    }
}
