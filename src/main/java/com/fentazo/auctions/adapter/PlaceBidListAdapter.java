/*
 * Keeps the caller's list plus a snapshot copy, and every read goes to the snapshot. The snapshot
 * is refreshed only in notifyDataSetChanged, so the count and items stay in step between
 * notifications even while the caller changes its list. The selected index is set from outside and
 * only drawn as the row's check.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.CurrencyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One checkable row per bid amount, in the auction's currency. -1 means no row is selected. The
 * rows follow the given list on notifyDataSetChanged only: the form refills it in place, maybe
 * while the list still scrolls.
 */
public class PlaceBidListAdapter extends BaseAdapter {

    private final Context mContext;
    private final AuctionSummaryEntry mAuction;
    private final List<String> mAmounts;
    private List<String> mShown;
    /**
     * Index into the shown rows, not tied to an amount; after a refresh it points at whatever
     * amount now sits at that index.
     */
    private int mSelectedPricePosition = -1;

    public PlaceBidListAdapter(Context context, AuctionSummaryEntry auction, List<String> amounts) {
        mContext = context;
        mAuction = auction;
        mAmounts = amounts;
        // A copy, so the count the list sees holds until the next notify; if the form adds an
        // amount, getCount keeps its old size until then.
        mShown = new ArrayList<String>(amounts);
    }

    @Override
    public void notifyDataSetChanged() {
        // The snapshot is taken before the super call, so the rows the list re-binds read the new
        // amounts.
        mShown = new ArrayList<String>(mAmounts);
        super.notifyDataSetChanged();
    }

    public void setSelectedPricePosition(int position) {
        mSelectedPricePosition = position;
    }

    public int getSelectedPricePosition() {
        return mSelectedPricePosition;
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public Object getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView v = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        // Formatted with the auction's currency for display only; getItem still returns the raw
        // string.
        v.setText(CurrencyUtils.getSimpleCurrencyString(mShown.get(position), mAuction));
        v.setChecked(position == mSelectedPricePosition);
        return v;
    }
}
