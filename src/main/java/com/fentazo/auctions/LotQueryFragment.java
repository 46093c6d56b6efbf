/*
 * BasePageLoadingFragment drives the paging: prepareBaseUrl builds the first page's URL,
 * sendRequest asks LotController for it, and the matching LotQueryResponseEvent appends its lots
 * to mLots before onResponseSuccess takes the query info. mLots backs both the adapter and item
 * clicks, so a row's position is its index there. Changing the order or jumping to a lot goes
 * through reload, which empties mLots and starts again from a fresh base URL. Events arrive only
 * between onStart and onStop.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.BasePageLoadingFragment;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Paged list (or, in MODE_GRID, grid) of an auction's lots from LotController. The query can be
 * ordered by an OrderByField or restarted at a lot number; rows report clicks to the host's
 * Callbacks. Upcoming lots show their estimate, past ones their sold price.
 */
public class LotQueryFragment extends BasePageLoadingFragment implements View.OnClickListener {

    /**
     * Any other mode value builds a single-column ListView.
     */
    public static final int MODE_GRID = 1;
    private static final String ARG_URL = "url";
    private static final String ARG_MODE = "mode";
    private static final String ARG_UPCOMING = "upcoming";

    public interface Callbacks {
        void onAuctionItemClick(int position, AuctionSummaryEntry auction);
        void onLotItemClick(int position, AuctionLotSummaryEntry item);
    }

    private Callbacks mCallbacks;
    private String mLotsUrl;
    /**
     * Null leaves ordering out of the URL.
     */
    private OrderByField mOrderBy;
    /**
     * Lot number to start the list at, as text; null starts at the first page, and setOrderBy
     * clears it.
     */
    private String mGoToLot;
    private final ArrayList<AuctionLotSummaryEntry> mLots = new ArrayList<>();
    private EmptyViewLayout mEmptyView;
    /**
     * Extra listener set from outside; it receives onScroll only.
     */
    private AbsListView.OnScrollListener mScrollListener;

