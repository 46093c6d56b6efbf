/*
 * Lists the names of the user's either/or groups for one lot's auction and reports the tapped
 * group to the host through Callbacks. The group array comes from the user's auction registration
 * via the static getGroups, which findBidGroup also uses to find the group holding the lot's bid.
 * onCreateView keeps that array in mGroups and builds the name list in the same order, so a row's
 * position indexes straight into it.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's either/or groups in the lot's auction; picking one hands it to the host.
 */
public class GroupSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Filled in onCreateView and read by onItemClick; its order matches the adapter's rows.
     */
    private GroupEntry[] mGroups;
    private Callbacks mCallbacks;

    public static GroupSelectFragment newInstance(AuctionLotSummaryEntry lot) {
        GroupSelectFragment fragment = new GroupSelectFragment();
        Bundle args = new Bundle();
        args.putParcelable("lot", lot);
        fragment.setArguments(args);
        return fragment;
    }

    /** The groups of the user's registration to the auction, none when not registered. */
    public static GroupEntry[] getGroups(UserController userController, String auctionId) {
        RegistrationEntry registration = userController.getAuctionRegistration(auctionId);
        // Returns an empty array rather than null, so callers can loop over the result without a
        // check; this covers both no registration and a registration without either/or data.
        return registration != null && registration.getEitherOr() != null
                ? registration.getEitherOr().getGroups() : new GroupEntry[0];
    }

    /** The group that holds the user's bid on the lot, or null. */
    public static GroupEntry findBidGroup(UserController userController, AuctionLotSummaryEntry lot) {
        BidEntry bid = lot.getBidEntry();
        if (bid != null) {
            for (GroupEntry group : getGroups(userController, lot.getAuction().getId())) {
                // The first group whose id equals the bid's group id wins; for example, a bid in
                // group g2 with groups g1 and g2 returns g2, and a bid whose group is not listed
                // falls through to null.
                if (group.getId().equals(bid.getGroupId())) {
                    return group;
                }
            }
        }
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks, or this cast throws ClassCastException.
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group_select, container, false);
        getActivity().setTitle(R.string.view_group_select);
        AuctionLotSummaryEntry lot = getArguments().getParcelable("lot");
        mGroups = getGroups(getUserController(), lot.getAuction().getId());
        List<String> names = new ArrayList<String>();
        for (GroupEntry group : mGroups) {
            names.add(group.getName());
        }
        ListView list = (ListView) v.findViewById(R.id.listGroups);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        // With no groups the list shows the lblNoGroups view instead of rows.
        list.setEmptyView(v.findViewById(R.id.lblNoGroups));
        list.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mCallbacks.onGroupSelected(mGroups[position]);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "GroupSelectScreen";
    }

    public interface Callbacks {
        void onGroupSelected(Group group);
    }
}
