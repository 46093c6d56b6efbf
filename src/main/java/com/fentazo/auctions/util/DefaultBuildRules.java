package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.CurrencyValue;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;

/**
 * The app's feature switches and formats. getInstance hands out the tenant's rules, which
 * override these defaults.
 */
public class DefaultBuildRules {

    private static final BigDecimal MAXIMUM_BID_AMOUNT = new BigDecimal("99999999");

    public static DefaultBuildRules getInstance() {
        return TenantBuildRules.getInstance();
    }

    public boolean isLiveSalesEnabled() {
        return true;
    }

    /** e.g. "Monday, January 5, 2015" */
    public String getEventDateString(Date date) {
        return DateFormat.getDateInstance(DateFormat.FULL).format(date);
    }

    /** e.g. "Monday, January 5, 2015, 7 PM" */
    public String getEventDateAndTimeString(Date date) {
        return getEventDateString(date) + ", " + DateUtils.convertDateToTime(date);
    }

    /** Whole-amount prices: formatted prices drop their grouping commas. */
    public boolean isApplicationUsingDecimalPrices() {
        return false;
    }

    public BigDecimal getMaximumBidAmount() {
        return MAXIMUM_BID_AMOUNT;
    }

    public boolean showsHeaderForPastAuctionLots() {
        return true;
    }

    public boolean isUsingSquareLotListRowImage() {
        return true;
    }

    public boolean useUnifiedRegistration() {
        return true;
    }

    public boolean isFacebookLoginEnabled() {
        return true;
    }

    /** "low - high", the one that is set, or "" when neither is. */
    public String getEstimateString(CurrencyValue low, CurrencyValue high) {
        if (low == null || high == null) {
            return low != null ? CurrencyUtils.getSimpleCurrencyString(low)
                    : high != null ? CurrencyUtils.getSimpleCurrencyString(high) : "";
        }
        return CurrencyUtils.getSimpleCurrencyString(low) + " - " + CurrencyUtils.getSimpleCurrencyString(high);
    }

    public boolean isConsignmentDepthEnabled() {
        return true;
    }

    public boolean isPreferredPaymentMethodEnabled() {
        return true;
    }

    public boolean hasAuctionRegistrationAgeConfirmation() {
        return true;
    }

    public boolean isTermsAvailable() {
        return true;
    }
}
