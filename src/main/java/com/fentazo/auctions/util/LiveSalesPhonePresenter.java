/*
 * Runs the phone layout of the live room, which switches between the pager for the lot on the
 * block and the pager for the lot lists. Each way a lot can end (won, closed or passed) first runs
 * the base handling. It then checks for the last lot and, once that is reached, opens the finished
 * screen with won or lost.
 */
package com.fentazo.auctions.util;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.fentazo.auctions.AuctionRoomLotItemFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.adapter.LiveSalesLotsAdapter;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.ui.AuctionRoomFinishedActivity;
import com.fentazo.auctions.ui.LiveSalesActivity;

/**
 * The live room on a phone: the lot on the block or the lot lists fill the screen one at a time.
 * After the auction's last lot it hands over to the result screen.
 */
public class LiveSalesPhonePresenter extends LiveSalesBasePresenter {

    /**
     * Set once the user wins any lot and never cleared, so the finished screen reports won even if
     * later lots were lost.
     */
    private boolean mHasWonLot;

    public LiveSalesPhonePresenter(LiveSalesActivity liveSalesActivity, AuctionSummaryEntry auction) {
        super(liveSalesActivity, auction);
    }

    /** Shows the lot lists while they are open, otherwise the lot on the block, with its tabs. */
    @Override
    public void setupTabs() {
        mIsLotListModeMenuEnabled = mIsAllLotsVisible;
        mViewPager.setVisibility(mIsAllLotsVisible ? View.GONE : View.VISIBLE);
        mLotsViewPager.setVisibility(mIsAllLotsVisible ? View.VISIBLE : View.GONE);
        mSlidingTabLayout.setViewPager(mIsAllLotsVisible ? mLotsViewPager : mViewPager);
    }

    @Override
    public void setMenuItemVisibility(Menu menu) {
        // Only the item that switches to the other mode is shown: the list item in grid mode,
        // otherwise the grid item.
        boolean isGrid = mMode == R.id.menu_grid_mode;
        menu.findItem(R.id.menu_list_mode).setVisible(isGrid);
        menu.findItem(R.id.menu_grid_mode).setVisible(!isGrid);
    }

    @Override
    public void setMode(int mode) {
        mMode = mode;
        // The page is saved because a new adapter would leave the pager on its first page;
        // setupTabs then binds the tabs again so they follow the new adapter.
        int page = mLotsViewPager.getCurrentItem();
        mLotsAdapter = new LiveSalesLotsAdapter(liveSalesActivity.getSupportFragmentManager(), mAuction, liveSalesActivity.isTablet(), mMode);
        mLotsViewPager.setAdapter(mLotsAdapter);
        mLotsViewPager.setCurrentItem(page);
        setupTabs();
    }

    @Override
    public AuctionRoomLotItemFragment getAuctionRoomLotItemFragment() {
        return (AuctionRoomLotItemFragment) liveSalesActivity.getSupportFragmentManager().findFragmentByTag(TAG_LOT_DETAILS);
    }

    @Override
    public void wonTheLot(RTState rtState) {
        super.wonTheLot(rtState);
        // Set before the check so that winning the very last lot is reported as won.
        mHasWonLot = true;
        finishAfterLastLot();
    }

    @Override
    public void onLotClosed(RTState rtState) {
        super.onLotClosed(rtState);
        finishAfterLastLot();
    }

    @Override
    public void onLotPassed() {
        super.onLotPassed();
        finishAfterLastLot();
    }

    private void finishAfterLastLot() {
        // For example, with 20 lots the room is left once the current lot number reaches 20;
        // finish() keeps back from returning to the room.
        if (mCurrentLotNumber >= mLotsCount) {
            Intent intent = new Intent(liveSalesActivity, AuctionRoomFinishedActivity.class);
            intent.putExtra(AuctionRoomFinishedActivity.ARG_AUCTION_USER_STATE, mHasWonLot
                    ? AuctionRoomFinishedActivity.ARG_AUCTION_USER_STATE_WON : AuctionRoomFinishedActivity.ARG_AUCTION_USER_STATE_LOST);
            liveSalesActivity.startActivity(intent);
            liveSalesActivity.finish();
        }
    }
}
