/*
 * Robolectric tests of HomeActivity launched as the app's launcher screen, plus
 * ClassicAuctionsAdapter and CalendarAdapterDefaultImpl checked on their own with auctions parsed
 * from inline JSON. Tests that need auctions start StandInServer. One test instead points the
 * server URL at a closed port to get a failed load. The screen tests wait through Account.waitFor,
 * while the adapter tests call the adapters directly without any wait.
 */
package com.fentazo.auctions.ui;

import static com.fentazo.auctions.ui.Account.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.ClassicAuctionQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.adapter.CalendarAdapter;
import com.fentazo.auctions.adapter.CalendarAdapterDefaultImpl;
import com.fentazo.auctions.adapter.ClassicAuctionsAdapter;
import com.fentazo.auctions.event.GetAuctionsResponseEvent;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.RESTServerPrefs;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * First asserts that HomeActivity is the first activity the package manager resolves for MAIN
     * with the LAUNCHER category in this package, then builds it with that same intent.
     */
    private static HomeActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        return Robolectric.buildActivity(HomeActivity.class, main).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static AuctionSummaryEntry auction(String json) throws Exception {
        // The JSON text is turned into UTF-8 bytes and parsed by the app's JsonParser, so a test
        // can build an auction with only the fields it needs.
        return JsonParser.getInstance().fromJson(new ByteArrayInputStream(json.getBytes("UTF-8")), AuctionSummaryEntry.class);
    }

    @Test
    public void launcherListsTheStandInsUpcomingAuctions() throws Exception {
        StandInServer.start();
        final GridView grid = (GridView) launch().findViewById(R.id.auctions_grid);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each card is built with getView and a null convertView, so titles are read for every
            // position whether or not the grid has laid it out.
            titles.add(text(grid.getAdapter().getView(i, null, grid), R.id.lblTitle));
        }
        assertEquals(Arrays.asList("Spring Timed Sale", "Fine Wines of Bordeaux", "Rare Spirits"), titles);
    }

    @Test
    public void failedOrEmptyListShowsTheEmptyView() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // nothing listens on port 1, so the request fails
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(RESTServerPrefs.KEY_SERVER_URL, "http://127.0.0.1:1/").commit();
        HomeActivity home = launch();
        final View empty = home.findViewById(R.id.emptyViewLayout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.empty_error_connection), text(empty, R.id.lblAction));

        // The next assertion does not wait, so the screen must handle this event during the post
        // call itself.
        EventBus.getDefault().post(new GetAuctionsResponseEvent(new ArrayList<AuctionSummaryEntry>()));
        assertEquals(app.getString(R.string.empty_zero_auctions), text(empty, R.id.lblAction));
        empty.findViewById(R.id.btnAction).performClick();
        assertEquals(WebViewActivity.PAGE_ABOUT_US, shadowOf(home).getNextStartedActivity().getStringExtra(WebViewActivity.ARG_PAGE));
    }

    @Test
    public void drawerEntryStartsItsScreen() {
        HomeActivity home = launch();
        ListView drawer = (ListView) home.findViewById(R.id.menu_drawer_list);
        clickEntry(drawer, R.string.activity_title_past_auctions);
        assertEquals(PastAuctionsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        clickEntry(drawer, R.string.menudrawer_departments);
        assertEquals(WebViewActivity.PAGE_DEPARTMENTS, shadowOf(home).getNextStartedActivity().getStringExtra(WebViewActivity.ARG_PAGE));
        clickEntry(drawer, R.string.btnLogin);
        assertEquals(AuthActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static void clickEntry(ListView drawer, int titleId) {
        String title = drawer.getContext().getString(titleId);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // The adapter's items are the title strings, so an entry is matched by equals on the
            // translated title; the test fails naming the title if it is missing.
            if (title.equals(drawer.getAdapter().getItem(i))) {
                shadowOf(drawer).performItemClick(i);
                return;
            }
        }
        fail(title + " is not in the drawer");
    }

    @Test
    public void aReusedAuctionCardShowsOnlyItsOwnAuction() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ClassicAuctionsAdapter adapter = ClassicAuctionsAdapter.createInstance(app, ClassicAuctionQueryFragment.MODE_UPCOMING);
        adapter.addAll(Arrays.asList(
                auction("{\"title\":\"Cellar Sale\",\"auction_type\":\"live\",\"lot_count\":3,\"location_name\":\"Boston\","
                        + "\"start_time\":\"2030-06-01T19:00:00Z\"}"),
                auction("{\"title\":\"Sale by Appointment\",\"auction_type\":\"timed_then_live\",\"lot_count\":12}")));
        GridView grid = new GridView(app);
        View first = adapter.getView(0, null, grid);
        View row = adapter.getView(1, null, grid); // no start time, no type label, no location
        // Two fresh cards must not share one background object for the lot count, so a change to
        // one card's drawable cannot show on the other.
        assertNotSame(first.findViewById(R.id.lblLotCount).getBackground(), row.findViewById(R.id.lblLotCount).getBackground());
        row = adapter.getView(0, row, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lblAuctionType).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgAuctionType).getVisibility());
        row = adapter.getView(1, row, grid);
        assertEquals("", text(row, R.id.lblLocation));
    }

    @Test
    public void theCalendarListCountsAHeaderForEachYear() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CalendarAdapter calendar = new CalendarAdapterDefaultImpl(app);
        ListView list = new ListView(app);
        list.setAdapter(calendar);
        calendar.addAll(Arrays.asList(auction("{\"start_time\":\"2030-06-01T19:00:00Z\"}"),
                auction("{\"start_time\":\"2031-06-01T19:00:00Z\"}")));
        assertEquals(4, list.getCount());
    }
}