    public static LotQueryFragment createInstance(String url, int mode, boolean isUpcoming) {
        LotQueryFragment fragment = new LotQueryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putInt(ARG_MODE, mode);
        args.putBoolean(ARG_UPCOMING, isUpcoming);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = activity instanceof Callbacks ? (Callbacks) activity : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLotsUrl = getArguments().getString(ARG_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        AbsListView list;
        if (getArguments().getInt(ARG_MODE) == MODE_GRID) {
            list = new GridView(getActivity());
            ((GridView) list).setNumColumns(2);
        } else {
            list = new ListView(getActivity());
        }
        // The list gets android.R.id.list so initAbsListView can find it again.
        list.setId(android.R.id.list);
        root.addView(list);
        mEmptyView = new EmptyViewLayout(getActivity());
        mEmptyView.setId(R.id.emptyViewLayout);
        mEmptyView.setOnClickListener(this);
        // The empty view stays hidden until a response or an error picks what it shows; tapping it
        // reloads.
        mEmptyView.setVisibility(View.GONE);
        root.addView(mEmptyView);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String prepareBaseUrl() {
        // Page size is always set; orderBy and goToLot are added only when set, so setOrderBy
        // followed by jumpToLot puts both into the URL.
        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(mLotsUrl).setPageSize(PAGE_SIZE);
        if (mOrderBy != null) {
            builder.orderBy(mOrderBy);
        }
        if (mGoToLot != null) {
            builder.goToLot(mGoToLot);
        }
        return builder.build();
    }

    @Override
    public BaseAdapter prepareListAdapter() {
        return new LotsAdapter();
    }

    @Override
    public AbsListView initAbsListView() {
        return (AbsListView) getView().findViewById(android.R.id.list);
    }

    @Override
    public void sendRequest(String url) {
        LotController lotController = getLotController();
        // No request is sent when the controller is missing or the same URL is already pending.
        if (lotController != null && !lotController.isRequestPending(url)) {
            lotController.getLots(url, false);
        }
    }

    public void onEventMainThread(LotQueryResponseEvent event) {
        if (!isExpectedResponse(event.getRequestUrl())) {
            return;
        }
        // Pages accumulate: each response adds to the lots already shown, and the adapter is told
        // before the base class handles the query info.
        mLots.addAll(event.getLots());
        mAdapter.notifyDataSetChanged();
        onResponseSuccess(event.getQueryInfo());
        if (!mLots.isEmpty()) {
            EmptyViewLayout.Helper.hide(mEmptyView);
        } else if (mGoToLot != null) {
            EmptyViewLayout.Helper.displayEmptySearchResults(mEmptyView);
        } else {
            EmptyViewLayout.Helper.displayZeroLotItems(mEmptyView);
        }
    }

    public void onEventMainThread(LotQueryErrorEvent event) {
        if (isExpectedResponse(event.url)) {
            // Errors that are not an Exception are wrapped so onResponseError always receives an
            // Exception.
            onResponseError(event.error instanceof Exception ? (Exception) event.error : new Exception(event.error));
        }
    }

    @Override
    protected void showError(Exception e) {
        // An IOException, bare or as the direct cause, counts as a connectivity error; for
        // example, new Exception(ioException) does, but an IOException nested two levels deep
        // falls to the unknown-error message.
        if (e instanceof IOException || e.getCause() instanceof IOException) {
            EmptyViewLayout.Helper.displayConnectivityError(mEmptyView);
        } else {
            EmptyViewLayout.Helper.displayUnknownError(mEmptyView);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // super runs first so the base class's paging still sees every scroll.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /** A second listener for the list's scrolling, beside the paging this fragment does. */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCallbacks != null) {
            // The position is used as an index into mLots.
            mCallbacks.onLotItemClick(position, mLots.get(position));
        }
    }

    /** Retry from the empty view. */
    @Override
    public void onClick(View v) {
        reload();
    }

    /** Replaces the row of the same lot; the position is tried first. */
    public void updateItem(int position, AuctionLotSummaryEntry item) {
        // i starts at -1 so the first pass checks the given position, and later passes scan every
        // index. Matching is by lot id: for example, position 5 holding another lot while the lot
        // sits at index 7 updates index 7. An out-of-range position is skipped, and a lot not in
        // the list changes nothing.
        for (int i = -1; i < mLots.size(); i++) {
            int index = i < 0 ? position : i;
            if (index >= 0 && index < mLots.size() && mLots.get(index).getId().equals(item.getId())) {
                mLots.set(index, item);
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /** Restarts the list at the given lot of the auction, in the current order. */
    public void jumpToLot(Integer lotNumber, AuctionSummaryEntry auction) {
        // The lots URL switches to the given auction's, while the current order is kept.
        mLotsUrl = auction.getLotUrl();
        mGoToLot = String.valueOf(lotNumber);
        reload();
    }

    public void setOrderBy(OrderByField orderBy) {
        mOrderBy = orderBy;
        // Clearing the go-to lot makes the new order start from the first lot.
        mGoToLot = null;
        reload();
    }

    private void reload() {
        // Old rows are removed and redrawn away before the first page of the new query is
        // requested.
        mLots.clear();
        mAdapter.notifyDataSetChanged();
        EmptyViewLayout.Helper.hide(mEmptyView);
        // mNextUrl is set to the fresh base URL so paging restarts from the first page.
        mNextUrl = prepareBaseUrl();
        loadPage(mNextUrl);
    }

    private class LotsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLots.size();
        }

        @Override
        public AuctionLotSummaryEntry getItem(int position) {
            return mLots.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; every field below is set on each bind, so no value from a
            // previous lot stays.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_lot_item, parent, false);
            AuctionLotSummaryEntry lot = getItem(position);
            ((TextView) row.findViewById(R.id.lblLotNumber)).setText(getString(R.string.lot_number, lot.getLotIdentity()));
            ((TextView) row.findViewById(R.id.lblTitle)).setText(lot.getTitle());
            String info;
            // Sold price is shown only in lists not marked upcoming and only for lots that have
            // one; all other rows show the estimate.
            if (!getArguments().getBoolean(ARG_UPCOMING) && lot.getSoldPrice() != null) {
                info = getString(R.string.overlayhelper_sold) + " " + CurrencyUtils.getSimpleCurrencyString(lot.getSoldPrice());
            } else {
                info = getString(R.string.lot_estimate, DefaultBuildRules.getInstance()
                        .getEstimateString(lot.getEstimateLow(), lot.getEstimateHigh()));
            }
            ((TextView) row.findViewById(R.id.lblInfo)).setText(info);
            NetworkImageView thumbnail = (NetworkImageView) row.findViewById(R.id.imgThumbnail);
            // The placeholder is set before the URL on every bind.
            thumbnail.setDefaultImageResId(R.drawable.ic_placeholder);
            thumbnail.setImageUrl(lot.getThumbnailUrl(), ImageLoaderWrapper.getImageLoader());
            return row;
        }
    }
}
