/*
 * Base type of the errors the server reports. createInstance maps the error's code to a subclass,
 * so callers can catch a low bid, an expired session or a rejected client on its own. Unknown
 * codes become a plain ServerException, or an RTServerException when they start with "rt_".
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * An error the server reported. createInstance picks the subclass from the error's code.
 */
public class ServerException extends Exception {

    public static final String CODE_LOW_BID = "rt_low_bid";
    public static final String CODE_BID_AGAINST_SELF = "rt_bid_against_self";
    /** Every other code with this prefix is a live-room error. */
    public static final String CODE_RT_PREFIX = "rt_";
    public static final String CODE_MAX_SPENDABLE = "max_spendable";
    public static final String CODE_INVALID_TOKEN = "invalid_token";
    public static final String CODE_INVALID_CLIENT = "invalid_client";

    public ServerException(String message) {
        super(message);
    }

    public static ServerException createInstance(ErrorMessage error) {
        // A null code becomes "", because a switch on a null String throws NullPointerException.
        // "" matches no case and gives a plain ServerException.
        final String code = error.code == null ? "" : error.code;
        final String message = error.message;
        switch (code) {
            case CODE_LOW_BID:
                return new LowBidRTException(message);
            case CODE_BID_AGAINST_SELF:
                return new BidAgainstSelfRTException(message);
            case CODE_MAX_SPENDABLE:
                return new MaxSpendableException(message);
            case CODE_INVALID_TOKEN:
                return new SessionException(message);
            case CODE_INVALID_CLIENT:
                return new ClientAuthError(message);
        }
        // Exact codes are matched first, so "rt_low_bid" gives LowBidRTException, while any other
        // code starting with "rt_", such as "rt_x", gives RTServerException.
        return code.startsWith(CODE_RT_PREFIX) ? new RTServerException(message) : new ServerException(message);
    }
}
