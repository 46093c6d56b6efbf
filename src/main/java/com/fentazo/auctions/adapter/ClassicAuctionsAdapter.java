/*
 * The factory builds the concrete adapter and gives it the context and a mode before returning it.
 * Row clicks then reach whatever Listener was set with setListener.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.View;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

/**
 * Auction cards with "add to calendar" and "view bids" actions, reported to the Listener.
 */
public abstract class ClassicAuctionsAdapter extends BaseAuctionSummaryAdapter implements View.OnClickListener {

    protected Listener mListener;
    /**
     * Display mode given through the abstract setMode; its values are whatever callers pass to
     * createInstance.
     */
    protected int mMode;

    public static ClassicAuctionsAdapter createInstance(Context context, int mode) {
        ClassicAuctionsAdapter adapter = new ClassicAuctionsAdapterDefaultImpl();
        adapter.setContext(context);
        adapter.setMode(mode);
        return adapter;
    }

    public abstract void setMode(int mode);

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onAddToCalendarClick(AuctionSummaryEntry auction);
        void onViewBidsClick(AuctionSummaryEntry auction);
    }
}
