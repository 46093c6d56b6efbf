package com.fentazo.auctions.svc.err;

/** The user's access token is invalid or expired. */
public class SessionException extends ServerException {

    public SessionException(String message) {
        super(message);
    }
}
