package com.fentazo.auctions;

import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;

/**
 * Implemented by the activity hosting the two registration steps; it registers the user.
 */
public interface UserRegistrationCallback {

    void onMainUserInfoFilled(String email, String password, UpdateCustomerRequest request);

    void onShippingAddressFilled(String firstName, String lastName, AddressEntry address);
}
