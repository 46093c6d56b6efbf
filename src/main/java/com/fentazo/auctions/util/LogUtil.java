package com.fentazo.auctions.util;

import android.util.Log;

/**
 * Log helpers. The message is a String.format pattern only when arguments are given.
 */
public class LogUtil {

    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    public static void LOGD(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void LOGI(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void LOGE(String tag, Throwable t, String msg, Object... args) {
        Log.e(tag, format(msg, args), t);
    }
}
