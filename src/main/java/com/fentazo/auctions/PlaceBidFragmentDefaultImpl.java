package com.fentazo.auctions;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

/**
 * Base of the bid forms: the lot, the host's callbacks, and the hooks a form fills in (views,
 * lot header, group, typed amount).
 */
public abstract class PlaceBidFragmentDefaultImpl extends PlaceBidFragment implements View.OnClickListener {

    protected AuctionLotSummaryEntry mAuctionLotSummaryEntry;
    protected PlaceBidFragment.Callbacks mCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (PlaceBidFragment.Callbacks) activity;
    }

    public abstract void initViews(View v);

    protected abstract void setHeader(Parcelable parcelable);

    protected abstract String getTextFromBidInput();
}
