package com.fentazo.auctions;

import android.os.Bundle;
import android.os.Parcelable;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.BaseFragment;

/**
 * The absentee bid form for one lot. The host places, updates or deletes the bid.
 */
public abstract class PlaceBidFragment extends BaseFragment {

    protected GroupEntry mGroupEntry;

    /** The arguments hold "parcelables": index 0 the lot, index 1 the group (may be null). */
    public static PlaceBidFragment newInstance(GroupEntry group, AuctionLotSummaryEntry lot) {
        PlaceBidFragment fragment = new PlaceBidV2FragmentDefaultImpl();
        Bundle args = new Bundle();
        args.putParcelableArray("parcelables", new Parcelable[]{lot, group});
        fragment.setArguments(args);
        return fragment;
    }

    public void setGroupEntry(GroupEntry group) {
        mGroupEntry = group;
        setGroup(group);
    }

    protected abstract void setGroup(Parcelable parcelable);

    @Override
    protected String getAnalyticsScreenName() {
        return "PlaceBidScreen";
    }

    public interface Callbacks {
        void onSelectButtonClick();
        void onPlaceBidClick(String bidAmount);
        void onUpdateBid(String bidAmount);
        void onDeleteBid();
        void onLoginToPlaceBid();
    }
}
