package com.fentazo.auctions.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in state, kept in SharedPreferences: the bearer token and its expiry, the saved
 * credentials and whether the account is a Facebook one.
 */
public class AuthController {

    private static final String PREFS_NAME = "auth";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRY = "token_expiry";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_FACEBOOK = "facebook_user";

    private static AuthController sInstance;

    private final SharedPreferences mPrefs;

    private AuthController(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sInstance = new AuthController(context.getApplicationContext());
    }

    public static AuthController getInstance() {
        return sInstance;
    }

    /** Signed in: a token is kept and has not expired. */
    public boolean isRegistered() {
        return mPrefs.getString(KEY_TOKEN, null) != null
                && System.currentTimeMillis() < mPrefs.getLong(KEY_EXPIRY, 0);
    }

    /** The valid token, or null. */
    public String getAuthToken() {
        return isRegistered() ? mPrefs.getString(KEY_TOKEN, null) : null;
    }

    /** expiresIn is in seconds from now. */
    public void setAuthToken(String accessToken, long expiresIn) {
        mPrefs.edit().putString(KEY_TOKEN, accessToken)
                .putLong(KEY_EXPIRY, System.currentTimeMillis() + expiresIn * 1000).apply();
    }

    public void clearTokens() {
        mPrefs.edit().remove(KEY_TOKEN).remove(KEY_EXPIRY).remove(KEY_FACEBOOK).apply();
    }

    public void saveCredentials(String email, String password) {
        mPrefs.edit().putString(KEY_EMAIL, email).putString(KEY_PASSWORD, password)
                .putBoolean(KEY_FACEBOOK, false).apply();
    }

    public void saveFacebookAccount(String email) {
        mPrefs.edit().putString(KEY_EMAIL, email).remove(KEY_PASSWORD)
                .putBoolean(KEY_FACEBOOK, true).apply();
    }

    public boolean isFacebookUser() {
        return mPrefs.getBoolean(KEY_FACEBOOK, false);
    }
}
