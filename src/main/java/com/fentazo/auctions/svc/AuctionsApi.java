/*
 * Builds each call as a JsonRequest on the shared RequestQueue. Auth calls post a small JSON
 * object to a path under the configured server URL and send no token. Watch, unwatch and lot pages
 * take a full URL from the caller and add a bearer token. Responses are parsed into the requested
 * type by JsonParser, keeping Volley's cache headers, and parseNetworkError rewrites failures
 * before they reach the error listener.
 */
package com.fentazo.auctions.svc;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.fentazo.auctions.svc.node.AuctionLotsResponse;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.RESTServerPrefs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's API over Volley: each call queues its request and returns it (to cancel). A
 * failure reaches the error listener as a VolleyError whose cause is the IOException or the
 * server's error (ServerException.createInstance; SessionException for a bad token).
 */
public class AuctionsApi {

    private final RequestQueue mQueue;

    public AuctionsApi(RequestQueue queue) {
        mQueue = queue;
    }

    public Request<?> postLogin(String email, String password, Response.Listener<AuthObject> listener,
                                Response.ErrorListener errorListener) {
        // Like every auth call, it goes through post, which builds the URL from RESTServerPrefs
        // and sends no Authorization header.
        return post("auth/login", body("email", email, "password", password), AuthObject.class, listener, errorListener);
    }

    public Request<?> postFacebookSSO(String facebookToken, Response.Listener<AuthObject> listener,
                                      Response.ErrorListener errorListener) {
        return post("auth/facebook", body("facebook_token", facebookToken), AuthObject.class, listener, errorListener);
    }

    public Request<?> postRegister(String email, String password, String firstName, String lastName, String phone,
                                   Response.Listener<AuthObject> listener, Response.ErrorListener errorListener) {
        return post("auth/register", body("email", email, "password", password, "given_name", firstName,
                "family_name", lastName, "phone_number", phone), AuthObject.class, listener, errorListener);
    }

    public Request<?> postRegisterFacebookUser(String email, String fbToken, String firstName, String lastName,
                                               String phone, Response.Listener<AuthObject> listener,
                                               Response.ErrorListener errorListener) {
        return post("auth/register_facebook", body("email", email, "facebook_token", fbToken, "given_name", firstName,
                "family_name", lastName, "phone_number", phone), AuthObject.class, listener, errorListener);
    }

    public Request<?> postChangePassword(String email, String password, String newPassword,
                                         Response.Listener<GenericServerResponse> listener,
                                         Response.ErrorListener errorListener) {
        return post("auth/change_password", body("email", email, "password", password, "new_password", newPassword),
                GenericServerResponse.class, listener, errorListener);
    }

    public Request<?> postResetPassword(String email, Response.Listener<GenericServerResponse> listener,
                                        Response.ErrorListener errorListener) {
        return post("auth/reset_password", body("email", email), GenericServerResponse.class, listener, errorListener);
    }

    public Request<?> watch(String watchUrl, String authToken, Response.Listener<GenericServerResponse> listener,
                            GenericErrorListener errorListener) {
        // Watching is a POST with an empty JSON object; unwatching is a DELETE with no body to the
        // same URL.
        return send(Request.Method.POST, watchUrl, "{}", authToken, GenericServerResponse.class, listener, errorListener);
    }

    public Request<?> unwatch(String watchUrl, String authToken, Response.Listener<GenericServerResponse> listener,
                              GenericErrorListener errorListener) {
        return send(Request.Method.DELETE, watchUrl, null, authToken, GenericServerResponse.class, listener, errorListener);
    }

    /** One page of lots from a lots URL (a next-page URL too). */
    public Request<?> getLots(String url, String authToken, Response.Listener<AuctionLotsResponse> listener,
                              GenericErrorListener errorListener) {
        return send(Request.Method.GET, url, null, authToken, AuctionLotsResponse.class, listener, errorListener);
    }

    /**
     * Pairs alternating keys and values: body("email", e, "password", p) gives {"email": e,
     * "password": p} as JSON. The count must be even, since an odd count reads past the end for
     * the last key. A repeated key keeps its last value in the HashMap.
     */
    private static String body(String... keysAndValues) {
        Map<String, String> body = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return JsonParser.getInstance().toJson(body);
    }

    private <T> Request<?> post(String path, String body, Class<T> type, Response.Listener<T> listener,
                                Response.ErrorListener errorListener) {
        // The server URL is read on each call, so a change in RESTServerPrefs applies to the next
        // request; path is appended as is, with no separator added.
        return send(Request.Method.POST, RESTServerPrefs.getInstance().getServerURL() + path, body, null, type,
                listener, errorListener);
    }

    private <T> Request<?> send(int method, String url, String body, final String authToken, final Class<T> type,
                                Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // authToken and type are final because the anonymous request reads them later, when Volley
        // asks for headers and parses the answer.
        return mQueue.add(new JsonRequest<T>(method, url, body, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Built fresh for each call; the Authorization header is left out when authToken
                // is null, as for the auth calls.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", RESTServerPrefs.getInstance().getUserAgentString());
                headers.put("Accept", "application/json");
                if (authToken != null) {
                    headers.put("Authorization", "Bearer " + authToken);
                }
                return headers;
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Parses the raw bytes into the given type and keeps the cache entry from the
                    // HTTP headers, so Volley can cache the page as those headers allow.
                    return Response.success(JsonParser.getInstance().fromJson(new ByteArrayInputStream(response.data), type),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) {
                    // An unparsable body becomes a ParseError carrying the IOException, which then
                    // reaches the error listener.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError error) {
                // Any status of 400 or more is turned into the server's error, parsed from the
                // body the same way as retrofit errors. For example, a 401 whose body holds no
                // error field gives a SessionException, and a body with an error field goes
                // through ServerException.createInstance.
                if (error.networkResponse != null && error.networkResponse.statusCode >= 400) {
                    return new VolleyError(AuctionsApiRetrofitErrorHandler.createError(JsonParser.getInstance(),
                            error.networkResponse.statusCode, new ByteArrayInputStream(error.networkResponse.data)));
                }
                // Other failures, with no response or a status below 400, keep an existing cause
                // or gain an IOException wrapping the original error, so the cause is never null.
                return error.getCause() != null ? error : new VolleyError(new IOException(error.toString(), error));
            }
        });
    }
}
