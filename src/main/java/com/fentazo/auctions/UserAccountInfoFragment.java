/*
 * Shows a customer's name, home street line and country plus a grid of credit cards, and hands
 * card and address actions to the host activity through Callbacks. The record comes first from the
 * fragment arguments and is replaced by the controller's profile whenever refreshUserData runs: on
 * resume, on each click of the add-card or edit-address rows, and when a UserProfileRefreshedEvent
 * arrives over EventBus. Events are received only between onStart and onStop. Each refresh
 * rebuilds the card adapter, so the grid follows the current record, and card taps reported by the
 * adapter update that record before it goes to the activity.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fentazo.auctions.adapter.CreditCardListAdapter;
import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.ui.widget.ExpandedGridView;
import com.fentazo.auctions.util.BaseFragment;

import de.greenrobot.event.EventBus;

public class UserAccountInfoFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, CreditCardListAdapter.OnCreditCardSelectedListener {

    public static final String SCREEN_NAME     = "UserAccountInfoScreen";

    /**
     * Bundle key under which newInstance stores the parcelable record that onCreate reads back.
     */
    public  static final String KEY_USER_RECORD = "user_record";

    /**
     * Set only when the attached activity implements Callbacks; otherwise it stays null and every
     * click that would notify the activity does nothing.
     */
    private Callbacks             mCallbacks;
    /**
     * Record on screen; it is replaced only by a non-null controller profile and never set back to
     * null, so a missing profile keeps the previous record.
     */
    private CustomerDetailRecord  mUserRecord;
    private CreditCardListAdapter mCreditCardListAdapter;
    private ExpandedGridView      mExpandedGridView;


    /**
     * Stores the record in the fragment arguments, which the framework keeps when it re-creates
     * the fragment.
     */
    public static UserAccountInfoFragment newInstance(CustomerDetailRecord userRecord) {
        UserAccountInfoFragment f = new UserAccountInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_RECORD, userRecord);
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The record passed in is shown until the controller has a profile.
        if (getArguments() != null) {
            mUserRecord = getArguments().getParcelable(KEY_USER_RECORD);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a profile the controller obtained while the
        // fragment was paused is shown.
        refreshUserData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must stay paired with the unregister in onStop, so a stopped fragment gets no events and
        // is never registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_account_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById(R.id.account_info_add_c_card_layout).setOnClickListener(this);
        findViewById(R.id.account_info_edit_shipping_address_layout).setOnClickListener(this);

        // The grid has to be assigned before refreshCardList runs, because that method sets the
        // adapter on it without a null check.
        mExpandedGridView = (ExpandedGridView) findViewById(R.id.account_info_card_list);
        mExpandedGridView.setOnItemClickListener(this);

        // Both calls do nothing while mUserRecord is null: no record was passed in and
        // refreshUserData has not yet run from onResume.
        refreshCardList();
        fillAccountInfo();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getSupportActionBar().setTitle(R.string.my_account_info);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.account_info_add_c_card_layout:
                // Refreshing first hands the activity the controller's latest profile rather than
                // the record passed at creation; mUserRecord can still be null if neither source
                // supplied one.
                refreshUserData();
                if (mCallbacks != null) {
                    mCallbacks.onAddCreditCardSelected(mUserRecord);
                }
                break;
            case R.id.account_info_edit_shipping_address_layout:
                refreshUserData();
                if (mCallbacks != null) {
                    mCallbacks.onEditShippingAddressSelected(mUserRecord);
                }
                break;
        }
    }

    /**
     * Listens for when the user profile is refreshed after opening the account info fragment.
     */
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        // The event's contents are not used; the profile is re-read from the user controller.
        refreshUserData();
    }

    /**
     * If an error occurs while refreshing the user profile, it will fail silently.
     */
    public void onEventMainThread(UserProfileRefreshErrorEvent event) {
        // fail silently
    }

    /**
     * The street line and country are filled only when a home address exists, so a record without
     * one leaves those fields as they were.
     */
    private void fillAccountInfo() {
        if (mUserRecord != null) {
            setAccountInfoParameter(R.id.account_info_user_name, mUserRecord.getName());
            AddressEntry shippingAddress = mUserRecord.getHomeAddress();
            if (shippingAddress != null) {
                setAccountInfoParameter(R.id.account_info_city_and_street, shippingAddress.getAddressLine1());
                setAccountInfoParameter(R.id.account_info_country, shippingAddress.getCountry());
            }
        }
    }

    /**
     * Null or empty values are skipped rather than written, so a field is never cleared; for
     * example a name of "" leaves whatever text the view already had.
     */
    private void setAccountInfoParameter(int textViewId, String value) {
        if (!TextUtils.isEmpty(value)) {
            ((TextView) findViewById(textViewId)).setText(value);
        }
    }


    /**
     * Prefers the controller's profile and falls back to the current record when it returns null,
     * then redraws both the text fields and the card grid.
     */
    private void refreshUserData() {
        CustomerDetailRecord customerDetailRecord = getUserController().getUserProfile();
        if (customerDetailRecord != null) {
            mUserRecord = customerDetailRecord;
        }
        fillAccountInfo();
        refreshCardList();
    }

    private void refreshCardList() {
        if(mUserRecord != null) {
            // A new adapter is built on every call instead of updating the old one, and this
            // fragment is registered again as its card listener.
            mCreditCardListAdapter = new CreditCardListAdapter(getActivity(), mUserRecord.getCreditCards());
            mCreditCardListAdapter.setOnCreditCardSelectedListener(this);
            mExpandedGridView.setAdapter(mCreditCardListAdapter);
        }
    }

    /**
     * Implemented by the host activity; every method receives the fragment's current record.
     */
    public interface Callbacks  {

        public void onAddCreditCardSelected(CustomerDetailRecord user);

        public void onEditCreditCardSelected(CustomerDetailRecord user, String cardId);

        public void onCreditCardSelected(CustomerDetailRecord user, CreditCardEntry card);

        public void onEditShippingAddressSelected(CustomerDetailRecord user);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onCreditCardSelected(CreditCardEntry creditCardEntry) {
        // mUserRecord is non-null here, since the adapter that calls back is built only once a
        // record exists and the record is never reset; the edit callback fires only if the record
        // reports a card after the update.
        mUserRecord.updateCreditCard(creditCardEntry);
        if (mCallbacks != null && mUserRecord.getCreditCard() != null) {
            mCallbacks.onEditCreditCardSelected(mUserRecord, creditCardEntry.getCreditCardId());
        }
    }

    @Override
    public void onCreditCardChecked(CreditCardEntry creditCardEntry) {
        // Unlike the tap path, a checked card is passed on without checking getCreditCard,
        // together with the entry itself.
        mUserRecord.updateCreditCard(creditCardEntry);
        if(mCallbacks != null) {
            mCallbacks.onCreditCardSelected(mUserRecord, creditCardEntry);
        }
    }
}
