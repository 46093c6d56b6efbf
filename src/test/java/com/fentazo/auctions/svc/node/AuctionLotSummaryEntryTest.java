/*
 * Builds lots with a plain Gson from JSON shaped like the server's, then checks the state
 * accessors and a Parcel round trip. Times come from at, which formats an offset from the current
 * clock with the app's ServerDateFormat. Each case therefore sits a fixed number of hours from now
 * whenever it runs. Fields absent from the JSON keep the class's defaults.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;

import com.fentazo.auctions.util.ServerDateFormat;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The lot's state rules, on lots decoded as the server sends them, and its parcel order. */
@RunWith(RobolectricTestRunner.class)
public class AuctionLotSummaryEntryTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    private static AuctionLotSummaryEntry lot(String json) {
        return new Gson().fromJson(json, AuctionLotSummaryEntry.class);
    }

    /**
     * Returns a quoted JSON string for now plus the offset; at(-HOUR) is the time one hour ago,
     * with milliseconds.
     */
    private static String at(long offsetMillis) {
        return "\"" + new ServerDateFormat().formatWithMilliseconds(new Date(System.currentTimeMillis() + offsetMillis)) + "\"";
    }

    @Test
    public void onlyAnActiveLotTakesBids() {
        assertTrue(lot("{\"status\":\"active\"}").isBiddingAvailable());
        // "bidding_open" is included to show that a similar-looking status still does not open
        // bidding; only "active" does.
        for (String status : new String[]{"expired", "reserve-not-met", "sold", "bidding_open"}) {
            assertFalse(status, lot("{\"status\":\"" + status + "\"}").isBiddingAvailable());
        }
        // "reserve-not-met" counts as passed, while a sold lot does not.
        assertTrue(lot("{\"status\":\"reserve-not-met\"}").isPassed());
        assertFalse(lot("{\"status\":\"sold\"}").isPassed());
    }

    @Test
    public void soldLotIsNeitherWonNorLostWithoutSignedInUser() {
        // No user is signed in here, so won and lost are both false even though the lot is sold.
        AuctionLotSummaryEntry sold = lot("{\"status\":\"sold\",\"auction\":{\"row_id\":\"a1\"}}");
        assertFalse(sold.isWon());
        assertFalse(sold.isLost());
        assertTrue(sold.isSold());
    }

    @Test
    public void endTimeTakesOnlyALaterExtension() {
        // Timed auction: started an hour ago, runs two hours (duration in seconds).
        String auction = "\"auction\":{\"auction_type\":\"timed\",\"start_time\":" + at(-HOUR) + ",\"duration\":7200}";
        // The auction ends at start plus duration, -1 h + 2 h = now + 1 h. The extension at now +
        // 2 h is later, so it becomes the lot's end time and the lot is still running.
        AuctionLotSummaryEntry extended = lot("{" + auction + ",\"extended_end_time\":" + at(2 * HOUR) + "}");
        assertTrue(extended.hasExtendedTime());
        assertEquals(extended.getExtendedEndTime(), extended.getEndTime());
        assertTrue(extended.isAuctionLotInProgress());

        // An extension at now + 30 min is earlier than the auction's own end at now + 1 h, so it
        // is ignored and the end time stays the auction's.
        AuctionLotSummaryEntry early = lot("{" + auction + ",\"extended_end_time\":" + at(HOUR / 2) + "}");
        assertFalse(early.hasExtendedTime());
        assertEquals(early.getAuction().getEndTime(), early.getEndTime());
        assertFalse(early.isAuctionClosed());
    }

    @Test
    public void closedTimedAuctionLotIsNotInProgress() {
        // Started 3 h ago with a duration of 3600 s, so it ended 2 h ago and about -2 h of time is
        // left.
        AuctionLotSummaryEntry lot = lot("{\"auction\":{\"auction_type\":\"timed\",\"start_time\":" + at(-3 * HOUR)
                + ",\"duration\":3600}}");
        assertTrue(lot.isAuctionClosed());
        assertFalse(lot.isAuctionLotInProgress());
        assertTrue(lot.getTimeLeftInMillis() < 0);
    }

    @Test
    public void parcelRoundTripKeepsEveryNestedRecord() {
        // The JSON fills each nested record the parcel has to carry: the auction, an artist, the
        // bid entry, and a timed bid whose registration holds either-or groups and a customer.
        AuctionLotSummaryEntry lot = lot("{\"row_id\":\"l1\",\"lot_number\":3,\"currency_code\":\"USD\",\"is_watched\":true,"
                + "\"auction\":{\"row_id\":\"a1\",\"lot_count\":9,\"auction_type\":\"timed\"},"
                + "\"artist_records\":[{\"name\":\"Ann\",\"watch_url\":\"/w/ann\",\"is_watched\":true}],"
                + "\"_bidEntry\":{\"row_id\":\"b1\",\"lot_id\":\"l1\",\"group_id\":\"g1\",\"absentee_bid\":\"150\"},"
                + "\"timed_auction_bid\":{\"amount\":\"200\",\"registration\":{\"paddle\":\"12\","
                + "\"either_or\":{\"groups\":[{\"row_id\":\"g1\",\"name\":\"Chairs\"}]},"
                + "\"customer\":{\"row_id\":\"c1\",\"given_name\":\"Bo\"}}}}");
        Parcel parcel = Parcel.obtain();
        // writeParcelable records the class along with the fields, so readParcelable can find the
        // CREATOR through the given class loader; setDataPosition(0) rewinds to the start before
        // reading.
        parcel.writeParcelable(lot, 0);
        parcel.setDataPosition(0);
        AuctionLotSummaryEntry copy = parcel.readParcelable(AuctionLotSummaryEntry.class.getClassLoader());
        parcel.recycle();

        assertEquals("l1", copy.getId());
        assertEquals(3, (int) copy.getLotNumber());
        // Quantity is not in the JSON, yet it comes back as 1.
        assertEquals(1, copy.getQuantity());
        assertTrue(copy.isWatched());
        assertEquals("a1", copy.getAuction().getId());
        assertEquals(9, copy.getAuction().getLotCount());
        assertTrue(copy.isTimedAuction());
        assertEquals("Ann", copy.getArtistName());
        assertEquals("/w/ann", copy.getPrimaryArtist().getWatchUrl());
        BidEntry bid = copy.getBidEntry();
        assertEquals("g1", bid.getGroupId());
        // The bid entry's JSON has no currency; USD is the lot's currency_code, so this checks
        // that the link survives the round trip.
        assertEquals("150", bid.getAbsenteeBidCurrencyValue().getValue());
        assertEquals("USD", bid.getAbsenteeBidCurrencyValue().getCurrencyCode());
        assertEquals("200", copy.getTimedAuctionBid().getAmount());
        RegistrationEntry registration = copy.getTimedAuctionBid().getRegistration();
        assertEquals("12", registration.getPaddle());
        assertEquals("Chairs", registration.getEitherOr().getGroups()[0].getName());
        assertEquals("c1", registration.getCustomer().getId());
        assertEquals("Bo", registration.getCustomer().getName());
    }
}
