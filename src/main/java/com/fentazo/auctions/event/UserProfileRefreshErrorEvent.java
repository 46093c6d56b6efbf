/*
 * Posted by RefreshUserProfileJob.onError with the throwable from the failed profile or
 * registrations fetch.
 */
package com.fentazo.auctions.event;

public class UserProfileRefreshErrorEvent {

    private final Throwable mError;

    public UserProfileRefreshErrorEvent(Throwable error) {
        mError = error;
    }

    public Throwable getError() {
        return mError;
    }
}
