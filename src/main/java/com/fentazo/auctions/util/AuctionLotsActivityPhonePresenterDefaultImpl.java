/*
 * Presenter for the phone layout of the auction lots screen. init fills two containers, one with a
 * lot-query list and one with a classic auction-details header, and then shows a blinking live
 * badge when live sales apply. The search callbacks and the filters menu item depend on the view
 * pager's current page and stay inactive on page 0. initHeaderFragmentManager reads both fragments
 * that init creates, so it has to run after init.
 */
package com.fentazo.auctions.util;

import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.fentazo.auctions.ClassicAuctionInfoFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.widget.headerlistview.HeaderFragmentManager;

public class AuctionLotsActivityPhonePresenterDefaultImpl extends AuctionLotsActivityPhonePresenter {

    public AuctionLotsActivityPhonePresenterDefaultImpl(AuctionLotsActivity activity,
                                                        AuctionSummaryEntry auctionInfo) {
        super(activity, auctionInfo);
    }

    @Override
    protected void init() {
        super.init();

        // The lot list is built from the auction after modifyUrlIfAuctionIsClosed. Both fragments
        // are kept in fields because the header manager needs them later.
        mLotQueryFragment = LotQueryFragment.createInstance(modifyUrlIfAuctionIsClosed(mAuction),
            0, true);

        mAuctionDetailsFragment = ClassicAuctionInfoFragment
                .createInstance(mAuction);

        // There is a separate transaction for each container, and each commit is scheduled by the
        // fragment manager rather than run immediately.
        FragmentTransaction ftl = mActivity.getSupportFragmentManager().beginTransaction();
        ftl.replace(R.id.fragmentLotQuery, mLotQueryFragment);
        ftl.commit();

        FragmentTransaction ftd = mActivity.getSupportFragmentManager().beginTransaction();
        ftd.replace(R.id.fragment_header, mAuctionDetailsFragment);
        ftd.commit();

        initLiveSales();
    }

    @Override
    public void updateItem(int lotId,  AuctionLotSummaryEntry newItem) {
        // Looks the fragment up by container id instead of using mLotQueryFragment, so the update
        // reaches whichever lot list is attached there. If none is attached, the update is
        // dropped.
        LotQueryFragment lqf = (LotQueryFragment) mActivity.getSupportFragmentManager()
            .findFragmentById(R.id.fragmentLotQuery);
        if (lqf != null) {
            lqf.updateItem(lotId, newItem);
        }
    }

    @Override
    public void createCatalogOptionsMenu(Menu menu) {
        super.createCatalogOptionsMenu(menu);
        mActivity.getMenuInflater().inflate(R.menu.auction_lots_menu, menu);

        // The filters item is inflated on every page but hidden while the pager shows page 0. With
        // no pager it stays visible.
        if(mViewPager != null && mViewPager.getCurrentItem() == 0) {
            menu.findItem(R.id.menu_filters).setVisible(false);
        }
    }

    @Override
    public void onSearchViewQueryTextChange(boolean isEmpty, String newText) {
        // A missing pager counts as being off page 0, so the jump-to-lot popup still follows the
        // search text. On page 0, search changes are ignored.
        if(mViewPager == null || mViewPager.getCurrentItem() != 0) {
            mActivity.updateJumpToLotPopupText(newText);
        }
    }

    @Override
    public void onSearchClick() {
        if(mViewPager == null || mViewPager.getCurrentItem() != 0) {
            mActivity.showJumpToLopPopup();
        }
    }

    @Override
    public void onSearchViewClose() {
        if(mViewPager == null || mViewPager.getCurrentItem() != 0) {
            mActivity.hideJumpToLopPopup();
        }
    }

    @Override
    public void initHeaderFragmentManager() {
        // The manager is built only once, so later calls keep the first one together with the
        // fragments it was given then.
        if (null == mHeaderFragmentManager) {
            mHeaderFragmentManager = new HeaderFragmentManager();
            mHeaderFragmentManager.init(mActivity, mAuctionDetailsFragment, mLotQueryFragment, R.id.fragment_header);
        }
    }

    protected void initLiveSales() {
        final boolean isLiveSaleEnabled = TenantBuildRules.getInstance().isLiveSalesEnabled();
        final boolean isRealtimeServerUrl = mAuction.getRealtimeServerUrl() != null;

        // Needs both the tenant flag and a realtime server URL on the auction. The activity itself
        // receives the badge's clicks.
        if (isLiveSaleEnabled && isRealtimeServerUrl) {
            View liveNowBadge = mActivity.findViewById(R.id.live_now_clickable_badge);
            liveNowBadge.setVisibility(View.VISIBLE);
            liveNowBadge.setOnClickListener(mActivity);
            liveNowBadge.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.anim_blink));
        }
    }
}
