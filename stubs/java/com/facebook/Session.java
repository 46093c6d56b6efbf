// Stand-in for the Facebook SDK's Session: no Facebook login is possible here, so opening a session always fails.
package com.facebook;

import android.app.Activity;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session sActiveSession;

    private SessionState mState;
    private String mAccessToken;

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        sActiveSession = new Session();
        sActiveSession.mState = SessionState.CLOSED_LOGIN_FAILED;
        callback.call(sActiveSession, sActiveSession.mState, new Exception("Facebook login is not available"));
        return sActiveSession;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    /**
     * Always null in this stub, since nothing ever sets the token; the SDK returns the open
     * session's access token here.
     */
    public String getAccessToken() {
        return mAccessToken;
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        mState = SessionState.CLOSED;
        if (sActiveSession == this) {
            sActiveSession = null;
        }
    }
}
