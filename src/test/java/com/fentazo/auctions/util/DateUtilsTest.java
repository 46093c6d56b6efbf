/*
 * Pins DateUtils' time-left strings. For a Date, the days, hours and minutes left are each
 * zero-padded to two digits and followed by a space, leading zero units are left out, and a past
 * date gives an empty string. For a length in milliseconds the units are not padded, and seconds
 * appear only when there are no hours. getDateWithDuration adds an ISO-8601 duration to a date.
 */
package com.fentazo.auctions.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;

public class DateUtilsTest {

    /**
     * Lengths in milliseconds; the L suffix keeps the products in long arithmetic.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    @Test
    public void timeLeftUntilADateIsZeroPaddedDownToMinutes() {
        long now = System.currentTimeMillis();
        // half a minute of slack keeps the minutes stable while the test runs
        assertEquals("01d 02h 05m ", DateUtils.convertDateToTimeLeftString(new Date(now + DAY + 2 * HOUR + 5 * MINUTE + 30000)));
        // 3 minutes 30 seconds ahead gives "03m ", with the zero days and hours left out.
        assertEquals("03m ", DateUtils.convertDateToTimeLeftString(new Date(now + 3 * MINUTE + 30000)));
        assertEquals("", DateUtils.convertDateToTimeLeftString(new Date(now - MINUTE)));
    }

    @Test
    public void durationShowsSecondsOnlyWithoutHours() {
        // 125000 ms is 2 minutes 5 seconds.
        assertEquals("2m 5s", DateUtils.convertDateToTimeLeftString(125000L));
        // One day and 5 seconds gives "1d 5s": the zero hours and minutes are dropped, and the
        // seconds stay because there are no hours.
        assertEquals("1d 5s", DateUtils.convertDateToTimeLeftString(DAY + 5000L));
        // 1 h 2 m 7 s gives "1h 2m ": the seconds are dropped because there are hours.
        assertEquals("1h 2m ", DateUtils.convertDateToTimeLeftString(HOUR + 2 * MINUTE + 7000L));
    }

    @Test
    public void anIsoDurationIsAddedToTheDate() {
        Date start = new Date(0);
        // P1DT2H is one day and two hours, so from the epoch the result is 26 hours in
        // milliseconds.
        assertEquals(DAY + 2 * HOUR, DateUtils.getDateWithDuration(start, "P1DT2H").getTime());
    }
}
