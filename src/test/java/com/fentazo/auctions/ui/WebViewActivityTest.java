/*
 * Checks how WebViewActivity turns the page key or full URL in its intent into the URL loaded by
 * its web view fragment and into its title, and how the menu-drawer flag changes the home button.
 * Page keys resolve to paths on PAGES_SERVER, every loaded URL ends with the
 * app_url_android_suffix string, and the sw600dp qualifier selects the tablet page for
 * departments. The open helper runs the activity through setup(), so the fragment's WebView exists
 * before the test reads it.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fentazo.auctions.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The base that the tests expect page keys to resolve against.
     */
    private static final String PAGES_SERVER = "http://app-pages.example";

    private static WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class)).setup().get();
    }

    private static WebViewActivity open(String pageOrUrl) {
        return open(new Intent().putExtra(WebViewActivity.ARG_PAGE, pageOrUrl));
    }

    private static WebView webView(WebViewActivity activity) {
        // The WebView is the root view of the fragment held in R.id.fragment.
        return (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
    }

    private static String loadedUrl(WebViewActivity activity) {
        // Robolectric's shadow records the last loadUrl call without fetching anything, so the
        // test compares URLs only.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void eachPageKeyOpensItsPageWithItsTitle() {
        String suffix = string(R.string.app_url_android_suffix);
        // Each row holds a page key, the expected URL without the suffix, and the string id of the
        // expected title. Departments uses a literal path because its tablet variant differs.
        Object[][] pages = {
                {WebViewActivity.PAGE_ABOUT_US, PAGES_SERVER + string(R.string.app_about_us), R.string.menudrawer_about},
                {WebViewActivity.PAGE_TERMS_AND_CONDITIONS, PAGES_SERVER + string(R.string.app_terms), R.string.terms_and_conditions},
                {WebViewActivity.PAGE_HOW_BIDDING_WORKS, PAGES_SERVER + string(R.string.app_how_bidding_works), R.string.how_bidding_works},
                {WebViewActivity.PAGE_DEPARTMENTS, PAGES_SERVER + "/departments.html", R.string.menudrawer_departments},
        };
        for (Object[] page : pages) {
            WebViewActivity activity = open((String) page[0]);
            assertEquals(page[1] + suffix, loadedUrl(activity));
            assertEquals(string((Integer) page[2]), activity.getTitle().toString());
        }
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void departmentsOpensTheTabletPageOnTablets() {
        assertEquals(PAGES_SERVER + "/departments-tablets.html" + string(R.string.app_url_android_suffix),
                loadedUrl(open(WebViewActivity.PAGE_DEPARTMENTS)));
    }

    @Test
    public void fullUrlIsNotResolvedAgainstThePagesServer() {
        assertEquals("https://example.org/lots?id=7" + string(R.string.app_url_android_suffix),
                loadedUrl(open("https://example.org/lots?id=7")));
    }

    @Test
    public void topLevelPageOffersTheDrawerOnceLoaded() {
        WebViewActivity activity = open(WebViewActivity.PAGE_ABOUT_US);
        // Simulates a finished page load; the drawer indicator is checked only after this load.
        shadowOf(webView(activity)).performSuccessfulPageLoadClientCallbacks();
        assertTrue(activity.isActionBarDrawerIndicatorEnabled());
        // With the drawer enabled, home opens the drawer, so the activity must not finish.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void disabledMenuDrawerForcesTheBackButton() {
        WebViewActivity activity = open(new Intent().putExtra(WebViewActivity.ARG_PAGE, WebViewActivity.PAGE_ABOUT_US)
                .putExtra(WebViewActivity.ARG_MENU_DRAWER_ENABLED, false));
        // The flag is checked both before and after the load, so a page load must not turn the
        // indicator back on. Home then acts as back and finishes the activity.
        assertFalse(activity.isActionBarDrawerIndicatorEnabled());
        shadowOf(webView(activity)).performSuccessfulPageLoadClientCallbacks();
        assertFalse(activity.isActionBarDrawerIndicatorEnabled());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
