/*
 * Lays out the auction lots screen on phones and wires its jump-to-lot search. The constructor
 * stores the activity and auction and then calls init(), so a subclass override of init runs
 * before that subclass's field initialisers and constructor body. createCatalogOptionsMenu builds
 * a numeric SearchView and routes its events: a submitted query jumps to the lot through the
 * activity, while clicks, closes and text changes go to abstract hooks a subclass supplies. This
 * class sets only the activity and auction; the fragment, pager and header-manager fields are left
 * to subclasses.
 */
package com.fentazo.auctions.util;

import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.widget.headerlistview.HeaderFragmentManager;

/**
 * Lays out AuctionLotsActivity on phones: the auction header over the lot list, and the
 * jump-to-lot search in the options menu. The constructor runs init().
 */
public abstract class AuctionLotsActivityPhonePresenter {

    protected AuctionLotsActivity mActivity;
    protected AuctionSummaryEntry mAuction;
    protected LotQueryFragment mLotQueryFragment;
    protected Fragment mAuctionDetailsFragment;
    /** A pager between header and lots; this phone layout has none. */
    protected ViewPager mViewPager;
    protected HeaderFragmentManager mHeaderFragmentManager;

    public AuctionLotsActivityPhonePresenter(AuctionLotsActivity activity, AuctionSummaryEntry auctionInfo) {
        mActivity = activity;
        mAuction = auctionInfo;
        // Called from the constructor, so an override must not rely on fields its own subclass
        // sets later.
        init();
    }

    protected void init() {
        mActivity.setTitle(mAuction.getTitle());
    }

    /** A timed auction that has closed lists its lots by time left, so extended lots come first. */
    protected String modifyUrlIfAuctionIsClosed(AuctionSummaryEntry auction) {
        // Both conditions are needed; a closed auction that is not timed keeps the plain lot URL.
        if (auction.isTimedAuction() && auction.isAuctionClosed()) {
            // Adds a time-left ordering to the auction's lot URL.
            return new AuctionsApiUrlParamBuilder(auction.getLotUrl()).orderBy(OrderByField.TIME_LEFT).build();
        }
        return auction.getLotUrl();
    }

    /** Adds the jump-to-lot search, whose text, opening and closing drive the jump popup. */
    public void createCatalogOptionsMenu(Menu menu) {
        // Uses the menu_search id, with jump_to_lot as its title.
        MenuItem item = menu.add(Menu.NONE, R.id.menu_search, Menu.NONE, R.string.jump_to_lot);
        final SearchView searchView = new SearchView(mActivity);
        // Numbers only, since the typed query is passed straight to jumpToLot.
        searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClick();
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                onSearchViewClose();
                // Returning false lets the SearchView run its default close, collapsing back to
                // the icon.
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mActivity.jumpToLot(query);
                // Collapses the search back to its icon once the jump is made.
                searchView.setIconified(true);
                // Returning true marks the submit as handled, so the SearchView takes no default
                // action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Emptiness is worked out here for the hook; clearing the text gives (true, "").
                onSearchViewQueryTextChange(newText.isEmpty(), newText);
                return true;
            }
        });
        MenuItemCompat.setActionView(item, searchView);
        // Keeps the search in the action bar, never in the overflow menu.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    public abstract void updateItem(int lotId, AuctionLotSummaryEntry newItem);

    public abstract void onSearchViewQueryTextChange(boolean isEmpty, String newText);

    public abstract void onSearchClick();

    public abstract void onSearchViewClose();

    public abstract void initHeaderFragmentManager();
}
