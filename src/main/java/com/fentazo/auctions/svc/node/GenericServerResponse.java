package com.fentazo.auctions.svc.node;

/** Base of every server response: holds the error, if the call failed. */
public class GenericServerResponse {
    public ErrorMessage error;

    public boolean hasError() {
        return error != null;
    }

    public ErrorMessage getError() {
        return error;
    }

    @Override
    public String toString() {
        return hasError() ? "error " + error.code + ": " + error.message : "ok";
    }
}
