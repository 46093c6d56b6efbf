/*
 * Collects a credit card's number, name, expiry and CVV, and sends them with the billing address
 * to UserController.saveCreditCard. With a card argument the form edits that card: its number is
 * shown as card info, locked, and left out of the request. Without one it registers a new card.
 * The name is prefilled on first creation only, from the customer argument or else the stored
 * profile.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Form for a new credit card, billed to the given address, in the name of the customer (or of
 * the profile). Save sends it through UserController; the host shows the result (UserUpdateEvent).
 */
public class CreditCardRegistrationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each argument may be null. A null card means a new card; a null customer falls back to the
     * profile name.
     */
    private static final String ARG_CUSTOMER = "customer";
    private static final String ARG_ADDRESS = "address";
    private static final String ARG_CARD = "card";

    private EditText mTxtNumber;
    private EditText mTxtName;
    private EditText mTxtMonth;
    private EditText mTxtYear;
    private EditText mTxtCvv;

    public static CreditCardRegistrationFragment newInstance(UpdateCustomerRequest customer, AddressEntry address) {
        return withArguments(new CreditCardRegistrationFragment(), customer, address, null);
    }

    /**
     * Generic so a subclass gets its own type back with the same argument keys.
     */
    static <T extends CreditCardRegistrationFragment> T withArguments(T fragment, UpdateCustomerRequest customer,
                                                                      AddressEntry address, CreditCardEntry card) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_CUSTOMER, customer);
        args.putParcelable(ARG_ADDRESS, address);
        args.putParcelable(ARG_CARD, card);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "CreditCardRegistrationScreen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_credit_card, container, false);
        mTxtNumber = (EditText) root.findViewById(R.id.txtCardNumber);
        mTxtName = (EditText) root.findViewById(R.id.txtCardName);
        mTxtMonth = (EditText) root.findViewById(R.id.txtExpiryMonth);
        mTxtYear = (EditText) root.findViewById(R.id.txtExpiryYear);
        mTxtCvv = (EditText) root.findViewById(R.id.txtCvv);
        root.findViewById(R.id.btnSave).setOnClickListener(this);
        // Only on first creation, so a name restored after recreation is not overwritten. A null
        // customer and null profile leave the field empty.
        if (savedInstanceState == null) {
            UpdateCustomerRequest customer = getArguments().getParcelable(ARG_CUSTOMER);
            CustomerDetailRecord profile = getUserController().getUserProfile();
            mTxtName.setText(customer != null ? customer.given_name + " " + customer.family_name
                    : profile != null ? profile.getName() : null);
        }
        CreditCardEntry card = getArguments().getParcelable(ARG_CARD);
        if (card != null) {
            // Editing: the number stays, shown as the card's text.
            mTxtNumber.setText(card.getCardInfo());
            mTxtNumber.setEnabled(false);
        }
        return root;
    }

    @Override
    public void onClick(View view) {
        CreditCardEntry card = getArguments().getParcelable(ARG_CARD);
        // Every field is required. The first empty one gets the error and nothing is sent.
        EditText[] required = {mTxtNumber, mTxtName, mTxtMonth, mTxtYear, mTxtCvv};
        for (EditText field : required) {
            if (!ValidateUtil.validateTextFieldNonEmpty(field)) {
                ValidateUtil.setError(field, getString(R.string.fill_all_fields));
                return;
            }
        }
        Map<String, Object> fields = new HashMap<String, Object>();
        if (card == null) {
            // Sent only for new cards, with every non-digit removed: "4111 1111-1111 1111" becomes
            // "4111111111111111".
            fields.put("card_number", mTxtNumber.getText().toString().replaceAll("\\D", ""));
        }
        fields.put("name_on_card", mTxtName.getText().toString());
        fields.put("expiry_month", mTxtMonth.getText().toString());
        fields.put("expiry_year", mTxtYear.getText().toString());
        fields.put("cvv", mTxtCvv.getText().toString());
        // The billing address from the arguments is sent as the parcelable object itself.
        fields.put("billing_address", getArguments().getParcelable(ARG_ADDRESS));
        hideKeyboard();
        getBaseActivity().setToolbarProgressBarVisibility(true);
        // A null id asks for a new card; otherwise the stored card with that id is updated.
        getUserController().saveCreditCard(card != null ? card.getCreditCardId() : null, fields);
    }
}
