/*
 * Lists the signed-in user's bid lots, for one auction or for all, under one of four modes:
 * upcoming, or the past tabs all, won and lost. The paging base class asks for prepareBaseUrl,
 * then sendRequest. The answer arrives as a LotQueryResponseEvent, which is appended to mLots.
 * refresh then rebuilds the visible mRows from mLots by mode and picks the empty-view message. The
 * adapter, item clicks and row buttons all index mRows. The empty view doubles as a sign-in or
 * "see upcoming auctions" button.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.fentazo.auctions.ui.widget.OverlayViewHelper;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BasePageLoadingFragment;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.RESTServerPrefs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The lots the signed-in user bid on, in one auction or all, upcoming or past (all, won, lost).
 * Rows follow the server's order, under a header per auction; the user's bid and its either/or
 * group come from the user's registration.
 */
public class BidListFragment extends BasePageLoadingFragment implements View.OnClickListener {

    /**
     * Argument keys. The auction id may be absent (null), which means the list covers every
     * auction.
     */
    private static final String ARG_AUCTION_ID = "auctionId";
    private static final String ARG_MODE = "mode";
    /** Past modes are 0 all, 1 won, 2 lost. */
    private static final int MODE_UPCOMING = -1;

    public interface Callbacks {
        void onBidListItemClick(int position, AuctionLotSummaryEntry item);
        void onPlaceBidItemClick(int position, AuctionLotSummaryEntry item);
        void onUpcomingAuctionsClick();
        void onGroupClick(GroupEntry group, AuctionLotSummaryEntry item);
        void onAuctionDetailsClick(AuctionSummaryEntry auction);
    }

    /**
     * The hosting activity, cast in onAttach. It receives every row, button and empty-view click.
     */
    private Callbacks mCallbacks;
    /**
     * Either MODE_UPCOMING (-1) or a past tab: 0 all, 1 won, 2 lost.
     */
    private int mMode;
    private EmptyViewLayout mEmptyView;
    /**
     * mLots holds every lot fetched so far across pages. mRows is the mode-filtered subset that
     * the adapter shows, rebuilt by refresh.
     */
    private final List<AuctionLotSummaryEntry> mLots = new ArrayList<AuctionLotSummaryEntry>();
    private final List<AuctionLotSummaryEntry> mRows = new ArrayList<AuctionLotSummaryEntry>();

    public static BidListFragment newInstance(AuctionSummaryEntry auction, boolean isUpcoming) {
        return newInstance(auction.getId(), isUpcoming);
    }

    public static BidListFragment newInstance(String auctionId, boolean isUpcoming) {
        // The boolean form maps upcoming to -1 and past to 0, the "all" past tab.
        return newInstance(auctionId, isUpcoming ? MODE_UPCOMING : 0);
    }

    public static BidListFragment newInstance(AuctionSummaryEntry auction, int mode) {
        return newInstance(auction.getId(), mode);
    }

