/*
 * Drives the live auction room screen for one auction: it binds the activity's views once, then
 * turns bidding and connection events into changes to a slide-to-bid control, an info and
 * reconnect container, a message popup, labels, a timeline and a footer. Many events go through
 * showInfoLabel, which fades between the slider and the info container; its timed variant hides
 * the label later unless a newer label has replaced it. Two flags record whether the all-lots
 * pager or a lot detail fragment is open, and onBackPressed and showCurrentLot unwind them while
 * swapping the slider and footer to match. Amounts are formatted in the auction's currency, and
 * the footer reads mCurrentBid and mCurrentLotNumber, so those fields must be set before it
 * refreshes.
 */
package com.fentazo.auctions.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentazo.auctions.AuctionRoomLotItemFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.VideoItemReviewContainerFragment;
import com.fentazo.auctions.adapter.LiveSalesAdapter;
import com.fentazo.auctions.adapter.LiveSalesLotsAdapter;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.ui.LiveSalesActivity;
import com.fentazo.auctions.ui.widget.AuctionMessagePopupView;
import com.fentazo.auctions.ui.widget.AuctionRoomTimelineSelectorView;
import com.fentazo.auctions.ui.widget.AuctionRoomTimelineView;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayout;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.fentazo.auctions.ui.widget.OverlayViewHelper;
import com.fentazo.auctions.ui.widget.SlideActionView;
import com.fentazo.auctions.ui.widget.SlidingTabLayout;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply tab setup, menu visibility, mode handling and the lot item fragment; this base
 * holds the shared view references and the navigation flags that onBackPressed and showCurrentLot
 * read.
 */
public abstract class LiveSalesBasePresenter {
    protected LiveSalesActivity liveSalesActivity;
    /**
     * True while the all-lots pager is shown in place of the current lot; onAllLotsButtonClicked
     * sets it, and onBackPressed or showCurrentLot clear it before calling setupTabs.
     */
    protected boolean mIsAllLotsVisible = false;
    /**
     * True while a lot detail fragment sits in the item review container; showLotDetails sets it
     * and removeLotDetails clears it.
     */
    protected boolean mIsItemReviewVisible = false;
    /**
     * Sentinel held in mCurrentLotNumber until setCurrentLotNumber first runs.
     */
    public static final int LOT_NUMBER_NOT_INITIALIZED = -1;
    protected AuctionSummaryEntry mAuction;

    protected LiveSalesAdapter mAdapter;
    protected LiveSalesLotsAdapter mLotsAdapter;
    protected AuctionLotDetailEntry mAuctionLot;
    /**
     * Last bid amount shown on screen; onNewBid, setHighestBid and setOpeningBid write it, and the
     * footer bid label formats it.
     */
    protected int mCurrentBid;
    protected int mCurrentLotNumber = LOT_NUMBER_NOT_INITIALIZED;
    protected int mMode;
    /**
     * Written by setIsHighestBidder and cleared by reEnableBidding; onUserAskingPriceUpdate reads
     * it to decide whether the slider may be re-enabled.
     */
    protected boolean mIsHighestBidder;
    /**
     * Page last selected, written by both the lots pager listener and the sliding tab listener.
     */
    protected int mSelectedPosition;
    /**
     * Read back through isLotListModeMenuEnabled; enableLotListModeMenu also invalidates the
     * options menu so the change is picked up.
     */
    protected boolean mIsLotListModeMenuEnabled = false;
    protected int mLotsCount;
    /**
     * A colour resource id, not a colour value; the tab colorizer resolves it on every call, so a
     * later change to this field affects the next indicator draw.
     */
    protected int mTabIndicatorColorId = R.color.theme_color;

    protected SlideActionView mSlideToBidView;
    protected View mContainerReconnect;
    protected TextView mLblInfo;

    protected ProgressBar mProgressReconnecting;
    protected Button mBtnReconnect;
    protected View mProgressContainer;
    protected AuctionMessagePopupView mMessagePopupView;
    protected ScrollView mItemReviewContainer;

    protected FixedSlidingTabLayout mSlidingTabLayout;
    protected AuctionRoomTimelineView mTimelineView;
    protected AuctionRoomTimelineSelectorView mTimelineSelectorView;

