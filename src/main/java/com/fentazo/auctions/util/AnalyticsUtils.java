/*
 * init builds the one shared instance, tagged with the app's package name, and getInstance returns
 * it, or null before init. Every tracking call only writes a debug log line. activityStarts and
 * activityStops keep a count of started activities whose rise from zero and fall back to zero mark
 * a session.
 */
package com.fentazo.auctions.util;

import android.app.Activity;
import android.content.Context;

/**
 * The app's analytics: screen views, UI events and sessions, written to the log.
 */
public class AnalyticsUtils {

    private static final String TAG = "Analytics";

    private static AnalyticsUtils sInstance;

    private final String mTrackerId;
    /**
     * Number of activities started and not yet stopped.
     */
    private int mStartedActivities;

    private AnalyticsUtils(String trackerId) {
        mTrackerId = trackerId;
    }

    public static void init(Context context) {
        sInstance = new AnalyticsUtils(context.getPackageName());
    }

    public static AnalyticsUtils getInstance() {
        return sInstance;
    }

    public void trackView(String screenName) {
        LogUtil.LOGD(TAG, "[%s] view %s", mTrackerId, screenName);
    }

    public void trackEvent(String category, String action, String label, Long value) {
        LogUtil.LOGD(TAG, "[%s] event %s/%s/%s/%s", mTrackerId, category, action, label, value);
    }

    public void trackWatchArtistEvent() {
        trackEvent("UI", "WatchArtist", null, null);
    }

    public void trackUnwatchArtistEvent(String source) {
        trackEvent("UI", "UnwatchArtist", source, null);
    }

    /** A session lasts while at least one activity is started. */
    public void activityStarts(Activity activity) {
        // Post-increment, so the session starts only on the step from 0 to 1; with one activity
        // already started, another start logs just its view.
        if (mStartedActivities++ == 0) {
            LogUtil.LOGD(TAG, "[%s] session start", mTrackerId);
        }
        trackView(activity.getClass().getSimpleName());
    }

    public void activityStops(Activity activity) {
        // The guard keeps an unmatched stop from taking the count below zero; the session ends on
        // the step from 1 to 0.
        if (mStartedActivities > 0 && --mStartedActivities == 0) {
            LogUtil.LOGD(TAG, "[%s] session end", mTrackerId);
        }
    }
}
