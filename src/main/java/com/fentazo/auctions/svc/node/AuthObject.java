package com.fentazo.auctions.svc.node;

/** A granted session: the bearer token and its lifetime in seconds. */
public class AuthObject {
    public String access_token;
    public long expires_in;
}