    protected TextView mLblCurrentBid;
    protected TextView mLblCurrentLotNumber;
    protected TextView mLblIncrement;
    protected LinearLayout mContainerMain;
    protected LinearLayout mTabletLayout;
    protected LinearLayout mRoomInfoContainer;
    protected ViewPager mViewPager;
    protected ViewPager mLotsViewPager;
    protected static final String TAG_ALL_LOTS = "allLots";
    /**
     * Tag under which showLotDetails adds the detail fragment and removeLotDetails looks it up
     * again; both must use this same value.
     */
    protected static final String TAG_LOT_DETAILS = "lotDetailsTag";

    /**
     * Shown and hidden as a pair with mContainerAuctionInfoFooter by setContainerSliderVisibility,
     * so exactly one of the two is visible after each call.
     */
    private FrameLayout mContainerSlider;
    private FrameLayout mContainerAuctionInfoFooter;
    /** The hide of the latest timed info label; any label shown since clears it. */
    private Runnable mTimedInfoLabelHide;

    /**
     * Views are bound in init, called from here, so the activity's content view must already hold
     * these ids. Because init runs inside this constructor, subclass field initializers have not
     * yet run when it does.
     */
    public LiveSalesBasePresenter(LiveSalesActivity liveSalesActivity, AuctionSummaryEntry auction) {
        mAuction = auction;
        this.liveSalesActivity = liveSalesActivity;
        init();
    }

    public abstract void setupTabs();

    /**
     * Each cast assumes the layout holds a view of that type. The activity is registered as
     * listener for the slider, the reconnect button, the timeline and the view label, so their
     * events go back to it rather than to this presenter.
     */
    public void init() {
        // ----------------------------------------------------------------
        //  Slide to bid
        // ----------------------------------------------------------------
        mSlideToBidView = (SlideActionView) liveSalesActivity.findViewById(R.id.slideActionView);
        mSlideToBidView.setListener(liveSalesActivity);
        mSlideToBidView.setColorTheme(R.color.grey_3e);

        // ----------------------------------------------------------------
        //  Error / reconnection UI
        // ----------------------------------------------------------------
        mContainerReconnect = liveSalesActivity.findViewById(R.id.containerReconnect);
        mLblInfo = (TextView) liveSalesActivity.findViewById(R.id.lblInfo);
        mProgressReconnecting = (ProgressBar) liveSalesActivity.findViewById(R.id.progressBarReconnecting);
        mBtnReconnect = (Button) liveSalesActivity.findViewById(R.id.btnReconnect);
        mBtnReconnect.setOnClickListener(liveSalesActivity);
        mProgressContainer = liveSalesActivity.findViewById(R.id.containerProgress);

        // ----------------------------------------------------------------
        //  Message popup
        // ----------------------------------------------------------------
        mMessagePopupView = (AuctionMessagePopupView) liveSalesActivity.findViewById(R.id.messagePopupView);

        // ----------------------------------------------------------------
        //  Current bid / current lot labels
        // ----------------------------------------------------------------
        mLblCurrentBid = (TextView) liveSalesActivity.findViewById(R.id.lblCurrentBid);
        mLblCurrentLotNumber = (TextView) liveSalesActivity.findViewById(R.id.lblLotNumber);

        // ----------------------------------------------------------------
        //  Timeline view
        // ----------------------------------------------------------------
        mTimelineView = (AuctionRoomTimelineView) liveSalesActivity.findViewById(R.id.containerTimeline);
        mTimelineSelectorView = (AuctionRoomTimelineSelectorView) liveSalesActivity.findViewById(R.id.timelineSelector);

        mTimelineView.setTimelineSelector(mTimelineSelectorView);
        mTimelineView.setAllLotsButtonListener(liveSalesActivity);
        mTimelineView.setWatchedLotsButtonListener(liveSalesActivity);
        mTimelineView.setTablet(liveSalesActivity.isTablet());
        mTimelineView.setTimelineItemClickListener(liveSalesActivity);
        mTimelineView.setLoadNextLotsListener(liveSalesActivity);

        // ----------------------------------------------------------------
        //  Room info, tabs and item review container
        // ----------------------------------------------------------------
        mRoomInfoContainer = (LinearLayout) liveSalesActivity.findViewById(R.id.containerRoomInfo);
        mSlidingTabLayout = (FixedSlidingTabLayout) liveSalesActivity.findViewById(R.id.slidingTabs);
        mItemReviewContainer = (ScrollView) liveSalesActivity.findViewById(R.id.scrollItemReview);

        // ----------------------------------------------------------------
        //  Slider and auction info footer containers
        // ----------------------------------------------------------------
        mContainerSlider = (FrameLayout) liveSalesActivity.findViewById(R.id.containerSlider);
        mContainerAuctionInfoFooter = (FrameLayout) liveSalesActivity.findViewById(R.id.containerAuctionInfoFooter);
        liveSalesActivity.findViewById(R.id.lblView).setOnClickListener(liveSalesActivity);

        // Runs last because initViewPagers ends in initSlidingTabsLayout, which needs
        // mSlidingTabLayout already bound above.
        initViewPagers();
    }

