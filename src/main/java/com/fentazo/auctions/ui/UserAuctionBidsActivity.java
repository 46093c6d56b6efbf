/*
 * Lists the lots of one auction that the user has bid on, in a mode taken from the KEY_MODE extra.
 * Past mode shows three tab pages (All, Won, Lost) in a ViewPager; any other mode puts a single
 * BidListFragment into the fragment container. List callbacks record the chosen lot and row in the
 * inherited mLastItemSelected/mLastItemSelectedPos and pass them to UserBidsPhonePresenter, which
 * also redraws rows through updateItem. submitBid remembers the lot and row of each submitted bid
 * so that BidSubmitResponseEvent can write the server's bid back into that row. For open timed
 * auctions, a countdown in the toolbar subtitle is started in onStart and cancelled in onStop.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.fentazo.auctions.BidListFragment;
import com.fentazo.auctions.GroupDetailsFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.PlaceBidFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.BidController;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.QueryInfo;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayout;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayoutHelper;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.UserBidsBasePresenter;
import com.fentazo.auctions.util.UserBidsPhonePresenter;

import java.util.Collection;
import java.util.Iterator;

/**
 * Activity class that shows the user the lots they have placed a bid in.
 */
public class UserAuctionBidsActivity extends CatalogBaseActivity
        implements GroupDetailsFragment.Callbacks, BidListFragment.Callbacks, PlaceBidFragment.Callbacks {

    /**
     * Request code for GroupDetailsActivity; when that screen returns, the selected row is
     * refreshed whatever its result code.
     */
    public static final int ARG_GROUP_DETAILS_REQUEST = 9999;

    public static final String KEY_MODE = "mode";
    public static final String KEY_AUCTION_ID = "key_auction_id";
    public static final String KEY_AUCTION = "key_auction";
    public static final String KEY_IS_MOVING_TO_UPCOMING = "isMovingToUpcomingAuctions";

    /**
     * A missing KEY_MODE extra leaves the mode at 0. That is treated like upcoming for the layout
     * and drawer option, but BidListFragment receives isUpcoming false.
     */
    public static final int MODE_PAST = 1;
    public static final int MODE_UPCOMING = 2;

    private int mMode;
    private UserBidsBasePresenter mPresenter;
    private CountDownTimer mCurrentCountdownTimer;
    private AuctionSummaryEntry mAuctionSummaryEntry;
    private FixedSlidingTabLayout mSlidingTabs;
    private String mAuctionId;
    private ViewPager mViewPager;
    /** The lot, and its row, that the last bid of this screen was submitted for. */
    private AuctionLotSummaryEntry mBidItem;
    /**
     * Row index of mBidItem, copied from mLastItemSelectedPos when the bid was submitted.
     */
    private int mBidItemPos;

    @Override
    protected int getContentView() {
        return mMode == MODE_PAST ? R.layout.activity_user_auction_past_bids : R.layout.activity_user_auction_bids;
    }

    @Override
    protected boolean shouldOverlayMenuDrawer() {
        return true;
    }

    @Override
    protected MenuDrawerActivity.MenuDrawerOption getSelectedMenuDrawerOption() {
        return mMode == MODE_PAST ? MenuDrawerActivity.MenuDrawerOption.USER_PAST_BIDS
                : MenuDrawerActivity.MenuDrawerOption.USER_BIDS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Bundle bundle = getIntent().getExtras();
        // The mode must be known before super.onCreate, because getContentView and
        // getSelectedMenuDrawerOption branch on it. initViewPager already looks up views right
        // after super.onCreate returns, so the layout is in place by then.
        mMode = 0;
        if (bundle != null) {
            mMode = bundle.getInt(KEY_MODE, 0);
        }

        super.onCreate(savedInstanceState);

        setTitle(mMode == MODE_PAST ? R.string.activity_user_past_bids_title : R.string.activity_user_bids_title);

        // On a fresh start in non-past mode, initBidListFragment adds the list and reads the
        // auction extra. On recreation the fragment manager restores the existing fragment, so
        // only the auction is read again. Past mode reads the auction inside initViewPager.
        if (savedInstanceState == null) {
            if (mMode != MODE_PAST) {
                initBidListFragment();
            }
        } else {
            mAuctionSummaryEntry = getIntent().getParcelableExtra(KEY_AUCTION);
        }

        if (mMode == MODE_PAST) {
            initViewPager();
        }

        // By this point mAuctionSummaryEntry has been read on every path (or is null when the
        // extra is absent), so the presenter gets the same auction as the list.
        mPresenter = new UserBidsPhonePresenter(this, mAuctionSummaryEntry);

        setActionBarDrawerIndicatorEnabled(false);
        setMenuDrawerEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from another screen, such as PlaceBidActivity, refreshes the row of the lot
        // that was selected before leaving.
        if (mLastItemSelected != null) {
            updateLastSelectedItem();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only timed auctions get a subtitle. While open, it counts down from the time left now;
        // once closed, it shows the fixed closed text.
        if (mAuctionSummaryEntry != null) {
            if (mAuctionSummaryEntry.isTimedAuction()) {
                if (!mAuctionSummaryEntry.isAuctionClosed())
                    initTimeLeftStatusBar(mAuctionSummaryEntry.getTimeLeftInMillis());
                else {
                    getSupportActionBar().setSubtitle(R.string.auction_closed);
                }
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // The countdown is cancelled while the activity is stopped and rebuilt in onStart with a
        // fresh time-left value.
        stopTimer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The lot details screen may return an updated copy of the lot. If it does, that copy
        // replaces the selected lot before the row is refreshed.
        if (requestCode == REQUEST_LOT_DETAILS && resultCode == RESULT_OK) {
            AuctionLotSummaryEntry entry = data.getParcelableExtra(".auctionLotSummaryEntry");
            if (entry != null) {
                mLastItemSelected = entry;
            }

            updateLastSelectedItem();
        }

        if (requestCode == ARG_GROUP_DETAILS_REQUEST) {
            updateLastSelectedItem();
        }
    }

    @Override
    protected LotQueryFragment getLotQueryFragment() {
        // This screen has no lot query fragment.
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK with the flag false tells the caller that the user simply left.
        // onUpcomingAuctionsClick returns the same result code with the flag true.
        Intent intent = new Intent();
        intent.putExtra(KEY_IS_MOVING_TO_UPCOMING, false);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean isMultiPane() {
        return isTablet();
    }

    @Override
    protected boolean isDetailsPaneVisible() {
        return false;
    }

    @Override
    protected void showDetailsPane() {

    }

    @Override
    protected void hideDetailsPane() {

    }

    @Override
    protected boolean createCatalogOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onSaveChangesButtonClick(Group group) {

    }

    @Override
    public void onDeleteGroupButtonClick(Group group) {

    }

    @Override
    public void onCancelButtonClick(Group group) {

    }

    @Override
    public void onContinueShoppingClick() {

    }

    @Override
    public void onItemSelected(int position, AuctionLotSummaryEntry item) {

    }

    /**
     * The selection is stored before the presenter is told, because submitBid and
     * updateLastSelectedItem later act on these fields.
     */
    @Override
    public void onBidListItemClick(int position, AuctionLotSummaryEntry item) {
        mLastItemSelected = item;
        mLastItemSelectedPos = position;
        mPresenter.onBidListItemClick(position, item);
    }

    @Override
    public void onPlaceBidItemClick(int position, AuctionLotSummaryEntry item) {
        mLastItemSelected = item;
        mLastItemSelectedPos = position;
        // PlaceBidActivity is started without a result. The stored selection is what lets onResume
        // refresh this row when the user comes back.
        Intent intent = new Intent(this, PlaceBidActivity.class);
        intent.putExtra("auction_info", item);
        startActivity(intent);
    }

    @Override
    public void onUpcomingAuctionsClick() {
        Intent intent = new Intent();
        intent.putExtra(KEY_IS_MOVING_TO_UPCOMING, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onGroupClick(GroupEntry group, AuctionLotSummaryEntry item) {
        final Intent intent = new Intent(this, GroupDetailsActivity.class);
        intent.putExtra("com.fentazo.auctions.ui.selectedGroupEntry", group);
        intent.putExtra("com.fentazo.auctions.ui.auctionLotSummaryEntry", item);
        startActivityForResult(intent, ARG_GROUP_DETAILS_REQUEST);
    }

    @Override
    public void onAuctionDetailsClick(AuctionSummaryEntry auctionSummaryEntry) {
        mPresenter.onAuctionDetailsClick(auctionSummaryEntry);
    }

    @Override
    public void onEventMainThread(LotQueryResponseEvent event) {
        QueryInfo info = event.getQueryInfo();
        int offset = info.getPageStartOffset();

        // On tablets, only the first page of results (start offset 0) auto-selects its first lot,
        // or selects null at position 0 when the page is empty. Later pages change nothing here.
        if (isTablet() && offset == 0) {
            Collection<AuctionLotSummaryEntry> lots = event.getLots();
            Iterator<AuctionLotSummaryEntry> iterator = lots.iterator();
            if (iterator.hasNext()) {
                onBidListItemClick(0, iterator.next());
            } else {
                onBidListItemClick(0, null);
            }
        }
    }

    @Override
    public void onSelectButtonClick() {

    }

    @Override
    public void onPlaceBidClick(String bidAmount) {
        // A bid placed from this screen never carries a group id.
        submitBid(bidAmount, null);
    }

    @Override
    public void onUpdateBid(String bidAmount) {

    }

    @Override
    public void onDeleteBid() {

    }

    @Override
    public void onLoginToPlaceBid() {

    }

    protected void initTimeLeftStatusBar(long millisecondsUntilFinished) {
        // Any running countdown is cancelled first, so at most one timer writes to the subtitle.
        stopTimer();

        // display a countdown timer with the auction timeout
        mCurrentCountdownTimer = new CountDownTimer(millisecondsUntilFinished, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String subtitle;
                String timeLeft = DateUtils.convertDateToTimeLeftString(millisUntilFinished);
                // Once the auction reports closed while ticking, the subtitle switches to the
                // closed text, and the remaining-time string goes to the lot review fragment
                // instead, if one is present.
                if (!mAuctionSummaryEntry.isAuctionClosed()) {
                    subtitle = timeLeft;
                } else {
                    subtitle = getString(R.string.auction_closed);
                    if (getLotItemReviewFragment() != null) {
                        getLotItemReviewFragment().setTimeLeftText(timeLeft);
                    }
                }
                getSupportActionBar().setSubtitle(subtitle);
            }

            @Override
            public void onFinish() {
                final LotItemReviewFragment frag = getLotItemReviewFragment();
                if (frag != null) {
                    // When the countdown reaches zero, the lot review fragment is refreshed, if
                    // present, and the subtitle is set to closed.
                    frag.refresh();
                }
                getSupportActionBar().setSubtitle(getString(R.string.auction_closed));
            }
        };
        mCurrentCountdownTimer.start();
    }

    protected void stopTimer() {
        if (mCurrentCountdownTimer != null) {
            mCurrentCountdownTimer.cancel();
            mCurrentCountdownTimer = null;
        }
    }

    public BidListFragment getBidListFragment() {
        // Returns null when the container holds no fragment or holds a fragment of another type.
        final Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment);
        BidListFragment bidListFragment = null;
        if (frag instanceof BidListFragment) {
            bidListFragment = (BidListFragment) frag;
        }
        return bidListFragment;
    }

    /**
     * The amount is sent as an absentee bid. Nothing is submitted when no lot is selected.
     */
    protected void submitBid(String bidAmount, String groupId) {
        // setup the bid map to submit
        final BidEntry bid = new BidEntry();
        bid.setAbsenteeBid(bidAmount);
        if (groupId != null) {
            bid.setGroupId(groupId);
        }

        final BidController bidController = getBidController();
        // place the bid
        if (mLastItemSelected != null) {
            bidController.submitBid(mLastItemSelected.getAuction().getId(),
                    mLastItemSelected.getId(), bid);
            // The lot and row are remembered separately because the user may select another lot
            // before the server answers. The response handler applies the server's bid to this
            // saved lot, not to the current selection.
            mBidItem = mLastItemSelected;
            mBidItemPos = mLastItemSelectedPos;

            // for showing it right away...
            mLastItemSelected.setBidEntry(bid);
        }
    }

    private void initBidListFragment() {
        mAuctionSummaryEntry = getIntent().getParcelableExtra(KEY_AUCTION);

        final boolean isUpcoming = mMode == MODE_UPCOMING;
        BidListFragment fragment;
        // The full auction object is preferred; without it, the list is built from the auction id
        // extra alone.
        if (mAuctionSummaryEntry != null) {
            fragment = BidListFragment.newInstance(mAuctionSummaryEntry, isUpcoming);
        } else {
            String auctionId = getIntent().getStringExtra(KEY_AUCTION_ID);
            fragment = BidListFragment.newInstance(auctionId, isUpcoming);
        }

        onReplaceFragment(fragment, false);
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // Swiping between pages keeps the action bar's selected navigation item at the same index.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getSupportActionBar().setSelectedNavigationItem(position);
            }
        });
        final UserAuctionsBidsPageAdapter adapter = new UserAuctionsBidsPageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // A limit of 3 covers every page of this three-page adapter, so none of the tab pages is
        // destroyed while the user swipes.
        mViewPager.setOffscreenPageLimit(3);

        // The adapter's getItem reads this field when it builds pages, choosing between the
        // auction object and the id extra.
        mAuctionSummaryEntry = getIntent().getParcelableExtra(KEY_AUCTION);

        initTabs();
    }

    private void initTabs() {
        mSlidingTabs = (FixedSlidingTabLayout) findViewById(R.id.slidingTabs);
        FixedSlidingTabLayoutHelper.setSlidingLayoutColors(mSlidingTabs, Color.WHITE, Color.WHITE);
        mSlidingTabs.setViewPager(mViewPager);
    }

    public void onEventMainThread(BidSubmitResponseEvent bidSubmitResponseEvent) {
        // The progress bar is hidden for every response, even when no bid from this screen is
        // pending.
        setToolbarProgressBarVisibility(false);
        BidEntry bid = bidSubmitResponseEvent.getBidEntry();
        // The lot the bid was submitted for, whatever is selected now, gets the server's bid before
        // its row is refreshed.
        if (mBidItem != null) {
            mBidItem.setBidEntry(bid);

            // The presenter redraws the row saved at submit time.
            mPresenter.updateItem(mBidItemPos, mBidItem);
        }
    }

    private void updateLastSelectedItem() {

        // only the last selected item is refreshed
        if (mLastItemSelectedPos > -1) {
            final UserController userController = BaseApplication.getAppInstance().getUserController();
            // With no user profile, or no registration for this lot's auction, the method returns
            // without calling the presenter, so the row keeps what it showed.
            if (userController.getUserProfile() == null) {
                return;
            }

            final String auctionId = mLastItemSelected.getAuction().getId();

            final RegistrationEntry registrationEntry = userController.getAuctionRegistration(auctionId);
            if (registrationEntry == null) {
                return;
            }


            // Each bid in the registration whose lot id matches the selected lot is copied onto
            // it; if several match, the last one wins.
            for (BidEntry bidEntry : registrationEntry.getBids()) {
                String lotId = bidEntry.getLotId();
                if (lotId.equals(mLastItemSelected.getId())) {
                    mLastItemSelected.setBidEntry(bidEntry);
                }
            }
        }

        mPresenter.updateItem(mLastItemSelectedPos, mLastItemSelected);
    }

    /**
     * A FragmentPagerAdapter keeps each of the three list fragments once created, and every page
     * filters the same auction by a different mode.
     */
    public class UserAuctionsBidsPageAdapter extends FragmentPagerAdapter {

        public UserAuctionsBidsPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BidListFragment fragment;

            // Page position maps to the same mode number: 0 all, 1 won, 2 lost. Any other position
            // falls back to 0.
            int mode = 0; // 0 All 1 Won 2 Lost
            switch (position) {
                case 0:
                    mode = 0;
                    break;
                case 1:
                    mode = 1;
                    break;
                case 2:
                    mode = 2;
                    break;
            }

            if (mAuctionSummaryEntry != null) {
                fragment = BidListFragment.newInstance(mAuctionSummaryEntry, mode);
            } else {
                // Without the auction object, the id extra is read again for each page and kept in
                // mAuctionId.
                mAuctionId = getIntent().getStringExtra(KEY_AUCTION_ID);
                fragment = BidListFragment.newInstance(mAuctionId, mode);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public String getPageTitle(int position) {
            // The page titles are fixed strings in the same order as the modes; any other position
            // gets an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = "All";
                    break;
                case 1:
                    title = "Won";
                    break;
                case 2:
                    title = "Lost";
                    break;
            }
            return title;
        }
    }
}
