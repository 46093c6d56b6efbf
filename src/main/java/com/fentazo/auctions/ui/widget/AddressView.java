/*
 * Provides a compound address form whose state input switches between a spinner of US or Canadian
 * regions and a free-text field, depending on the current country. Country is tracked as a display
 * name plus a code. Comparisons use Locale.US and Locale.CANADA display names, which follow the
 * device's default locale, so callers must pass names in that same form. setCountry and
 * setAddressEntry update the country and then refresh the region list, the field visibility and
 * the postal hint. getAddressEntry runs validateFields first and builds an entry only when every
 * check passes.
 */
package com.fentazo.auctions.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.adapter.EmptyItemSpinnerAdapter;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.ValidateUtil;

import java.util.Locale;

/**
 * Widget that is a component for the address fields
 * and has logic to correctly apply during state switches
 */
public class AddressView extends LinearLayout {

    private EditText mTxtAddressLine1, mTxtAddressLine2;

    private EditText mTxtAddressCity;

    private Spinner mSpinnerState;

    private EditText mTxtAddressState;

    private EditText mTxtAddressPostalCode;

    private Context mContext;

    private TextView mTxtCountry;

    /**
     * This starts at 0, which no resource id equals, so the first setProperStatesArray call always
     * installs an adapter.
     */
    private int mArrayId;

    /** Full country name */
    private String mCountry;

    /**
     * This holds an ISO country code such as "US", and it can be null until getAddressEntry fills
     * in the US default.
     */
    private String mCountryCode;

    public AddressView(Context context) {
        this(context, null);
    }

    public AddressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with attach set to true returns this layout itself, so the lookups below
        // search this view's children.
        final View view = inflater.inflate(R.layout.view_address_fields, this, true);

        mTxtAddressLine1 = (EditText) view.findViewById(R.id.txtAddressLine1);
        mTxtAddressLine2 = (EditText) view.findViewById(R.id.txtAddressLine2);

        mTxtAddressCity = (EditText) view.findViewById(R.id.txtCity);

        mTxtAddressState = (EditText) view.findViewById(R.id.txtState);
        mTxtAddressPostalCode = (EditText) view.findViewById(R.id.txtPostalCode);

        mTxtCountry = (TextView) view.findViewById(R.id.txtCountry);
        mSpinnerState = (Spinner) view.findViewById(R.id.spinnerState);
        mContext = context;

        // Default US is set for start of anything
        mCountry = Locale.US.getDisplayCountry();
        mCountryCode = Locale.US.getCountry();

        // Set hint that is used for US is "zip code", but other countries are postal code
        setProperPostalCodeHint();

