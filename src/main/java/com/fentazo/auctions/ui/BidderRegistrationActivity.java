package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.fentazo.auctions.CreditCardRegistrationFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.RegisterToBidFirstStepFragment;
import com.fentazo.auctions.RegisterToBidSecondStepFragment;
import com.fentazo.auctions.event.UserUpdateEvent;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.AuctionRegistrationRequest;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.util.CroutonWrapper;

/**
 * Registers the user to bid on an auction ("auction"): details and address, then card, payment
 * method and terms. The registration is sent through UserController; once the server has it, the
 * screen closes.
 */
public class BidderRegistrationActivity extends ToolbarActivity implements RegisterToBidFirstStepFragment.Callbacks,
        RegisterToBidSecondStepFragment.RegisterToBidListener {

    public static final String ARG_AUCTION = "auction";

    private AuctionSummaryEntry mAuction;

    @Override
    protected int getContentView() {
        return R.layout.activity_account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuction = getIntent().getParcelableExtra(ARG_AUCTION);
        setTitle(mAuction.getTitle());
        if (savedInstanceState == null) {
            onReplaceFragment(RegisterToBidFirstStepFragment.newInstance(getUserProfile()), false);
        }
    }

    @Override
    public void onNextClick(UpdateCustomerRequest customer, AddressEntry address) {
        onReplaceFragment(RegisterToBidSecondStepFragment.newInstance(customer, address), true);
    }

    /** The details and address come from the second step's arguments, as the first step gave them. */
    @Override
    public void onRegisterToBid(CreditCardEntry creditCardEntry, AddressEntry addressEntry, String preferredPaymentMethod) {
        Bundle step = getSupportFragmentManager().findFragmentById(R.id.fragment).getArguments();
        AuctionRegistrationRequest request = new AuctionRegistrationRequest();
        request.updateCustomerRequest = step.getParcelable(RegisterToBidSecondStepFragment.ARG_UPDATE_CUSTOMER_REQUEST);
        request.shippingAddress = addressEntry != null ? addressEntry : (AddressEntry) step.getParcelable(RegisterToBidSecondStepFragment.ARG_SHIPPING_ADDRESS);
        setToolbarProgressBarVisibility(true);
        getUserController().registerToAuction(mAuction.getId(), request, creditCardEntry.getCreditCardId(), preferredPaymentMethod);
    }

    /** A saved card goes back to the card choice; a registration closes the screen. */
    public void onEventMainThread(UserUpdateEvent event) {
        setToolbarProgressBarVisibility(false);
        Fragment step = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (event.error != null) {
            CroutonWrapper.showAlert(this, event.error.getMessage());
        } else if (step instanceof CreditCardRegistrationFragment) {
            getSupportFragmentManager().popBackStack();
        } else if (step instanceof RegisterToBidSecondStepFragment) {
            Toast.makeText(this, getString(R.string.bidder_registration_done, mAuction.getTitle()), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
