package com.fentazo.auctions;

import android.os.Bundle;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

/**
 * One page of the tablet catalog mode: a lot's details, loaded when the page is created.
 */
public class CatalogLotItemReviewFragment extends LotItemReviewBaseFragment {

    public static CatalogLotItemReviewFragment createInstance(AuctionLotSummaryEntry lot) {
        CatalogLotItemReviewFragment fragment = new CatalogLotItemReviewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_LOT_ITEM, lot);
        fragment.setArguments(args);
        return fragment;
    }
}
