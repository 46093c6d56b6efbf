/*
 * Wraps a type and a message into the live-room envelope, decodes it with the app's JsonParser as
 * an RTMessage, and casts the result to the class that type should produce. If the deserializer
 * picks any other class, the cast throws and the test fails. The cases cover a bid with nested lot
 * state, a closed state with a cancelled high bid, a lot message carrying lot details, a heartbeat
 * and an unknown type.
 */
package com.fentazo.auctions.svc.node;

import com.fentazo.auctions.util.JsonParser;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Live-room envelopes {"type":..,"message":{..}} decoded by the app's parser (RTMessageDeserializer). */
public class RTMessageDecodingTest {
    private static RTMessage decode(String type, String message) throws IOException {
        // The message is spliced in as raw text, so it must itself be valid JSON, either an object
        // or a quoted string.
        String json = "{\"type\":\"" + type + "\",\"message\":" + message + "}";
        // Converted to UTF-8 bytes because the parser reads from a stream.
        return JsonParser.getInstance().fromJson(new ByteArrayInputStream(json.getBytes("UTF-8")), RTMessage.class);
    }

    @Test
    public void bidCarriesBidderAndLotState() throws IOException {
        RTBid bid = (RTBid) decode("bid", "{\"amount\":1200,\"user_id\":\"u1\",\"paddle_number\":\"floor\","
                + "\"status\":\"active\",\"state\":{\"status\":\"active\",\"asking_price\":1300}}");
        assertEquals(1200, bid.getAmount());
        assertEquals("u1", bid.getUserId());
        assertEquals("floor", bid.getPaddleNumber());
        assertTrue(bid.isActive());
        assertEquals(1300, bid.getState().getAskingPrice());
    }

    @Test
    public void closedStateWithCancelledHighBid() throws IOException {
        // The increment stays a string ("50") while the prices arrive as numbers.
        RTState state = (RTState) decode("state", "{\"status\":\"closed\",\"message\":\"Sold\",\"starting_price\":500,"
                + "\"increment\":\"50\",\"timer\":3000,\"high_bid\":{\"amount\":900,\"status\":\"cancelled\"}}");
        assertFalse(state.isActive());
        assertEquals("Sold", state.message);
        assertEquals(500, state.getStartingPrice());
        assertEquals("50", state.getIncrement());
        // 3000L because getTimer returns a long, which selects assertEquals(long, long).
        assertEquals(3000L, state.getTimer());
        assertEquals(900, state.getHighBid().getAmount());
        assertFalse(state.getHighBid().isActive());
    }

    @Test
    public void lotMessageCarriesLotDetailsAndState() throws IOException {
        RTLotMessage msg = (RTLotMessage) decode("lot", "{\"item\":{\"row_id\":\"lot7\",\"self_url\":\"/lots/lot7\","
                + "\"lot_number\":7,\"lot_number_extension\":\"A\",\"auction\":{\"row_id\":\"a1\",\"lot_count\":20}},"
                + "\"state\":{\"status\":\"active\",\"asking_price\":100}}");
        AuctionLotDetailEntry item = msg.getItem();
        assertEquals("lot7", item.getId());
        assertEquals("/lots/lot7", item.getDetailUrl());
        // The lot identity joins lot_number 7 and lot_number_extension "A" into "7A".
        assertEquals("7A", item.getLotIdentity());
        assertEquals(20, item.getAuction().getLotCount());
        assertTrue(msg.getState().isActive());
    }

    @Test
    public void heartbeatIgnoresItsPayload() throws IOException {
        // The payload is a JSON string rather than an object, and decoding still succeeds.
        assertTrue(decode("heartbeat", "\"ping\"") instanceof RTHeartbeat);
    }

    /** The deserializer gives null for an unknown type, which the parser reports as an error. */
    @Test(expected = JsonParser.JsonParsingException.class)
    public void unknownTypeIsRejected() throws IOException {
        decode("chat", "{}");
    }
}
