/*
 * Declares the server's fixed-path endpoints for retrofit, which turns each annotated method into
 * a blocking HTTP call. Each method takes the Authorization header value as its first argument;
 * the adapter supplies it as "Bearer " plus the token. Path segments in braces are filled from the
 * @Path arguments, and @Body objects are serialized as the request's JSON body. Calls that return
 * GenericServerResponse are ones whose answer the adapter discards, so only success or the thrown
 * exception counts.
 */
package com.fentazo.auctions.svc;

import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AuctionRegistrationRequest;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.ConsignmentRecord;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.RegistrationEntry;

import java.io.IOException;
import java.util.Map;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The server's fixed-path calls, synchronous. The bearer argument is the Authorization header
 * ("Bearer " + token). AuctionsApiRetrofitErrorHandler raises the declared exceptions.
 */
public interface AuctionsRetrofitApi {

    /**
     * Same path as updateCustomer: GET reads the profile and PUT changes it.
     */
    @GET("/me")
    CustomerDetailRecord getUserProfile(@Header("Authorization") String bearer) throws ServerException, IOException;

    /**
     * Declared as an array because the server sends a JSON array of registrations.
     */
    @GET("/me/registrations")
    RegistrationEntry[] getRegistrations(@Header("Authorization") String bearer) throws ServerException, IOException;

    /** Body: {"token": push token}. */
    @PUT("/me/push_token")
    GenericServerResponse setPushToken(@Header("Authorization") String bearer, @Body Map<String, String> body)
            throws ServerException, IOException;

    /**
     * POST places the bid on the lot named by both ids and returns the bid as the server stored
     * it.
     */
    @POST("/auctions/{auctionId}/lots/{lotId}/bid")
    BidEntry submitBid(@Header("Authorization") String bearer, @Path("auctionId") String auctionId,
                       @Path("lotId") String lotId, @Body BidEntry bid) throws ServerException, IOException;

    /**
     * Same path as submitBid: DELETE removes the user's bid on that lot, and no body is sent.
     */
    @DELETE("/auctions/{auctionId}/lots/{lotId}/bid")
    GenericServerResponse deleteBid(@Header("Authorization") String bearer, @Path("auctionId") String auctionId,
                                    @Path("lotId") String lotId) throws ServerException, IOException;

    /** Body: the customer's details and home address (shippingAddress). */
    @PUT("/me")
    GenericServerResponse updateCustomer(@Header("Authorization") String bearer, @Body AuctionRegistrationRequest body)
            throws ServerException, IOException;

    /** Body: card_number, name_on_card, expiry_month, expiry_year, cvv, billing_address. */
    @POST("/me/credit_cards")
    GenericServerResponse addCreditCard(@Header("Authorization") String bearer, @Body Map<String, Object> card)
            throws ServerException, IOException;

    /** Body: the fields to change, as for adding (not the number), or "default": true. */
    @PUT("/me/credit_cards/{cardId}")
    GenericServerResponse updateCreditCard(@Header("Authorization") String bearer, @Path("cardId") String cardId,
                                           @Body Map<String, Object> card) throws ServerException, IOException;

    /**
     * The card id and payment method travel as query parameters on the URL, not in the body; the
     * body carries only the customer's details.
     */
    @POST("/auctions/{auctionId}/registrations")
    GenericServerResponse registerToAuction(@Header("Authorization") String bearer, @Path("auctionId") String auctionId,
                                            @Query("credit_card_id") String cardId, @Query("payment_method") String paymentMethod,
                                            @Body AuctionRegistrationRequest body) throws ServerException, IOException;

    /** The record's images are the ids of its uploaded photos. */
    @POST("/consignments")
    GenericServerResponse submitConsignment(@Header("Authorization") String bearer, @Body ConsignmentRecord record)
            throws ServerException, IOException;
}
