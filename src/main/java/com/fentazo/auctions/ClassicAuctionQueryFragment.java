/*
 * Shows a paged grid of auction cards, upcoming or past. The base class builds the URL, calls
 * sendRequest, and the auction controller answers with GetAuctionsResponseEvent or
 * GetAuctionsErrorEvent. Pages are appended to the adapter. An empty result is turned into
 * ClientEmptyResultsException, so empty lists and failures both go through showError. mIsEmpty
 * carries which case was shown to onClick, where the empty view's button either retries the failed
 * page or calls the host.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.fentazo.auctions.adapter.BaseAuctionSummaryAdapter;
import com.fentazo.auctions.adapter.ClassicAuctionsAdapter;
import com.fentazo.auctions.event.GetAuctionsErrorEvent;
import com.fentazo.auctions.event.GetAuctionsResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.err.ClientEmptyResultsException;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.QueryInfo;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.util.BasePageLoadingFragment;
import com.fentazo.auctions.util.RESTServerPrefs;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

/**
 * Grid of auction cards from the server, upcoming or past (MODE_PAST). An empty or failed list
 * shows the EmptyViewLayout, whose button retries a failed load or leads on (past sales, about us).
 */
public class ClassicAuctionQueryFragment extends BasePageLoadingFragment
        implements View.OnClickListener, ClassicAuctionsAdapter.Listener {

    /**
     * Any mode other than MODE_PAST is treated as upcoming, both in the URL and in the empty
     * message.
     */
    public static final String ARG_MODE = "mode";
    public static final int MODE_UPCOMING = 1;
    public static final int MODE_PAST = 2;

    protected int mMode;
    /**
     * Null when the host does not implement Callbacks. Every use is guarded.
     */
    protected Callbacks mCallbacks;
    /**
     * Null if the layout has no emptyViewLayout. showError and onResponseSuccess then skip it.
     */
    protected EmptyViewLayout mEmptyView;
    /**
     * True when the last error was an empty result. It picks what the empty-view button does.
     */
    private boolean mIsEmpty;

    public static ClassicAuctionQueryFragment createInstance(int mode) {
        ClassicAuctionQueryFragment fragment = new ClassicAuctionQueryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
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
        // The mode is read in onCreate, before the grid and adapter are prepared.
        mMode = getArguments().getInt(ARG_MODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_classic_auctions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmptyView = (EmptyViewLayout) view.findViewById(R.id.emptyViewLayout);
        if (mEmptyView != null) {
            mEmptyView.setOnClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes the list found by initAbsListView is a GridView. Subclasses can return
        // false to keep their own columns.
        if (handleColumnCount()) {
            ((GridView) mListView).setNumColumns(isTablet() ? 2 : 1);
        }
    }

    @Override
    public void onResume() {
        // Registered before the first page is requested, so its answer cannot be missed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onResume();
        // A profile that came while the cards were out of sight (a bid placed, a sign-in) is not missed.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public String prepareBaseUrl() {
        // MODE_PAST gives "auctions?status=past&pageSize=" plus PAGE_SIZE after the server URL;
        // any other mode gives status=upcoming.
        return RESTServerPrefs.getInstance().getServerURL() + "auctions?status=" + (mMode == MODE_PAST ? "past" : "upcoming")
                + "&pageSize=" + PAGE_SIZE;
    }

    @Override
    public BaseAdapter prepareListAdapter() {
        return createWrapperAdapter();
    }

    public BaseAuctionSummaryAdapter createWrapperAdapter() {
        // The adapter is built for the mode, and this fragment listens for its calendar and
        // view-bids clicks.
        ClassicAuctionsAdapter adapter = ClassicAuctionsAdapter.createInstance(getActivity(), mMode);
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public AbsListView initAbsListView() {
        return (GridView) findViewById(R.id.auctions_grid);
    }

    /** True when this fragment sets the grid's columns (two on tablets). */
    public boolean handleColumnCount() {
        return true;
    }

    @Override
    public void sendRequest(String url) {
        getBaseApplication().getAuctionController().getAuctions(url);
    }

    public void onEventMainThread(GetAuctionsResponseEvent event) {
        // No query info comes with this event, so null is passed on to the paging base class.
        onResponseSuccess(event.entries, null);
    }

    public void onEventMainThread(GetAuctionsErrorEvent event) {
        Throwable error = event.getError();
        // Throwables that are not Exceptions are wrapped, because onResponseError takes an
        // Exception.
        onResponseError(error instanceof Exception ? (Exception) error : new Exception(error));
    }

    /** The cards show the user's registrations and bids, which come with the profile. */
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        mAdapter.notifyDataSetChanged();
    }

    /** Adds a page; a list still empty afterwards is reported as ClientEmptyResultsException. */
    public void onResponseSuccess(List<AuctionSummaryEntry> entries, QueryInfo info) {
        ((BaseAuctionSummaryAdapter) mAdapter).addAll(entries);
        super.onResponseSuccess(info);
        // The total count is checked, not the page. Only a list still empty after a page counts as
        // no auctions; for example, an empty first page in past mode shows the no-past-auctions
        // message.
        if (mAdapter.getCount() == 0) {
            onResponseError(new ClientEmptyResultsException("no auctions"));
        } else if (mEmptyView != null) {
            EmptyViewLayout.Helper.hide(mEmptyView);
        }
    }

    @Override
    protected void showError(Exception e) {
        // Set before the null check, so onClick knows the case even without an empty view.
        mIsEmpty = e instanceof ClientEmptyResultsException;
        if (mEmptyView == null) {
            return;
        }
        if (mIsEmpty) {
            if (mMode == MODE_PAST) {
                EmptyViewLayout.Helper.displayNoPastAuctions(mEmptyView);
            } else {
                EmptyViewLayout.Helper.displayZeroAuctions(mEmptyView);
            }
        } else if (e instanceof IOException || e.getCause() instanceof IOException) {
            EmptyViewLayout.Helper.displayConnectivityError(mEmptyView);
        } else {
            EmptyViewLayout.Helper.displayUnknownError(mEmptyView);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.emptyViewLayout) {
            return;
        }
        // After an error, the button hides the view and reloads mNextUrl, the page that failed.
        if (!mIsEmpty) {
            EmptyViewLayout.Helper.hide(mEmptyView);
            loadPage(mNextUrl);
        } else if (mCallbacks != null && mMode == MODE_PAST) {
            mCallbacks.onSeePastSalesClick();
        } else if (mCallbacks != null) {
            mCallbacks.onLearnAboutUsClick();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCallbacks != null) {
            mCallbacks.onClassicAuctionItemClick((AuctionSummaryEntry) mAdapter.getItem(position));
        }
    }

    @Override
    public void onAddToCalendarClick(AuctionSummaryEntry auction) {
        // The start time must be set, or getTime throws. The end is begin plus the duration, so a
        // start of 1000 ms with a 3600000 ms duration ends at 3601000.
        long begin = auction.getStartTime().getTime();
        startActivity(new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, auction.getTitle())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, auction.getLocationName())
                .putExtra(CalendarContract.Events.DESCRIPTION, auction.getTruncatedDescription())
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin + auction.getDurationInMillis()));
    }

    @Override
    public void onViewBidsClick(AuctionSummaryEntry auction) {
        if (mCallbacks != null) {
            mCallbacks.onViewBidsClick(auction);
        }
    }

    public interface Callbacks {
        void onClassicAuctionItemClick(AuctionSummaryEntry auction);
        void onLearnAboutUsClick();
        void onUpcomingAuctionsClick();
        void onViewBidsClick(AuctionSummaryEntry auction);
        void onSeePastSalesClick();
    }
}
