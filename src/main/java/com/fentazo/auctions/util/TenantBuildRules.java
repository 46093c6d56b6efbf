package com.fentazo.auctions.util;

/**
 * This tenant's rules on top of the defaults.
 */
public class TenantBuildRules extends DefaultBuildRules {

    private static final TenantBuildRules sInstance = new TenantBuildRules();

    public static TenantBuildRules getInstance() {
        return sInstance;
    }

    /** The tenant has no help screen, so the help item does nothing. */
    public Class getHelpActivityClass() {
        return null;
    }

    public boolean isBlankBackgroundForEmptyScreenEnabled() {
        return true;
    }

    public boolean hasRegistrationPasswordConfirmation() {
        return true;
    }

    public boolean isGroupBiddingEnabled() {
        return true;
    }
}
