package com.fentazo.auctions.svc.node;

/** An amount (decimal string) with its ISO 4217 currency code. */
public class CurrencyValue {
    private final String mValue;
    private final String mCurrencyCode;

    public CurrencyValue(String value, String currencyCode) {
        mValue = value;
        mCurrencyCode = currencyCode;
    }

    public String getValue() { return mValue; }

    public String getCurrencyCode() { return mCurrencyCode; }
}
