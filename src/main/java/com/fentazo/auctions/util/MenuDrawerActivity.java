/*
 * Base for top-level screens that share a navigation drawer. onCreate wires up the layout, the
 * toggle and item clicks. When shouldOverlayMenuDrawer returns false, it locks the drawer open as
 * a sidebar. onResume rebuilds the entries from the enum, dropping LOGIN or PROFILE by sign-in
 * state, and checks the entry named by getSelectedMenuDrawerOption. A tap maps the list position
 * back through mOptions and starts the matching screen without animation.
 */
package com.fentazo.auctions.util;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.ui.PastAuctionsActivity;
import com.fentazo.auctions.ui.SellProcessActivity;
import com.fentazo.auctions.ui.ToolbarActivity;
import com.fentazo.auctions.ui.UserAuctionBidsActivity;
import com.fentazo.auctions.ui.UserProfileActivity;
import com.fentazo.auctions.ui.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level screen with the navigation drawer. The drawer lists the MenuDrawerOption entries,
 * highlights the screen's own entry and starts the screen of the one tapped. When the drawer is
 * disabled, the toolbar's home button acts as back. Without overlay the drawer is a fixed sidebar.
 */
public abstract class MenuDrawerActivity extends ToolbarActivity {

    /** Drawer entries; getValue() is the ordinal, passed around as an int extra. */
    public enum MenuDrawerOption {
        HOME(R.string.menudrawer_home),
        PAST_AUCTIONS(R.string.activity_title_past_auctions),
        USER_BIDS(R.string.activity_user_bids_title),
        USER_PAST_BIDS(R.string.activity_user_past_bids_title),
        ABOUT_US(R.string.menudrawer_about),
        DEPARTMENTS(R.string.menudrawer_departments),
        TERMS(R.string.terms_and_conditions),
        LOGIN(R.string.btnLogin),
        PROFILE(R.string.profile),
        SELL(R.string.menudrawer_sell);

        private final int mTitleResId;

        MenuDrawerOption(int titleResId) {
            mTitleResId = titleResId;
        }

        /**
         * Because the value is the ordinal, reordering or inserting constants changes the ints
         * that are passed as extras.
         */
        public int getValue() {
            return ordinal();
        }
    }

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Parallel to the adapter's titles: row i of the list is mOptions.get(i), which is how a click
     * finds its option.
     */
    private final List<MenuDrawerOption> mOptions = new ArrayList<MenuDrawerOption>();

    @Override
    protected int getShellView() {
        return R.layout.activity_menu_drawer;
    }

    /**
     * Read in onCreate and again on taps, back and enabling, so an override has to give the same
     * answer for the screen's whole life.
     */
    protected boolean shouldOverlayMenuDrawer() {
        return true;
    }

    /**
     * Null means no entry is checked and no tap is skipped as being the current screen.
     */
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.menu_drawer_list);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the list built by the latest onResume, which is also what the adapter
                // shows.
                onMenuDrawerOptionClick(mOptions.get(position));
            }
        });
        if (!shouldOverlayMenuDrawer()) {
            // Static sidebar: always open beside the content, no drawer button.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            ((ViewGroup.MarginLayoutParams) findViewById(R.id.drawer_content).getLayoutParams()).leftMargin =
                    mDrawerList.getLayoutParams().width;
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onRestoreInstanceState, so the indicator matches a drawer that was restored
        // open or closed.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume: signing in or out changes the entries.
        mOptions.clear();
        List<String> titles = new ArrayList<String>();
        for (MenuDrawerOption option : MenuDrawerOption.values()) {
            // Every other option passes the first test. Signed in, PROFILE gives true == true and
            // LOGIN gives false == true, so PROFILE stays and LOGIN goes. Signed out, it is the
            // reverse.
            if (option != MenuDrawerOption.LOGIN && option != MenuDrawerOption.PROFILE
                    || (option == MenuDrawerOption.PROFILE) == AuthController.getInstance().isRegistered()) {
                mOptions.add(option);
                titles.add(getString(option.mTitleResId));
            }
        }
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, titles));
        // indexOf gives -1 for a null selection or an entry the filter dropped, and then nothing
        // is checked.
        int selected = mOptions.indexOf(getSelectedMenuDrawerOption());
        if (selected >= 0) {
            mDrawerList.setItemChecked(selected, true);
        }
    }

    private void onMenuDrawerOptionClick(MenuDrawerOption option) {
        // A sidebar locked open is left open.
        if (shouldOverlayMenuDrawer()) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        // Tapping the current screen's entry does nothing beyond closing the drawer.
        if (option == getSelectedMenuDrawerOption()) {
            return;
        }
        Intent intent;
        switch (option) {
            case HOME:
                // With CLEAR_TOP, a home screen already in the task is brought back and the
                // screens above it are dropped.
                intent = new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case PAST_AUCTIONS:
                intent = new Intent(this, PastAuctionsActivity.class);
                break;
            case USER_BIDS:
            case USER_PAST_BIDS:
                intent = new Intent(this, UserAuctionBidsActivity.class).putExtra(UserAuctionBidsActivity.KEY_MODE,
                        option == MenuDrawerOption.USER_BIDS ? UserAuctionBidsActivity.MODE_UPCOMING : UserAuctionBidsActivity.MODE_PAST);
                break;
            case LOGIN:
                intent = new Intent(this, AuthActivity.class);
                break;
            case PROFILE:
                intent = new Intent(this, UserProfileActivity.class);
                break;
            case SELL:
                intent = new Intent(this, SellProcessActivity.class);
                break;
            default:
                // Only ABOUT_US, DEPARTMENTS and TERMS reach here; anything but the first two
                // opens the terms page.
                intent = new Intent(this, WebViewActivity.class).putExtra(WebViewActivity.ARG_PAGE,
                        option == MenuDrawerOption.ABOUT_US ? WebViewActivity.PAGE_ABOUT_US
                                : option == MenuDrawerOption.DEPARTMENTS ? WebViewActivity.PAGE_DEPARTMENTS : WebViewActivity.PAGE_TERMS_AND_CONDITIONS);
                break;
        }
        startActivity(intent);
        // Zero animations make the switch between top-level screens instant.
        overridePendingTransition(0, 0);
    }

    /** Disabled: the drawer stays closed and the home button goes back. */
    public void setMenuDrawerEnabled(boolean enabled) {
        // Has no effect in sidebar mode, where the lock set in onCreate stays.
        if (shouldOverlayMenuDrawer()) {
            mDrawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            setActionBarDrawerIndicatorEnabled(enabled);
        }
    }

    public void setActionBarDrawerIndicatorEnabled(boolean enabled) {
        mDrawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    public boolean isActionBarDrawerIndicatorEnabled() {
        return mDrawerToggle.isDrawerIndicatorEnabled();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toggle consumes the tap while its drawer indicator is on; with the indicator
            // off, the same button acts as back.
            if (!mDrawerToggle.onOptionsItemSelected(item)) {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, and a second back then leaves the screen.
        if (shouldOverlayMenuDrawer() && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