    /**
     * Unwinds one navigation layer per call and returns whether the press was handled. A detail
     * over all-lots closes the detail; a detail over the current lot closes it and restores
     * selector and slider; all-lots alone returns to the current lot tabs. With nothing open it
     * resets selector and slider and returns false so the activity handles back itself.
     */
    public boolean onBackPressed() {
        boolean consumed = true;
        if (mIsItemReviewVisible && mIsAllLotsVisible) {
            removeLotDetails();
            // The all-lots list is still showing underneath, so the footer keeps the slider's
            // place.
            setContainerSliderVisibility(false);
        } else if (mIsItemReviewVisible && !mIsAllLotsVisible) {
            removeLotDetails();
            showTimelineSelectorView(true);
            setContainerSliderVisibility(true);
        } else if (mIsAllLotsVisible) {
            mIsAllLotsVisible = false;
            // The flag is cleared before setupTabs, so a subclass that reads it builds the
            // current-lot tabs.
            setupTabs();
            setContainerSliderVisibility(true);
        } else {
            consumed = false;
            showTimelineSelectorView(true);
            setContainerSliderVisibility(true);
        }
        return consumed;
    }

    // ------------------------------------------------------------------------
    //  Dummy fragment
    // ------------------------------------------------------------------------

    public static class DummyFragment extends Fragment {

    }

    // ------------------------------------------------------------------------
    //  First init
    // ------------------------------------------------------------------------

    public void firstInit() {
        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setForegroundText(liveSalesActivity.getString(R.string.bidding_room_connecting));
        // Forces a redraw so the new foreground text shows at once.
        mSlideToBidView.invalidate();
        mProgressContainer.setVisibility(View.VISIBLE);
    }

    // ------------------------------------------------------------------------
    //  Init ViewPagers
    // ------------------------------------------------------------------------

