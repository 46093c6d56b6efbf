package com.fentazo.auctions.util;

import android.text.TextUtils;
import android.util.Log;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Price formatting helpers. The string-based methods validate and format in US format.
 * CurrencyValue is formatted in the default locale with its own currency code.
 */
public class CurrencyUtils {

    /**
     * Converts string to US currency/price string (with two decimals in fraction part).
     */
    public static String validateAndFormatPriceString(String amount, double minValue, double maxValue, boolean showCurrencySymbol) throws NumberFormatException {
        return validateAndFormatPriceString(amount, minValue, maxValue, 2, showCurrencySymbol, false);
    }

    /**
     * Converts string to US currency/price string with custom delimiters and fraction part.
     */
    public static String validateAndFormatPriceString(String amount, double minValue, double maxValue, int minimumFractionDigits, boolean showCurrencySymbol, boolean useGroups) throws NumberFormatException {

        // Any other digit count throws UnsupportedOperationException, not NumberFormatException,
        // so callers catching only NumberFormatException will not catch it.
        if (minimumFractionDigits != 0 && minimumFractionDigits != 2) {
            throw new UnsupportedOperationException("only values of 0 and 2 are supported for minFraction");
        }

        NumberFormat formatter;

        if (!showCurrencySymbol) {
            formatter = NumberFormat.getNumberInstance(Locale.US);
            formatter.setGroupingUsed(useGroups);
        } else {
            formatter = NumberFormat.getCurrencyInstance(Locale.US);
        }

        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(minimumFractionDigits);

        //remove any $, separators and whitespace from the amount and if it's empty change it to the min value
        String cleanAmount = amount.replaceAll("[$,.\\s]","");
        if(TextUtils.isEmpty(cleanAmount)) {
            cleanAmount = String.valueOf(minValue);
        }

        //set the current scale to be two decimals with rounding
        BigDecimal value = new BigDecimal(cleanAmount).setScale(2, BigDecimal.ROUND_FLOOR);

        //if the original has a decimal point then we know they are using decimals so shift by the digits after it
        if(amount.contains(".")) {
            value = value.divide(BigDecimal.TEN.pow(amount.substring(amount.lastIndexOf('.') + 1).replaceAll("\\D", "").length()),BigDecimal.ROUND_FLOOR);
        }

        //the value should be between both min and max
        if(value.doubleValue() < minValue) {
            value = new BigDecimal(minValue);
        }

        if(value.doubleValue() > maxValue) {
            value = new BigDecimal(maxValue);
        }

        //format the final value to a string
        String res = formatter.format(value);

        //any fraction digits under 2 needs to be handled manually because NumberFormat doesn't always consistently
        //add the last 0 after the decimal, if at all
        if(minimumFractionDigits < 2 ) {
            int len = res.length();
            int decimalIdx = res.indexOf(".");
            if(decimalIdx > 0) {
                if(decimalIdx == len-2) {
                    res += "0";
                }
            }
        }

        // Without decimal prices, grouping commas are dropped: "$1,234" becomes "$1234".
        if (!DefaultBuildRules.getInstance().isApplicationUsingDecimalPrices()) {
            if (res.contains(",")) {
                res = res.replace(",", "");
            }
        }

        return res;
    }

    /**
     * Converts CurrencyValue object into string by using the default locale's currency format with ability to use not two decimals in fraction part
     */
    public static String formatPriceString(CurrencyValue amount, boolean canShowDecimal) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        // The currency comes from the value's code, and the symbol placement from the default
        // locale. Currency.getInstance throws IllegalArgumentException for an unknown code.
        Currency currency = Currency.getInstance(amount.getCurrencyCode());
        formatter.setCurrency(currency);

        BigDecimal value = new BigDecimal(amount.getValue());

        if (!canShowDecimal) {
            // Decimals are hidden only for whole amounts. "12.00" shows as 12, but "12.50" keeps
            // its fraction.
            if (value.doubleValue() == value.intValue()) {
                formatter.setMinimumFractionDigits(0);
                formatter.setMaximumFractionDigits(0);
            }
        }

        String res = formatter.format(value);

        if (!DefaultBuildRules.getInstance().isApplicationUsingDecimalPrices()) {
            if (res.contains(",")) {
                res = res.replace(",", "");
            }
        }

        return res;
    }

    /**
     * Make currency string from price value (use currency format with two decimals in fraction part).
     */
    public static String getCurrencyString(String price) {
        String res = price;
        double minPrice = 0;
        double maxPrice = 99999999999.99d;
        boolean showCurrencySymbol = true;
        try {
            res = validateAndFormatPriceString(price, minPrice, maxPrice, showCurrencySymbol);
        } catch (Exception e) {
            Log.w(Utils.TAG, "Unable to parse price into currency : " + e.getMessage());
        }
        return res;
    }

    /**
     * Converts string to currency string without decimals.
     */
    public static String getSimpleCurrencyString(String price) {
        String res = price;
        double minPrice = 0;
        double maxPrice = 99999999999.99d;
        int minimumFractionDigits = 0;
        boolean showCurrencySymbol = true;
        boolean useGroups = true;
        try {
            res = validateAndFormatPriceString(price, minPrice, maxPrice, minimumFractionDigits, showCurrencySymbol, useGroups);
        } catch (NumberFormatException e) {
            Log.w(Utils.TAG, "failed to build simple currency string:" + e.getMessage());
        }
        return res;
    }

    /**
     * Converts currency value to currency string without decimals.
     */
    public static String getSimpleCurrencyString(CurrencyValue currencyValue) {
        return formatPriceString(currencyValue, false);
    }

    /**
     * Converts auction item price string to currency string without decimals.
     */
    public static String getSimpleCurrencyString(String value, AuctionLotSummaryEntry auction) {
        CurrencyValue curr = new CurrencyValue(value, auction.getCurrencyCode());
        return getSimpleCurrencyString(curr);
    }

    /**
     * Converts auction item price string to currency string without decimals.
     * For AuctionSummaryEntry.
     */
    public static String getSimpleCurrencyString(String value, AuctionSummaryEntry auction) {
        CurrencyValue curr = new CurrencyValue(value, auction.getCurrencyCode());
        return getSimpleCurrencyString(curr);
    }

    /**
     * Converts string to price string without decimals and currency symbol
     */
    public static String getSimplePriceString(String price) {
        String res = price;
        double minPrice = 0;
        double maxPrice = 99999999999.99d;
        int minimumFractionDigits = 0;
        boolean showCurrencySymbol = false;
        boolean useGroups = true;
        try {
            res = validateAndFormatPriceString(price, minPrice, maxPrice, minimumFractionDigits, showCurrencySymbol, useGroups);
        } catch (NumberFormatException e) {
            Log.w(Utils.TAG, "failed to build simple price string:" + e.getMessage());
        }
        return res;
    }

}
