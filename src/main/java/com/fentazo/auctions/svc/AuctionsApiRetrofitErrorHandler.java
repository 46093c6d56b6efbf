package com.fentazo.auctions.svc;

import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Turns a failed retrofit call into the app's exceptions: the IOException of a network error, or
 * the server's error as ServerException.createInstance makes it (SessionException for a 401).
 */
public class AuctionsApiRetrofitErrorHandler implements ErrorHandler {

    private final JsonParser mJsonParser;

    public AuctionsApiRetrofitErrorHandler(JsonParser jsonParser) {
        mJsonParser = jsonParser;
    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        if (cause.isNetworkError()) {
            return cause.getCause();
        }
        Response response = cause.getResponse();
        if (response == null || response.getStatus() < 300) {
            return cause;
        }
        return createError(mJsonParser, response.getStatus(), response.getBody() instanceof TypedByteArray
                ? new ByteArrayInputStream(((TypedByteArray) response.getBody()).getBytes()) : null);
    }

    /** The exception for an error answer of the given status and body. */
    static ServerException createError(JsonParser parser, int status, InputStream body) {
        GenericServerResponse response = null;
        try {
            response = parser.fromJson(body, GenericServerResponse.class);
        } catch (IOException ignored) {
            // not the server's error JSON
        }
        if (response != null && response.hasError()) {
            return ServerException.createInstance(response.getError());
        }
        return status == HttpURLConnection.HTTP_UNAUTHORIZED ? new SessionException("Session expired") : new ServerException("Server error " + status);
    }
}
