/*
 * Tests how BidTableEntryParserUtil expands a bid table into the list of allowed bid amounts. In
 * each range the increments are added in turn until the next range's start is reached, and the
 * open last range stops after 8000 amounts. The four-argument form starts the list above the
 * highest bid or at the starting price, unless higher bids are allowed.
 */
package com.fentazo.auctions.util;

import static org.junit.Assert.assertEquals;

import com.fentazo.auctions.svc.node.BidTableEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class BidTableEntryParserUtilTest {

    // 100 up to 200 in steps of 10 then 25, cycling; from 200 in steps of 50
    private static final BidTableEntry[] TABLE = {
            new BidTableEntry("100", Arrays.asList("10", "25")),
            new BidTableEntry("200", Arrays.asList("50"))};

    @Test
    public void stepsCycleWithinARangeAndTheLastRangeIsCapped() {
        List<String> bids = BidTableEntryParserUtil.parseBidTableEntryArray(TABLE);
        // Trace: 100, +10 gives 110, +25 gives 135, +10 gives 145, +25 gives 170, +10 gives 180.
        // The next step, +25, would give 205, which passes 200, so the range ends and 200 follows,
        // then 250 with steps of 50. That makes six amounts from the first range.
        assertEquals(Arrays.asList("100", "110", "135", "145", "170", "180", "200", "250"), bids.subList(0, 8));
        // the open last range stops after 8000 amounts
        assertEquals(6 + 8000, bids.size());
        // The last range holds 8000 amounts starting at 200 in steps of 50: 200 + 7999 × 50 =
        // 400150.
        assertEquals("400150", bids.get(bids.size() - 1));
    }

    @Test
    public void amountsStartAboveTheHighestBid() {
        // 150 is not itself in the table; the list starts at the first amount above it, which is
        // 170 (145 is too low).
        List<String> bids = BidTableEntryParserUtil.parseBidTableEntryArray("150", null, TABLE, false);
        assertEquals(Arrays.asList("170", "180", "200"), bids.subList(0, 3));
    }

    @Test
    public void allowingHigherBidsKeepsTheWholeTableUpToTheCap() {
        // With higher bids allowed, the highest bid of 150 does not trim the list, so it still
        // starts at 100 and has the full size.
        List<String> bids = BidTableEntryParserUtil.parseBidTableEntryArray("150", null, TABLE, true);
        assertEquals("100", bids.get(0));
        assertEquals(6 + 8000, bids.size());
    }

    @Test
    public void aStartingPriceAboveTheHighestBidIsTheFloor() {
        CurrencyValue start = new CurrencyValue("120", "USD");
        // With no highest bid, the first amount at or above 120 is 135. With a highest bid of 150
        // the higher of the two limits applies, which gives 170.
        assertEquals("135", BidTableEntryParserUtil.parseBidTableEntryArray(null, start, TABLE, false).get(0));
        assertEquals("170", BidTableEntryParserUtil.parseBidTableEntryArray("150", start, TABLE, false).get(0));
    }

    @Test
    public void aRangeStartingAtZeroOffersItsFirstStepInstead() {
        BidTableEntry[] table = {
                new BidTableEntry("0.00", Arrays.asList("5")),
                new BidTableEntry("20", Arrays.asList("10"))};
        List<String> bids = BidTableEntryParserUtil.parseBidTableEntryArray(table);
        // A range starting at 0.00 begins at its first step instead of at zero. Its amounts keep
        // the two-decimal scale of "0.00" (5.00, 10.00, 15.00), while the next range starts at its
        // own "20".
        assertEquals(Arrays.asList("5.00", "10.00", "15.00", "20", "30"), bids.subList(0, 5));
    }
}
