package com.fentazo.auctions.svc.err;

/** A query returned no results (raised on the client). */
public class ClientEmptyResultsException extends Exception {

    public ClientEmptyResultsException(String message) {
        super(message);
    }
}
