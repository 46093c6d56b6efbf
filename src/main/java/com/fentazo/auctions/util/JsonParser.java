/*
 * Decodes and encodes JSON through one shared Gson, which has a custom deserializer for RTMessage.
 * RetrofitConverter hands that same Gson to Retrofit, so REST bodies and direct calls decode
 * alike. fromJson turns every failure, a null stream included, into JsonParsingException.
 */
package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.RTMessageDeserializer;
import com.fentazo.auctions.svc.node.RTMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import retrofit.converter.GsonConverter;

/**
 * The app's one JSON (de)serializer: gson with field names as they are, and RTMessage decoded by
 * the envelope's type.
 */
public class JsonParser {

    private static final JsonParser sInstance = new JsonParser();

    private final Gson mGson = new GsonBuilder()
            .registerTypeAdapter(RTMessage.class, new RTMessageDeserializer())
            .create();

    public static JsonParser getInstance() {
        return sInstance;
    }

    /** Reads and closes the stream. A missing, empty or malformed body throws. */
    public <T> T fromJson(InputStream in, Class<T> type) throws JsonParsingException {
        if (in == null) {
            throw new JsonParsingException("No content", null);
        }
        T result;
        try {
            result = mGson.fromJson(new InputStreamReader(in, "UTF-8"), type);
        } catch (JsonParseException | IOException e) {
            throw new JsonParsingException("Unable to parse " + type.getSimpleName(), e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        // Gson yields null for input holding no JSON value, such as a zero-length body or the
        // literal null, so that is an error too.
        if (result == null) {
            throw new JsonParsingException("Empty content", null);
        }
        return result;
    }

    public String toJson(Object obj) {
        return mGson.toJson(obj);
    }

    /**
     * Extends IOException, so code that already handles I/O failures, such as the disk cache's
     * reads, also catches parse failures.
     */
    public static class JsonParsingException extends IOException {
        public JsonParsingException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Retrofit's bodies through the parser's gson. */
    public static class RetrofitConverter extends GsonConverter {
        /**
         * As a nested class it reads the parser's private Gson directly.
         */
        public RetrofitConverter(JsonParser parser) {
            super(parser.mGson);
        }
    }
}
