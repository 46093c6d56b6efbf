/*
 * Fills the auction header layout from an AuctionSummaryEntry passed as a parcelable argument:
 * title, location, truncated description, the start date when known, and a cover thumbnail loaded
 * through the shared image loader.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.DateUtils;

/**
 * Header of an auction's catalog: its image, title, date, location and description.
 */
public class ClassicAuctionInfoFragment extends BaseFragment {

    /**
     * The key of the parcelable auction. It must be set, or onCreateView fails reading its fields.
     */
    private static final String ARG_AUCTION = "auction";

    public static ClassicAuctionInfoFragment createInstance(AuctionSummaryEntry auction) {
        ClassicAuctionInfoFragment fragment = new ClassicAuctionInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_AUCTION, auction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "AuctionInfoScreen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classic_auction_info, container, false);
        AuctionSummaryEntry auction = getArguments().getParcelable(ARG_AUCTION);
        ((TextView) view.findViewById(R.id.lblTitle)).setText(auction.getTitle());
        // With no start time, the date label keeps whatever text the layout gives it.
        if (auction.getStartTime() != null) {
            ((TextView) view.findViewById(R.id.lblEventDate)).setText(DateUtils.convertDateToFullString(auction.getStartTime()));
        }
        ((TextView) view.findViewById(R.id.lblLocation)).setText(auction.getLocationName());
        ((TextView) view.findViewById(R.id.lblDescription)).setText(auction.getTruncatedDescription());
        NetworkImageView image = (NetworkImageView) view.findViewById(R.id.imgThumbnail);
        // A placeholder resource is given before the cover URL is bound.
        image.setDefaultImageResId(R.drawable.ic_placeholder);
        image.setImageUrl(auction.getCoverThumbnailUrl(), getImageLoader());
        return view;
    }
}
