package com.fentazo.auctions.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.fentazo.auctions.R;
import com.fentazo.auctions.VideoItemReviewContainerFragment;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.util.BaseApplication;

/**
 * The live room's page of the lot on the block: its review, below the room's video when shown.
 * The review follows the room's lot messages by itself.
 */
public class LiveSalesAdapter extends FragmentPagerAdapter {

    private final AuctionLotDetailEntry mLot;
    private final VideoMetaData mVideoMetaData;
    private VideoItemReviewContainerFragment mFragment;

    public LiveSalesAdapter(FragmentManager fm, AuctionLotDetailEntry lot, AuctionSummaryEntry auction, VideoMetaData videoMetaData) {
        super(fm);
        mLot = lot;
        mVideoMetaData = videoMetaData;
    }

    @Override
    public Fragment getItem(int position) {
        return VideoItemReviewContainerFragment.newInstance(mVideoMetaData, mLot);
    }

    /** Keeps the attached page, also one the fragment manager restored. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        mFragment = (VideoItemReviewContainerFragment) super.instantiateItem(container, position);
        return mFragment;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return BaseApplication.getAppInstance().getString(R.string.live_tab_current_lot);
    }

    public VideoItemReviewContainerFragment getVideoItemReviewContainerFragment() {
        return mFragment;
    }
}
