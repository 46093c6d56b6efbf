/*
 * Runs the second registration step: reads first and last name and a shipping address from an
 * AddressView, optionally prefilled from the argument Bundle built by newInstance, and passes them
 * to the activity's UserRegistrationCallback once valid. Tapping the country in the address view
 * starts SelectCountryActivity for a result, and onActivityResult writes the chosen country back
 * into the view.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.ui.SelectCountryActivity;
import com.fentazo.auctions.ui.widget.AddressView;
import com.fentazo.auctions.util.ValidateUtil;

public class RegistrationSecondStepFragmentDefaultImpl extends
        RegistrationSecondStepFragment {

    public static final String ARG_SHIPPING_ADDRESS = "arg_shipping_address";
    /**
     * Request code matched in onActivityResult to pick out the country picker's result.
     */
    private static final int REQUEST_SELECT_COUNTRY = 159;
    /**
     * Set in onAttach; the host activity must implement UserRegistrationCallback.
     */
    protected UserRegistrationCallback mCallback;

    private EditText mFirstName;
    private EditText mLastName;

    protected AddressView mViewShippingAddress;

    public static RegistrationSecondStepFragmentDefaultImpl newInstance(AddressEntry entry) {
        RegistrationSecondStepFragmentDefaultImpl fragment = new RegistrationSecondStepFragmentDefaultImpl();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SHIPPING_ADDRESS, entry);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return RegistrationSecondStepFragmentDefaultImpl.class.getSimpleName();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the callback fails at attach with UnsupportedOperationException.
        if (!(activity instanceof UserRegistrationCallback)) {
            throw new UnsupportedOperationException(
                    "Activity must implement BidderRegistrationFragment.Callbacks");
        }
        mCallback = (UserRegistrationCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_second_step,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the country request updates the address; a cancelled pick
        // leaves it unchanged.
        if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_SELECT_COUNTRY) {
            // Country name and code come back as extras and are set on the address view together.
            String country = data
                    .getStringExtra("key_country_name");
            String countryCode = data
                    .getStringExtra("key_country_code");
            mViewShippingAddress.setCountry(country, countryCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regBtnNext:
                // The address entry is read from the view only after every field has validated.
                if (validateFields()) {
                    String firstName = mFirstName.getText().toString();
                    String lastName = mLastName.getText().toString();

                    mCallback.onShippingAddressFilled(firstName, lastName,
                            mViewShippingAddress.getAddressEntry());
                    hideKeyboard();
                }
                break;
            // Reached through the AddressView's country click listener, which init sets to this
            // fragment.
            case R.id.txtCountry:
                Intent intent = new Intent(getActivity(),
                        SelectCountryActivity.class);
                startActivityForResult(intent,
                        REQUEST_SELECT_COUNTRY);
                break;

        }
    }

    protected void init() {
        findViewById(R.id.regBtnNext).setOnClickListener(this);
        mFirstName = (EditText) findViewById(R.id.regFirstName);
        mLastName = (EditText) findViewById(R.id.regLastName);

        mViewShippingAddress = (AddressView) findViewById(R.id.regAddressView);
        mViewShippingAddress.setCountryClickListener(this);

        // A prefilled address is applied only when arguments exist and hold a non-null entry;
        // otherwise the view keeps its defaults.
        if (getArguments() != null) {
            AddressEntry entry = getArguments().getParcelable(ARG_SHIPPING_ADDRESS);
            if (entry != null) {
                mViewShippingAddress.setAddressEntry(entry);
            }
        }
    }

    private boolean validateFields() {
        // Checks first name, then last name, then the address view; an empty name field gets its
        // field label as the error and the method returns false without validating the address.
        if (!ValidateUtil.validateTextFieldNonEmpty(mFirstName)) {
            ValidateUtil.setError(mFirstName, getString(R.string.registration_first_name));
        } else if (!ValidateUtil.validateTextFieldNonEmpty(mLastName)) {
            ValidateUtil.setError(mLastName, getString(R.string.registration_last_name));
        } else {
            return mViewShippingAddress.validateFields();
        }
        return false;
    }
}
