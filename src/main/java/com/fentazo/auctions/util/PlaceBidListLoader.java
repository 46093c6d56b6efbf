package com.fentazo.auctions.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the amounts a user may bid on a lot: the steps of the tenant's bid table above the base
 * bid (or from the lot's starting price), up to DefaultBuildRules' maximum.
 */
public class PlaceBidListLoader extends AsyncTaskLoader<List<String>> {

    private UserController mUserController;
    private AuctionLotSummaryEntry mLot;
    private String mBaseBid;

    public PlaceBidListLoader(Context context) {
        super(context);
    }

    public PlaceBidListLoader(Context context, UserController userController, AuctionLotSummaryEntry lot,
                              String absenteeBid, String baseBid) {
        super(context);
        mUserController = userController;
        mLot = lot;
        // The base bid already holds the user's own bid where it is the floor.
        mBaseBid = baseBid;
    }

    /** Also loads a restart queued behind a running load, which the form's forceLoad misses. */
    @Override
    protected void onStartLoading() {
        if (mLot != null) {
            forceLoad();
        }
    }

    @Override
    public List<String> loadInBackground() {
        CustomerDetailRecord profile = mUserController != null ? mUserController.getUserProfile() : null;
        if (mLot == null || profile == null || profile.getTenant() == null) {
            return new ArrayList<String>();
        }
        return BidTableEntryParserUtil.parseBidTableEntryArray(mBaseBid, mLot.getStartingPrice(),
                profile.getTenant().getBidTable(), false);
    }
}
