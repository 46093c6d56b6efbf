/*
 * Lists past auctions by hosting a ClassicAuctionQueryFragment in past mode inside the menu-drawer
 * layout, and answers that fragment's callbacks by starting other screens. Tapping an auction
 * opens the catalog of its lots, and viewing bids opens the user's bids for that auction in past
 * mode. The list fragment is added only when the container is empty, so a recreated activity keeps
 * the fragment the manager restored.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fentazo.auctions.ClassicAuctionQueryFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class PastAuctionsActivity extends MenuDrawerActivity implements ClassicAuctionQueryFragment.Callbacks {

    public static final String TAG = PastAuctionsActivity.class.getSimpleName();

    @Override
    protected int getContentView() {
        return R.layout.activity_past_auctions;
    }

    /**
     * The drawer overlays the content unless the boolean resource asks for a static sidebar; a
     * resource value of true returns false here.
     */
    @Override
    protected boolean shouldOverlayMenuDrawer() {
    	boolean displayMenuDrawerAsStaticSidebar = getResources().getBoolean(R.bool.home_menu_static_sidebar);
        return !displayMenuDrawerAsStaticSidebar;
    }

    @Override
    protected MenuDrawerActivity.MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerActivity.MenuDrawerOption.PAST_AUCTIONS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_title_past_auctions);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment);

        // After a configuration change the fragment manager has already restored the list into the
        // container, so adding another here would stack a second copy.
        if (fragment == null) {
            fragment = ClassicAuctionQueryFragment.createInstance(ClassicAuctionQueryFragment.MODE_PAST);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment, fragment);
            ft.commit();
        }
    }

    @Override
    public void onClassicAuctionItemClick(AuctionSummaryEntry auction) {
        Intent i = new Intent(this, CatalogTwoPaneActivity.class);
        // The title is formatted from the auction's lot count, so a count of 12 fills the format's
        // placeholder with 12.
        String title = String.format(getString(R.string.activity_lots_number_title), auction.getLotCount());
        i.putExtra(CatalogTwoPaneActivity.ARG_TITLE, title);
        // The lots mode is 200 when the build rules show a header for past auction lots, and grid
        // mode otherwise.
        int header = DefaultBuildRules.getInstance().showsHeaderForPastAuctionLots() ? 200 : LotQueryFragment.MODE_GRID;

        i.putExtra(CatalogTwoPaneActivity.ARG_LOTS_MODE, header);
        i.putExtra(CatalogTwoPaneActivity.ARG_LOTS_TYPE, CatalogTwoPaneActivity.LotsType.PAST.getValue());
        i.putExtra(CatalogTwoPaneActivity.ARG_LOTS_URL, auction.getLotUrl());
        i.putExtra(CatalogTwoPaneActivity.ARG_AUCTION, auction);
        startActivity(i);
    }

    @Override
    public void onLearnAboutUsClick() {
    }

    @Override
    public void onUpcomingAuctionsClick() {
    }

    @Override
    public void onViewBidsClick(AuctionSummaryEntry auctionHeaderEntry) {

        Intent intent = new Intent(this, UserAuctionBidsActivity.class);
        intent.putExtra("key_auction", auctionHeaderEntry);
        intent.putExtra("mode", UserAuctionBidsActivity.MODE_PAST);
        startActivity(intent);
    }

    @Override
    public void onSeePastSalesClick() {
        AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "PastSales", null);

        // Starts another instance of this same screen, and the zero transition resources suppress
        // the opening animation.
        Intent i = new Intent(this, PastAuctionsActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
    }
}
