package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.fentazo.auctions.ClassicAuctionQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.TenantBuildRules;

/**
 * The app's start: the upcoming auctions, with the navigation drawer (a fixed sidebar where the
 * layout asks for one).
 */
public class HomeActivity extends MenuDrawerActivity implements ClassicAuctionQueryFragment.Callbacks {

    @Override
    protected int getContentView() {
        return R.layout.activity_home;
    }

    @Override
    protected boolean shouldOverlayMenuDrawer() {
        return !getResources().getBoolean(R.bool.home_menu_static_sidebar);
    }

    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerOption.HOME;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportFragmentManager().findFragmentById(R.id.fragment) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, ClassicAuctionQueryFragment.createInstance(ClassicAuctionQueryFragment.MODE_UPCOMING))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        menu.findItem(R.id.menu_help).setVisible(TenantBuildRules.getInstance().getHelpActivityClass() != null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClassicAuctionItemClick(AuctionSummaryEntry auction) {
        startActivity(new Intent(this, AuctionLotsActivity.class).putExtra(AuctionLotsActivity.ARG_AUCTION, auction));
    }

    @Override
    public void onLearnAboutUsClick() {
        startActivity(new Intent(this, WebViewActivity.class).putExtra(WebViewActivity.ARG_PAGE, WebViewActivity.PAGE_ABOUT_US));
    }

    /** Only the registrations list asks for this; home already shows the upcoming auctions. */
    @Override
    public void onUpcomingAuctionsClick() {
    }

    @Override
    public void onViewBidsClick(AuctionSummaryEntry auction) {
        startActivity(new Intent(this, UserAuctionBidsActivity.class)
                .putExtra(UserAuctionBidsActivity.KEY_AUCTION, auction)
                .putExtra(UserAuctionBidsActivity.KEY_MODE, UserAuctionBidsActivity.MODE_UPCOMING));
    }

    @Override
    public void onSeePastSalesClick() {
        startActivity(new Intent(this, PastAuctionsActivity.class));
    }
}
