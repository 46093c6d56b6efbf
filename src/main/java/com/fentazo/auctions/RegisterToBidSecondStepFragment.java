/*
 * Runs the second step of bidder registration: lists the user's saved credit cards as selectable
 * rows, offers an optional preferred payment method, terms and age checkboxes, then hands the
 * chosen card, the shipping address and a payment method id to the hosting activity. The address
 * and customer request come in through the argument Bundle built by newInstance, are read in
 * onCreate and are passed on to the add-card and edit-card fragments. Views are wired in
 * onActivityCreated, and card rows are rebuilt from the user profile on every onResume. The
 * selected row is kept as a View whose tag holds its CreditCardEntry.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.ui.WebViewActivity;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CreditCardImageFactory;
import com.fentazo.auctions.util.DefaultBuildRules;

import java.util.List;

/**
 * A fragment that asks user for credit card. Allows user to edit future credit card payment method or add new one
 * <ul>
 * Creation parameters:
 * <li> Updated Customer Request {@link #newInstance(UpdateCustomerRequest, AddressEntry)}
 * <li> Shipping address {@link #newInstance(UpdateCustomerRequest, AddressEntry)}
 * </ul>
 *
 */
public class RegisterToBidSecondStepFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
        /**
         * Class simple name, also used as the prefix of both argument keys below.
         */
        private static final String TAG = RegisterToBidSecondStepFragment.class.getSimpleName();

        public static final String ARG_SHIPPING_ADDRESS = TAG + ".key_shipping_address";
        public static final String ARG_UPDATE_CUSTOMER_REQUEST = TAG + ".upadate_customer_request";

        /**
         * Read from the arguments in onCreate and stays null when no arguments were set; forwarded
         * only to the add-card fragment.
         */
        private UpdateCustomerRequest mUpdateCustomerRequest;
        /**
         * Shipping address from the arguments; forwarded to the add-card and edit-card fragments
         * and to the listener on registration.
         */
        private AddressEntry mAddressEntry;
        /**
         * Holds one inflated row per saved card; emptied and refilled by prepareUserCreditCardList
         * on each resume.
         */
        private LinearLayout mUserCreditCardsContainer;
        /**
         * Currently selected credit card view
         */
        private View mSelectedCreditCard;
        /**
         * When the build rules disable preferred payment methods it is hidden but still gets its
         * adapter, so getPreferredPaymentMethod reads its position either way.
         */
        private Spinner mPreferredPaymentMethod;
        /**
         * Either checkbox is null when the layout has no such view; validateCheckboxes passes when
         * both are null.
         */
        private CheckBox mTerms;
        private CheckBox mAge;
        /**
         * Set in onAttach from the host activity; receives the completed registration.
         */
        private RegisterToBidListener mListener;

        /**
         * Both values go into the argument Bundle, which Android restores when it re-creates the
         * fragment, so onCreate can always read them back.
         */
        public static RegisterToBidSecondStepFragment newInstance(UpdateCustomerRequest updateCustomerRequest, AddressEntry entry) {
                RegisterToBidSecondStepFragment fragment = new RegisterToBidSecondStepFragment();
                Bundle args = new Bundle();
                args.putParcelable(ARG_SHIPPING_ADDRESS, entry);
                args.putParcelable(ARG_UPDATE_CUSTOMER_REQUEST, updateCustomerRequest);
                fragment.setArguments(args);

                return fragment;
        }

        @Override
        protected String getAnalyticsScreenName() {
                return "Register to bid second step";
        }

        @Override
        public void onAttach(Activity activity) {
                super.onAttach(activity);
                // A host that does not implement RegisterToBidListener fails here, at attach, with
                // a RuntimeException naming the activity, rather than later when register is
                // clicked.
                try {
                        mListener = (RegisterToBidListener) activity;
                } catch (ClassCastException e) {
                        throw new RuntimeException(activity.getClass().getSimpleName() + " must implement "
                                + RegisterToBidListener.class.getSimpleName());
                }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Bundle args = getArguments();
                // With no arguments both fields stay null and are passed on as null.
                if (args != null) {
                        mAddressEntry = (AddressEntry) args.get(ARG_SHIPPING_ADDRESS);
                        mUpdateCustomerRequest = (UpdateCustomerRequest) args.get(ARG_UPDATE_CUSTOMER_REQUEST);
                }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                return inflater.inflate(R.layout.fragment_register_to_bid_second_step, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
                super.onActivityCreated(savedInstanceState);

                // Views are looked up here, after onCreateView has inflated the layout; the
                // spinner must be assigned before preparePreferredPaymentMethodView, and the
                // checkboxes are assigned inside initCheckboxes, which validateCheckboxes relies
                // on.
                mUserCreditCardsContainer = (LinearLayout) findViewById(R.id.registration_user_credit_card);
                mPreferredPaymentMethod = (Spinner) findViewById(R.id.registrationPrefPaymentMethod);

                // When the feature is off, the header, spinner, description and underline are
                // hidden together.
                if (!DefaultBuildRules.getInstance().isPreferredPaymentMethodEnabled()) {
                        findViewById(R.id.registrationPrefPaymentMethodHeader).setVisibility(View.GONE);
                        findViewById(R.id.registrationPrefPaymentMethod).setVisibility(View.GONE);
                        findViewById(R.id.registrationPrefPaymentMethodDesc).setVisibility(View.GONE);
                        findViewById(R.id.registrationPrefPaymentMethodUnderline).setVisibility(View.GONE);
                }

                findViewById(R.id.registration_add_new_card).setOnClickListener(this);
                findViewById(R.id.registration_btn_register).setOnClickListener(this);

                preparePreferredPaymentMethodView();
                initCheckboxes();
        }

        @Override
        public void onResume() {
                super.onResume();
                // Rebuilt on each resume, not only on creation, so the list follows the current
                // profile whenever this screen comes back into view; onActivityCreated has already
                // assigned the container by then.
                prepareUserCreditCardList();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }

        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.registration_add_new_card:
                        // Opens the new-card form, passing along the same request and address this
                        // fragment received.
                        replaceFragment(CreditCardRegistrationFragment.newInstance(mUpdateCustomerRequest, mAddressEntry), true);
                        break;
                case R.id.registration_btn_register:
                        // Checkbox rules are checked before the card, so failing them shows the
                        // fill-all-fields toast even when no card is selected.
                        if (validateCheckboxes()) {
                                CreditCardEntry selectedCard = null;
                                // No row is selected when the profile has no cards or the saved
                                // selection matched none; a selected row whose tag is null also
                                // counts as no card.
                                if (mSelectedCreditCard != null) {
                                        selectedCard = (CreditCardEntry) mSelectedCreditCard.getTag();
                                }

                                if (selectedCard != null) {
                                        // Hands the card, the address and the payment method id
                                        // mapped from the spinner position to the host activity.
                                        mListener.onRegisterToBid(selectedCard, mAddressEntry,getPreferredPaymentMethod());
                                } else {
                                        showToast(getString(R.string.credit_card_not_selected));
                                }
                        } else {
                                showToast(getString(R.string.fill_all_fields));
                        }
                        break;
                }
        }

        private void prepareUserCreditCardList() {
                // Clearing first keeps repeated resumes from stacking duplicate rows.
                mUserCreditCardsContainer.removeAllViews();

                // The old selection's entry is taken from its tag before the reference is dropped,
                // so the matching rebuilt row can be selected.
                CreditCardEntry selectedCreditCard = null;
                if (mSelectedCreditCard != null) {
                        selectedCreditCard = (CreditCardEntry) mSelectedCreditCard.getTag();
                }
                // Only a rebuilt row holds the selection again; the old row is gone.
                mSelectedCreditCard = null;

                List<CreditCardEntry> entries = getUserController().getUserProfile().getCreditCards();
                // A null card list adds no rows and leaves the divider as the layout set it; an
                // empty list shows the divider with no rows.
                if (entries != null) {
                        findViewById(R.id.registration_add_new_card_divider).setVisibility(View.VISIBLE);

                        for (int i = 0; i < entries.size(); i++) {
                                CreditCardEntry entry = entries.get(i);

                                // Selects the row whose entry equals the saved one, or the first
                                // row when nothing was selected. With cards A, B, C: B saved
                                // selects B; nothing saved selects A; B saved but since removed
                                // selects no row, so register then asks for a card.
                                boolean check = (selectedCreditCard != null && selectedCreditCard.equals(entry))
                                        || (selectedCreditCard == null && i == 0);
                                mUserCreditCardsContainer.addView(inflateUserCardView(entry, check));
                        }
                }
        }

        /**
        * Inflates layout for user credit card
        *
        * @param creditCard credit card entry
        * @param isSelected true if card is selected
        * @return inflated view
        */
        private View inflateUserCardView(final CreditCardEntry creditCard, boolean isSelected) {
                // Inflated against the container for its layout params but not attached; the
                // caller adds it.
                final View creditCardView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_credit_card_item, mUserCreditCardsContainer, false);
                final RadioButton cardSelectedIndicator = (RadioButton) creditCardView.findViewById(R.id.card_selected);
                TextView cardTitle = (TextView) creditCardView.findViewById(R.id.card_title);
                ImageView cardImage = (ImageView) creditCardView.findViewById(R.id.card_image);

                // A null card or null card info leaves the title and image as inflated; the tag is
                // still set below, possibly to null.
                if (creditCard != null && creditCard.getCardInfo() != null) {
                        cardTitle.setText(creditCard.getCardInfo());

                        CreditCardImageFactory.setCreditCardImage(creditCard, cardImage);
                }

                creditCardView.setTag(creditCard);

                // The initially selected row becomes the fragment's selection directly, without
                // going through the click handler.
                if (isSelected) {
                        mSelectedCreditCard = creditCardView;
                        cardSelectedIndicator.setChecked(true);
                }

                // Each indicator sits in its own inflated row, so no RadioGroup links them;
                // exclusivity is kept here by unchecking the previously selected row's indicator.
                cardSelectedIndicator.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // A click leaves a RadioButton checked, so this normally holds;
                                // clicking the row that already holds the selection unchecks and
                                // rechecks its own indicator, leaving it selected.
                                boolean becomeSelected = cardSelectedIndicator.isChecked() && !creditCardView.isSelected();
                                if (becomeSelected) {
                                        // No row is selected when the selected card left the profile.
                                        if (mSelectedCreditCard != null) {
                                                RadioButton indicator = (RadioButton) mSelectedCreditCard.findViewById(R.id.card_selected);
                                                indicator.setChecked(false);
                                        }
                                        cardSelectedIndicator.setChecked(true);
                                        mSelectedCreditCard = creditCardView;
                                }
                        }
                });

                // Opens the edit form for this row's card with the shipping address; the list is
                // rebuilt when this screen resumes.
                creditCardView.findViewById(R.id.card_edit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                replaceFragment(EditCardFragment.newInstance(creditCard, mAddressEntry), true);
                        }
                });

                return creditCardView;
        }

        private void preparePreferredPaymentMethodView() {
                // Spinner positions follow the order of the payment_methods array, which
                // getPreferredPaymentMethod maps by index, so both must change together.
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.payment_methods,
                        android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mPreferredPaymentMethod.setAdapter(adapter);
        }

        private boolean validateCheckboxes() {
                boolean isAgeConfirmation = DefaultBuildRules.getInstance().hasAuctionRegistrationAgeConfirmation();
                // && binds tighter than ||, so this passes when both checkboxes are absent, when
                // terms is checked and no age confirmation is required, or when terms and age are
                // both checked under the age rule. Example: terms checked, age required but
                // unchecked gives false.
                return mTerms == null && mAge == null || mTerms.isChecked() && !isAgeConfirmation || mTerms.isChecked() && isAgeConfirmation && mAge.isChecked();
        }

        private void initCheckboxes() {
                mTerms = (CheckBox) findViewById(R.id.registration_checkbox_terms);
                mAge = (CheckBox) findViewById(R.id.registration_checkbox_age);

                TextView termsMessage = (TextView) findViewById(R.id.registration_terms_message);
                // LinkMovementMethod lets the ClickableSpan in the terms text receive taps.
                termsMessage.setMovementMethod(LinkMovementMethod.getInstance());
                termsMessage.setText(getTermsMessage());

                //Hide the age checkbox when age confirmation is not required
                if (mAge != null && mTerms != null) {
                        // Only applied when both checkboxes exist in the layout.
                        if (!DefaultBuildRules.getInstance().hasAuctionRegistrationAgeConfirmation()) {
                                mAge.setVisibility(View.GONE);
                        }
                }
        }

        /**
        * Builds string message with only term part clickable
        */
        private SpannableStringBuilder getTermsMessage() {
                String msg = getString(R.string.terms_and_conditions_checkbox);
                final String link = getString(R.string.terms_and_conditions);
                // Joins message and link with one space; the span starts after that space and
                // covers only the link. Example: a 10-character message and a 5-character link
                // give a span from 11 to 16.
                SpannableStringBuilder ssb = new SpannableStringBuilder(String.format("%s %s", msg, link));
                // Without terms available the same text is returned with no link.
                if (DefaultBuildRules.getInstance().isTermsAvailable()) {
                        int idx1 = msg.length() + 1;
                        int idx2 = idx1 + link.length();
                        // Exclusive at both ends, so text inserted at either edge does not join
                        // the link.
                        ssb.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                        // Opens the terms page in WebViewActivity with the menu
                                        // drawer turned off.
                                        Intent i = new Intent(getActivity(), WebViewActivity.class);
                                        i.putExtra(WebViewActivity.ARG_MENU_DRAWER_ENABLED, false);
                                        i.putExtra(WebViewActivity.ARG_PAGE, "terms-and-conditions-root");
                                        startActivity(i);
                                }
                        }, idx1, idx2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }

                return ssb;
        }

        /**
        * Gets user preferred payment method
        *
        * @return string representing preferred payment method
        */
        private String getPreferredPaymentMethod() {
                String ID_PAYMENT_METHOD_CREDIT_CARD = "credit_card";
                String ID_PAYMENT_METHOD_WIRE_TRANSFER = "wire_transfer";
                String ID_PAYMENT_METHOD_CHEQUE = "cheque";

                String method;
                // Maps positions 0, 1 and 2 to the credit card, wire transfer and cheque ids; any
                // other position, such as no selection, takes the default branch.
                switch (mPreferredPaymentMethod.getSelectedItemPosition()) {
                case 0:
                        method = ID_PAYMENT_METHOD_CREDIT_CARD;
                        break;
                case 1:
                        method = ID_PAYMENT_METHOD_WIRE_TRANSFER;
                        break;
                case 2:
                        method = ID_PAYMENT_METHOD_CHEQUE;
                        break;
                default:
                        method = "";
                        break;
                }
                return method;
        }

        /**
         * Callback to listen for bidder registration events
         */
        public static interface RegisterToBidListener {
                /**
                 * Called when user completed registration to bid
                 *
                 * @param creditCardEntry the credit card entry
                 * @param addressEntry the address entry
                 * @param preferredPaymentMethod the preferred payment method
                 */
                public void onRegisterToBid(CreditCardEntry creditCardEntry, AddressEntry addressEntry, String preferredPaymentMethod);
        }
}
