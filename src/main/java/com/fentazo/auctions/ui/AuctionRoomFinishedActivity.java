/*
 * Shows the end-of-auction screen, choosing between the lost and won fragments from a tag passed
 * in the launching intent's extras.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fentazo.auctions.AuctionRoomUserLostFragment;
import com.fentazo.auctions.AuctionRoomUserWonFragment;
import com.fentazo.auctions.R;

public class AuctionRoomFinishedActivity extends ToolbarActivity {
    public static final String TAG = AuctionRoomFinishedActivity.class.getSimpleName();

    public static final String ARG_AUCTION_USER_STATE = TAG + ".userState";
    public static final String ARG_AUCTION_USER_STATE_LOST = AuctionRoomUserLostFragment.TAG;
    /**
     * The argument values are the fragments' own tags, so the same string both selects the
     * fragment class and tags it in the fragment manager.
     */
    public static final String ARG_AUCTION_USER_STATE_WON  = AuctionRoomUserWonFragment.TAG;

    @Override
    protected int getContentView() {
        return R.layout.activity_auction_finished;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Auction Room");

        Bundle b = getIntent().getExtras();

        final String fragmentTag = b.getString(ARG_AUCTION_USER_STATE);

        Fragment fragment;

        final FragmentManager fm = getSupportFragmentManager();

        // After recreation the fragment manager restores the fragment under its tag, so looking it
        // up first keeps a second copy from being added.
        fragment = fm.findFragmentByTag(fragmentTag);

        if (fragment == null) {
            if (AuctionRoomUserLostFragment.TAG.equals(fragmentTag)){
                fragment = new AuctionRoomUserLostFragment();
            } else if (AuctionRoomUserWonFragment.TAG.equals(fragmentTag)){
                fragment = new AuctionRoomUserWonFragment();
            }

            // An unrecognised or missing tag leaves fragment null, and the container stays empty.
            if (fragment != null) {
                final FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.fragment, fragment, fragmentTag);
                ft.commit();
            }
        }
    }
}
