/*
 * Robolectric tests that drive PlaceBidActivity and UserAuctionBidsActivity against StandInServer
 * and check both what the screens show and what UserController has stored. setUp starts the
 * server, and most tests then call signIn so the user profile is loaded before a screen opens.
 * Screens are built through show, or through an ActivityController that the test adds to mScreens,
 * so that tearDown can take them down. Because loads and submissions finish later rather than
 * inside the click, tests poll with CatalogTest.waitFor. placeBid, loaded, amounts and bid all
 * work on the form's price list: placeBid opens the form and waits for rows, and bid picks an
 * amount by value and taps Place Bid.
 */
package com.fentazo.auctions.ui;

import static com.fentazo.auctions.ui.CatalogTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.adapter.PlaceBidListAdapter;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.RESTServerPrefs;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** Absentee bids (PlaceBidActivity) and my bids (UserAuctionBidsActivity) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BidsTest {

    /**
     * The application's UserController, read back by the tests for the profile, stored bids and
     * auction registrations.
     */
    private UserController mUsers;
    /**
     * Every controller a test created, in order of creation, so tearDown can destroy all of them.
     */
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs before anything fetches from RESTServerPrefs' server URL, which the helpers below
        // use for lots and auctions.
        StandInServer.start();
        // Crouton's queue is static: banners of earlier tests' screens would hold back this test's.
        Crouton.cancelAllCroutons();
        // Taken from the application singleton, so it is the same controller the screens update.
        mUsers = BaseApplication.getAppInstance().getUserController();
    }

    /** Screens left resumed would still take the events of the next test (EventBus is static). */
    @After
    public void tearDown() {
        // Each screen goes through pause, stop and destroy in that order, so its own teardown runs
        // as it would on a device.
        for (ActivityController<?> screen : mScreens) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * setup() takes the activity through create, start and resume. Adding the controller to
     * mScreens is what lets tearDown destroy it later.
     */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        mScreens.add(screen);
        return screen.get();
    }

    private void signIn() throws Exception {
        // The token comes from StandInServer.signIn with the test account and is passed to
        // setAuthToken with 3600 as its second argument.
        AuthController.getInstance().setAuthToken(StandInServer.signIn(StandInServer.EMAIL, StandInServer.PASSWORD), 3600);
        mUsers.refreshUserProfile();
        // refreshUserProfile completes later, so the test polls until a profile exists before it
        // opens any screen that needs one.
        waitFor(() -> mUsers.getUserProfile() != null);
    }

    /**
     * Depth-first search for a visible TextView (including buttons and edit fields) whose text
     * contains the given text. A matching view counts only if isShown is true, meaning it and all
     * its ancestors are visible. If a match is hidden, the search goes on with its siblings. For
     * example, a hidden label reading "You bid $520" gives false for that view, but a visible copy
     * elsewhere still makes the whole call return true.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view.isShown();
        }
        // The instanceof test sits in the loop condition, so a view that is neither a matching
        // TextView nor a ViewGroup falls through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String price(String amount) {
        // Builds expected text with the app's own CurrencyUtils formatter, always in USD, instead
        // of a hand-written currency string.
        return CurrencyUtils.getSimpleCurrencyString(new CurrencyValue(amount, "USD"));
    }

    private PlaceBidActivity placeBid(String lotId) throws Exception {
        // Fetches the lot from "<server URL>lots/<id>". For example, "l105" becomes
        // ".../lots/l105", and the result is passed to the form under the "auction_info" extra.
        AuctionLotSummaryEntry lot = BaseApplication.getAppInstance().getApiService()
                .getLotDetails(RESTServerPrefs.getInstance().getServerURL() + "lots/" + lotId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceBidActivity.class).putExtra("auction_info", lot);
        PlaceBidActivity activity = show(PlaceBidActivity.class, intent);
        // Callers must be signed in first: while signed out, the form keeps the list hidden (see
        // the signed-out test), so this wait would fail.
        waitFor(() -> loaded(activity));
        return activity;
    }

    /** The form hides the list while it loads the amounts. */
    private static boolean loaded(Activity activity) {
        // Both conditions are needed. The list can be visible with an empty adapter, or filled
        // while it is still hidden.
        return amounts(activity).isShown() && amounts(activity).getAdapter().getCount() > 0;
    }

    private static ListView amounts(Activity activity) {
        return (ListView) activity.findViewById(R.id.listViewPrices);
    }

    /** Picks the row of this amount and taps Place Bid. */
    private static void bid(Activity activity, String amount) {
        ListView list = amounts(activity);
        int row = 0;
        // The list items are plain amount strings such as "520", so a row is found by equals on
        // the raw amount, not by the formatted price.
        while (!amount.equals(list.getItemAtPosition(row))) {
            row++;
        }
        // A null view is enough to fire the item-click handler; the position is also passed as the
        // row id.
        list.performItemClick(null, row, row);
        activity.findViewById(R.id.btnPlaceBid).performClick();
    }

    @Test
    public void aValidBidFromTheListIsStoredAndConfirmedOnScreen() throws Exception {
        signIn();
        PlaceBidActivity activity = placeBid("l105");
        assertEquals("500", amounts(activity).getItemAtPosition(0));
        bid(activity, "520");
        String youBid = activity.getString(R.string.fragment_placebid_youbid, price("520"));
        waitFor(() -> shows(activity.findViewById(R.id.lblCurrentBid), youBid));
        assertEquals("520", mUsers.getBidForLotId("a1", "l105").getAbsenteeBid());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void afterABidAndAResumeTheListSelectsTheLowestNewAmountNotTheTappedRowsPlace() throws Exception {
        signIn();
        PlaceBidActivity activity = placeBid("l105");
        bid(activity, "520");
        waitFor(() -> shows(activity.findViewById(R.id.lblCurrentBid), activity.getString(R.string.fragment_placebid_youbid, price("520"))));
        mScreens.get(0).pause().resume(); // the amounts now start above the bid
        ListView list = amounts(activity);
        // Both checks are needed: loaded alone could still see the old list that started at 500.
        waitFor(() -> loaded(activity) && "550".equals(list.getItemAtPosition(0)));
        // Resolves getSelectedPricePosition back to its list item, so the assertion compares
        // amounts rather than indexes.
        assertEquals("550", list.getItemAtPosition(((PlaceBidListAdapter) list.getAdapter()).getSelectedPricePosition()));
    }

    @Test
    public void anAmountOffTheBidTableIsRefusedWithTheServersMessage() throws Exception {
        signIn();
        PlaceBidActivity activity = placeBid("l105");
        activity.onPlaceBidClick("515");
        waitFor(() -> shows(activity.getWindow().getDecorView(), "the next valid bid is 520"));
        assertNull(mUsers.getBidForLotId("a1", "l105"));
    }

    @Test
    public void aBidOverTheSpendingLimitIsRefusedWithTheServersMessage() throws Exception {
        signIn();
        PlaceBidActivity activity = placeBid("l105");
        bid(activity, "5000");
        waitFor(() -> shows(activity.getWindow().getDecorView(), "exceed your spending limit of 5000"));
        assertNull(mUsers.getBidForLotId("a1", "l105"));
    }

    @Test
    public void aBidInAGroupLandsInThatGroup() throws Exception {
        signIn();
        PlaceBidActivity activity = placeBid("l105");
        activity.findViewById(R.id.btnSelectGroup).performClick();
        // Idling runs the click's posted UI work so the group list exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView groups = (ListView) activity.findViewById(R.id.listGroups);
        assertEquals("Bordeaux either/or", groups.getItemAtPosition(0));
        groups.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> shows(activity.findViewById(R.id.lblGroup), "Bordeaux either/or"));
        // Choosing a group reloads the amounts, so the test waits for the list again before
        // bidding.
        waitFor(() -> loaded(activity));
        bid(activity, "500");
        // In a group the form finishes after the bid instead of showing the "you bid" label.
        waitFor(() -> activity.isFinishing());
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("g1", ((GroupEntry) details.getParcelableExtra(GroupDetailsActivity.ARG_GROUP)).getId());
        // The stored bid can lag behind the screen finishing, so it is polled for rather than read
        // at once.
        waitFor(() -> mUsers.getBidForLotId("a1", "l105") != null);
        BidEntry stored = mUsers.getBidForLotId("a1", "l105");
        assertEquals("g1", stored.getGroupId());

        GroupDetailsActivity group = show(GroupDetailsActivity.class, details);
        waitFor(() -> shows(group.getWindow().getDecorView(), price("500")));
    }

    @Test
    public void signedOutPlaceBidLeadsToSignInAndThenTheFormShowsTheAmounts() throws Exception {
        AuctionLotSummaryEntry lot = BaseApplication.getAppInstance().getApiService()
                .getLotDetails(RESTServerPrefs.getInstance().getServerURL() + "lots/l105");
        ActivityController<PlaceBidActivity> form = Robolectric.buildActivity(PlaceBidActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaceBidActivity.class).putExtra("auction_info", lot)).setup();
        mScreens.add(form);
        PlaceBidActivity activity = form.get();
        assertFalse(amounts(activity).isShown());
        activity.findViewById(R.id.btnPlaceBid).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra(AuthActivity.ARG_RETURN_TO_CALLER, false));

        // The form is paused and stopped while the sign-in screen is in front, the way it would be
        // backgrounded on a device.
        form.pause().stop();
        AuthActivity auth = show(AuthActivity.class, signIn);
        Account.type(auth, R.id.txtEmail, StandInServer.EMAIL);
        Account.type(auth, R.id.txtPassword, StandInServer.PASSWORD);
        auth.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> auth.isFinishing());
        // Restarting and resuming the form is what triggers the reload after sign-in; the test
        // then waits for the list.
        form.restart().resume();
        waitFor(() -> loaded(activity));
        assertEquals("500", amounts(activity).getItemAtPosition(0));
    }

    @Test
    public void aFirstAbsenteeBidOnAnAuctionWithoutARegistrationIsStored() throws Exception {
        signIn();
        assertNull(mUsers.getAuctionRegistration("a4"));
        PlaceBidActivity activity = placeBid("l401");
        bid(activity, "400");
        String youBid = activity.getString(R.string.fragment_placebid_youbid, price("400"));
        waitFor(() -> shows(activity.findViewById(R.id.lblCurrentBid), youBid));
        assertEquals("400", mUsers.getBidForLotId("a4", "l401").getAbsenteeBid());
        assertEquals(RegistrationEntry.PendingRegistrationState.APPROVED, mUsers.getAuctionRegistration("a4").getPendingRegistrationState());
    }

    @Test
    public void aTimedLotsCountdownRunsAfterARotationAndAfterComingBackToTheScreen() throws Exception {
        signIn();
        AuctionLotSummaryEntry lot = BaseApplication.getAppInstance().getApiService()
                .getLotDetails(RESTServerPrefs.getInstance().getServerURL() + "lots/l201");
        ActivityController<PlaceBidActivity> form = Robolectric.buildActivity(PlaceBidActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaceBidActivity.class).putExtra("auction_info", lot)).setup();
        mScreens.add(form);
        waitFor(() -> loaded(form.get()));
        // recreate replaces the activity, so views are looked up again through form.get()
        // afterwards.
        form.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        TextView timeLeft = (TextView) form.get().findViewById(R.id.timeLeftView);
        assertEquals(View.VISIBLE, timeLeft.getVisibility());
        String shown = timeLeft.getText().toString();
        assertFalse(shown.isEmpty());

        form.pause().stop().restart().resume();
        // Advances the main looper by 61 seconds, more than a minute, so the countdown text must
        // differ even if it shows only whole minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNotEquals(shown, timeLeft.getText().toString());
        // The form must also still load its amounts after coming back.
        waitFor(() -> loaded(form.get()));
    }

    private UserAuctionBidsActivity myBids(int mode, String auctionId) {
        // auctionId may be null, as in the signed-out test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAuctionBidsActivity.class)
                .putExtra(UserAuctionBidsActivity.KEY_MODE, mode).putExtra(UserAuctionBidsActivity.KEY_AUCTION_ID, auctionId);
        return show(UserAuctionBidsActivity.class, intent);
    }

    @Test
    public void upcomingModeShowsTheUsersBidsWithTheirAmountsAndRaisesOne() throws Exception {
        signIn();
        UserAuctionBidsActivity activity = myBids(UserAuctionBidsActivity.MODE_UPCOMING, "a1");
        View screen = activity.getWindow().getDecorView();
        // Each amount is waited for separately; the order in which they appear on screen is not
        // checked.
        for (String amount : new String[]{"150", "120", "130"}) {
            waitFor(() -> shows(screen, activity.getString(R.string.fragment_placebid_youbid, price(amount))));
        }
        assertTrue(shows(screen, "Bordeaux either/or"));
        // findViewById returns the first match in the view tree, so this taps the first row's
        // button.
        screen.findViewById(R.id.btnPlaceBid).performClick();
        Intent raise = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaceBidActivity.class.getName(), raise.getComponent().getClassName());
        assertEquals("l102", ((AuctionLotSummaryEntry) raise.getParcelableExtra("auction_info")).getId());
    }

    @Test
    public void pastModeShowsWonAndLost() throws Exception {
        signIn();
        UserAuctionBidsActivity activity = myBids(UserAuctionBidsActivity.MODE_PAST, "a3");
        View screen = activity.getWindow().getDecorView();
        waitFor(() -> shows(screen, activity.getString(R.string.overlayhelper_won)));
        waitFor(() -> shows(screen, activity.getString(R.string.overlayhelper_lost)));
    }

    @Test
    public void noBidsOfferTheUpcomingAuctionsToTheCaller() throws Exception {
        signIn();
        UserAuctionBidsActivity activity = myBids(UserAuctionBidsActivity.MODE_UPCOMING, "a4");
        waitFor(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.empty_no_placed_bids)));
        activity.findViewById(R.id.btnAction).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(UserAuctionBidsActivity.KEY_IS_MOVING_TO_UPCOMING, false));
    }

    @Test
    public void signedOutTheScreenAsksToSignIn() throws Exception {
        UserAuctionBidsActivity activity = myBids(UserAuctionBidsActivity.MODE_UPCOMING, null);
        waitFor(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.bids_sign_in)));
        activity.findViewById(R.id.btnAction).performClick();
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myBidsOfATimedSaleKeepTheirCountdownAfterARotation() throws Exception {
        signIn();
        // The timed auction a2 is parsed straight from "<server URL>auctions/a2" and passed as
        // KEY_AUCTION, rather than passing only an id.
        AuctionSummaryEntry timed = JsonParser.getInstance().fromJson(
                new URL(RESTServerPrefs.getInstance().getServerURL() + "auctions/a2").openStream(), AuctionSummaryEntry.class);
        ActivityController<UserAuctionBidsActivity> screen = Robolectric.buildActivity(UserAuctionBidsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAuctionBidsActivity.class)
                        .putExtra(UserAuctionBidsActivity.KEY_MODE, UserAuctionBidsActivity.MODE_UPCOMING)
                        .putExtra(UserAuctionBidsActivity.KEY_AUCTION, timed)).setup();
        mScreens.add(screen);
        screen.recreate();
        UserAuctionBidsActivity activity = screen.get();
        waitFor(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.empty_no_placed_bids)));
        // Only the first three characters are compared, so the leading part of the countdown must
        // survive the recreate while later digits may have moved on.
        assertEquals(DateUtils.convertDateToTimeLeftString(timed.getTimeLeftInMillis()).substring(0, 3),
                String.valueOf(activity.getSupportActionBar().getSubtitle()).substring(0, 3));
    }

    @Test
    public void aBidsAnswerGoesToTheLotItWasPlacedOnWhenAnotherIsSelectedMeanwhile() throws Exception {
        signIn();
        UserAuctionBidsActivity activity = myBids(UserAuctionBidsActivity.MODE_UPCOMING, "a1");
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 3);
        AuctionLotSummaryEntry bidOn = (AuctionLotSummaryEntry) list.getItemAtPosition(0);
        AuctionLotSummaryEntry other = (AuctionLotSummaryEntry) list.getItemAtPosition(1);
        BidAnswer answer = new BidAnswer(other);
        EventBus.getDefault().register(answer);
        activity.onBidListItemClick(0, bidOn);
        // Resubmits the lot's current absentee bid amount, so no new amount has to be chosen.
        activity.onPlaceBidClick(bidOn.getBidEntry().getAbsenteeBid());
        activity.onBidListItemClick(1, other);
        waitFor(() -> answer.mBidLotId != null);
        // Unregistering before the assertion keeps the subscriber off the static EventBus even if
        // the assertion fails.
        EventBus.getDefault().unregister(answer);
        assertEquals(other.getId(), answer.mBidLotId);
        // Waits until the job manager is empty and the main looper has run, so no leftover job or
        // event reaches the next test.
        waitFor(() -> BaseApplication.getAppInstance().getJobManager().count() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lot id of a lot's bid as the screen left it when the answer to a bid came in. */
    public static class BidAnswer {
        /**
         * The lot whose bid entry is inspected at the moment the answer arrives.
         */
        final AuctionLotSummaryEntry mLot;
        /**
         * Stays null until the first BidSubmitResponseEvent, which is what the test polls on.
         */
        String mBidLotId;

        BidAnswer(AuctionLotSummaryEntry lot) {
            mLot = lot;
        }

        /**
         * With this EventBus, a public onEventMainThread method receives posted
         * BidSubmitResponseEvent instances on the main thread. It copies the lot id at that
         * instant; the event's own content is not used.
         */
        public void onEventMainThread(BidSubmitResponseEvent event) {
            mBidLotId = mLot.getBidEntry().getLotId();
        }
    }
}
