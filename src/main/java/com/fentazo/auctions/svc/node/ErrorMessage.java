package com.fentazo.auctions.svc.node;

/** The server's error: a code that tells the kind of error, and a readable message. */
public class ErrorMessage {
    public String code;
    public String message;
}
