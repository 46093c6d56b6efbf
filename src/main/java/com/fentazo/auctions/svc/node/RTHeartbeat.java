package com.fentazo.auctions.svc.node;

/** Keep-alive of the live room; it carries nothing. */
public class RTHeartbeat extends RTMessage {
}