    public static BidListFragment newInstance(String auctionId, int mode) {
        BidListFragment fragment = new BidListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AUCTION_ID, auctionId);
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement Callbacks. Otherwise this cast throws ClassCastException on
        // attach.
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The mode is read here, before prepareBaseUrl and refresh use it.
        mMode = getArguments().getInt(ARG_MODE);
        FrameLayout root = new FrameLayout(getActivity());
        ListView list = new ListView(getActivity());
        // The standard list id lets initAbsListView find this list again after the view is built.
        list.setId(android.R.id.list);
        root.addView(list);
        mEmptyView = new EmptyViewLayout(getActivity());
        mEmptyView.setOnClickListener(this);
        // The empty view stays hidden until sendRequest or refresh decides what it should say.
        mEmptyView.setVisibility(View.GONE);
        root.addView(mEmptyView);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering from start to stop means events that arrive while stopped are not delivered
        // here. A later refresh rebuilds from mLots.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String prepareBaseUrl() {
        String auctionId = getArguments().getString(ARG_AUCTION_ID);
        // Every mode other than -1 sends past=true, so the three past tabs request the same URL.
        // For example, mode 2 with auction "A1" gives "me/bids?past=true&auction_id=A1" after the
        // server URL. With a null id there is no auction filter.
        return RESTServerPrefs.getInstance().getServerURL() + "me/bids?past=" + (mMode != MODE_UPCOMING)
                + (auctionId != null ? "&auction_id=" + auctionId : "");
    }

    @Override
    public BaseAdapter prepareListAdapter() {
        return new BidsAdapter();
    }

    @Override
    public AbsListView initAbsListView() {
        return (AbsListView) getView().findViewById(android.R.id.list);
    }

    /** Signed out, the list asks to sign in instead. */
    @Override
    public void sendRequest(String url) {
        // With no registered user, no request is sent. The empty view becomes a sign-in prompt,
        // and its click opens AuthActivity.
        if (!AuthController.getInstance().isRegistered()) {
            mEmptyView.setIconResource(R.drawable.ico_nodata_bids);
            mEmptyView.setMessageText(R.string.bids_sign_in);
            mEmptyView.setExplanationText(R.string.bids_sign_in_more);
            mEmptyView.setButtonText(R.string.btnLogin);
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }
        LotController lotController = getLotController();
        // The past tabs share one URL: one request feeds them all.
        if (lotController != null && !lotController.isRequestPending(url)) {
            lotController.getLots(url, true);
        }
    }

    public void onEventMainThread(LotQueryResponseEvent event) {
        // Events for other fragments' URLs are ignored. Matching tabs each append the same page to
        // their own mLots.
        if (isExpectedResponse(event.getRequestUrl())) {
            mLots.addAll(event.getLots());
            // The query info updates the paging state, including mNextUrl, which refresh checks
            // next.
            onResponseSuccess(event.getQueryInfo());
            refresh();
        }
    }

    /** A placed bid shows in the registration once the profile is refreshed. */
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        refresh();
    }

    /** Replaces the rows of the same lot, e.g. after its bid changed. */
    public void updateItem(int position, AuctionLotSummaryEntry item) {
        // Both lists are searched, and every entry with the same lot id is replaced, so mLots and
        // mRows stay in step. A lot listed twice is replaced twice.
        for (List<AuctionLotSummaryEntry> list : new List[]{mLots, mRows}) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId().equals(item.getId())) {
                    list.set(i, item);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void refresh() {
        mRows.clear();
        for (AuctionLotSummaryEntry lot : mLots) {
            // The bid is read again from the registration on each refresh. This is how a profile
            // refresh shows a newly placed bid.
            lot.setBidEntry(lot.getBidEntryFromAuctionRegistration());
            // isLost also holds for the lots the user won
            if (mMode == 1 ? lot.isWon() : mMode != 2 || lot.isLost() && !lot.isWon()) {
                mRows.add(lot);
            }
        }
        mAdapter.notifyDataSetChanged();
        // A filtered tab may be empty on this page while later pages remain. The empty message
        // waits until mNextUrl is null.
        if (!mRows.isEmpty() || mNextUrl != null) {
            EmptyViewLayout.Helper.hide(mEmptyView);
        } else if (mMode == MODE_UPCOMING) {
            EmptyViewLayout.Helper.displayNoPlacedBids(mEmptyView);
        } else if (mMode == 1) {
            EmptyViewLayout.Helper.displayZeroWonLotItems(mEmptyView);
        } else if (mMode == 2) {
            EmptyViewLayout.Helper.displayZeroLostLotItems(mEmptyView);
        } else {
            EmptyViewLayout.Helper.displayNoPastBids(mEmptyView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mRows, the filtered list, not mLots.
        mCallbacks.onBidListItemClick(position, mRows.get(position));
    }

    @Override
    public void onClick(View v) {
        // The empty view is a button. A registered user is sent to upcoming auctions; otherwise
        // AuthActivity opens and returns here afterwards.
        if (v == mEmptyView) {
            if (AuthController.getInstance().isRegistered()) {
                mCallbacks.onUpcomingAuctionsClick();
            } else {
                startActivity(new Intent(getActivity(), AuthActivity.class).putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true));
            }
            return;
        }
        // Row views carry their position as a tag, set by bindText. A click on the auction header
        // falls through to auction details.
        int position = (Integer) v.getTag();
        AuctionLotSummaryEntry lot = mRows.get(position);
        if (v.getId() == R.id.btnPlaceBid) {
            mCallbacks.onPlaceBidItemClick(position, lot);
        } else if (v.getId() == R.id.lblGroup) {
            mCallbacks.onGroupClick(GroupSelectFragment.findBidGroup(getUserController(), lot), lot);
        } else {
            mCallbacks.onAuctionDetailsClick(lot.getAuction());
        }
    }

    /**
     * Binds text, the position tag and this click listener. A null text hides the view entirely.
     */
    private TextView bindText(View row, int id, int position, String text) {
        TextView view = (TextView) row.findViewById(id);
        view.setText(text);
        view.setTag(position);
        view.setOnClickListener(this);
        view.setVisibility(text != null ? View.VISIBLE : View.GONE);
        return view;
    }

    private class BidsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public AuctionLotSummaryEntry getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they change when refresh refilters.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is rebound fully below, so no state from its earlier position
            // survives.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bid_item, parent, false);
            AuctionLotSummaryEntry lot = getItem(position);
            AuctionSummaryEntry auction = lot.getAuction();
            // The auction title shows only on a row whose auction differs from the row above.
            // Auctions A, A, B give headers on rows 0 and 2, so this relies on the server keeping
            // an auction's lots together.
            boolean firstOfAuction = position == 0 || !getItem(position - 1).getAuction().getId().equals(auction.getId());
            bindText(row, R.id.lblAuction, position, firstOfAuction ? auction.getTitle() : null);
            ((TextView) row.findViewById(R.id.lblTitle)).setText(
                    getString(R.string.lot_number, lot.getLotIdentity()) + " " + lot.getTitle());
            BidEntry bid = lot.getBidEntry();
            ((TextView) row.findViewById(R.id.lblBid)).setText(bid == null ? "" : getString(R.string.fragment_placebid_youbid,
                    CurrencyUtils.getSimpleCurrencyString(bid.getAbsenteeBidCurrencyValue())));
            // A null group hides the group label. Its click resolves the group again in onClick.
            GroupEntry group = GroupSelectFragment.findBidGroup(getUserController(), lot);
            bindText(row, R.id.lblGroup, position, group == null ? null : getString(R.string.fragment_placebid_group) + " " + group.getName());
            // The raise-bid button appears only in upcoming mode and only while bidding is
            // available on the lot.
            bindText(row, R.id.btnPlaceBid, position, mMode == MODE_UPCOMING && lot.isBiddingAvailable()
                    ? getString(R.string.bids_raise) : null);
            // The won and lost tabs force their overlay mode. The upcoming and all tabs use the
            // state-based normal mode.
            OverlayViewHelper.stateBasedOverlay(lot, (OverlayView) row.findViewById(R.id.overlayState), null,
                    mMode == 1 ? OverlayViewHelper.ALL_WON_MODE : mMode == 2 ? OverlayViewHelper.ALL_LOST_MODE
                            : OverlayViewHelper.NORMAL_MODE);
            return row;
        }
    }
}
