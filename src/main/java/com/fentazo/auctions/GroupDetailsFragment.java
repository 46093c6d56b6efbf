/*
 * Builds a read-only list of the user's absentee bids that share one either/or group, from a group
 * and a lot passed in the arguments. onCreateView reads both back, puts the lot's own bid first
 * when it belongs to the group, then adds the group's other bids from the user's registration to
 * the lot's auction. Its only button hands control back to the host through Callbacks, which the
 * attaching activity must implement.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CurrencyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An either/or group: its name and the user's bids in it, the given lot's bid first.
 */
public class GroupDetailsFragment extends BaseFragment implements View.OnClickListener {

    private Callbacks mCallbacks;

    public static GroupDetailsFragment newInstance(GroupEntry group, AuctionLotSummaryEntry lot) {
        GroupDetailsFragment fragment = new GroupDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        args.putParcelable("lot", lot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks; any other activity makes this cast throw
        // ClassCastException when the fragment attaches.
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group_details, container, false);
        GroupEntry group = getArguments().getParcelable("group");
        AuctionLotSummaryEntry lot = getArguments().getParcelable("lot");
        ((TextView) v.findViewById(R.id.lblGroupName)).setText(group.getName());
        // The lot's own bid may be newer than the profile's copy of the registration.
        List<String> rows = new ArrayList<String>();
        BidEntry lotBid = lot.getBidEntry();
        // The lot's row appears only when its bid carries this group's id; a lot with no bid, or
        // with a bid in another group, gets no row here.
        if (lotBid != null && group.getId().equals(lotBid.getGroupId())) {
            rows.add(getString(R.string.group_details_lot_bid, lot.getTitle(),
                    CurrencyUtils.getSimpleCurrencyString(lotBid.getAbsenteeBidCurrencyValue())));
        }
        // A null registration, as for a user not registered to the auction, leaves the list with
        // at most the lot's row.
        RegistrationEntry registration = getUserController().getAuctionRegistration(lot.getAuction().getId());
        if (registration != null) {
            for (BidEntry bid : registration.getBids()) {
                // Bids on the given lot itself are always skipped, so the lot never appears twice
                // and shows only through its own bid entry above; for example, with bids on the
                // given lot A and on lots B and C all in this group, the rows are A, then B and C
                // in registration order.
                if (group.getId().equals(bid.getGroupId()) && !lot.getId().equals(bid.getLotId())) {
                    rows.add(getString(R.string.group_details_lot_bid, bid.getLotTitle(),
                            CurrencyUtils.getSimpleCurrencyString(bid.getAbsenteeBid(), lot)));
                }
            }
        }
        ((ListView) v.findViewById(R.id.listGroupBids)).setAdapter(
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        // Only this button is wired to onClick, so onClick does not check which view was tapped.
        v.findViewById(R.id.btnContinueShopping).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        mCallbacks.onContinueShoppingClick();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "GroupDetailsScreen";
    }

    public interface Callbacks {
        void onSaveChangesButtonClick(Group group);
        void onDeleteGroupButtonClick(Group group);
        void onCancelButtonClick(Group group);
        void onContinueShoppingClick();
    }
}
