/*
 * Shows the end-of-auction screen for a user who won at least one lot. It inflates the shared
 * result layout as a single TextView, sets the won message on it, and reports its own analytics
 * screen name.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.util.BaseFragment;

/** End of the live auction for a user who won at least one lot. */
public class AuctionRoomUserWonFragment extends BaseFragment {

    public static final String TAG = AuctionRoomUserWonFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of this layout is itself a TextView. The cast holds only while that stays true.
        TextView view = (TextView) inflater.inflate(R.layout.fragment_auction_room_result, container, false);
        view.setText(R.string.auction_room_user_won);
        return view;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "AuctionRoomUserWonScreen";
    }
}
