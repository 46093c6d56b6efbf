package com.fentazo.auctions.svc.err;

/** The server rejected the app's client credentials. */
public class ClientAuthError extends ServerException {

    public ClientAuthError(String message) {
        super(message);
    }
}
