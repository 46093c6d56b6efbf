/*
 * Shows one auction's catalog. It takes the auction from the intent, gives the header and menu to
 * a presenter, and handles clicks on the jump-to-lot popup and the live badge. A user who is not
 * signed in and taps the badge goes to AuthActivity for a result. A successful sign-in arms
 * mJoinOnProfile, and when the profile later arrives, the join runs again. A known registration
 * then decides the path: declined shows an alert, any other state opens LiveSalesActivity, and no
 * registration opens BidderRegistrationActivity.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.JumpToLotPopup;
import com.fentazo.auctions.util.AuctionLotsActivityPhonePresenter;
import com.fentazo.auctions.util.AuctionLotsActivityPhonePresenterDefaultImpl;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.CroutonWrapper;

/**
 * Catalog of one upcoming auction (ARG_AUCTION): its header over the paged lots, a jump-to-lot
 * search, and the blinking live badge that leads into the live sale.
 */
public class AuctionLotsActivity extends CatalogBaseActivity implements View.OnClickListener {

    public static final String ARG_AUCTION = "auction";

    private AuctionLotsActivityPhonePresenter mPresenter;
    private JumpToLotPopup mJumpToLotPopup;
    /**
     * onActivityResult matches this code to tell the sign-in started by the live badge apart from
     * other results.
     */
    private static final int REQUEST_SIGN_IN_TO_JOIN = 123;
    /** Signed in from the live badge: the join goes on once the user's registrations are known. */
    private boolean mJoinOnProfile;

    @Override
    protected int getContentView() {
        return R.layout.activity_catalog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuDrawerEnabled(false);
        // The auction must be set before the presenter is built, because the presenter receives it
        // in its constructor.
        mAuction = getIntent().getParcelableExtra(ARG_AUCTION);
        mJumpToLotPopup = (JumpToLotPopup) findViewById(R.id.jumpToLotPopup);
        mJumpToLotPopup.setOnClickListener(this);
        mPresenter = new AuctionLotsActivityPhonePresenterDefaultImpl(this, mAuction);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applies fragment transactions already queued, so the presenter works on attached header
        // fragments.
        getSupportFragmentManager().executePendingTransactions();
        mPresenter.initHeaderFragmentManager();
    }

    @Override
    protected boolean createCatalogOptionsMenu(Menu menu) {
        mPresenter.createCatalogOptionsMenu(menu);
        // Returning true lets the menu the presenter built be shown.
        return true;
    }

    public void updateJumpToLotPopupText(String text) {
        mJumpToLotPopup.parseText(text);
    }

    public void showJumpToLopPopup() {
        // Clears the previous text so the popup opens empty.
        mJumpToLotPopup.parseText("");
        mJumpToLotPopup.setVisibility(View.VISIBLE);
    }

    public void hideJumpToLopPopup() {
        mJumpToLotPopup.setVisibility(View.GONE);
    }

    /** Restarts the lot list at the typed lot number; other text is ignored. */
    public void jumpToLot(String lotNumber) {
        hideJumpToLopPopup();
        // The empty check comes first because isDigitsOnly("") is true. "12" jumps to lot 12,
        // while "12a" or null only hides the popup.
        if (!TextUtils.isEmpty(lotNumber) && TextUtils.isDigitsOnly(lotNumber)) {
            getLotQueryFragment().jumpToLot(Integer.valueOf(lotNumber), mAuction);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jumpToLotPopup) {
            // The popup's lot number holds only while its arrow shows a parsed number.
            boolean typed = mJumpToLotPopup.findViewById(R.id.view_jumptolot_imageview).getVisibility() == View.VISIBLE;
            // Passing null when no number was parsed makes jumpToLot hide the popup and do nothing
            // else.
            jumpToLot(typed ? String.valueOf(mJumpToLotPopup.getLotNumber()) : null);
        } else if (v.getId() == R.id.live_now_clickable_badge) {
            joinLiveSale();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful sign-in arms the flag; a cancelled one leaves the user on the catalog.
        if (requestCode == REQUEST_SIGN_IN_TO_JOIN && resultCode == RESULT_OK) {
            mJoinOnProfile = true;
        }
    }

    @Override
    protected void onUserProfileAvailable(CustomerDetailRecord data) {
        // super runs first, so the base class handles the new profile before the join reads the
        // registration.
        super.onUserProfileAvailable(data);
        if (mJoinOnProfile) {
            // Cleared before joining so that a later profile update does not start the join again.
            mJoinOnProfile = false;
            joinLiveSale();
        }
    }

    /** Signed out: sign in first. Registered (approved or pending): the live room. Else register. */
    private void joinLiveSale() {
        if (!AuthController.getInstance().isRegistered()) {
            Intent intent = new Intent(this, AuthActivity.class);
            // Asks AuthActivity to return to this screen, so the result comes back to
            // onActivityResult.
            intent.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
            startActivityForResult(intent, REQUEST_SIGN_IN_TO_JOIN);
            return;
        }
        RegistrationEntry registration = getUserController().getAuctionRegistration(mAuction.getId());
        // Only a declined registration stops here; any other state goes on to the live room.
        if (registration != null && registration.getPendingRegistrationState() == RegistrationEntry.PendingRegistrationState.DECLINED) {
            CroutonWrapper.showAlert(this, R.string.registration_declined);
            return;
        }
        Intent intent = new Intent(this, registration != null ? LiveSalesActivity.class : BidderRegistrationActivity.class);
        // The literal matches ARG_AUCTION's value.
        intent.putExtra("auction", mAuction);
        startActivity(intent);
    }
}
