/*
 * Parses server time stamps by trying the form with milliseconds first and then the form without;
 * both are read as UTC.
 */
package com.fentazo.auctions.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The server's ISO-8601 UTC time stamps, "2015-01-05T19:00:00Z", optionally with milliseconds.
 */
public class ServerDateFormat {

    private final SimpleDateFormat mFormat = create("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private final SimpleDateFormat mFormatMillis = create("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    private static SimpleDateFormat create(String pattern) {
        // Locale.US keeps digits and separators fixed whatever the device's locale is.
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** Returns null when the text is null or in neither form. */
    public Date parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            // For 2015-01-05T19:00:00Z this fails where the dot is expected, and the plain pattern
            // then succeeds.
            return mFormatMillis.parse(text);
        } catch (ParseException e) {
            try {
                return mFormat.parse(text);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    /**
     * Always writes three fraction digits in UTC, a form parse reads back.
     */
    public String formatWithMilliseconds(Date date) {
        return mFormatMillis.format(date);
    }
}
