/*
 * Lists the auctions the user has registered for, in a grid driven by the query flow of
 * ClassicAuctionQueryFragment. sendRequest asks the auction controller for auctions, and the
 * answer arrives over EventBus as a response or error event, received only between onStart and
 * onStop. A response is filtered down to auctions that have a registration entry from the user
 * controller, with that entry attached to each auction. Empty results show a message that depends
 * on the mode, and tapping the empty view asks the host for upcoming auctions.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.fentazo.auctions.adapter.BaseAuctionSummaryAdapter;
import com.fentazo.auctions.adapter.ClassicAuctionsAdapter;
import com.fentazo.auctions.event.GetAuctionsErrorEvent;
import com.fentazo.auctions.event.GetAuctionsResponseEvent;
import com.fentazo.auctions.svc.err.ClientEmptyResultsException;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserRegistrationsFragment extends ClassicAuctionQueryFragment {

    public static final String SCREEN_NAME = "BidAuctionsScreen";

    /**
     * The mode is read back as mMode; showError treats 2 as past bids and any other value as
     * placed bids.
     */
    public static UserRegistrationsFragment createInstance(int mode) {
        UserRegistrationsFragment fragment = new UserRegistrationsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bids_auctions, container, false);    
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
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.emptyViewLayout:
                // The empty view is clickable here; the host may be missing, in which case the tap
                // does nothing.
                if (mCallbacks != null) {
                    mCallbacks.onUpcomingAuctionsClick();
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public BaseAuctionSummaryAdapter createWrapperAdapter() {
        ClassicAuctionsAdapter adapter = ClassicAuctionsAdapter.createInstance(getActivity(), 2);
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public AbsListView initAbsListView() {
        return (GridView) findViewById(R.id.bids_auctions_grid);
    }

    @Override
    public void sendRequest(String queryString) {
        getBaseApplication().getAuctionController().getAuctions(queryString);
    }

    @Override
    public boolean handleColumnCount() {
        return false;
    }

    /**
     * A successful response from the api for fetching user auctions.
     */
    public void onEventMainThread(GetAuctionsResponseEvent event) {
        // Only the filtered list reaches the parent, so auctions without a registration never show
        // in the grid.
        onResponseSuccess(prepareAuctionsList(event.entries), null);
    }

    /**
     * An error response from the api for fetching user auctions.
     */
    public void onEventMainThread(GetAuctionsErrorEvent event) {
        // The error text is wrapped in a plain Exception, so this path never matches the
        // ClientEmptyResultsException check in showError.
        onResponseError(new Exception(event.getError()));
    }

    @Override
    protected void showError(Exception ex) {
        // Without an empty view nothing is shown, not even through the parent's error handling.
        if (mEmptyView != null) {
            if(ex instanceof ClientEmptyResultsException) {
                // mode 2 lists past bids
                if (mMode == 2) {
                    EmptyViewLayout.Helper.displayNoPastBids(mEmptyView);
                } else {
                    EmptyViewLayout.Helper.displayNoPlacedBids(mEmptyView);
                }
            } else {
                super.showError(ex);
            }
        }
    }

    /**
     * Match up the auctions the user has registered for with the corresponding
     * registration entry.
     *
     * @return The auctions with the registration entry that corresponds to the auction
     *         id.  If no user registration is found for an auction then that item
     *         is excluded from the list.
     */
    private List<AuctionSummaryEntry> prepareAuctionsList(List<AuctionSummaryEntry> list) {
        // Keeps the response order; for auctions A, B, C with registrations for A and C only, the
        // result is [A, C], each carrying its entry.
        List<AuctionSummaryEntry> newList = new ArrayList<>();
        for (AuctionSummaryEntry item : list) {
            RegistrationEntry entry = getAuctionRegistration(item.getId());
            if (entry != null) {
                item.setRegistrationEntry(entry);
                newList.add(item);
            }
        }
        return newList;
    }

    private RegistrationEntry getAuctionRegistration(String auctionId) {
        RegistrationEntry retVal = null;
        // Fetched again for each auction and scanned in order, so the first entry with a matching
        // auction id wins when there are duplicates.
        RegistrationEntry[] registrationEntries = getBaseApplication().getUserController().getRegistrationEntries();
        for (RegistrationEntry entry : registrationEntries) {
            if (entry.getAuctionId().equals(auctionId)) {
                retVal = entry;
                break;
            }
        }
        return retVal;
    }

}
