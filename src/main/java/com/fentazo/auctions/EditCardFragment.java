package com.fentazo.auctions;

import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;

/**
 * Changes a stored card: its name, expiry and security code, billed to the given address. The
 * number cannot change.
 */
public class EditCardFragment extends CreditCardRegistrationFragment {

    public static EditCardFragment newInstance(CreditCardEntry card, AddressEntry address) {
        return withArguments(new EditCardFragment(), null, address, card);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "EditCardScreen";
    }
}
