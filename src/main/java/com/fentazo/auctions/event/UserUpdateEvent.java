package com.fentazo.auctions.event;

/**
 * The end of a change to the user's account on the server (details and address, a credit card, an
 * auction registration). On success error is null and the profile and registrations are fresh.
 */
public class UserUpdateEvent {

    public final Throwable error;

    public UserUpdateEvent(Throwable error) {
        this.error = error;
    }
}
