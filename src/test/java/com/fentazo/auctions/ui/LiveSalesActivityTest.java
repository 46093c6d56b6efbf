package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.AuctionRoomUserWonFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.VideoItemReviewContainerFragment;
import com.fentazo.auctions.svc.LiveAuctionService;
import com.fentazo.auctions.svc.LiveSales;
import com.fentazo.auctions.svc.err.LowBidRTException;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTMessage;
import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.SlideActionView;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.RESTServerPrefs;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.LiveRoom;
import standin.StandInServer;

/** The live room of the stand-in's auction a1 (lot 1 starts at 400; jane holds paddle 100, the rival 103). */
@RunWith(RobolectricTestRunner.class)
public class LiveSalesActivityTest {

    private AuctionSummaryEntry mAuction;
    /**
     * The controller is kept so a test can drive the activity's lifecycle after joining.
     */
    private ActivityController<LiveSalesActivity> mController;
    private LiveSalesActivity mActivity;
    /**
     * Stays null in tests that never join; tearDown destroys the service only when one was built.
     */
    private ServiceController<LiveAuctionService> mService;

    /**
     * Once registered on the live-sales bus, collects the exception from each BidEventError it
     * receives, so a test can wait for and inspect bid failures.
     */
    public static class BidErrors {
        final List<Exception> mErrors = new ArrayList<>();

        public void onEventMainThread(LiveSales.BidEventError event) {
            mErrors.add(event.getException());
        }
    }

    @Before
    public void setUp() throws Exception {
        // 600000 ms is ten minutes of real time, far beyond the roughly 20 seconds of sleeping a
        // single waitFor can spend, so the timer never steps the room during a test.
        LiveRoom.sStepMillis = 600000; // the tests step the room themselves
        StandInServer.start();
        AuthController.getInstance().setAuthToken(StandInServer.signIn(StandInServer.EMAIL, StandInServer.PASSWORD), 86400);
        // The summary is parsed with the app's own JSON parser, so the intent carries the same
        // object type and fields the app would pass in.
        mAuction = JsonParser.getInstance().fromJson(
                new URL(RESTServerPrefs.getInstance().getServerURL() + "auctions/a1").openStream(), AuctionSummaryEntry.class);
    }

    @After
    public void tearDown() {
        if (mService != null) {
            mService.destroy();
        }
    }

