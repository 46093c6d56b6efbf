/*
 * Gson deserializer that picks the concrete RTMessage subclass from the root "type" field and
 * parses the nested "message" object into it.
 */
package com.fentazo.auctions.svc;

import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTHeartbeat;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTMessage;
import com.fentazo.auctions.svc.node.RTState;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class RTMessageDeserializer implements JsonDeserializer<RTMessage> {

    private static final String TAG = RTMessageDeserializer.class.getSimpleName();

    @Override
    public RTMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject rootObj = json.getAsJsonObject();

        // A missing "type" member makes getAsJsonPrimitive return null, so this line throws
        // NullPointerException.
        String type = rootObj.getAsJsonPrimitive("type").getAsString();

        JsonElement messageRaw = rootObj.get("message");
        JsonObject messageObj = null;
        // A "message" that is absent, JSON null, an array or a primitive leaves messageObj null,
        // which Gson's context deserializes to null.
        if (messageRaw instanceof JsonObject) {
            messageObj = (JsonObject) messageRaw;
        }

        // unknown message types yield null
        RTMessage result = null;
        if ("bid".equals(type)) {
            result = context.deserialize(messageObj, RTBid.class);
        }
        else if ("state".equals(type)) {
            result = context.deserialize(messageObj, RTState.class);
        }
        else if ("lot".equals(type)) {
            result = context.deserialize(messageObj, RTLotMessage.class);
        }
        else if ("heartbeat".equals(type)) {
            // Heartbeats carry no payload that is read here, so the message body is ignored.
            result = new RTHeartbeat();
        }

        return result;
    }
}
