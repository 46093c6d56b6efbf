/*
 * Runs BidderRegistrationActivity for one auction against StandInServer, using Account's helpers.
 * open signs a user in, finds the auction by id among the upcoming auctions the API service
 * returns, and starts the activity with it; tearDown stops that activity. Each test first passes
 * the details step with btnNext, then register ticks age and terms and submits. The outcome is
 * read from the screen, a toast, the activity finishing, or the user controller's registrations.
 */
package com.fentazo.auctions.ui;

import static com.fentazo.auctions.ui.Account.click;
import static com.fentazo.auctions.ui.Account.type;
import static com.fentazo.auctions.ui.Account.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.RESTServerPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BidderRegistrationActivityTest {

    private BidderRegistrationActivity mActivity;
    private UserController mUsers;

    private void open(String email, String password, String auctionId) throws Exception {
        Account.signIn(email, password);
        mUsers = BaseApplication.getAppInstance().getUserController();
        AuctionSummaryEntry auction = null;
        for (AuctionSummaryEntry a : BaseApplication.getAppInstance().getApiService()
                .getAuctions(RESTServerPrefs.getInstance().getServerURL() + "auctions?status=upcoming")) {
            // Keeps the last auction whose id matches; with no match, auction stays null and the
            // activity is started with a null extra.
            auction = auctionId.equals(a.getId()) ? a : auction;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BidderRegistrationActivity.class)
                .putExtra(BidderRegistrationActivity.ARG_AUCTION, auction);
        // Started through Account so that tearDown's Account.stop can end it.
        mActivity = Account.start(BidderRegistrationActivity.class, intent);
    }

    @After
    public void tearDown() {
        Account.stop();
    }

    /** The second step: age, terms, register. */
    private void register() {
        click(mActivity, R.id.registration_checkbox_age);
        click(mActivity, R.id.registration_checkbox_terms);
        click(mActivity, R.id.registration_btn_register);
    }

    @Test
    public void aCompleteRegistrationWithANewCardIsStoredAndTheUserIsRegistered() throws Exception {
        open(StandInServer.EMAIL, StandInServer.PASSWORD, "a4");
        click(mActivity, R.id.btnNext);
        click(mActivity, R.id.registration_add_new_card);
        // Differs from the number saved below only in its last digit, and its rejection message
        // must appear before the corrected number is tried.
        type(mActivity, R.id.txtCardNumber, "5555 5555 5555 4445");
        type(mActivity, R.id.txtExpiryMonth, "12");
        type(mActivity, R.id.txtExpiryYear, "2099");
        type(mActivity, R.id.txtCvv, "123");
        click(mActivity, R.id.btnSave);
        waitFor(() -> Account.shows(mActivity.getWindow().getDecorView(), "The card number is not valid"));
        type(mActivity, R.id.txtCardNumber, "5555 5555 5555 4444");
        click(mActivity, R.id.btnSave);
        // Waits until the card list holds two rows; the second row is the newly saved card, titled
        // from its brand and last four digits.
        waitFor(() -> {
            LinearLayout rows = (LinearLayout) mActivity.findViewById(R.id.registration_user_credit_card);
            return rows != null && rows.getChildCount() == 2;
        });
        LinearLayout list = (LinearLayout) mActivity.findViewById(R.id.registration_user_credit_card);
        assertEquals("Mastercard ...4444", ((TextView) list.getChildAt(1).findViewById(R.id.card_title)).getText().toString());
        // Selects the new card, so the registration is sent with it.
        list.getChildAt(1).findViewById(R.id.card_selected).performClick();
        register();
        waitFor(() -> mActivity.isFinishing());
        RegistrationEntry registration = mUsers.getAuctionRegistration("a4");
        // StandInServer answers the registration for a4 with approval and a max spendable of
        // 10000.
        assertEquals(RegistrationEntry.PendingRegistrationState.APPROVED, registration.getPendingRegistrationState());
        assertEquals("10000", registration.getMaxSpendable());
    }

    @Test
    public void aMissingFieldOrCardIsRefusedByTheForm() throws Exception {
        open(StandInServer.RIVAL_EMAIL, StandInServer.RIVAL_PASSWORD, "a4");
        click(mActivity, R.id.btnNext);
        // For this user the phone field starts empty, so the first btnNext stops on the
        // phone-required error.
        assertEquals(mActivity.getString(R.string.bidder_registration_phone_required), Account.error(mActivity, R.id.txtPhoneNumber));
        type(mActivity, R.id.txtPhoneNumber, "555-0101");
        type(mActivity, R.id.txtAddressLine1, "1 Main Street");
        type(mActivity, R.id.txtCity, "Boston");
        type(mActivity, R.id.txtPostalCode, "02101");
        ((Spinner) mActivity.findViewById(R.id.spinnerState)).setSelection(22);
        click(mActivity, R.id.btnNext);
        register();
        // No card is selected, so the form shows a toast and sends nothing, and the user stays
        // unregistered for a4.
        assertEquals(mActivity.getString(R.string.credit_card_not_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(mUsers.isRegisteredToAuction("a4"));
    }

    @Test
    public void aSelectedCardThatLeftTheProfileIsNotRegisteredWith() throws Exception {
        open(StandInServer.EMAIL, StandInServer.PASSWORD, "a4");
        click(mActivity, R.id.btnNext);
        // The list is cleared in memory, so the card the activity had selected is no longer in the
        // profile.
        mUsers.getUserProfile().getCreditCards().clear(); // the profile no longer lists the selected card
        click(mActivity, R.id.registration_add_new_card);
        // Opening the add-card form and backing out returns to the second step after the profile
        // has changed.
        mActivity.onBackPressed();
        register();
        assertEquals(mActivity.getString(R.string.credit_card_not_selected), ShadowToast.getTextOfLatestToast());
        // The activity stays open because the registration was refused on screen.
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void registeringTwiceGivesTheServersAnswer() throws Exception {
        // This user is already registered for a1, which ControllersTest sees as APPROVED, so the
        // server refuses and the activity shows its message and stays open.
        open(StandInServer.EMAIL, StandInServer.PASSWORD, "a1");
        click(mActivity, R.id.btnNext);
        register();
        waitFor(() -> Account.shows(mActivity.getWindow().getDecorView(), "You are already registered for this auction"));
        assertFalse(mActivity.isFinishing());
    }
}
