package com.fentazo.auctions.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the auctions of a list. Subclasses bind the rows; every change notifies the list, so
 * subclasses that keep derived rows (headers) rebuild them in notifyDataSetChanged.
 */
public abstract class BaseAuctionSummaryAdapter extends BaseAdapter implements Iterable<AuctionSummaryEntry> {

    private final List<AuctionSummaryEntry> mEntries = new ArrayList<AuctionSummaryEntry>();

    public abstract void setContext(Context context);

    public void addAll(Collection<AuctionSummaryEntry> entries) {
        mEntries.addAll(entries);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Iterator<AuctionSummaryEntry> iterator() {
        return mEntries.iterator();
    }
}
