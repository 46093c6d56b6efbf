/*
 * Collects the bidder's name, company, phone, title and address as the first registration step and
 * hands them to the host activity. A CustomerDetailRecord passed through newInstance fills the
 * form and sets the starting country. Tapping the country field opens SelectCountryActivity with
 * request code 159, and its result replaces mCountry and mCountryCode. On Next, if validation
 * passes, an UpdateCustomerRequest and the address view's AddressEntry, carrying the chosen
 * country, go to Callbacks.onNextClick. The host must implement Callbacks or onAttach throws.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.fentazo.auctions.adapter.EmptyItemSpinnerAdapter;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.AuctionRegistrationRequest;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.ui.SelectCountryActivity;
import com.fentazo.auctions.ui.widget.AddressView;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.ValidateUtil;

import java.util.Locale;

public class RegisterToBidFirstStepFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = RegisterToBidFirstStepFragment.class.getSimpleName();
    /**
     * Argument key prefixed with the class's simple name.
     */
    private static final String ARG_PROFILE = TAG + ".profile";

    private Callbacks mCallbacks;
    private Spinner mSpinnerTitle;
    private EditText mTxtFirstName;
    private EditText mTxtLastName;
    private EditText mCompanyName;
    private EditText mTxtEmail;
    private EditText mTxtPhone;
    private CustomerDetailRecord mUserProfile;
    private AddressView mAddressView;
    /**
     * The country is that of the profile's home address, else US, until SelectCountryActivity
     * returns another one.
     */
    private String mCountryCode = "US";
    /**
     * Name of the US in the device's default locale, matching the default code.
     */
    private String mCountry = Locale.US.getDisplayCountry();

    /**
     * A null user leaves the form empty and the country at the US default.
     */
    public static RegisterToBidFirstStepFragment newInstance(CustomerDetailRecord user) {
        RegisterToBidFirstStepFragment fragment = new RegisterToBidFirstStepFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_PROFILE, user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected  String getAnalyticsScreenName() {
        return "Register to bid first step";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once, so a country picked later survives the view being built again.
        CustomerDetailRecord user = getArguments() != null ? (CustomerDetailRecord) getArguments().get(ARG_PROFILE) : null;
        // The profile's country is used only when its code is present; the name is copied as it
        // is, even if null.
        if (user != null && user.getHomeAddress() != null && user.getHomeAddress().getCountryCode() != null) {
            mCountry = user.getHomeAddress().getCountry();
            mCountryCode = user.getHomeAddress().getCountryCode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bidder_registration, container, false);
        root.findViewById(R.id.btnNext).setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read again each time the view is built, so the fields are filled from the argument
            // profile.
            mUserProfile = (CustomerDetailRecord) bundle.get(ARG_PROFILE);
        }
        mTxtFirstName = (EditText) root.findViewById(R.id.txtFirstName);
        mTxtLastName = (EditText) root.findViewById(R.id.txtLastName);
        mCompanyName = (EditText) root.findViewById(R.id.txt_company_name);
        mTxtPhone = (EditText) root.findViewById(R.id.txtPhoneNumber);
        mAddressView = (AddressView) root.findViewById(R.id.addressView);
        mSpinnerTitle = (Spinner) root.findViewById(R.id.spinnerTitle);
        mAddressView.setCountryClickListener(this);

        if (mUserProfile != null) {
            mTxtFirstName.setText(mUserProfile.getGivenName());
            mTxtLastName.setText(mUserProfile.getFamilyName());
            mTxtPhone.setText(mUserProfile.getPhoneNumber());
            mCompanyName.setText(mUserProfile.getCompanyName());
            AddressEntry addressEntry = mUserProfile.getHomeAddress();
            if(addressEntry != null) {

                mAddressView.setAddressEntry(addressEntry);
            }
        }

        String[] titleArray = getResources().getStringArray(R.array.title_array);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getBaseActivity(), android.R.layout.simple_spinner_item, titleArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerTitle.setAdapter(new EmptyItemSpinnerAdapter(spinnerArrayAdapter, "Title"));
        // Called after setAddressEntry so the view ends with mCountry and mCountryCode, which
        // include any country picked since onCreate.
        mAddressView.setCountry(mCountry, mCountryCode);

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any host that doesn't implement Callbacks fails here, at attach time.
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        } else {
            throw new UnsupportedOperationException("Activity must implement BidderRegistrationFragment.Callbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached activity; onClick and goToNextPage check for
        // null.
        mCallbacks = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 159 matches the request code used when onClick opens the country picker; the two extras
        // carry the display name and the code.
        if (requestCode == 159 && resultCode == Activity.RESULT_OK) {
            mCountry = data.getStringExtra("key_country_name");
            mCountryCode = data.getStringExtra("key_country_code"); // "US" / "GB" / "DE" etc.

            mAddressView.setCountry(mCountry, mCountryCode);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btnNext:
                goToNextPage();
                break;
            // Clicks reach here from the address view's country field through
            // setCountryClickListener; the picker opens only while attached.
            case R.id.txtCountry:

                if (mCallbacks != null) {
                    Intent intent = new Intent(getActivity(), SelectCountryActivity.class);
                    startActivityForResult(intent, 159);
                }
                break;
        }
    }

    private void goToNextPage() {

        if (validateFields()) {
            AuctionRegistrationRequest update = new AuctionRegistrationRequest();
            UpdateCustomerRequest customerUpdate = new UpdateCustomerRequest();
            customerUpdate.given_name = mTxtFirstName.getText().toString();
            customerUpdate.family_name = mTxtLastName.getText().toString();
            customerUpdate.company_name = mCompanyName.getText().toString();
            customerUpdate.phone_number = mTxtPhone.getText().toString();
            if (mSpinnerTitle.getSelectedItem() != null) {
                customerUpdate.title = mSpinnerTitle.getSelectedItem().toString();
            }

            // The address takes the first name as its name and the country chosen here, replacing
            // whatever country the address view holds.
            AddressEntry address = mAddressView.getAddressEntry();
            address.setAddressName(mTxtFirstName.getText().toString());
            address.setCountry(mCountry);
            address.setCountryCode(mCountryCode);

            update.updateCustomerRequest = customerUpdate;
            update.shippingAddress = address;

            if (mCallbacks != null) {
                mCallbacks.onNextClick(customerUpdate, address);
            }
        }
    }

    /**
     * Checks first name, last name and phone in that order and stops at the first empty one, so
     * each tap sets at most one error. Only then does the address view validate itself, and its
     * result decides. Company name and title are never required.
     */
    private boolean validateFields() {

        boolean valid = false;

        if (!ValidateUtil.validateTextFieldNonEmpty(mTxtFirstName)) {
            ValidateUtil.setError(mTxtFirstName, getString(R.string.bidder_registration_first_name_required));
        } else {
            if (!ValidateUtil.validateTextFieldNonEmpty(mTxtLastName)) {
                ValidateUtil.setError(mTxtLastName, getString(R.string.bidder_registration_last_name_required));
            } else {
                if (!ValidateUtil.validateTextFieldNonEmpty(mTxtPhone)) {
                    ValidateUtil.setError(mTxtPhone, getString(R.string.bidder_registration_phone_required));
                } else {

                    valid = mAddressView.validateFields();
                }
            }
        }

        return valid;
    }

    public interface Callbacks {
        void onNextClick(UpdateCustomerRequest customer, AddressEntry address);
    }

}
