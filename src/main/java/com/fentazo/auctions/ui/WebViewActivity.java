/*
 * Shows a web page in a WebViewFragment and sets the title and menu drawer state from the same
 * intent extras. The page is either a full URL or one of four page keys. Each key resolves against
 * the pages server and gets the Android suffix appended. onCreate builds the URL and adds the
 * fragment only when none is already present. After each page load, onWebViewPageFinished
 * re-decides whether the drawer is enabled. Back and home presses reach the fragment first, so it
 * can use its own history before the activity closes.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.fentazo.auctions.R;
import com.fentazo.auctions.WebViewFragment;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.Utils;

public class WebViewActivity extends MenuDrawerActivity implements WebViewFragment.Listener{

    /**
     * The page keys are values for the ARG_PAGE extra and are matched exactly with equals, so any
     * other string resolves to no page.
     */
    public static final String PAGE_TERMS_AND_CONDITIONS = "terms-and-conditions-root";

    public static final String PAGE_ABOUT_US = "about-us";

    public static final String PAGE_HOW_BIDDING_WORKS = "how-bidding-works";

    public static final String PAGE_DEPARTMENTS = "departments";

    /**
     * Only the departments URL uses this extension; the other pages take their paths whole from
     * string resources.
     */
    public static final String PAGE_DEPARTMENTS_SUFFIX = ".html";

    public static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Extra keys are prefixed with the class's simple name, so this key is
     * "WebViewActivity.menuDrawerEnabled".
     */
    public static final String ARG_MENU_DRAWER_ENABLED = TAG + ".menuDrawerEnabled";

    public static final String ARG_PAGE = TAG + ".pageOrUrl";

    public static final String ARG_TOP_LEVEL = TAG + ".topLevel";

    /**
     * This extra carries the ordinal of a MenuDrawerOption, not its name.
     */
    public static final String ARG_MENU_DRAWER_OPTION = TAG + ".menuDrawerOption";

    /** Set your pages in UAT here */
    private static final String UAT_PAGES_SERVER = "http://uat-app-pages.example";

    /** Set your pages in PROD here */
    private static final String PROD_PAGES_SERVER = "http://app-pages.example";
    private MenuItem mHomeMenuItem;
    /**
     * These two flags are read from the extras in onCreate and combined in onWebViewPageFinished
     * to decide whether the drawer can be opened.
     */
    private boolean isTopLevel = true;
    private boolean isForcedBackButton = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_webview;
    }

    /**
     * An explicit ordinal extra takes priority over the page key; a full URL or an unrecognised
     * key falls back to ABOUT_US.
     */
    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        MenuDrawerOption menuOption = MenuDrawerOption.ABOUT_US;

        if(getIntent().hasExtra(ARG_MENU_DRAWER_OPTION)) {
            int menuOrdinal = getIntent().getIntExtra(ARG_MENU_DRAWER_OPTION, 0);
            // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException. The
            // default of 0 is never used because hasExtra was checked first.
            menuOption = MenuDrawerOption.values()[menuOrdinal];
        } else {
            String page = getIntent().getStringExtra(ARG_PAGE);
            if(PAGE_ABOUT_US.equals(page)) {
                menuOption = MenuDrawerOption.ABOUT_US;
            } else if (PAGE_DEPARTMENTS.equals(page)) {
                menuOption = MenuDrawerOption.DEPARTMENTS;
            } else if (PAGE_TERMS_AND_CONDITIONS.equals(page)) {
                menuOption = MenuDrawerOption.TERMS;
            } else if (PAGE_HOW_BIDDING_WORKS.equals(page)) {
                // A null option keeps the drawer disabled in onWebViewPageFinished for this page.
                menuOption =  null;
            }
        }

        return menuOption;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The progress feature is requested before super.onCreate because window features must be
        // requested before content is added to the window.
        if (Utils.isICS()) {
            requestWindowFeature(Window.FEATURE_PROGRESS);
        }

        super.onCreate(savedInstanceState);

        // This is the default title; each recognised page key replaces it below.
        setTitle(R.string.app_name);

        final boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        // URLs for page keys are always built against the production server here.
        String pages_server = PROD_PAGES_SERVER;
        String url = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isTopLevel = extras.getBoolean(ARG_TOP_LEVEL, true);
            // The drawer-enabled extra defaults to true, so the back button is forced only when a
            // caller passes false.
            isForcedBackButton = extras.getBoolean(ARG_MENU_DRAWER_ENABLED, true) ? false : true;

            String pageOrUrl = extras.getString(ARG_PAGE);
            // The "http" prefix check also matches "https", so such a value is used as given,
            // apart from the suffix added below.
            if(pageOrUrl != null && pageOrUrl.startsWith("http")){
                // url
                url = pageOrUrl;
            } else if (PAGE_ABOUT_US.equals(pageOrUrl)) {
                // The resource string is appended directly to the server, so it must supply its
                // own leading path separator.
                url = pages_server + getString(R.string.app_about_us);
                setTitle(R.string.menudrawer_about);
            } else if (PAGE_DEPARTMENTS.equals(pageOrUrl)) {
                // Departments is resolved under the pages server's root. For example, on a tablet it
                // becomes "/departments-tablets.html" before the Android suffix is added.
                url = pages_server + "/" + pageOrUrl;
                if(isTablet) {
                    // add -tablets;
                    url += "-tablets";
                }

                // add .html
                url += PAGE_DEPARTMENTS_SUFFIX;

                setTitle(R.string.menudrawer_departments);

            } else if (PAGE_TERMS_AND_CONDITIONS.equals(pageOrUrl)) {
                url = pages_server + getString(R.string.app_terms);
                setTitle(R.string.terms_and_conditions);
            } else if (PAGE_HOW_BIDDING_WORKS.equals(pageOrUrl)) {
                url = pages_server + getString(R.string.app_how_bidding_works);
                setTitle(R.string.how_bidding_works);
            }

            // Every resolved URL gets the Android suffix, including full URLs passed in. An
            // unknown key leaves url null, so no fragment is created.
            if (url != null) {
                url = url + getString(R.string.app_url_android_suffix);
            }

        }

        if (url != null) {
            FragmentManager fm = getSupportFragmentManager();

            // After recreation the fragment manager restores the existing fragment, so adding only
            // when none is found keeps a single instance in the container.
            Fragment fragment = fm.findFragmentById(R.id.fragment);
            if (fragment == null) {
                fragment = WebViewFragment.createInstance(url);

                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.fragment, fragment);
                transaction.commit();
            }
        }

        if (isForcedBackButton)
            setMenuDrawerEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mHomeMenuItem = menu.findItem(android.R.id.home);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        switch (item.getItemId()) {
            // While the drawer indicator is shown, the superclass handles the home press;
            // otherwise home behaves like back and walks the web history first.
            case android.R.id.home:
                if (isActionBarDrawerIndicatorEnabled()) {
                    super.onOptionsItemSelected(item);
                } else {
                    onBackPressed();
                }
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    public void onWebViewPageStarted(String url) {
    }

    @Override
    public void onWebViewPageFinished(String url) {

        // After every load the indicator is turned off. The drawer is re-enabled only on a
        // top-level page that has no back history and has a drawer option, and only when the
        // drawer was not forced off. For example, following a link makes canGoBack true, so the
        // drawer stays disabled.
        setActionBarDrawerIndicatorEnabled(false);
        WebViewFragment webViewFragment = (WebViewFragment)getSupportFragmentManager().findFragmentById(R.id.fragment);
        getSupportActionBar();

        if (isTopLevel && !isForcedBackButton && webViewFragment != null && !webViewFragment.canGoBack() && getSelectedMenuDrawerOption() != null) {
            setMenuDrawerEnabled(true);
        } else {
            setMenuDrawerEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        // When the fragment reports it handled the press, the activity is not finished.
        if(fragment == null || !fragment.handleBackButton()) {
            super.onBackPressed();
        }
    }
}
