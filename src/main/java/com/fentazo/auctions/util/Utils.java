/*
 * Static helpers for platform version checks, build type, screen density, connectivity and unit
 * conversion.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class Utils {

    public static final String TAG = Utils.class.getSimpleName();

    public static boolean isICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** A debuggable build is a test build. */
    public static boolean isTestBuild() {
        return (BaseApplication.getAppInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int convertDpToPx(int dp) {
        // Uses the system display density: at 1.5, 15 dp is 22.5 and rounds to 23 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network, or when one exists but is not connected.
        return info != null && info.isConnected();
    }

    public static Float convertInchesToCentimetres(Float inches) {
        // Unboxing makes a null argument throw NullPointerException; 10 inches gives 25.4.
        return inches * 2.54f;
    }
}