    private void join() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveSalesActivity.class).putExtra("auction", mAuction);
        mController = Robolectric.buildActivity(LiveSalesActivity.class, intent).setup();
        mActivity = mController.get();
        // The activity starts the live service during setup, and Robolectric only records that
        // start, so the service is built from the recorded intent and run with startCommand(0, 1).
        mService = Robolectric.buildService(LiveAuctionService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // A width above zero is required because slideToBid drags to the slider's full width; at
        // width 0 the drag would not move.
        waitFor(() -> slider().isEnabled() && slider().isShown() && slider().getWidth() > 0);
    }

    private SlideActionView slider() {
        return (SlideActionView) mActivity.findViewById(R.id.slideActionView);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private static String price(int amount) {
        // Prices are formatted by the same currency helper the screen uses, so text comparisons
        // hold whatever the format looks like.
        return CurrencyUtils.getSimpleCurrencyString(new CurrencyValue(String.valueOf(amount), "USD"));
    }

    private void slideToBid() {
        // A down at x = 5, a move to the full width 50 ms later and an up 10 ms after that make
        // one complete slide across the control.
        SlideActionView v = slider();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, v.getWidth(), 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, v.getWidth(), 5, 0));
    }

    private void waitForPopup(String message) throws Exception {
        TextView label = (TextView) mActivity.findViewById(R.id.messagePopupView).findViewById(R.id.lblLabel);
        waitFor(() -> message.equals(label.getText().toString()));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each of at most 2000 rounds sleeps 10 ms of real time, which lets server and network
        // threads run, then moves the main looper's clock 100 ms. That is up to 20 s of real
        // waiting and 200 s of looper time before the final assert fails.
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    /** The URLs of the watch requests that have finished (answered, failed or dropped). */
    private static List<String> finishedWatches() {
        // A CopyOnWriteArrayList lets the test check the list while the listener adds to it. The
        // listener is never removed, so it must be installed before the click whose request is
        // awaited.
        List<String> urls = new CopyOnWriteArrayList<>();
        BaseApplication.getAppInstance().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().contains("/watch")) {
                urls.add(request.getUrl());
            }
        });
        return urls;
    }

    private static void rivalBid(String lotId, int amount) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(RESTServerPrefs.getInstance().getServerURL() + "lots/" + lotId + "/live_bid").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + StandInServer.signIn(StandInServer.RIVAL_EMAIL, StandInServer.RIVAL_PASSWORD));
        c.getOutputStream().write(("{\"amount\":" + amount + "}").getBytes("UTF-8"));
        // A status other than 200 fails the test here, before any screen check.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void registeredUserSeesLotAndBidsBySliding() throws Exception {
        join();
        // The room is on lot 1 of the auction's lot count, and the slider offers the opening ask
        // of 400.
        assertEquals(mActivity.getString(R.string.bidding_room_lot_with_lotcount, 1, mAuction.getLotCount()), text(R.id.lblLotNumber));
        assertEquals("BID " + price(400), slider().getContentDescription());
        slideToBid();
        waitForPopup(mActivity.getString(R.string.bidding_room_popup_message_you_bid, price(400)));
        assertEquals(mActivity.getString(R.string.bidding_room_highest_bidder, price(400)), text(R.id.lblInfo));
    }

    @Test
    public void higherBidOfAnotherBidderShowsAsOutbid() throws Exception {
        join();
        slideToBid();
        // The slider turns off once the user's bid is placed, so waiting for that means the room
        // holds the user's 400 before the rival bids.
        waitFor(() -> !slider().isEnabled());
        rivalBid("l101", 1000);
        waitForPopup(mActivity.getString(R.string.bidding_room_popup_message_other_bid, "103", price(1000)));
        assertTrue(slider().isEnabled());
        // After the rival's 1000, the next ask is 1100, so the room's increment at that price is
        // 100.
        assertEquals("BID " + price(1100), slider().getContentDescription());
    }

    @Test
    public void bidRefusedAsTooLowLetsTheUserBidAgain() throws Exception {
        join();
        // The user's slide still asks 400, which the room refuses because 1000 is already
        // standing.
        rivalBid("l101", 1000); // the room takes the rival's bid before the app hears of it
        slideToBid();
        waitFor(() -> mActivity.findViewById(R.id.lblInfo).isShown() && text(R.id.lblInfo).equals(mActivity.getString(R.string.bidding_room_outbid)));
        waitFor(() -> slider().isEnabled() && slider().isShown());
        assertEquals("BID " + price(1100), slider().getContentDescription());
        // After the refusal the slider offers 1100 and the current bid label shows the rival's
        // 1000.
        assertEquals(mActivity.getString(R.string.bidding_room_current_bid, price(1000)), text(R.id.lblCurrentBid));
    }

    @Test
    public void aWarningShowsInRedAndALotSoldSoonAfterAnOutbidStaysShownAsSold() throws Exception {
        join();
        rivalBid("l101", 1000);
        slideToBid();
        waitFor(() -> text(R.id.lblInfo).equals(mActivity.getString(R.string.bidding_room_outbid)));
        LiveRoom.advance(); // fair warning
        int red = mActivity.getResources().getColor(R.color.red);
        // The fair-warning step turns the popup background red, checked by comparing its
        // ColorDrawable with the red resource.
        waitFor(() -> ((ColorDrawable) mActivity.findViewById(R.id.messagePopupView).getBackground()).getColor() == red);
        LiveRoom.advance(); // last call
        LiveRoom.advance(); // sold, within the outbid label's two seconds
        String sold = mActivity.getString(R.string.auction_room_history_sold, price(1000));
        waitFor(() -> sold.equals(text(R.id.lblInfo)));
        // The sleep outlasts the two seconds after which the outbid label hides itself. A sold
        // result that still shows after the idle means that timed hide did not clear the sold
        // text.
        Thread.sleep(2500); // the outbid label's hide is timed in real time
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.findViewById(R.id.lblInfo).isShown());
    }

    @Test
    public void aTimelineCellTappedBeforeTheRoomSendsItsLotsDoesNothing() {
        // No service is built here, so the room never sends its lots.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveSalesActivity.class).putExtra("auction", mAuction);
        mActivity = Robolectric.buildActivity(LiveSalesActivity.class, intent).setup().get();
        ViewGroup timeline = (ViewGroup) mActivity.findViewById(R.id.containerTimeline);
        // The timeline is descended through each first child until the first cell, a
        // NetworkImageView, is reached.
        while (!(timeline.getChildAt(0) instanceof NetworkImageView)) {
            timeline = (ViewGroup) timeline.getChildAt(0);
        }
        timeline.getChildAt(0).performClick();
        // The tap must neither crash nor close the activity while the lots are still unknown.
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void lotFromAllLotsShowsItsDetails() throws Exception {
        join();
        shadowOf(mActivity).clickMenuItem(R.id.menu_lots);
        ListView list = (ListView) mActivity.findViewById(R.id.viewPagerLots).findViewById(android.R.id.list);
        // The list is filled from the server, so the test waits until it has at least three rows
        // before taking the third.
        waitFor(() -> list.getCount() > 2);
        AuctionLotSummaryEntry lot = (AuctionLotSummaryEntry) list.getItemAtPosition(2);
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The review pane is shown once it displays the lot id text built from the tapped lot's
        // number.
        waitFor(() -> Account.shows(mActivity.findViewById(R.id.containerLiveSaleItemReview),
                mActivity.getString(R.string.bidding_room_lot_id, String.valueOf(lot.getLotNumber()))));
        assertTrue(mActivity.findViewById(R.id.containerLiveSaleItemReview).findViewById(R.id.lblDescription).isShown());
    }

    @Test
    public void bidBelowAskingPriceComesBackAsLowBid() throws Exception {
        join();
        BidErrors errors = new BidErrors();
        BaseApplication.getAppInstance().getLiveSalesEventBus().register(errors);
        // Posting the bid event straight to the bus bypasses the slider, so an amount below the
        // asking price of 400 can be sent.
        BaseApplication.getAppInstance().getLiveSalesEventBus().post(new LiveSales.BidEvent(300));
        waitFor(() -> !errors.mErrors.isEmpty());
        assertTrue(errors.mErrors.get(0) instanceof LowBidRTException);
        // The error message names the room's current asking price.
        assertEquals("The asking price is now 400", errors.mErrors.get(0).getMessage());
    }

    @Test
    public void lastLotSoldToUserEndsInWonScreen() throws Exception {
        // The loop stops when advance() returns a value that has reached the auction's lot count;
        // the room is then on the last lot before the user joins.
        while (LiveRoom.advance() < mAuction.getLotCount()) {
            // lots pass unsold up to the last one
        }
        join();
        slideToBid();
        waitFor(() -> !slider().isEnabled());
        // Three steps sell the last lot to the user as the only bidder, which ends the sale.
        for (int i = 0; i < 3; i++) {
            LiveRoom.advance(); // fair warning, last call, sold
        }
        waitFor(() -> mActivity.isFinishing());
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(AuctionRoomFinishedActivity.class.getName(), next.getComponent().getClassName());
        AuctionRoomFinishedActivity finished = Robolectric.buildActivity(AuctionRoomFinishedActivity.class, next).setup().get();
        // The finished screen must show the won fragment, found by its tag, for a user who bought
        // the last lot.
        assertNotNull(finished.getSupportFragmentManager().findFragmentByTag(AuctionRoomUserWonFragment.TAG));
    }

    @Test
    public void followingTheArtistLeavesTheLotUnwatchedAndTheNextLotShowsItsOwnArtist() throws Exception {
        join();
        List<String> watches = finishedWatches();
        mActivity.findViewById(R.id.btnWatchArtist).performClick();
        // Waiting for the watch request to finish makes sure the follow answer has arrived before
        // the button is checked.
        waitFor(() -> !watches.isEmpty());
        assertEquals(mActivity.getString(R.string.btnFollowStateFollowing), text(R.id.btnWatchArtist));
        // Following the artist must not mark the lot itself as watched, so the lot's watch
        // indicator stays hidden.
        assertEquals(View.GONE, mActivity.findViewById(R.id.imgWatchIndicator).getVisibility());
        for (int i = 0; i < 4; i++) {
            LiveRoom.advance(); // fair warning, last call, passed, then lot 2 of another artist
        }
        String lot2 = mActivity.getString(R.string.bidding_room_lot_with_lotcount, 2, mAuction.getLotCount());
        // Lot 2 belongs to another artist, so the follow button goes back to its unfollowed label
        // when that lot arrives.
        waitFor(() -> lot2.equals(text(R.id.lblLotNumber)) && mActivity.getString(R.string.btnFollow).equals(text(R.id.btnWatchArtist)));
    }

    @Test
    public void aLotWithErrataShowsThemAndAFollowTheServerRefusesIsUndone() throws Exception {
        join();
        assertEquals(View.GONE, mActivity.findViewById(R.id.containerErrata).getVisibility());
        // Lot l102's JSON is read raw, a changelog field is added at the start of the object, and
        // its artist watch path is pointed at an unknown artist so the server refuses the follow.
        String lot = new Scanner(new URL(RESTServerPrefs.getInstance().getServerURL() + "lots/l102").openStream(), "UTF-8").useDelimiter("\\A").next()
                .replaceFirst("\\{", "{\"changelog\":\"The vintage is 1969.\",").replace("artists/ar3/watch", "artists/unknown/watch");
        // The lot is wrapped in a "lot" message with an active state, the shape the room pushes
        // when a lot opens.
        String message = "{\"type\":\"lot\",\"message\":{\"item\":" + lot + ",\"state\":{\"status\":\"active\",\"asking_price\":100,\"starting_price\":100,\"increment\":\"10\"}}}";
        // The parser chooses the message class from its "type", which is why the result can be
        // cast to RTLotMessage.
        RTMessage pushed = JsonParser.getInstance().fromJson(new ByteArrayInputStream(message.getBytes("UTF-8")), RTMessage.class);
        BaseApplication.getAppInstance().getLiveSalesEventBus().post(new LiveSales.LotMessageEvent((RTLotMessage) pushed));
        // These asserts follow the post with no wait, so the screen must handle the lot message
        // during the post itself.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.containerErrata).getVisibility());
        assertEquals("The vintage is 1969.", text(R.id.lblErrata));

        List<String> watches = finishedWatches();
        mActivity.findViewById(R.id.btnWatchArtist).performClick();
        waitFor(() -> !watches.isEmpty());
        // The refused follow is undone, so the button shows its unfollowed label again.
        assertEquals(mActivity.getString(R.string.btnFollow), text(R.id.btnWatchArtist));
    }

    @Test
    public void leavingTheRoomWhileAFollowIsUnderwayDropsItsAnswer() throws Exception {
        join();
        List<String> watches = finishedWatches();
        mActivity.findViewById(R.id.btnWatchArtist).performClick();
        // The activity is destroyed while the follow request is still underway. The test only
        // requires that the request then finishes without the dropped answer breaking anything.
        mController.pause().stop().destroy();
        waitFor(() -> !watches.isEmpty());
    }

    @Test
    public void hidingTheVideoRemovesTheOneTheReviewOpenedWith() throws Exception {
        join();
        VideoMetaData video = JsonParser.getInstance().fromJson(
                new ByteArrayInputStream("{\"url\":\"http://127.0.0.1/video\"}".getBytes("UTF-8")), VideoMetaData.class);
        // A video review fragment with the video's metadata replaces the review pane so its child
        // video fragment can be checked.
        VideoItemReviewContainerFragment review = VideoItemReviewContainerFragment.newInstance(video, null);
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.containerLiveSaleItemReview, review).commit();
        // Idling runs the commit, which is asynchronous, so the fragments exist before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(review.getChildFragmentManager().findFragmentById(R.id.containerVideo));
        review.hideVideo();
        shadowOf(Looper.getMainLooper()).idle();
        // After hideVideo and another idle, the video fragment the review opened with is gone from
        // its container.
        assertNull(review.getChildFragmentManager().findFragmentById(R.id.containerVideo));
    }
}