    public void initViewPagers() {
        // viewPager
        if (mAdapter == null) {
            // mAuctionLot is passed as it is at this moment; on the constructor path it is still
            // null, since setAuctionLot cannot have run yet.
            mAdapter = new LiveSalesAdapter(liveSalesActivity.getSupportFragmentManager(), mAuctionLot, mAuction, null);
        }

        if (mViewPager == null) {
            mViewPager = (ViewPager) liveSalesActivity.findViewById(R.id.viewPager);
        }

        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The menu depends on the selected page, so it is rebuilt on each page change.
                liveSalesActivity.supportInvalidateOptionsMenu();
            }
        });

        // viewPagerLots
        if (mLotsAdapter == null) {
            // The adapter takes mMode as it is when first created here.
            mLotsAdapter = new LiveSalesLotsAdapter(liveSalesActivity.getSupportFragmentManager(), mAuction, liveSalesActivity.isTablet(), mMode);
        }

        if (mLotsViewPager == null) {
            mLotsViewPager = (ViewPager) liveSalesActivity.findViewById(R.id.viewPagerLots);
        }

        mLotsViewPager.setAdapter(mLotsAdapter);

        mLotsViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                liveSalesActivity.supportInvalidateOptionsMenu();
                // Keeps the lots pager page in mSelectedPosition alongside the menu rebuild.
                mSelectedPosition = position;
            }
        });

        initSlidingTabsLayout();
    }

    public void initSlidingTabsLayout() {
        // Same work as the lots pager listener: rebuild the menu and record the selected page in
        // mSelectedPosition.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                liveSalesActivity.supportInvalidateOptionsMenu();
                mSelectedPosition = position;
            }
        });

        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Resolved on each call rather than cached, so a subclass may change
                // mTabIndicatorColorId after this colorizer is installed.
                return liveSalesActivity.getResources().getColor(mTabIndicatorColorId);
            }

            @Override
            public int getDividerColor(int position) {
                // A fully transparent colour, so no divider is drawn.
                return Color.TRANSPARENT;
            }
        });
    }

    // ------------------------------------------------------------------------
    //  On lot outcome
    // ------------------------------------------------------------------------

    public void onLotClosed(RTState rtState) {
        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setActiveForeground(false);

        String lotSoldMessage = liveSalesActivity.getString(R.string.auction_room_history_sold);
        // showInfoLabel(true, ...) sets the slider to GONE with a fade, so the invalidate and
        // dismissSlide that follow act on a hidden slider.
        showInfoLabel(true, String.format(lotSoldMessage, getCurrencyString(rtState.getHighBid().getAmount())));
        mSlideToBidView.invalidate();
        mSlideToBidView.dismissSlide();
        mLblCurrentBid.setText(R.string.bidding_room_closed);
        mMessagePopupView.clearText();
        mTimelineSelectorView.setVisibility(View.GONE);
    }

    /**
     * Unlike onLotClosed, this keeps the current bid label and popup text, so they still show
     * while the lot is paused.
     */
    public void onLotPaused() {
        mSlideToBidView.setEnabled(false);
        showInfoLabel(true, liveSalesActivity.getString(R.string.bidding_room_paused));
        mSlideToBidView.dismissSlide();
        mTimelineSelectorView.setVisibility(View.GONE);
    }

    public void onLotsAvailable(List<AuctionLotSummaryEntry> list) {
        mTimelineView.setLots(list);
    }

    /**
     * The prompt texts are updated whether or not the user leads, so the slider already carries
     * the new price when it is shown again. Example: asking price 250 puts the formatted 250 into
     * both the background prompt and the foreground BID text.
     */
    public void onUserAskingPriceUpdate(int askingPrice) {
        // Only re-enable the slider when the user is not the highest bidder
        if (!mIsHighestBidder) {
            showInfoLabel(false, null);
            mSlideToBidView.dismissSlide();
            mSlideToBidView.setEnabled(true);
        }

        mSlideToBidView.setBackgroundText(String.format(liveSalesActivity.getString(R.string.bidding_room_slide_to_bid), getCurrencyString(askingPrice)));
        // The foreground format is written in code rather than taken from a string resource,
        // unlike the background prompt.
        mSlideToBidView.setForegroundText(String.format("BID %1$s", getCurrencyString(askingPrice)));
        mSlideToBidView.invalidate();
    }

    /**
     * Does not set mIsHighestBidder; callers use setIsHighestBidder, and reEnableBidding clears
     * it.
     */
    public void onUserBecomingHighestBidder(int bidPrice) {
        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setActiveForeground(true);
        showInfoLabel(true, String.format(liveSalesActivity.getString(R.string.bidding_room_highest_bidder), getCurrencyString(bidPrice)));
        mSlideToBidView.invalidate();
    }

    /**
     * Restores the slider before showing a dialog whose OK button has no listener, so pressing it
     * only closes the dialog.
     */
    public void showBidCancelled() {
        showInfoLabel(false, null);
        mSlideToBidView.setEnabled(true);

        new AlertDialog.Builder(liveSalesActivity)
                .setMessage(R.string.bid_cancelled)
                .setNeutralButton(R.string.btnOK, null)
                .show();
    }

    /**
     * Blanks the bid label and popup, hides the selector and disables the slider while the next
     * lot is prepared.
     */
    public void onLotNotOpened() {
        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setActiveForeground(false);
        mLblCurrentBid.setText("");
        mMessagePopupView.setText("");
        mTimelineSelectorView.setVisibility(View.GONE);
        mMessagePopupView.clearText();

        showInfoLabel(true, liveSalesActivity.getString(R.string.bidding_room_preparing_next_lot));
        mSlideToBidView.invalidate();
        mSlideToBidView.dismissSlide();
    }

    /**
     * Keeps the bid label, popup and footer in step from one amount; mCurrentBid is stored first
     * because updateAuctionInfoFooterCurrentBid reads the field rather than an argument.
     */
    public void onNewBid(int bid) {
        mSlideToBidView.dismissSlide();
        mCurrentBid = bid;
        mLblCurrentBid.setText(String.format(liveSalesActivity.getString(R.string.bidding_room_current_bid), getCurrencyString(bid)));
        showCurrentBidPopup(bid);
        updateAuctionInfoFooterCurrentBid();
    }

    public void onLotPassed() {
        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setActiveForeground(false);
        showInfoLabel(true, liveSalesActivity.getString(R.string.bidding_room_lot_passed));
        mSlideToBidView.invalidate();
        mSlideToBidView.dismissSlide();
        mMessagePopupView.clearText();
        mTimelineSelectorView.setVisibility(View.GONE);
    }

    /**
     * The slider is set INVISIBLE here, but showInfoLabel(true, null) then sets it GONE and also
     * hides and blanks mLblInfo, leaving only the reconnect button visible in the reconnect
     * container.
     */
    public void onConnectionError() {
        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setForegroundText(liveSalesActivity.getString(R.string.bidding_room_connection_error));
        mSlideToBidView.setVisibility(View.INVISIBLE);
        mLblInfo.setVisibility(View.GONE);
        mProgressReconnecting.setVisibility(View.GONE);
        mBtnReconnect.setVisibility(View.VISIBLE);
        mContainerReconnect.setVisibility(View.VISIBLE);
        showInfoLabel(true, null);
        mMessagePopupView.setConnected(false);
    }

    /**
     * Both overloads build a CurrencyValue from the amount text and mAuction's currency code, so
     * mAuction must be non-null; this one first turns 1500 into the text 1500.
     */
    private String getCurrencyString(int bid) {
        CurrencyValue currencyValue = new CurrencyValue(String.valueOf(bid), mAuction.getCurrencyCode());
        return CurrencyUtils.getSimpleCurrencyString(currencyValue);
    }

    /**
     * Takes the amount text as given, as for the increment string.
     */
    private String getCurrencyString(String bid) {
        CurrencyValue currencyValue = new CurrencyValue(bid, mAuction.getCurrencyCode());
        return CurrencyUtils.getSimpleCurrencyString(currencyValue);
    }

    // ------------------------------------------------------------------------
    //  On connection
    // ------------------------------------------------------------------------

    public void onConnectionSuccess() {
        showInfoLabel(true, liveSalesActivity.getString(R.string.bidding_room_initializing));
        mMessagePopupView.setConnected(true);
    }

    /**
     * The reconnect button is hidden while the retry runs; onConnectionError shows it again if the
     * retry fails.
     */
    public void onReconnect() {
        mProgressReconnecting.setVisibility(View.VISIBLE);
        showInfoLabel(true, liveSalesActivity.getString(R.string.bidding_room_reconnecting));
        mBtnReconnect.setVisibility(View.GONE);
    }

    /**
     * Leaves the info label in place; a later lot event or reEnableBidding swaps it back for the
     * slider.
     */
    public void onConnected() {
        mProgressReconnecting.setVisibility(View.GONE);
        mMessagePopupView.setConnected(true);
        mMessagePopupView.clearText();
    }

    /**
     * Clears the leader flag too, so later asking price updates re-enable the slider as well.
     */
    public void reEnableBidding() {
        mIsHighestBidder = false;
        showInfoLabel(false, null);
        mSlideToBidView.setEnabled(true);
        mSlideToBidView.dismissSlide();
    }

    // ------------------------------------------------------------------------
    //  Other
    // ------------------------------------------------------------------------

    public void setHighestBid(int highestBid) {
        mCurrentBid = highestBid;
        if (highestBid > 0) {
            mLblCurrentBid.setText(String.format(liveSalesActivity.getString(R.string.bidding_room_current_bid), getCurrencyString(highestBid)));
        } else {
            mLblCurrentBid.setText("");
        }
    }

    public void showTimelineSelectorView(boolean aAlwaysOpen) {
        mTimelineView.showTimeLineSelectorView(aAlwaysOpen);
    }

    public void showProgressContainer(boolean show) {
        mProgressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the message now and hides it after duration milliseconds, raised to at least 2000.
     * Example: duration 500 becomes 2000, so the label goes away two seconds later unless another
     * label was shown in between.
     */
    public void showInfoLabel(String message, long duration) {
        // The Handler binds to the calling thread's Looper, so call this from the UI thread. The
        // Timer fires once on its own thread, posts the hide back through this Handler and ends.
        final Handler handler = new Handler();
        final Runnable turnOffLabel = new Runnable() {
            @Override
            public void run() {
                // Only the latest timed label is hidden; a label shown since then stays.
                // The hide branch ignores the message, so "" and null behave the same here.
                if (mTimedInfoLabelHide == this) {
                    showInfoLabel(false, "");
                }
            }
        };
        if (duration < 2000) {// keep the label visible for at least 2 seconds
            duration = 2000;
        }
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(turnOffLabel);
                timer.cancel();
            }
        }, duration);
        showInfoLabel(true, message);
        // Stored after the show call because showInfoLabel(true, ...) resets this field to null;
        // stored before it, this hide would always be skipped.
        mTimedInfoLabelHide = turnOffLabel;
    }

    /**
     * mAuctionLot must be set first, since the popup takes its lot number from mAuctionLot and not
     * from mCurrentLotNumber; the footer then shows the opening bid as the current bid.
     */
    public void setOpeningBid(int openingBid) {
        mCurrentBid = openingBid;
        String openingBidMessage = liveSalesActivity.getString(R.string.auction_room_history_opening_bid);
        String currencyString = getCurrencyString(openingBid);

        mMessagePopupView.setText(String.format(openingBidMessage, mAuctionLot.getLotNumber(), currencyString));
        updateAuctionInfoFooterCurrentBid();
    }

    /**
     * Switches between two states with 600 ms fades: info container shown with slider hidden, or
     * the reverse. Clearing mTimedInfoLabelHide first means any call here cancels a pending timed
     * hide. With show true and a null message the container shows without text, as
     * onConnectionError relies on.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void showInfoLabel(boolean show, String message) {
        mTimedInfoLabelHide = null;
        mSlideToBidView.clearAnimation();
        mContainerReconnect.clearAnimation();
        if (show) {
            mLblInfo.setVisibility(message == null ? View.GONE : View.VISIBLE);
            mLblInfo.setText(message == null ? "" : message);
            // Visibility changes take effect at once, so the slider's fade-out is not seen; the
            // container is reset to alpha 0 and fades to 1.
            mSlideToBidView.setVisibility(View.GONE);
            mContainerReconnect.setVisibility(View.VISIBLE);
            mSlideToBidView.animate().setDuration(600).alpha(0f).start();
            mContainerReconnect.setAlpha(0f);
            mContainerReconnect.animate().setDuration(600).alpha(1f).start();
        } else {
            mLblInfo.setVisibility(View.GONE);
            mLblInfo.setText("");
            mSlideToBidView.setVisibility(View.VISIBLE);
            mContainerReconnect.setVisibility(View.GONE);
            mContainerReconnect.animate().setDuration(600).alpha(0f).start();
            // Reset to alpha 0 before fading in, since the show branch left the slider fading
            // toward 0.
            mSlideToBidView.setAlpha(0f);
            mSlideToBidView.animate().setDuration(600).alpha(1f).start();
        }
    }

    public boolean isHighestBidder() {
        return mIsHighestBidder;
    }

    public void setIsHighestBidder(boolean isHighestBider) {
        mIsHighestBidder = isHighestBider;
    }

    /**
     * replace keeps at most one fragment in the review container, tagged TAG_LOT_DETAILS for
     * removeLotDetails. commit is asynchronous, so the fragment attaches on a later pass of the
     * main loop. The selector is shown closable and the footer takes the slider's place.
     */
    public void showLotDetails(AuctionLotSummaryEntry lot) {
        mIsItemReviewVisible = true;
        FragmentTransaction transaction = liveSalesActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.containerLiveSaleItemReview,
                AuctionRoomLotItemFragment.createInstance(lot.getDetailUrl(), AuctionRoomLotItemFragment.ARG_MODE_WITH_MENU), TAG_LOT_DETAILS);
        transaction.commit();
        mItemReviewContainer.setVisibility(View.VISIBLE);
        showTimelineSelectorView(false);
        setContainerSliderVisibility(false);
    }

    /**
     * rtState must carry a high bid; its amount is formatted once and used in both the popup and
     * the info label, with the lot number taken from mAuctionLot.
     */
    public void wonTheLot(RTState rtState) {
        String bidString = getCurrencyString(rtState.getHighBid().getAmount());

        mMessagePopupView.setText(String.format(liveSalesActivity.getString(R.string.you_won_the_lot_popup), mAuctionLot.getLotNumber(), bidString));
        showInfoLabel(true, String.format(liveSalesActivity.getString(R.string.you_won_the_lot), bidString));
    }

    /**
     * Restores the room title and removes the fragment tagged TAG_LOT_DETAILS; onBackPressed and
     * showCurrentLot call it only when mIsItemReviewVisible is true.
     */
    protected void removeLotDetails() {
        mIsItemReviewVisible = false;
        mItemReviewContainer.setVisibility(View.GONE);
        liveSalesActivity.setTitle(liveSalesActivity.getString(R.string.live_auction));

        FragmentTransaction transaction = liveSalesActivity.getSupportFragmentManager().beginTransaction();
        transaction.remove(liveSalesActivity.getSupportFragmentManager().findFragmentByTag(TAG_LOT_DETAILS));
        transaction.commit();
    }

    /**
     * Page 0 of the lots adapter is returned as the all-lots query fragment.
     */
    public LotQueryFragment getAllLotsQueryFragment() {
        return mLotsAdapter.getItem(0);
    }

    /**
     * The flag is set before setupTabs so the subclass builds the lots tabs, and the footer
     * replaces the slider.
     */
    public void onAllLotsButtonClicked() {
        mIsAllLotsVisible = true;
        setupTabs();
        setContainerSliderVisibility(false);
        // the all-lots list is attached now, as the caller jumps in it right away
        mLotsAdapter.startUpdate(mLotsViewPager);
        // startUpdate, instantiateItem and finishUpdate follow the PagerAdapter call order;
        // instantiating page 0 between them creates its fragment before setCurrentItem selects it.
        mLotsAdapter.instantiateItem(mLotsViewPager, 0);
        mLotsAdapter.finishUpdate(mLotsViewPager);
        mLotsViewPager.setCurrentItem(0);
    }

    /**
     * Runs the whole all-lots path, then selects page 1 of the same pager.
     */
    public void onWatchedLotsButtonClicked() {
        onAllLotsButtonClicked();
        mLotsViewPager.setCurrentItem(1);
    }

    /**
     * The menu is rebuilt at once so code reading isLotListModeMenuEnabled during the rebuild sees
     * the new value.
     */
    public void enableLotListModeMenu(boolean isEnabled) {
        mIsLotListModeMenuEnabled = isEnabled;
        liveSalesActivity.invalidateOptionsMenu();
    }

    /**
     * Toggles playback: a visible video is hidden, otherwise the given one is shown. Unlike
     * isVideoVisible, it expects the adapter and its video container fragment to exist.
     */
    public void showVideo(VideoMetaData videoMetaData) {
        VideoItemReviewContainerFragment videoItemReviewContainerFragment = mAdapter.getVideoItemReviewContainerFragment();

        if (!videoItemReviewContainerFragment.isVideoVisible()) {
            videoItemReviewContainerFragment.showVideo(videoMetaData);
        } else {
            videoItemReviewContainerFragment.hideVideo();
        }
    }

    public void hideVideo() {
        mAdapter.getVideoItemReviewContainerFragment().hideVideo();
    }

    /**
     * Returns false while the adapter or its video container fragment does not yet exist.
     */
    public boolean isVideoVisible() {
        VideoItemReviewContainerFragment fragment = mAdapter == null ? null : mAdapter.getVideoItemReviewContainerFragment();
        return fragment != null && fragment.isVideoVisible();
    }

    public boolean isLotListModeMenuEnabled() {
        return mIsLotListModeMenuEnabled;
    }

    public void dismissSlide() {
        mSlideToBidView.dismissSlide();
    }

    public void showMessage(String aString) {
        mMessagePopupView.showMessage(aString);
    }

    public void showNeutral(String aString) {
        mMessagePopupView.showNeutral(aString);
    }

    public void showError(String aString) {
        mMessagePopupView.showError(aString);
    }

    public void showWarning(String aString) {
        mMessagePopupView.showWarning(aString);
    }

    public void showWarning(String aString, long duration) {
        mMessagePopupView.showWarning(aString, duration);
    }

    /**
     * Example: lot 12 of 80 fills the lot label with 12 and 80 and moves the timeline to 12. The
     * footer's lot number is not refreshed here; it is written from mCurrentLotNumber when
     * setAuctionLot runs.
     */
    public void setCurrentLotNumber(int currentLotNumber, int lotsCount) {
        mCurrentLotNumber = currentLotNumber;
        mLblCurrentLotNumber.setText(String.format(liveSalesActivity.getString(R.string.bidding_room_lot_with_lotcount), mCurrentLotNumber, lotsCount));
        mLotsCount = lotsCount;

        mTimelineView.setCurrentLotNumber(mCurrentLotNumber);
    }

    public void setIncrement(String increment) {
        // init never binds mLblIncrement, so this does nothing unless a subclass assigns the
        // label.
        if (mLblIncrement != null) {
            mLblIncrement.setText(String.format(liveSalesActivity.getString(R.string.bidding_room_increment_by), getCurrencyString(increment)));
        }
    }

    /**
     * Rebuilds the whole footer from the new lot, so aAuctionLot must be non-null; calling
     * setCurrentLotNumber first gives the footer the right lot number.
     */
    public void setAuctionLot(AuctionLotDetailEntry aAuctionLot) {
        mAuctionLot = aAuctionLot;
        updateAuctionInfoFooterContainer();
    }

    public AuctionLotDetailEntry getAuctionLot() {
        return mAuctionLot;
    }

    public int getCurrentLotNumber() {
        return mCurrentLotNumber;
    }

    // ------------------------------------------------------------------------
    //  Update slider / auction info footer
    // ------------------------------------------------------------------------

    private void setContainerSliderVisibility(boolean isSlidingContainerOn) {
        mContainerSlider.setVisibility(isSlidingContainerOn ? View.VISIBLE : View.GONE);
        mContainerAuctionInfoFooter.setVisibility(!isSlidingContainerOn ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks the footer views up on each call rather than caching them. The lot number comes from
     * mCurrentLotNumber, so it reads -1 if setCurrentLotNumber has not run.
     */
    private void updateAuctionInfoFooterContainer() {
        TextView tvTitle = (TextView) liveSalesActivity.findViewById(R.id.lblFooterTitle);
        TextView tvDescription = (TextView) liveSalesActivity.findViewById(R.id.lblFooterDescription);
        TextView lotNumber = (TextView) liveSalesActivity.findViewById(R.id.lblImageLotNumber);
        NetworkImageView image = (NetworkImageView) liveSalesActivity.findViewById(R.id.imgLotThumbnail);
        OverlayView overlay = (OverlayView) liveSalesActivity.findViewById(R.id.overlayThumbnail);

        tvTitle.setText(mAuctionLot.getTitle());
        tvDescription.setText(mAuctionLot.getArtistName());
        lotNumber.setText(String.valueOf(mCurrentLotNumber));
        image.setImageUrl(mAuctionLot.getThumbnailUrl(), ImageLoaderWrapper.getImageLoader());

        OverlayViewHelper.now(overlay, image, false);
        updateAuctionInfoFooterCurrentBid();
    }

    /**
     * Formats mCurrentBid rather than an argument, so callers store the amount in that field
     * first.
     */
    private void updateAuctionInfoFooterCurrentBid() {
        TextView tvBid = (TextView) liveSalesActivity.findViewById(R.id.lblFooterBid);
        tvBid.setText(String.format(liveSalesActivity.getString(R.string.bidding_room_current_bid), getCurrencyString(mCurrentBid)));
    }

    // ------------------------------------------------------------------------
    //  Show popups
    // ------------------------------------------------------------------------

    public void showCurrentBidPopup(int bid) {
        String lotString = String.format(liveSalesActivity.getString(R.string.bidding_room_lot), mCurrentLotNumber);
        mMessagePopupView.setText(
                String.format(liveSalesActivity.getString(R.string.bidding_room_popup_current_bid), lotString, getCurrencyString(bid)));
    }

    // ------------------------------------------------------------------------
    //  Show cards
    // ------------------------------------------------------------------------

    public void showCurrentLot() {
        if (mIsItemReviewVisible) {
            removeLotDetails();
        }

        if (mIsAllLotsVisible) {
            mIsAllLotsVisible = false;
            setupTabs();
        }

        if (mViewPager != null) {
            mViewPager.setCurrentItem(0); // Go to the first page
        }

        setContainerSliderVisibility(true);
    }

    // ------------------------------------------------------------------------
    //  Abstract methods
    // ------------------------------------------------------------------------

    public abstract void setMenuItemVisibility(Menu menu);
    public abstract void setMode(int mode);
    public abstract AuctionRoomLotItemFragment getAuctionRoomLotItemFragment();
}
