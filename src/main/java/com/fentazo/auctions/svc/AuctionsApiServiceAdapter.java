/*
 * Sends every call the app makes to the auction server and returns the parsed result, or throws
 * the error the server reported. Fixed-path calls go through the retrofit interface with an
 * Authorization header built on each call. Full URLs handed out by the server, and the photo
 * upload, go through RawHttpRequest and the private request method. That method adds the token,
 * asks for JSON, and either parses the body into the wanted type or turns it into an exception.
 * The adapter keeps no state of its own besides its three collaborators, so any thread may call
 * it.
 */
package com.fentazo.auctions.svc;

import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotsResponse;
import com.fentazo.auctions.svc.node.AuctionRegistrationRequest;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.ConsignmentRecord;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.RESTServerPrefs;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The server's API for job threads: blocking calls that return the result or throw. Fixed paths
 * go through retrofit; the full URLs the server hands out (lots, details, watch) through
 * RawHttpRequest. The user's bearer token is sent whenever there is one.
 */
public class AuctionsApiServiceAdapter {

    private final OkHttpClient mClient;
    private final AuctionsRetrofitApi mApi;
    private final AuthController mAuth;

    public AuctionsApiServiceAdapter(OkHttpClient client, AuctionsRetrofitApi api, AuthController auth) {
        mClient = client;
        mApi = api;
        mAuth = auth;
    }

    /**
     * The token is read from the AuthController on every call, so a login or refresh takes effect
     * on the next request without rebuilding the adapter.
     */
    private String bearer() {
        return "Bearer " + mAuth.getAuthToken();
    }

    public CustomerDetailRecord getUserProfile() throws ServerException, IOException {
        return mApi.getUserProfile(bearer());
    }

    public RegistrationEntry[] getRegistrations() throws ServerException, IOException {
        return mApi.getRegistrations(bearer());
    }

    public void setPushToken(String token) throws ServerException, IOException {
        mApi.setPushToken(bearer(), Collections.singletonMap("token", token));
    }

    public BidEntry submitBid(String auctionId, String lotId, BidEntry bid) throws ServerException, IOException {
        return mApi.submitBid(bearer(), auctionId, lotId, bid);
    }

    public void deleteBid(String auctionId, String lotId) throws ServerException, IOException {
        mApi.deleteBid(bearer(), auctionId, lotId);
    }

    /**
     * The server answers with a JSON array; Arrays.asList wraps it as a fixed-size list, so
     * callers can read it but not add or remove entries.
     */
    public List<AuctionSummaryEntry> getAuctions(String url) throws ServerException, IOException {
        return Arrays.asList(request(new RawHttpRequest(mClient, url).get(), AuctionSummaryEntry[].class));
    }

    /** noCache: asks for a fresh page, past any HTTP cache. */
    public AuctionLotsResponse getLots(String url, boolean noCache) throws ServerException, IOException {
        RawHttpRequest request = new RawHttpRequest(mClient, url).get();
        if (noCache) {
            request.header("Cache-Control", "no-cache");
        }
        return request(request, AuctionLotsResponse.class);
    }

    public AuctionLotDetailEntry getLotDetails(String url) throws ServerException, IOException {
        return request(new RawHttpRequest(mClient, url).get(), AuctionLotDetailEntry.class);
    }

    public void watchItem(String watchUrl) throws ServerException, IOException {
        // Object.class means the body is parsed and thrown away; only the status matters, and a
        // status of 400 or more throws. unwatchItem below works the same way with DELETE.
        request(new RawHttpRequest(mClient, watchUrl).post(), Object.class);
    }

    public void unwatchItem(String watchUrl) throws ServerException, IOException {
        request(new RawHttpRequest(mClient, watchUrl).delete(), Object.class);
    }

    public void updateCustomer(AuctionRegistrationRequest request) throws ServerException, IOException {
        mApi.updateCustomer(bearer(), request);
    }

    /** Adds the card when cardId is null, else changes that card. */
    public void saveCreditCard(String cardId, Map<String, Object> card) throws ServerException, IOException {
        // A null id picks POST to /me/credit_cards, which creates a card. Any other id picks PUT
        // to /me/credit_cards/{cardId}, which changes that card.
        if (cardId == null) {
            mApi.addCreditCard(bearer(), card);
        } else {
            mApi.updateCreditCard(bearer(), cardId, card);
        }
    }

    public void registerToAuction(String auctionId, String cardId, String paymentMethod, AuctionRegistrationRequest request)
            throws ServerException, IOException {
        mApi.registerToAuction(bearer(), auctionId, cardId, paymentMethod, request);
    }

    /** Uploads a consignment photo as multipart, telling the listener the bytes sent; returns the photo's id. */
    public String uploadConsignmentImage(File image, RawHttpRequest.OutputStreamProgressListener listener)
            throws ServerException, IOException {
        // The URL is the server base URL with "consignments/images" appended. The file goes as a
        // multipart part named "image" with type image/jpeg, and the listener hears of the bytes
        // written while the body is sent.
        RawHttpRequest request = new RawHttpRequest(mClient, RESTServerPrefs.getInstance().getServerURL() + "consignments/images")
                .post().setUploadProgressListener(listener).part("image", image, "image/jpeg");
        return request(request, UploadedImage.class).image_id;
    }

    public void submitConsignment(ConsignmentRecord record) throws ServerException, IOException {
        mApi.submitConsignment(bearer(), record);
    }

    /**
     * The upload answer's shape: only the image_id key is read, through the field of the same
     * name.
     */
    static class UploadedImage {
        String image_id;
    }

    /**
     * The bearer token is added only when there is one, so calls to public URLs still work when
     * nobody is logged in.
     */
    private <T> T request(RawHttpRequest request, Class<T> type) throws ServerException, IOException {
        String token = mAuth.getAuthToken();
        if (token != null) {
            request.bearerToken(token);
        }
        // The status is read before the body, so the one body stream goes either to the parser or
        // to the error handler. For example, 200 or 304 is parsed as the type, while 401 or 500
        // goes to the error path.
        int code = request.acceptsJson().code();
        InputStream stream = request.stream();
        if (code < 400) {
            return JsonParser.getInstance().fromJson(stream, type);
        }
        // createError reads the error body from the stream and builds the ServerException
        // subclass, which is thrown here, so this method never returns null for an error status.
        throw AuctionsApiRetrofitErrorHandler.createError(JsonParser.getInstance(), code, stream);
    }
}
