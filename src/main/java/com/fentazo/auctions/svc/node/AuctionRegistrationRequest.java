package com.fentazo.auctions.svc.node;

/** Body of a request to register for an auction: customer details and shipping address. */
public class AuctionRegistrationRequest {
    public UpdateCustomerRequest updateCustomerRequest;
    public AddressEntry shippingAddress;
}
