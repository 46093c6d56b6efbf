/*
 * Picks a drawable by exact, case-sensitive match of the card type against three brand names; any
 * other type, null included, gets the generic card image.
 */
package com.fentazo.auctions.util;

import android.widget.ImageView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.CreditCardEntry;

/**
 * Shows the logo of a credit card's brand.
 */
public class CreditCardImageFactory {

    public static void setCreditCardImage(CreditCardEntry card, ImageView target) {
        String type = card.getCardType();
        target.setImageResource("visa".equals(type) ? R.drawable.ic_card_visa
                : "mastercard".equals(type) ? R.drawable.ic_card_mastercard
                : "amex".equals(type) ? R.drawable.ic_card_amex : R.drawable.ic_card_other);
    }
}