        // Both this call and the hint call read mCountry, so the US default must be assigned
        // first.
        setProperStatesArray();
    }

    /**
     * A null country name falls back to US, but a null code is stored as given. The name is also
     * written to the country label, which getAddressEntry later reads.
     */
    public void setCountry(String country, String countryCode) {
        mCountry = country;
        if (mCountry == null) {
            mCountry = Locale.US.getDisplayCountry();
        }

        mCountryCode = countryCode;

        setProperStatesArray();
        setSpinnerVisible(mCountry);
        setProperPostalCodeHint();
    }
    
    public void setAddressEntry(AddressEntry addressEntry) {
        if(addressEntry == null) {
            return;
        }

        if (mTxtAddressLine2.getVisibility() == VISIBLE) {
            mTxtAddressLine1.setText(addressEntry.getAddressLine1());
            if (addressEntry.getAddressLine2() != null)
                mTxtAddressLine2.setText(addressEntry.getAddressLine2());
        } else {
            String addressLines = addressEntry.getAddressLine1();
            addressLines += addressEntry.getAddressLine2() != null ? "/" + addressEntry.getAddressLine2() : "";

            mTxtAddressLine1.setText(addressLines);
        }

        mTxtAddressCity.setText(addressEntry.getLocality());
        // The country can become null here. The null check at the condition below must come before
        // hasState, which dereferences mCountry.
        mCountry = addressEntry.getCountry();
        mCountryCode = addressEntry.getCountryCode();

        setProperStatesArray();
        setSpinnerVisible(addressEntry.getCountry());
        String country = addressEntry.getCountry();
        if (country != null && hasState()) {
            // stateIndex returns a spinner position that is shifted by one to allow for the empty
            // first item.
            mSpinnerState.setSelection(stateIndex(addressEntry.getState()));
        } else {
            mTxtAddressState.setText(addressEntry.getState());
        }
        mTxtAddressPostalCode.setText(addressEntry.getPostalCode());
    }

    /**
     * This returns null when validation fails, and by then the field errors or alert have already
     * been shown.
     */
    public AddressEntry getAddressEntry() {
        if(!validateFields()) {
            return null;
        }

        AddressEntry entry = new AddressEntry();
        // Every entry built here is typed "home".
        entry.setType("home");

        String addressLine1 = mTxtAddressLine1.getText().toString();
        entry.setAddressLine1(addressLine1);

        String addressLine2 = mTxtAddressLine2.getText().toString();
        entry.setAddressLine2(addressLine2);

        String addressCity = mTxtAddressCity.getText().toString();
        entry.setLocality(addressCity);

        // State fields
        if (mCountry == null) {
            mCountry = Locale.US.getDisplayCountry();
        }

        boolean isDataFromSpinner = false;

        // The state value is read from the spinner for US and Canada and from the text field for
        // every other country.
        if (mCountry.equals(Locale.US.getDisplayCountry()) ||
                mCountry.equals(Locale.CANADA.getDisplayCountry())) {
            isDataFromSpinner = true;
        }

        // set State data
        String addressState = isDataFromSpinner ?
                mSpinnerState.getSelectedItem().toString() :
                mTxtAddressState.getText().toString();

        entry.setState(addressState);

        String addressPostalCode = mTxtAddressPostalCode.getText().toString();
        entry.setPostalCode(addressPostalCode);

        // countryCode fields
        if (mCountryCode == null) {
            mCountryCode = Locale.US.getCountry();
        }

        entry.setCountryCode(mCountryCode);

        // Country fields
        String country = mTxtCountry.getText().toString();
        // The country name comes from the label that setSpinnerVisible fills, not from mCountry.
        entry.setCountry(country);

        return entry;
    }

    /**
     * Sets listener on Country field for type of click should be done.
     * @param listener valid listener
     */
    public void setCountryClickListener(OnClickListener listener) {
        mTxtCountry.setOnClickListener(listener);
    }

    /**
     * Field validator, that could be used for NEXT button click.
     * @return true when all fields were validated
     */
    public boolean validateFields() {
        boolean validated = true;

        // First Address Line
        if (!ValidateUtil.validateTextFieldNonEmpty(mTxtAddressLine1)) {
            ValidateUtil.setError(mTxtAddressLine1, getContext().getString(R.string.address_view_address_required));
            validated = false;
        } else if (!ValidateUtil.validateTextFieldNonEmpty(mTxtAddressCity)) {
            ValidateUtil.setError(mTxtAddressCity, getContext().getString(R.string.address_view_city_required));
            validated = false;

        } else {
            if (mCountry == null) {
                mCountry = Locale.US.getDisplayCountry();
            }

            //ZIP Code Fields
            if (!ValidateUtil.validateTextFieldNonEmpty(mTxtAddressPostalCode)) {
                ValidateUtil.setError(mTxtAddressPostalCode, getContext().getString(R.string.address_view_postalcode_required));
                validated = false;
            } else if((mSpinnerState.getSelectedItem() == null) && (hasState())) {
                // The state error is shown as an alert on the host activity, so the widget's
                // context must be an Activity or the cast throws.
                CroutonWrapper.showAlert((Activity) getContext(), getContext().getString(R.string.address_view_select_state_required));
                validated = false;
            }
        }

        return validated;
    }

    /**
     * Helper method that searches for the corresponding state in states array
     * @param s - string of given State to search for
     * @return index of a match, -1 if no match
     */
    private int stateIndex(String s) {
        // The adapter is refreshed first so the array searched matches the one the spinner shows
        // for the current country.
        setProperStatesArray();
        String[] statesList = getResources().getStringArray(mArrayId);

        int index = -1;

        // Cycle through states array and finding match;
        // add one for the empty first spinner item
        for (int i = 0; i < statesList.length; i++) {
            String state = statesList[i];
            if (state.equalsIgnoreCase(s)) {
                // A match at i = 0 yields position 1, because position 0 is the placeholder item;
                // the match ignores case.
                index = i + 1;
                break;
            }
        }

        return index;
    }

    /**
     * Helper that set proper visibility for State Field.
     * of the given country
     * @param pCountry country
     */
    private void setSpinnerVisible(String pCountry) {
        // A null country leaves the label and both field visibilities unchanged.
        if (pCountry != null) {
            mTxtCountry.setText(pCountry);
            if (pCountry.equals(Locale.US.getDisplayCountry()) ||
                    pCountry.equals(Locale.CANADA.getDisplayCountry())) {
                mSpinnerState.setVisibility(View.VISIBLE);
                mTxtAddressState.setVisibility(View.GONE);
            } else {
                mSpinnerState.setVisibility(View.GONE);
                mTxtAddressState.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Selects State array that is used for US or Canada
     */
    private void setProperStatesArray() {
        // See if states should be changed
        if (mArrayId != getProperArrayId()) {
            // The adapter is rebuilt only when the array changes. Switching between two
            // non-Canadian countries, such as US and Mexico, keeps the current adapter and
            // selection.
            mArrayId = getProperArrayId();

            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    mContext,
                    mArrayId,
                    android.R.layout.simple_spinner_item);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // The wrapper adds a "State" placeholder entry, which stateIndex's offset relies on.
            mSpinnerState.setAdapter(new EmptyItemSpinnerAdapter(adapter, "State"));
        }
    }

    private int getProperArrayId() {
        // Every country other than Canada uses the US list, including countries that show the
        // free-text field.
        int tempArrayId = R.array.states;
        if (mCountry != null && mCountry.equals(Locale.CANADA.getDisplayCountry())) {
            tempArrayId = R.array.states_canada;
        }

        return tempArrayId;
    }

    /**
     * Only the exact US display name gets the zip code hint, so Canada and all other countries get
     * the postal code hint. mCountry must be non-null here.
     */
    private void setProperPostalCodeHint() {
        if (mCountry.equals(Locale.US.getDisplayCountry())) {
            mTxtAddressPostalCode.setHint(getContext().getString(R.string.registration_address_zip_code));
        } else {
            mTxtAddressPostalCode.setHint(getContext().getString(R.string.registration_address_postal_code));
        }
    }

    /**
     * This expects mCountry to be non-null; the callers shown either guard it or assign the US
     * default first.
     */
    public boolean  hasState() {
        return mCountry.equals(Locale.US.getDisplayCountry())
                || mCountry.equals(Locale.CANADA.getDisplayCountry());
    }
}
