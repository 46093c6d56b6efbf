/*
 * Calls the app's API service and controllers end to end against StandInServer. setUp starts the
 * server, takes the application and its configured server URL, and registers the test on the
 * default EventBus. Controller calls return at once and post their results later; the onEvent
 * methods push every event into one queue, and next takes them in arrival order. Tests that need a
 * session get a token from StandInServer and hand it to AuthController first.
 */
package com.fentazo.auctions.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.event.WatchItemFailedEvent;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.RESTServerPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;
import standin.StandInServer;

/** The app's controllers and jobs against the stand-in server; jobs post their events from JobManager threads. */
@RunWith(RobolectricTestRunner.class)
public class ControllersTest {

    /**
     * A blocking, thread-safe queue, because greenrobot's plain onEvent runs on the posting
     * thread, which here is a job thread.
     */
    private final BlockingQueue<Object> mEvents = new LinkedBlockingQueue<>();
    private BaseApplication mApp;
    private String mServer;

    /**
     * EventBus finds these methods by the onEvent name and their parameter type, so each event
     * class a test waits for needs its own method here; events of any other type are never queued.
     */
    public void onEvent(UserProfileRefreshedEvent e) { mEvents.add(e); }
    public void onEvent(UserProfileRefreshErrorEvent e) { mEvents.add(e); }
    public void onEvent(LotQueryResponseEvent e) { mEvents.add(e); }
    public void onEvent(WatchItemSuccessEvent e) { mEvents.add(e); }
    public void onEvent(WatchItemFailedEvent e) { mEvents.add(e); }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        mApp = BaseApplication.getAppInstance();
        mServer = RESTServerPrefs.getInstance().getServerURL();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default EventBus is static and JUnit makes a new instance for each test, so without
        // this an old instance would keep collecting later tests' events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Waits up to ten seconds and fails with the type's name if nothing arrives. The cast throws
     * when a different event comes first, so a test must take events in the order the jobs post
     * them.
     */
    private <T> T next(Class<T> type) throws InterruptedException {
        Object event = mEvents.poll(10, TimeUnit.SECONDS);
        assertNotNull("no " + type.getSimpleName(), event);
        return type.cast(event);
    }

    private void signIn() {
        // The token comes straight from StandInServer, which skips the app's sign-in screen.
        AuthController.getInstance().setAuthToken(StandInServer.signIn(StandInServer.EMAIL, StandInServer.PASSWORD), 3600);
    }

    @Test
    public void theStartedApplicationReachesTheStandInServer() throws Exception {
        List<String> titles = new ArrayList<>();
        // A direct, synchronous API call with no events involved; the expected titles depend on
        // the server's data for status=upcoming.
        for (AuctionSummaryEntry a : mApp.getApiService().getAuctions(mServer + "auctions?status=upcoming")) {
            titles.add(a.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Fine Wines of Bordeaux"));
        assertFalse(titles.contains("Winter Cellar Sale"));
    }

    @Test
    public void refreshUserProfileBringsTheSignedInUsersRecord() throws Exception {
        signIn();
        UserController users = mApp.getUserController();
        // Asynchronous: the profile is only readable once the event has arrived, and by then the
        // controller also holds the registrations and bids read below.
        users.refreshUserProfile();
        UserProfileRefreshedEvent event = next(UserProfileRefreshedEvent.class);
        assertEquals(StandInServer.EMAIL, event.getUserDetails().getEmail());
        assertEquals(event.getUserDetails(), users.getUserProfile());
        assertEquals(RegistrationEntry.PendingRegistrationState.APPROVED,
                users.getAuctionRegistration("a1").getPendingRegistrationState());
        assertEquals(RegistrationEntry.PendingRegistrationState.PENDING,
                users.getAuctionRegistration("a2").getPendingRegistrationState());
        assertEquals("150", users.getBidForLotId("a1", "l102").getAbsenteeBid());
    }

    @Test
    public void aBadTokenGivesTheSessionError() throws Exception {
        // The server rejects an unknown token, so the error event carries a SessionException and
        // no profile is stored.
        AuthController.getInstance().setAuthToken("not-a-token", 3600);
        mApp.getUserController().refreshUserProfile();
        assertTrue(next(UserProfileRefreshErrorEvent.class).getError() instanceof SessionException);
        assertNull(mApp.getUserController().getUserProfile());
    }

    @Test
    public void aLotsPageByUrlComesBackPaged() throws Exception {
        // The builder adds the page-size parameter; the response echoes this exact URL back as
        // getRequestUrl.
        String url = new AuctionsApiUrlParamBuilder(mServer + "auctions/a1/lots").setPageSize(10).build();
        mApp.getLotController().getLots(url, false);
        LotQueryResponseEvent first = next(LotQueryResponseEvent.class);
        assertEquals(url, first.getRequestUrl());
        assertEquals(10, first.getLots().size());
        assertEquals(1, (int) first.getLots().get(0).getLotNumber());
        assertEquals(0, first.getQueryInfo().getPageStartOffset());

        // Follows the server's own next-page URL. With pages of 10, the second page starts at
        // offset 10 and opens with lot number 11.
        mApp.getLotController().getLots(first.getQueryInfo().getNextPageURL(), true);
        LotQueryResponseEvent second = next(LotQueryResponseEvent.class);
        assertEquals(11, (int) second.getLots().get(0).getLotNumber());
        assertEquals(10, second.getQueryInfo().getPageStartOffset());
    }

    @Test
    public void watchThenUnwatchChangesTheServersState() throws Exception {
        signIn();
        String url = mServer + "lots/l105";
        // Read once directly as the baseline. The same lot object is used for both watch calls, so
        // unwatching does not depend on refetching it.
        AuctionLotDetailEntry lot = mApp.getApiService().getLotDetails(url);
        assertFalse(lot.isWatched());

        mApp.getLotController().watchItem(true, lot);
        assertTrue(next(WatchItemSuccessEvent.class).isWatching);
        // A fresh fetch confirms that the change reached the server, not just the local copy.
        assertTrue(mApp.getApiService().getLotDetails(url).isWatched());

        mApp.getLotController().watchItem(false, lot);
        assertFalse(next(WatchItemSuccessEvent.class).isWatching);
        assertFalse(mApp.getApiService().getLotDetails(url).isWatched());
    }

    @Test
    public void watchingWithoutASessionFails() throws Exception {
        // No signIn in this test, so the job has no token and reports a SessionException.
        AuctionLotDetailEntry lot = mApp.getApiService().getLotDetails(mServer + "lots/l105");
        mApp.getLotController().watchItem(true, lot);
        assertTrue(next(WatchItemFailedEvent.class).error instanceof SessionException);
    }
}
