/*
 * Holds the user's profile and registrations in volatile fields. RefreshUserProfileJob fills them
 * through setUserProfile and logout empties them. For a registered user, the constructor loads
 * cached copies and sets the profile's request time to the epoch to mark it as old. Each UpdateJob
 * subclass sends one change and then runs the refresh job's onRun, so the profile is fresh before
 * UserUpdateEvent is posted. Both job classes use the group "user-profile" and so run one at a
 * time.
 */
package com.fentazo.auctions.controller;

import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.event.UserUpdateEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuctionRegistrationRequest;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ObjectCacheWrapper;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.Params;

import java.util.Date;
import java.util.Map;

/**
 * The signed-in user's profile and auction registrations: fetched by a job, kept in memory and in
 * the object cache (a cached copy counts as stale, so it is fetched again).
 */
public class UserController {

    private static final String KEY_PROFILE = "user_profile";
    private static final String KEY_REGISTRATIONS = "user_registrations";

    private final JobManager mJobManager;
    private final ObjectCacheWrapper mCache;
    private volatile CustomerDetailRecord mProfile;
    /**
     * Starts as, and is reset to, an empty array so the lookups can loop without a null check.
     */
    private volatile RegistrationEntry[] mRegistrations = new RegistrationEntry[0];

    public UserController(JobManager jobManager, ObjectCacheWrapper cache) {
        mJobManager = jobManager;
        mCache = cache;
        // Nothing is read from the cache unless AuthController reports a registered user.
        if (cache != null && AuthController.getInstance().isRegistered()) {
            mProfile = cache.get(KEY_PROFILE, CustomerDetailRecord.class);
            RegistrationEntry[] registrations = cache.get(KEY_REGISTRATIONS, RegistrationEntry[].class);
            if (mProfile != null && registrations != null) {
                // Date(0) is the epoch, the oldest possible request time, so the cached profile
                // reads as stale until the next fetch stamps it.
                mProfile._timestampOfRequest = new Date(0);
                mRegistrations = registrations;
            }
        }
    }

    public void refreshUserProfile() {
        mJobManager.addJobInBackground(new RefreshUserProfileJob());
    }

    /** Saves the customer's details and home address (request.shippingAddress). */
    public void updateCustomer(final AuctionRegistrationRequest request) {
        // The anonymous UpdateJob captures request, and send later runs on the job's thread.
        mJobManager.addJobInBackground(new UpdateJob() {
            @Override
            void send(AuctionsApiServiceAdapter api) throws Throwable {
                api.updateCustomer(request);
            }
        });
    }

    /** Adds a card (cardId null) or changes one; see AuctionsRetrofitApi for the fields. */
    public void saveCreditCard(final String cardId, final Map<String, Object> card) {
        mJobManager.addJobInBackground(new UpdateJob() {
            @Override
            void send(AuctionsApiServiceAdapter api) throws Throwable {
                api.saveCreditCard(cardId, card);
            }
        });
    }

    public void registerToAuction(final String auctionId, final AuctionRegistrationRequest request, final String cardId,
                                  final String paymentMethod) {
        mJobManager.addJobInBackground(new UpdateJob() {
            @Override
            void send(AuctionsApiServiceAdapter api) throws Throwable {
                // The argument order differs from this method's: the card and payment method come
                // before the request.
                api.registerToAuction(auctionId, cardId, paymentMethod, request);
            }
        });
    }

    /** Null while there is none (signed out, or not fetched yet). */
    public CustomerDetailRecord getUserProfile() {
        return mProfile;
    }

    public RegistrationEntry[] getRegistrationEntries() {
        return mRegistrations;
    }

    public RegistrationEntry getAuctionRegistration(String auctionId) {
        // A linear scan; the first registration whose auction id equals auctionId is returned.
        for (RegistrationEntry registration : mRegistrations) {
            if (registration.getAuctionId().equals(auctionId)) {
                return registration;
            }
        }
        return null;
    }

    public boolean isRegisteredToAuction(String auctionId) {
        return getAuctionRegistration(auctionId) != null;
    }

    /** The user's absentee bid on the lot, or null. */
    public BidEntry getBidForLotId(String auctionId, String lotId) {
        RegistrationEntry registration = getAuctionRegistration(auctionId);
        if (registration != null && registration.getBids() != null) {
            for (BidEntry bid : registration.getBids()) {
                // lotId must not be null; a bid without a lot id never matches.
                if (lotId.equals(bid.getLotId())) {
                    return bid;
                }
            }
        }
        return null;
    }

    public void logout() {
        // Clears both memory and the cache, so a UserController built later with this cache finds
        // nothing.
        mProfile = null;
        mRegistrations = new RegistrationEntry[0];
        if (mCache != null) {
            mCache.remove(KEY_PROFILE);
            mCache.remove(KEY_REGISTRATIONS);
        }
    }

    private void setUserProfile(CustomerDetailRecord profile, RegistrationEntry[] registrations) {
        // Stamps the time of this fetch, replacing the epoch mark of a cached copy.
        profile._timestampOfRequest = new Date();
        // Registrations are written before the profile, so a reader that reads the new profile
        // first then sees its registrations.
        mRegistrations = registrations;
        mProfile = profile;
        if (mCache != null) {
            mCache.put(KEY_PROFILE, profile);
            mCache.put(KEY_REGISTRATIONS, registrations);
        }
    }

    /** Fetches the profile and registrations; posts UserProfileRefreshedEvent or ...ErrorEvent. */
    static class RefreshUserProfileJob extends BaseJob {

        RefreshUserProfileJob() {
            super(new Params(1000).groupBy("user-profile"));
        }

        @Override
        public void onRun() throws Throwable {
            AuctionsApiServiceAdapter api = getApi();
            CustomerDetailRecord profile = api.getUserProfile();
            // Two calls, profile then registrations; if either throws, nothing is stored and no
            // refreshed event is posted.
            BaseApplication.getAppInstance().getUserController().setUserProfile(profile, api.getRegistrations());
            post(new UserProfileRefreshedEvent(profile));
        }

        @Override
        protected void onError(Throwable throwable) {
            post(new UserProfileRefreshErrorEvent(throwable));
        }
    }

    /** Sends a change of the account, then fetches the profile and registrations; posts UserUpdateEvent. */
    abstract static class UpdateJob extends RefreshUserProfileJob {

        abstract void send(AuctionsApiServiceAdapter api) throws Throwable;

        @Override
        public void onRun() throws Throwable {
            // send comes first, so a failed change skips the refresh. If the change succeeds but
            // the refresh throws, the throw reaches this class's onError, and UserUpdateEvent
            // carries the refresh error.
            send(getApi());
            super.onRun();
            // Posted after the UserProfileRefreshedEvent from super.onRun, so listeners receive
            // both events.
            post(new UserUpdateEvent(null));
        }

        @Override
        protected void onError(Throwable throwable) {
            post(new UserUpdateEvent(throwable));
        }
    }
}
