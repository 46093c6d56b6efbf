package com.fentazo.auctions;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.ItemReviewBaseActivity;

/**
 * The lot details of ItemReviewSinglePaneActivity and the catalog's details pane, opened with a
 * lot or (from a push notification) with the lot's URL. It adds the place-bid button, handled by
 * an ItemReviewBaseActivity host, and the time left while a lot runs into extended time.
 */
public class LotItemReviewFragment extends LotItemReviewBaseFragment {

    public static final String TAG = LotItemReviewFragment.class.getSimpleName();
    private static final String ARG_FROM_BID_PAST = ".fromBidPast";

    public static LotItemReviewFragment createInstance(String lotUrl) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, lotUrl);
        return createInstance(args);
    }

    public static LotItemReviewFragment createInstance(AuctionLotSummaryEntry lot, boolean fromBidPast) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_LOT_ITEM, lot);
        args.putBoolean(ARG_FROM_BID_PAST, fromBidPast);
        return createInstance(args);
    }

    private static LotItemReviewFragment createInstance(Bundle args) {
        LotItemReviewFragment fragment = new LotItemReviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Bidding is offered on lots still open, unless the lot was opened from past bids. */
    @Override
    protected void updateUI(AuctionLotSummaryEntry lot) {
        super.updateUI(lot);
        View btnPlaceBid = getView().findViewById(R.id.btnPlaceBid);
        boolean canBid = getActivity() instanceof ItemReviewBaseActivity && lot.isBiddingAvailable()
                && !getArguments().getBoolean(ARG_FROM_BID_PAST);
        btnPlaceBid.setVisibility(canBid ? View.VISIBLE : View.GONE);
        btnPlaceBid.setOnClickListener(canBid ? (View.OnClickListener) getActivity() : null);
    }

    public void refresh() {
        loadDetails();
    }

    public void setTimeLeftText(String text) {
        TextView lblTimeLeft = (TextView) getView().findViewById(R.id.lblTimeLeft);
        lblTimeLeft.setText(text);
        lblTimeLeft.setVisibility(View.VISIBLE);
    }

    public AuctionLotSummaryEntry getItem() {
        return mItem;
    }
}
