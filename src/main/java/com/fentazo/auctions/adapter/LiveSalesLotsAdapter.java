package com.fentazo.auctions.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;

/**
 * The live room's lot lists, as list or grid: page 0 all lots of the auction, page 1 the lots
 * the user watches.
 */
public class LiveSalesLotsAdapter extends FragmentPagerAdapter {

    private static final int[] TITLES = {R.string.live_tab_all_lots, R.string.timeline_view_watched_lots};

    private final AuctionSummaryEntry mAuction;
    private final boolean mIsGrid;
    private final LotQueryFragment[] mPages = new LotQueryFragment[TITLES.length];

    public LiveSalesLotsAdapter(FragmentManager fm, AuctionSummaryEntry auction, boolean isTablet, int mode) {
        super(fm);
        mAuction = auction;
        mIsGrid = mode == R.id.menu_grid_mode;
    }

    /** The page's list; the same instance as the one attached once the pager made it. */
    @Override
    public LotQueryFragment getItem(int position) {
        if (mPages[position] == null) {
            String url = mAuction.getLotUrl();
            if (position == 1) {
                url += (url.contains("?") ? "&" : "?") + "watched=true";
            }
            mPages[position] = LotQueryFragment.createInstance(url, mIsGrid ? LotQueryFragment.MODE_GRID : 0, false);
        }
        return mPages[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return mPages[position] = (LotQueryFragment) super.instantiateItem(container, position);
    }

    /** Lists and grids are different fragments. */
    @Override
    public long getItemId(int position) {
        return mIsGrid ? position + TITLES.length : position;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return BaseApplication.getAppInstance().getString(TITLES[position]);
    }
}
