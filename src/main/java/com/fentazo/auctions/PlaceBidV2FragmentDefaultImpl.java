/*
 * Shows a lot's header and a list of bid amounts, and sends the chosen amount or a delete request
 * to mCallbacks. initViews reads the header and group from the "parcelables" argument array.
 * setHeader also stores the user's absentee bid, and refreshAmounts hands it to a
 * PlaceBidListLoader together with a base bid from getBaseBid. onLoadFinished passes the result to
 * fillListWithAmounts, which refills mAmounts and reselects a row. The list is reloaded when the
 * view is built, on each resume, and whenever the EventBus delivers a UserProfileRefreshedEvent
 * between onStart and onStop.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.adapter.PlaceBidListAdapter;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.PlaceBidListLoader;
import com.fentazo.auctions.util.TenantBuildRules;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Place-bid screen where the bid is picked from a loaded list of amounts instead of typed.
 * mAmounts holds the rows, and mSelectedAmount holds the amount of the row the user tapped.
 */
public class PlaceBidV2FragmentDefaultImpl extends PlaceBidFragmentDefaultImpl implements LoaderManager.LoaderCallbacks<List<String>> {

    /**
     * Bundle keys written by refreshAmounts and read back by onCreateLoader.
     */
    private final String ARG_AUCTION_LOT_SUMMARY = "auctionLotSummary";
    private final String ARG_BASE_BID = "baseBid";
    private final String ARG_ABSENTEE_BID = "absenteeBid";

