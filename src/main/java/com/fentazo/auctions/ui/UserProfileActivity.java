/*
 * Shows the profile in R.id.fragment and the upcoming registrations in R.id.registrations, plus an
 * AuthFragment added without a container that handles password changes. The edit screens opened
 * from the profile replace it in R.id.fragment, and the registrations pane is hidden while any of
 * them is on the back stack. Account saves go through the user controller, and a UserUpdateEvent
 * clears the progress bar and closes a finished card or account form. Errors from every path end
 * in onAuthError, which clears the progress bar and shows the message.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.fentazo.auctions.AuthFragment;
import com.fentazo.auctions.ClassicAuctionQueryFragment;
import com.fentazo.auctions.CreditCardRegistrationFragment;
import com.fentazo.auctions.EditCardFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.RegisterToBidFirstStepFragment;
import com.fentazo.auctions.UserAccountInfoFragment;
import com.fentazo.auctions.UserProfileFragment;
import com.fentazo.auctions.UserRegistrationsFragment;
import com.fentazo.auctions.event.UserUpdateEvent;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.AuctionRegistrationRequest;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseDialogFragment;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.MenuDrawerActivity;

import java.util.Collections;

/**
 * The signed-in user's profile, with the auctions they are registered for below it. From here the
 * user edits the account details and address (the register-to-bid form), adds, edits or picks the
 * default credit card, changes the password (through AuthFragment) and logs out.
 */
public class UserProfileActivity extends MenuDrawerActivity implements UserProfileFragment.Callbacks,
        UserAccountInfoFragment.Callbacks, RegisterToBidFirstStepFragment.Callbacks,
        ClassicAuctionQueryFragment.Callbacks, AuthFragment.Listener {

    @Override
    protected int getContentView() {
        return R.layout.activity_user_profile;
    }

    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerOption.PROFILE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fm = getSupportFragmentManager();
        // The three fragments are added only on first creation. After recreation the fragment
        // manager restores them, so adding them again would create duplicates.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(new AuthFragment(), AuthFragment.TAG)
                    .add(R.id.fragment, UserProfileFragment.createInstance(getUserProfile()))
                    .add(R.id.registrations, UserRegistrationsFragment.createInstance(ClassicAuctionQueryFragment.MODE_UPCOMING))
                    .commit();
        }
        // The registrations show beside the profile itself, not beside the screens opened from it.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // An empty back stack means only the profile is showing. Any screen pushed over it
                // hides the pane, and popping back to the profile shows the pane again.
                findViewById(R.id.registrations_pane).setVisibility(fm.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onLogoutButtonClick() {
        // If Home is already in the task, CLEAR_TOP finishes the activities above it. finish()
        // then closes this screen either way.
        logout();
        startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    public void onAddCreditCardSelected(CustomerDetailRecord user) {
        // A null card opens the form for a new card, prefilled with the user's home address.
        onReplaceFragment(CreditCardRegistrationFragment.newInstance(null, user.getHomeAddress()), true);
    }

    @Override
    public void onEditCreditCardSelected(CustomerDetailRecord user, String cardId) {
        onReplaceFragment(EditCardFragment.newInstance(user.getCreditCard(), user.getHomeAddress()), true);
    }

    /** The checked card becomes the default one, first in the list. */
    @Override
    public void onCreditCardSelected(CustomerDetailRecord user, CreditCardEntry card) {
        // Only the "default" field is sent for this card's id; the rest of the card is left to the
        // server.
        getUserController().saveCreditCard(card.getCreditCardId(), Collections.<String, Object>singletonMap("default", true));
    }

    @Override
    public void onEditShippingAddressSelected(CustomerDetailRecord user) {
        onReplaceFragment(RegisterToBidFirstStepFragment.newInstance(user), true);
    }

    /** The account form is done: save the details and address. */
    @Override
    public void onNextClick(UpdateCustomerRequest customer, AddressEntry address) {
        AuctionRegistrationRequest request = new AuctionRegistrationRequest();
        request.updateCustomerRequest = customer;
        request.shippingAddress = address;
        // The progress bar is cleared when the UserUpdateEvent arrives, or by onAuthError.
        setToolbarProgressBarVisibility(true);
        getUserController().updateCustomer(request);
    }

    /** A saved form closes; the screens under it show the refreshed profile. */
    public void onEventMainThread(UserUpdateEvent event) {
        setToolbarProgressBarVisibility(false);
        // Only these two forms are popped. If any other fragment is on top, such as the profile
        // after a default-card change, that fragment stays.
        Fragment form = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (event.error != null) {
            onAuthError(event.error);
        } else if (form instanceof CreditCardRegistrationFragment || form instanceof RegisterToBidFirstStepFragment) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClassicAuctionItemClick(AuctionSummaryEntry auction) {
        startActivity(new Intent(this, AuctionLotsActivity.class).putExtra(AuctionLotsActivity.ARG_AUCTION, auction));
    }

    @Override
    public void onLearnAboutUsClick() {
        startActivity(new Intent(this, WebViewActivity.class).putExtra(WebViewActivity.ARG_PAGE, WebViewActivity.PAGE_ABOUT_US));
    }

    @Override
    public void onUpcomingAuctionsClick() {
        // Same CLEAR_TOP behaviour as logout, but without logging out or calling finish here.
        startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void onViewBidsClick(AuctionSummaryEntry auction) {
        // The bids screen opens in upcoming mode, matching the mode the registrations list was
        // created with.
        startActivity(new Intent(this, UserAuctionBidsActivity.class).putExtra(UserAuctionBidsActivity.KEY_AUCTION, auction)
                .putExtra(UserAuctionBidsActivity.KEY_MODE, UserAuctionBidsActivity.MODE_UPCOMING));
    }

    @Override
    public void onSeePastSalesClick() {
        startActivity(new Intent(this, PastAuctionsActivity.class));
    }

    @Override
    public void onChangePasswordSuccess() {
        setToolbarProgressBarVisibility(false);
        Toast.makeText(this, R.string.auth_password_changed, Toast.LENGTH_LONG).show();
        // The password form is either a dialog tagged "dialogs" or the fragment in the main slot.
        // Whichever is found is closed, so that fragment must be a BaseDialogFragment.
        Fragment f = getSupportFragmentManager().findFragmentByTag("dialogs");
        ((BaseDialogFragment) (f != null ? f : getSupportFragmentManager().findFragmentById(R.id.fragment))).close();
    }

    @Override
    public void onChangePasswordError(Throwable e) {
        onAuthError(e);
    }

    @Override
    public void onAuthError(Throwable e) {
        // Every error path ends here, so no error leaves the toolbar spinner running.
        setToolbarProgressBarVisibility(false);
        CroutonWrapper.showAlert(this, e.getMessage());
    }

    @Override
    public void onVolleyError(Throwable e) {
        onAuthError(e);
    }

    @Override
    public void onResetPasswordError(Throwable e) {
        onAuthError(e);
    }

    // Sign-in, registration and password reset are not asked for from the profile.
    @Override
    public void onRegistrationSuccess(String firstName) {
    }

    @Override
    public void onAuthSuccess(AuthController controller) {
    }

    @Override
    public void onResetPasswordSuccess() {
    }
}
