package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.BidTableEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Expands a bid increment table into the ordered list of selectable bid amounts, as strings.
 */
public class BidTableEntryParserUtil {

	private static final int MAX_BIDS_COUNT_ABOVE_CURRENT = 8000;

	public static List<String> parseBidTableEntryArray(BidTableEntry[] bids) {
		return parseBidTableEntryArray(null, null, bids, false);
	}

	public static List<String> parseBidTableEntryArray(String highestBid, CurrencyValue startingPrice, BidTableEntry[] bids, boolean allowHigherBids) {
		// If there is no starting price or the bid is higher than the starting price (meaning we've
		// already bid), determine our starting bid point.
		String okToBeginBidAt = null;
		if (startingPrice != null && startingPrice.getValue() != null && !startingPrice.getValue().isEmpty()) {
			String startPriceValue = startingPrice.getValue();
			// If the starting price is higher than the high bid (if any), we're ok to start there.
			if (highestBid == null || Float.valueOf(startPriceValue) > Float.valueOf(highestBid)) {
				okToBeginBidAt = startPriceValue;
			}
		}

		List<String> allValues = new ArrayList<>();

		for (int i = 0; i < bids.length; i++) {
			BidTableEntry bidTableEntry = bids[i];
			BigDecimal bidTableRangeLow;
			BigDecimal bidTableRangeHigh;

			bidTableRangeLow = new BigDecimal(bidTableEntry.getValue());

			// If we have a next entry, use it as our high range.
			if (i < (bids.length - 1)) {
				BidTableEntry nextEntry = bids[i + 1];
				bidTableRangeHigh = new BigDecimal(nextEntry.getValue());
			} else {
				//  Otherwise just add one to our maximum bid amount.
				bidTableRangeHigh = DefaultBuildRules.getInstance().getMaximumBidAmount().add(BigDecimal.ONE);
			}
			List<String> values = getValuesFromBidTableEntry(highestBid,okToBeginBidAt,bids[i], bidTableRangeLow, bidTableRangeHigh, allowHigherBids);
			allValues.addAll(values);
		}

		return allValues;
	}

	private static List<String> getValuesFromBidTableEntry(String highestBid, String okToBeginBidAt, BidTableEntry bidTableEntry,
			BigDecimal bidTableRangeLow, BigDecimal bidTableRangeHigh, boolean allowHigherBids) {

		if (okToBeginBidAt == null){
			okToBeginBidAt = new String("0.00");
		}

		BigDecimal bidHighest;
		if (highestBid == null) {
			bidHighest = new BigDecimal(okToBeginBidAt);
		} else {
			// With an existing high bid, offered amounts start at high + 1. For example, a high
			// bid of 100 admits 101 and above.
			bidHighest = new BigDecimal(highestBid).add(BigDecimal.ONE);
		}

		List<String> bids = new ArrayList<String>();
		// steps must not be empty, because i.next() would throw NoSuchElementException.
		List<String> steps = bidTableEntry.getSteps();

		// Use an iterator so we can cycle through the entries once we reach the end
		Iterator<String> i = steps.iterator();

		BigDecimal bidStart = bidTableRangeLow;
		// A range starting at zero (0, 0.00, ...) offers its first step instead of zero.
		if (bidStart.compareTo(BigDecimal.ZERO) == 0)
		{
			bidStart = bidTableRangeLow.add(new BigDecimal(i.next()));
		}

		boolean okToAdd = false;
		int countAboveCurrentHigh = 0;

		// Once a valid amount has been added, the number of further amounts is capped at 8000.
		// This bounds the last, open-ended range.
		while (bidStart.compareTo(bidTableRangeHigh) < 0 && (countAboveCurrentHigh < MAX_BIDS_COUNT_ABOVE_CURRENT)) {
			if ((bidStart.compareTo(bidHighest) != -1) || allowHigherBids) { //this bid is higher than the highest bid (OR this bid is <= the highest bid AND we're allowing anything)
				if (allowHigherBids) { //we'll allow anything, so..
					bids.add(String.valueOf(bidStart));
					okToAdd = true;
				} else {
					bids.add(String.valueOf(bidStart));
					okToAdd = true;
				}
			} else { //we don't allow anything, and this isn't high enough
				if (bidStart.compareTo(bidHighest) != -1){ //but our first valid choice is higher (in this table)
					okToAdd = true; //allow the rest of this table to get choices counted
				}
			}
			// Steps repeat cyclically. With steps [10, 25] starting from 100, the amounts are 100,
			// 110, 135, 145, 170...
			if (!i.hasNext()) {
				i = steps.iterator();
			}
			bidStart = bidStart.add(new BigDecimal(i.next()));

			if (okToAdd) {
				countAboveCurrentHigh++;
			}
		}
		return bids;
	}
}
