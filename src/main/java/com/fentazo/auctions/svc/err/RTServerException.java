package com.fentazo.auctions.svc.err;

/** A live-room error the server reported. */
public class RTServerException extends ServerException {

    public RTServerException(String message) {
        super(message);
    }
}
