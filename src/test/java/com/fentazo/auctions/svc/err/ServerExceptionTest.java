/*
 * Checks that ServerException.createInstance picks the exception class from an ErrorMessage's code
 * and keeps its message. Unknown and null codes fall back to the base class.
 */
package com.fentazo.auctions.svc.err;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fentazo.auctions.svc.node.ErrorMessage;

import org.junit.Test;

public class ServerExceptionTest {

    private static ServerException create(String code) {
        ErrorMessage error = new ErrorMessage();
        error.code = code;
        // The message embeds the code, for example "msg rt_low_bid", so assertMaps can tell it was
        // taken from this error.
        error.message = "msg " + code;
        return ServerException.createInstance(error);
    }

    private static void assertMaps(String code, Class<?> type) {
        ServerException e = create(code);
        // Comparing classes with assertSame demands the exact class, so even a subclass of the
        // expected type fails; the code serves as the failure message.
        assertSame(code, type, e.getClass());
        assertEquals("msg " + code, e.getMessage());
    }

    @Test
    public void createInstanceChoosesTheSubclassFromTheCode() {
        assertMaps("rt_low_bid", LowBidRTException.class);
        assertMaps("rt_bid_against_self", BidAgainstSelfRTException.class);
        assertMaps("rt_lot_closed", RTServerException.class);
        assertMaps("max_spendable", MaxSpendableException.class);
        assertMaps("invalid_token", SessionException.class);
        assertMaps("invalid_client", ClientAuthError.class);
        assertMaps("bad_request", ServerException.class);
        assertMaps(null, ServerException.class);
    }
}
