/*
 * Holds the server address and User-Agent in a singleton that init must fill before either getter
 * is used. getServerURL reads the preference on each call, so a changed setting takes effect on
 * the next request.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.fentazo.auctions.R;

/**
 * The REST server's base URL, a setting (default: R.string.default_server_url), and the
 * User-Agent the app sends.
 */
public class RESTServerPrefs {

    public static final String KEY_SERVER_URL = "server_url";

    private static final RESTServerPrefs sInstance = new RESTServerPrefs();

    private SharedPreferences mPrefs;
    private String mDefaultServerUrl;
    private String mUserAgent;

    public static RESTServerPrefs getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mDefaultServerUrl = context.getString(R.string.default_server_url);
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Without a version name the agent is still built, as the app name, a slash, then the
            // platform part.
            version = "";
        }
        // Gives <app name>/<versionName> (Android <release>; <device model>).
        mUserAgent = context.getString(R.string.app_name) + "/" + version
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public String getServerURL() {
        return mPrefs.getString(KEY_SERVER_URL, mDefaultServerUrl);
    }

    public String getUserAgentString() {
        return mUserAgent;
    }
}
