package com.fentazo.auctions.svc.err;

/** The bid exceeds the registration's max spendable. */
public class MaxSpendableException extends ServerException {

    public MaxSpendableException(String message) {
        super(message);
    }
}
