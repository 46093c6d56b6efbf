/*
 * Posted by RefreshUserProfileJob after setUserProfile has stored the same record in
 * UserController.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.CustomerDetailRecord;

public class UserProfileRefreshedEvent {

    private final CustomerDetailRecord mUserDetails;

    public UserProfileRefreshedEvent(CustomerDetailRecord userDetails) {
        mUserDetails = userDetails;
    }

    public CustomerDetailRecord getUserDetails() {
        return mUserDetails;
    }
}
