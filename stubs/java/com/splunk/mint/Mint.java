// Stand-in for the Splunk MINT crash-reporting SDK: only the calls BaseApplication makes.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

/**
 * Starts a crash-reporting session: uncaught exceptions are logged with the API key, then passed
 * on to the previous handler.
 */
public class Mint {

    private static final String TAG = "Mint";

    private static boolean sNetworkMonitoring = true;
    private static String sApiKey;

    public static void disableNetworkMonitoring() {
        sNetworkMonitoring = false;
    }

    public static void initAndStartSession(Context context, String apiKey) {
        final boolean installed = sApiKey != null;
        sApiKey = apiKey;
        Log.i(TAG, "session started for " + context.getPackageName() + ", network monitoring " + sNetworkMonitoring);
        if (installed) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e(TAG, "crash report [" + sApiKey + "] in " + thread.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
