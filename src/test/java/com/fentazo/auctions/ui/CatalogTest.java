/*
 * Robolectric tests for the lot catalog: the past sale opened through PastAuctionsActivity into
 * CatalogTwoPaneActivity, and the upcoming sale opened directly in AuctionLotsActivity. They check
 * lot order and titles against the server, the screen title, opening a lot's details, page
 * loading, reordering, jump-to-lot, and the tablet details pane. setUp starts StandInServer and
 * clears the tokens, so every test runs signed out. The static helpers auction, waitFor, list and
 * lot are package-visible, and BidsTest imports waitFor from here.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.RESTServerPrefs;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The lot catalog against the stand-in: paging, ordering, jumping to a lot. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Clearing the tokens keeps a sign-in left over from another test from changing what the
        // catalog shows.
        AuthController.getInstance().clearTokens();
    }

    static AuctionSummaryEntry auction(String status, String id) throws Exception {
        // Lists auctions for the status, e.g. "past" asks "<server URL>auctions?status=past", and
        // returns the one with the matching id. If none matches, it throws an AssertionError
        // naming the missing id.
        for (AuctionSummaryEntry a : BaseApplication.getAppInstance().getApiService()
                .getAuctions(RESTServerPrefs.getInstance().getServerURL() + "auctions?status=" + status)) {
            if (a.getId().equals(id)) {
                return a;
            }
        }
        throw new AssertionError(id);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition before each pause. Each round sleeps 10 ms of real time so
        // background work can progress, then advances the main looper 10 ms to run delivered
        // callbacks and delayed messages. 2000 rounds allow roughly 20 seconds.
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checks once more after the loop, so a timeout fails with an AssertionError instead of
        // returning quietly.
        assertTrue(condition.call());
    }

    static ListView list(Activity activity) {
        // The lot list lives inside the fragmentLotQuery fragment, so the search is scoped there
        // before looking for android.R.id.list.
        return (ListView) activity.findViewById(R.id.fragmentLotQuery).findViewById(android.R.id.list);
    }

    static AuctionLotSummaryEntry lot(Activity activity, int position) {
        return (AuctionLotSummaryEntry) list(activity).getItemAtPosition(position);
    }

    /** The past sale as PastAuctionsActivity opens it. */
    static CatalogTwoPaneActivity openPastCatalog() throws Exception {
        // Goes through PastAuctionsActivity so the catalog gets exactly the intent that screen
        // builds for auction a3. The past sale has 10 lots.
        PastAuctionsActivity past = Robolectric.buildActivity(PastAuctionsActivity.class).setup().get();
        past.onClassicAuctionItemClick(auction("past", "a3"));
        Intent intent = shadowOf(past).getNextStartedActivity();
        final CatalogTwoPaneActivity catalog = Robolectric.buildActivity(CatalogTwoPaneActivity.class, intent).setup().visible().get();
        waitFor(() -> list(catalog).getCount() == 10);
        return catalog;
    }

    private AuctionLotsActivity openUpcomingCatalog() throws Exception {
        // The upcoming sale a1 shows 25 lots on its first page.
        Intent intent = new Intent().putExtra(AuctionLotsActivity.ARG_AUCTION, auction("upcoming", "a1"));
        final AuctionLotsActivity catalog = Robolectric.buildActivity(AuctionLotsActivity.class, intent).setup().visible().get();
        waitFor(() -> list(catalog).getCount() == 25);
        return catalog;
    }

    @Test
    public void pastAuctionLotsOpenInTheCatalogAndALotOpensItsDetails() throws Exception {
        CatalogTwoPaneActivity catalog = openPastCatalog();
        List<AuctionLotSummaryEntry> server = BaseApplication.getAppInstance().getApiService()
                .getLots(auction("past", "a3").getLotUrl(), true).result_page;
        for (int i = 0; i < server.size(); i++) {
            assertEquals(server.get(i).getTitle(), lot(catalog, i).getTitle());
        }
        assertEquals("10 Lots", catalog.getTitle().toString());

        ListView list = list(catalog);
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent details = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ItemReviewSinglePaneActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(LotItemReviewFragment.TAG, details.getStringExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE));
        assertEquals(server.get(2).getId(), ((AuctionLotSummaryEntry) details.getParcelableExtra(LotItemReviewFragment.ARG_LOT_ITEM)).getId());
    }

    @Test
    public void pageTwoLoadsWhenTheListNearsItsEnd() throws Exception {
        final AuctionLotsActivity catalog = openUpcomingCatalog();
        assertEquals("Fine Wines of Bordeaux", catalog.getTitle().toString());
        list(catalog).setSelection(24);
        waitFor(() -> list(catalog).getCount() == 30);
        assertEquals(30, (int) lot(catalog, 29).getLotNumber());
    }

    @Test
    public void orderingChangesTheOrder() throws Exception {
        final CatalogTwoPaneActivity catalog = openPastCatalog();
        assertEquals(1, (int) lot(catalog, 0).getLotNumber());
        catalog.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filters));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> list(catalog).getCount() == 10 && lot(catalog, 0).getLotNumber() == 2);
        for (int i = 1; i < 10; i++) {
            assertTrue(Double.parseDouble(lot(catalog, i - 1).getEstimateLow().getValue())
                    <= Double.parseDouble(lot(catalog, i).getEstimateLow().getValue()));
        }
    }

    @Test
    public void jumpingToALotStartsThereAndAnUnknownLotGivesTheEmptyResult() throws Exception {
        final AuctionLotsActivity catalog = openUpcomingCatalog();
        catalog.jumpToLot("27");
        waitFor(() -> list(catalog).getCount() == 4 && lot(catalog, 0).getLotNumber() == 27);

        catalog.jumpToLot("999");
        waitFor(() -> list(catalog).getCount() == 0 && catalog.findViewById(R.id.emptyViewLayout).isShown());
        assertEquals(catalog.getString(R.string.empty_zero_search_results),
                ((TextView) catalog.findViewById(R.id.emptyViewLayout).findViewById(R.id.lblAction)).getText().toString());
    }

    @Test
    public void tappingTheJumpPopupWithNoNumberTypedDoesNotJump() throws Exception {
        AuctionLotsActivity catalog = openUpcomingCatalog();
        catalog.showJumpToLopPopup();
        catalog.findViewById(R.id.jumpToLotPopup).performClick();
        // Idling runs any work the click posted before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, list(catalog).getCount());
        assertEquals(1, (int) lot(catalog, 0).getLotNumber());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void theTabletDetailsPaneOpensTheLotsImagesFullScreen() throws Exception {
        final CatalogTwoPaneActivity catalog = openPastCatalog();
        waitFor(() -> "2 images".equals(((TextView) catalog.findViewById(R.id.lblImageCount)).getText().toString()));
        catalog.findViewById(R.id.fragment).findViewById(R.id.imageView).performClick();
        assertEquals(ImageReviewActivity.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());
    }
}
