/*
 * Pins CurrencyUtils' formatting. getCurrencyString adds a dollar sign and two fraction digits,
 * and the simple forms drop grouping commas. validateAndFormatPriceString clamps the value into
 * the given range and accepts only zero or two fraction digits.
 */
package com.fentazo.auctions.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CurrencyUtilsTest {

    @Test
    public void wholePricesLoseTheirGroupingCommas() {
        assertEquals("$1234.00", CurrencyUtils.getCurrencyString("1234"));
        assertEquals("$1500", CurrencyUtils.getSimpleCurrencyString("1,500"));
        assertEquals("1500", CurrencyUtils.getSimplePriceString("$1,500"));
    }

    @Test
    public void theDigitsAfterADecimalPointAreTheFraction() {
        assertEquals("$12.50", CurrencyUtils.getCurrencyString("12.50"));
        // A single fraction digit, 12.5, is padded to two: $12.50.
        assertEquals("$12.50", CurrencyUtils.getCurrencyString("12.5"));
        assertEquals("12.34", CurrencyUtils.getSimplePriceString("12.34"));
    }

    @Test
    public void valuesAreClampedToTheRange() {
        // 500 is above the maximum of 100, so it becomes $100.00; 2 is below the minimum of 5, so
        // it becomes $5.00.
        assertEquals("$100.00", CurrencyUtils.validateAndFormatPriceString("500", 0, 100, true));
        assertEquals("$5.00", CurrencyUtils.validateAndFormatPriceString("2", 5, 100, true));
    }

    @Test
    public void oneFractionDigitIsPaddedToTwo() {
        assertEquals("12.50", CurrencyUtils.validateAndFormatPriceString("12.50", 0, 100, 0, false, false));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void onlyZeroOrTwoFractionDigitsAreSupported() {
        CurrencyUtils.validateAndFormatPriceString("1", 0, 100, 1, false, false);
    }
}
