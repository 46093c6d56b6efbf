/*
 * login opens the active Facebook session with the login UI allowed; once the callback sees the
 * session open, its access token goes to authFragment.loginUser. An error is reported to the
 * activity, which must implement AuthFragment.Listener or the cast fails. logout closes the active
 * session and clears its cached token.
 */
package com.fentazo.auctions.util;

import android.app.Activity;

import com.facebook.Session;
import com.facebook.SessionState;
import com.fentazo.auctions.AuthFragment;

/**
 * Facebook login and logout through the Facebook session. The session's token signs in on the
 * server through AuthFragment.
 */
public class FacebookWrapper {

    public static void login(final Activity activity, final AuthFragment authFragment) {
        Session.openActiveSession(activity, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // States that are neither open nor failed, such as still opening, are ignored.
                if (session.isOpened()) {
                    authFragment.loginUser(session.getAccessToken());
                } else if (exception != null) {
                    ((AuthFragment.Listener) activity).onAuthError(exception);
                }
            }
        });
    }

    public static void logout() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }
}
