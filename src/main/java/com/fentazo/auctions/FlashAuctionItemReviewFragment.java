package com.fentazo.auctions;

import android.os.Bundle;

/**
 * Item review of a flash-auction item. It is created without arguments: the item (or its URL)
 * comes with the intent of the hosting ItemReviewSinglePaneActivity.
 */
public class FlashAuctionItemReviewFragment extends LotItemReviewBaseFragment {

    public static final String TAG = FlashAuctionItemReviewFragment.class.getSimpleName();

    @Override
    protected Bundle getItemArguments() {
        return getActivity().getIntent().getExtras();
    }
}
