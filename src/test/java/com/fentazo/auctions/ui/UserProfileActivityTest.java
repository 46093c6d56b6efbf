/*
 * Tests that the profile screen shows the signed-in user's details and that edits made in its
 * address form reach the server. Each test signs in with StandInServer's seeded account and starts
 * UserProfileActivity in setUp, then stops it again in tearDown. The expected values come from
 * StandInServer.seed(): Jane Doe at 350 Fifth Avenue, one Visa card, and registrations for a1
 * (approved) and a2 (not approved). After a save, the tests read the profile back through the
 * app's ApiService, so they check the server's copy and not only what the screen shows.
 */
package com.fentazo.auctions.ui;

import static com.fentazo.auctions.ui.Account.click;
import static com.fentazo.auctions.ui.Account.text;
import static com.fentazo.auctions.ui.Account.type;
import static com.fentazo.auctions.ui.Account.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.RegistrationEntry.PendingRegistrationState;
import com.fentazo.auctions.util.BaseApplication;

import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    private UserProfileActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Account.signIn(StandInServer.EMAIL, StandInServer.PASSWORD);
        mActivity = Account.start(UserProfileActivity.class, null);
    }

    @After
    public void tearDown() {
        Account.stop();
    }

    /**
     * Opens account info first and then the shipping address form; the form is reached only
     * through this order.
     */
    private void editAccount() {
        click(mActivity, R.id.profile_option_account_info);
        click(mActivity, R.id.account_info_edit_shipping_address_layout);
    }

    @Test
    public void theProfileShowsTheUsersNameAddressAndCards() {
        assertEquals("Jane Doe", text(mActivity, R.id.lblName));
        click(mActivity, R.id.profile_option_account_info);
        assertEquals("Jane Doe", text(mActivity, R.id.account_info_user_name));
        assertEquals("350 Fifth Avenue", text(mActivity, R.id.account_info_city_and_street));
        assertEquals("United States", text(mActivity, R.id.account_info_country));
        GridView grid = (GridView) mActivity.findViewById(R.id.account_info_card_list);
        // The seed gives Jane exactly one card, cc1 with card_info "Visa ...1111" and card_type
        // "visa", so one grid cell is expected and it should use the ic_card_visa image.
        assertEquals(1, grid.getAdapter().getCount());
        View card = grid.getAdapter().getView(0, null, grid);
        assertEquals("Visa ...1111", ((TextView) card.findViewById(R.id.card_title)).getText().toString());
        assertEquals(R.drawable.ic_card_visa,
                shadowOf(((ImageView) card.findViewById(R.id.card_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEditIsSavedOnTheServerAndShownAfterTheRefresh() throws Exception {
        editAccount();
        type(mActivity, R.id.txtAddressLine1, "1 Main Street");
        type(mActivity, R.id.txtPhoneNumber, "555-0199");
        click(mActivity, R.id.btnNext);
        // Waits until the account info view can be found again, which means the form has been
        // left, before the test reads the saved address.
        waitFor(() -> mActivity.findViewById(R.id.account_info_city_and_street) != null);
        assertEquals("1 Main Street", text(mActivity, R.id.account_info_city_and_street));
        // Reads the profile through the API rather than from the screen, so the check covers the
        // stored phone number and address line.
        CustomerDetailRecord saved = BaseApplication.getAppInstance().getApiService().getUserProfile();
        assertEquals("1 Main Street", saved.getHomeAddress().getAddressLine1());
        assertEquals("555-0199", saved.getPhoneNumber());
    }

    @Test
    public void aForeignCountryOfTheProfileIsKeptWhenTheFormIsSavedAgain() throws Exception {
        editAccount();
        click(mActivity, R.id.txtCountry);
        // The country picker is started for a result; the test takes its intent and answers it
        // directly with Germany / DE, which is what a pick would return.
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("key_country_name", "Germany").putExtra("key_country_code", "DE"));
        click(mActivity, R.id.btnNext);
        waitFor(() -> mActivity.findViewById(R.id.account_info_city_and_street) != null);
        // Reopens the form and saves it again without any change; the DE country code must survive
        // this second round trip.
        click(mActivity, R.id.account_info_edit_shipping_address_layout);
        click(mActivity, R.id.btnNext);
        waitFor(() -> mActivity.findViewById(R.id.account_info_city_and_street) != null);
        assertEquals("DE", BaseApplication.getAppInstance().getApiService().getUserProfile().getHomeAddress().getCountryCode());
    }

    @Test
    public void anInvalidFieldIsRefusedByTheForm() throws Exception {
        editAccount();
        // An empty last name must be refused by the form, so the server keeps the seeded family
        // name "Doe".
        type(mActivity, R.id.txtLastName, "");
        click(mActivity, R.id.btnNext);
        assertEquals(mActivity.getString(R.string.bidder_registration_last_name_required), Account.error(mActivity, R.id.txtLastName));
        assertEquals("Doe", BaseApplication.getAppInstance().getApiService().getUserProfile().getFamilyName());
    }

    @Test
    public void theRegistrationsListTheirStates() throws Exception {
        final ListAdapter list = ((GridView) mActivity.findViewById(R.id.bids_auctions_grid)).getAdapter();
        // The grid fills after the activity has started, so the test waits until it holds the two
        // expected auctions before reading them.
        waitFor(() -> list.getCount() == 2);
        // A TreeMap sorts by auction id, so toString gives a fixed order whatever the order of the
        // grid.
        Map<String, PendingRegistrationState> states = new TreeMap<String, PendingRegistrationState>();
        for (int i = 0; i < list.getCount(); i++) {
            String id = ((AuctionSummaryEntry) list.getItem(i)).getId();
            states.put(id, mActivity.getUserController().getAuctionRegistration(id).getPendingRegistrationState());
        }
        assertEquals("{a1=APPROVED, a2=PENDING}", states.toString());
    }
}