    protected TextView mEstimateTextView;
    protected TextView mCurrentBidTextView;
    /**
     * Rows of the price list. refreshAmounts empties it before each load and fillListWithAmounts
     * appends the loaded amounts, so the adapter's selected position indexes into it.
     */
    protected List<String> mAmounts = new ArrayList<String>();
    protected PlaceBidListAdapter mPlaceBidListAdapter;
    protected ListView mPriceListView;
    protected Button mDeleteButton;
    protected TextView mGroupTextView;
    /**
     * Stays null until the first row tap, so until then fillListWithAmounts selects the row by the
     * absentee bid.
     */
    protected String mSelectedAmount;
    protected Button mPlaceBidButton;
    protected Button mSelectButton;
    /**
     * True when the lot already carries a bid entry; it switches the title to edit mode.
     */
    protected boolean mIsEditing;
    protected ImageView mThumbnailImageView;
    protected TextView mArtistTextView;
    /**
     * Absentee bid of the user's existing bid entry, recorded by setBidEntryText; it stays null
     * while the lot has no entry.
     */
    protected String mAbsenteeBid;
    protected TextView mLotTitleTextView;
    protected TextView mLotNumberTextView;
    protected LinearLayout mBidLayout;
    protected ProgressBar mProgressBar;
    protected ProgressBar mListProgressBar;
    protected RelativeLayout mGroupBiddingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts loader 0 with no arguments, which onCreateLoader answers with a loader built from
        // the context alone; refreshAmounts later restarts the same id with real arguments.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_placebid_v2, container, false);
        getActivity().setTitle(getString(R.string.fragment_placebid_placebid));
        initViews(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so onEventMainThread is called only between onStart and
        // onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initViews(View v) {
        mSelectButton = (Button) v.findViewById(R.id.btnSelectGroup);
        mSelectButton.setOnClickListener(this);

        mArtistTextView = (TextView) v.findViewById(R.id.lblArtist);
        mLotNumberTextView = (TextView) v.findViewById(R.id.lblLotNumber);
        mLotTitleTextView = (TextView) v.findViewById(R.id.lblLotTitle);
        mEstimateTextView = (TextView) v.findViewById(R.id.lblEstimate);
        mCurrentBidTextView = (TextView) v.findViewById(R.id.lblCurrentBid);
        mPriceListView = (ListView) v.findViewById(R.id.listViewPrices);
        mThumbnailImageView = (ImageView) v.findViewById(R.id.imgLotThumbnail);
        mBidLayout = (LinearLayout) v.findViewById(R.id.bidLayout);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mPlaceBidButton = (Button) v.findViewById(R.id.btnPlaceBid);
        mPlaceBidButton.setOnClickListener(this);
        mDeleteButton = (Button) v.findViewById(R.id.btnDeleteBid);
        mDeleteButton.setOnClickListener(this);
        mListProgressBar = (ProgressBar) v.findViewById(R.id.listProgressBar);
        mGroupTextView = (TextView) v.findViewById(R.id.lblGroup);

        // Element 0 must be the AuctionLotSummaryEntry and element 1 the GroupEntry. setHeader has
        // to run before the adapter is built, because the adapter takes the lot's auction from
        // mAuctionLotSummaryEntry.
        Parcelable[] parcelables = getArguments().getParcelableArray("parcelables");
        setHeader(parcelables[0]);
        setGroup(parcelables[1]);

        mPlaceBidListAdapter = new PlaceBidListAdapter(getActivity(), mAuctionLotSummaryEntry.getAuction(),
                mAmounts);
        mPriceListView.setAdapter(mPlaceBidListAdapter);
        mPriceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Kept so that a reload of amounts in fillListWithAmounts reselects the user's
                // amount, wherever it now is.
                mSelectedAmount = mAmounts.get(position);

                mPlaceBidListAdapter.setSelectedPricePosition(position);
                mPlaceBidListAdapter.notifyDataSetChanged();
            }
        });
        mPriceListView.setStackFromBottom(false);
        // Runs after setHeader so mAbsenteeBid is already set when the first real load starts.
        setCurrentBid();

        mIsEditing = mAuctionLotSummaryEntry.getBidEntry() != null;

        // Delete is offered only for an existing bid on an auction that is not timed.
        if (mIsEditing) {
            getBaseActivity().setTitle(getString(R.string.fragment_placebid_editbid));
            if (!mAuctionLotSummaryEntry.isTimedAuction()) {
                mDeleteButton.setVisibility(View.VISIBLE);
            }
        }

        mGroupBiddingLayout = (RelativeLayout) v.findViewById(R.id.layoutGroupBidding);

        // A tenant build rule decides whether the group picker row is shown at all.
        if(TenantBuildRules.getInstance().isGroupBiddingEnabled()) {
            mGroupBiddingLayout.setVisibility(View.VISIBLE);
        } else {
            mGroupBiddingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the amount list on every resume, so returning from another screen refreshes it.
        // restartLoader replaces any earlier load for id 0.
        setCurrentBid();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSelectGroup:
                mCallbacks.onSelectButtonClick();
                break;
            case R.id.btnDeleteBid:
                // An unregistered user is sent to login instead; the progress bar shown after a
                // delete or place request is hidden again in onEventMainThread.
                if (!AuthController.getInstance().isRegistered()) {
                    mCallbacks.onLoginToPlaceBid();
                    break;
                }
                if (mCallbacks != null) {
                    mCallbacks.onDeleteBid();
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnPlaceBid:
                if (!AuthController.getInstance().isRegistered()) {
                    mCallbacks.onLoginToPlaceBid();
                    break;
                }
                // Any position below 0 counts as no selection and shows an alert; otherwise the
                // amount string at that row goes to onPlaceBidClick.
                int pos = mPlaceBidListAdapter.getSelectedPricePosition();
                if (pos > -1) {
                    mCallbacks.onPlaceBidClick(mAmounts.get(pos));
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    CroutonWrapper.showAlert(getActivity(), getString(R.string.select_place_bid));
                }
                break;
        }
    }

    @Override
    protected void setHeader(Parcelable parcelable) {
        // A null parcelable leaves every view untouched, and the thumbnail check lets this run
        // before the image view exists.
        mAuctionLotSummaryEntry = (AuctionLotSummaryEntry) parcelable;
        if (mAuctionLotSummaryEntry != null) {
            if (mThumbnailImageView != null) {
                ImageLoaderWrapper.getImageLoader()
                        .load(mAuctionLotSummaryEntry.getThumbnailUrl())
                        .into(mThumbnailImageView);
            }
            //estimate
            String estimateText = DefaultBuildRules.getInstance()
                    .getEstimateString(mAuctionLotSummaryEntry.getEstimateLow(),
                            mAuctionLotSummaryEntry.getEstimateHigh());
            if (estimateText == null || TextUtils.isEmpty(estimateText)) {
                mEstimateTextView.setVisibility(View.GONE);
            }
            mEstimateTextView.setText(String.format(getString(R.string.lot_estimate), estimateText));

            //title
            mLotTitleTextView.setText(mAuctionLotSummaryEntry.getTitle());

            //artist
            String artistName = mAuctionLotSummaryEntry.getArtistName();
            mArtistTextView.setText(artistName);

            //title takes two lines when there is no artist
            if (artistName == null || TextUtils.isEmpty(artistName)) {
                mLotTitleTextView.setMaxLines(2);
                mLotTitleTextView.setMinLines(2);
            } else {
                mLotTitleTextView.setMaxLines(1);
                mLotTitleTextView.setMinLines(1);
            }

            mLotTitleTextView.setText(mAuctionLotSummaryEntry.getTitle());
            mLotNumberTextView.setText(getString(R.string.lot_number, mAuctionLotSummaryEntry.getLotIdentity()));

            // With a bid entry, the absentee bid is captured and shown; otherwise the bid text is
            // cleared and mAbsenteeBid keeps its previous value.
            BidEntry lotBid = mAuctionLotSummaryEntry.getBidEntry();
            if (lotBid != null) {
                setBidEntryText(lotBid);
            } else {
                mCurrentBidTextView.setText("");
            }
        }
    }

    @Override
    protected void setGroup(Parcelable parcelable) {
        // The group text is only updated once the view exists. With no group, or a group without a
        // name, the button reads select instead of change.
        mGroupEntry = (GroupEntry) parcelable;
        if (mGroupTextView != null) {
            if (mGroupEntry != null && mGroupEntry.getName() != null) {
                mGroupTextView.setText(getString(R.string.fragment_placebid_group) + " "
                        + mGroupEntry.getName());
                mSelectButton.setText(getString(R.string.view_group_change));
            } else {
                mGroupTextView.setText(getString(R.string.fragment_placebid_nogroup));
                mSelectButton.setText(getString(R.string.view_group_select));
            }
        }
    }

    @Override
    protected String getTextFromBidInput() {
        // No typed bid input exists here; onClick takes the amount from the selected list row.
        return "";
    }

    /**
     * The lot's bid entry is replaced with the user controller's bid for this auction and lot,
     * which may be null. Then the list is reloaded and the request progress bar is hidden.
     */
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        String auctionId = mAuctionLotSummaryEntry.getAuction().getId();
        String lotId = mAuctionLotSummaryEntry.getId();

        BidEntry bidEntry = BaseApplication.getAppInstance().getUserController()
                .getBidForLotId(auctionId, lotId);
        mAuctionLotSummaryEntry.setBidEntry(bidEntry);

        setCurrentBid();
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Unregistered users see no list and no load is started; registered users trigger a fresh
     * load.
     */
    protected void refreshBidList() {
        if (!AuthController.getInstance().isRegistered()) {
            mPriceListView.setVisibility(View.GONE);
        } else {
            mPriceListView.setVisibility(View.VISIBLE);
            refreshAmounts();
        }
    }

    /**
     * mAmounts is cleared even when no lot is known, but the loader is restarted only when one is.
     * forceLoad starts the restarted loader at once, and the progress bar hides the list until
     * fillListWithAmounts shows it again.
     */
    protected void refreshAmounts() {
        mAmounts.clear();
        Bundle args = new Bundle();
        args.putString(ARG_ABSENTEE_BID, mAbsenteeBid);
        args.putString(ARG_BASE_BID, getBaseBid());
        args.putParcelable(ARG_AUCTION_LOT_SUMMARY, mAuctionLotSummaryEntry);
        if (mAuctionLotSummaryEntry != null) {
            getLoaderManager().restartLoader(0, args, this).forceLoad();
            showListProgressBar(true);
        }
    }

    /**
     * Besides setting text, this records the entry's absentee bid in mAbsenteeBid, which later
     * loads and row selection use.
     */
    private void setBidEntryText(final BidEntry bidEntry) {

        String bidString = CurrencyUtils.getSimpleCurrencyString(bidEntry.getAbsenteeBidCurrencyValue());
        mAbsenteeBid = bidEntry.getAbsenteeBid();

        // Auctions that are not timed show the bid in the single current-bid line. Timed auctions
        // use mBidLayout instead, and once amounts are loaded they describe the first amount as
        // the minimum.
        if (!mAuctionLotSummaryEntry.isTimedAuction()) {
            mCurrentBidTextView.setText(getString(R.string.fragment_placebid_youbid, bidString));
            mCurrentBidTextView.setVisibility(View.VISIBLE);
        } else {
            if (mBidLayout != null) {
                mBidLayout.setVisibility(View.VISIBLE);
                mCurrentBidTextView.setVisibility(View.GONE);
                TextView lblBid = (TextView) mBidLayout.findViewById(R.id.lblBid);
                TextView lblBidDesc = (TextView) mBidLayout.findViewById(R.id.lblBidDesc);

                SpannableStringBuilder bidSuffix = new SpannableStringBuilder();
                bidSuffix.append(getString(R.string.fragment_placebid_youbid, bidString));

                lblBid.setText(bidSuffix.toString());

                if (mAmounts.size() > 0) {

                    // The first loaded amount is taken as the lowest allowed bid and formatted in
                    // the lot's currency. For example, amounts ["250","275"] make the description
                    // name 250 in that currency.
                    CurrencyValue baseBid = new CurrencyValue(mAmounts.get(0), mAuctionLotSummaryEntry.getCurrencyCode());
                    String baseBidString = CurrencyUtils.getSimpleCurrencyString(baseBid);
                    lblBidDesc.setText(String.format(getString(R.string.fragment_placebid_v2_minimumorhigher), baseBidString));
                }
            }
        }
    }

    /**
     * Only reloads the list; the bid text itself is redrawn when the load finishes.
     */
    protected void setCurrentBid() {
        refreshBidList();
    }

    private void fillListWithAmounts(final List<String> amounts) {
        if (mPlaceBidListAdapter != null) {
            showListProgressBar(false);
            mAmounts.addAll(amounts);
            int position;
            // The tapped amount is looked up in the new list; without a tap the absentee bid is.
            // Example: amounts ["100","110","120"] with absentee "110" and no tap select position
            // 1. An amount the new list lacks selects the first row.
            if (mSelectedAmount != null) {
                position = getSelectionIndexForAmount(mSelectedAmount);
            } else {
                position = getSelectionIndexForAmount(mAbsenteeBid);
            }
            mPlaceBidListAdapter.setSelectedPricePosition(position);
            mPriceListView.setSelection(position);
            mPriceListView.smoothScrollToPosition(position);
            mPlaceBidListAdapter.notifyDataSetChanged();
            // The bid text is redrawn after filling because the timed-auction description needs
            // mAmounts to be non-empty.
            BidEntry bidEntry = mAuctionLotSummaryEntry.getBidEntry();
            if (bidEntry != null) {
                setBidEntryText(bidEntry);
            }
        }
    }

    /**
     * Swaps the list and its spinner so that one of them shows; the null checks allow calls before
     * initViews has found the views.
     */
    private void showListProgressBar(boolean isLoading) {
        if (mPriceListView != null) {
            mPriceListView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
        if (mListProgressBar != null) {
            mListProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Linear search by exact string equality, so "100" does not match "100.00". A null or absent
     * amount returns 0, the first row, and so does an empty list.
     */
    private int getSelectionIndexForAmount(String amount) {
        int index = 0;
        for (String listAmount : mAmounts) {
            if (listAmount.equals(amount)) {
                return index;
            }
            index++;
        }
        return 0;
    }

    private String getBaseBid() {

        // Starts from the absentee bid, which is null while the lot has no bid entry.
        String baseBid = mAbsenteeBid;

        // if timed auction, check to see if we should use the current lot bid
        if (mAuctionLotSummaryEntry != null && mAuctionLotSummaryEntry.isTimedAuction()) {

            TimedAuctionBidEntry timedBid = mAuctionLotSummaryEntry.getTimedAuctionBid();

            if (timedBid != null) {

                baseBid = timedBid.getAmount();

                if (mAuctionLotSummaryEntry.getBidEntry() != null) {

                    BidEntry bid = mAuctionLotSummaryEntry.getBidEntry();
                    BigDecimal baseBidDecimal = new BigDecimal(baseBid);
                    BigDecimal currentLotBidDecimal = new BigDecimal(bid.getAbsenteeBid());
                    // Example: a timed amount "500" against the user's own absentee bid "650"
                    // compares to -1, so the base becomes "650"; against "400" the timed amount
                    // "500" stays.
                    int bidIsGreater = baseBidDecimal.compareTo(currentLotBidDecimal);
                    if (bidIsGreater == -1) {
                        baseBid = bid.getAbsenteeBid();
                    }
                }
            }
        }

        return baseBid;
    }

    @Override
    public Loader<List<String>> onCreateLoader(int id, Bundle args) {
        PlaceBidListLoader loader;
        // Arguments are null only for the initLoader call in onCreate; every restart from
        // refreshAmounts passes a filled Bundle.
        if (args != null) {
            AuctionLotSummaryEntry auctionLot = args.getParcelable(ARG_AUCTION_LOT_SUMMARY);
            String baseBid = args.getString(ARG_BASE_BID);
            String absenteeBid = args.getString(ARG_ABSENTEE_BID);
            loader = new PlaceBidListLoader(getContext(), getUserController(), auctionLot,
                    absenteeBid, baseBid);
        } else {
            loader = new PlaceBidListLoader(getContext());
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<String>> loader, List<String> data) {
        // Every finished load, including the first one from onCreate, appends its data through
        // fillListWithAmounts.
        fillListWithAmounts(data);
    }

    @Override
    public void onLoaderReset(Loader<List<String>> loader) {

    }
}
