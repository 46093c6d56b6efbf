/*
 * Drives AuthActivity's sign-in form and its two-step registration against StandInServer. setUp
 * builds the activity with the return-to-caller flag; the type and click helpers work on its
 * views, and click idles the main looper. Server answers arrive later, so the tests poll with
 * Account.waitFor until a message shows or the activity finishes. The registration test also runs
 * the country picker by hand, feeds its result back, and listens on EventBus for the final user
 * update before reading the stored profile.
 */
package com.fentazo.auctions.ui;

import static com.fentazo.auctions.ui.Account.shows;
import static com.fentazo.auctions.ui.Account.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.UserUpdateEvent;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;


import de.greenrobot.event.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    private AuthActivity mActivity;
    /**
     * Set by onEventMainThread, which only runs when the main looper is idled, as waitFor does.
     */
    private boolean mUpdated;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // With this flag, a successful sign-in is expected to finish the activity with RESULT_OK,
        // as the second test checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class)
                .putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
        mActivity = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((TextView) mActivity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        // Idling runs what the click posts to the main looper; replies from the network come
        // later, which is why the tests wait for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signIn(String email, String password) {
        type(R.id.txtEmail, email);
        type(R.id.txtPassword, password);
        click(R.id.btnLogin);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStoresNoToken() throws Exception {
        signIn(StandInServer.EMAIL, "wrong");
        // The text comes from the server's error reply.
        waitFor(() -> shows(mActivity.getWindow().getDecorView(), "Wrong email or password"));
        assertNull(AuthController.getInstance().getAuthToken());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void theRightPasswordStoresTheTokenAndReturnsToTheCaller() throws Exception {
        signIn(StandInServer.EMAIL, StandInServer.PASSWORD);
        waitFor(() -> mActivity.isFinishing());
        assertNotNull(AuthController.getInstance().getAuthToken());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void anEmptyOrMalformedEmailIsRefusedByTheFormBeforeAnyRequest() {
        // Each pair holds an email input and the error string resource the form should show for
        // it.
        String[][] cases = {{"", mActivity.getString(R.string.bidder_registration_email_required)},
                {"jane.example.com", mActivity.getString(R.string.bidder_registration_correct_email_required)}};
        for (String[] c : cases) {
            signIn(c[0], StandInServer.PASSWORD);
            // Checked right after the click with no wait, so the form's validation must set the
            // error synchronously; the progress bar staying GONE shows that no request was
            // started.
            assertEquals(c[1], ((TextView) mActivity.findViewById(R.id.txtEmail)).getError().toString());
            assertEquals(View.GONE, mActivity.findViewById(R.id.toolbar_progress).getVisibility());
        }
    }

    public void onEventMainThread(UserUpdateEvent event) {
        // A null error means the update succeeded.
        mUpdated = event.error == null;
    }

    @Test
    public void registrationInTwoStepsCreatesTheUserWithItsCompanyAndAddressAndSignsIn() throws Exception {
        click(R.id.btnRegister);
        type(R.id.regEmail, "new@example.com");
        type(R.id.regPassword, "pass123");
        type(R.id.regConfirmPassword, "pass123");
        type(R.id.regName, "newbie");
        type(R.id.regPhone, "555-0100");
        type(R.id.regCompanyName, "Newbie Wines");
        // The click ticks the terms checkbox; the second regBtnNext then opens the name and
        // address step.
        click(R.id.regCheckboxTerms);
        click(R.id.regBtnNext);

        type(R.id.regFirstName, "New");
        type(R.id.regLastName, "Bidder");
        type(R.id.txtAddressLine1, "1 Main St");
        type(R.id.txtCity, "Berlin");
        type(R.id.txtPostalCode, "10115");
        click(R.id.txtCountry);
        // Clicking the country field starts the picker for a result; the test takes that intent
        // from the shadow instead of a real start.
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class, pick).setup().get();
        ListView list = (ListView) countries.findViewById(R.id.countryList);
        int germany = 0;
        // The loop has no bound, so the list must contain Germany.
        while (!"Germany".equals(list.getItemAtPosition(germany))) {
            germany++;
        }
        // A null view is passed, and both the position and the id are the found index.
        list.performItemClick(null, germany, germany);
        Intent result = shadowOf(countries).getResultIntent();
        assertEquals("DE", result.getStringExtra("key_country_code"));
        // Hands the picked country back to the form, as onActivityResult would.
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, result);
        // Registered only now, just before the final submit, so no earlier update event can set
        // mUpdated.
        EventBus.getDefault().register(this);
        click(R.id.regBtnNext);

        waitFor(() -> mActivity.isFinishing());
        assertNotNull(AuthController.getInstance().getAuthToken());
        // Then the account takes the company and address; that update's event is the sign-up's last.
        waitFor(() -> mUpdated);
        EventBus.getDefault().unregister(this);
        // Runs any main-thread work still queued before the profile is read.
        shadowOf(Looper.getMainLooper()).idle();
        UserController users = BaseApplication.getAppInstance().getUserController();
        assertEquals("Newbie Wines", users.getUserProfile().getCompanyName());
        assertEquals("1 Main St", users.getUserProfile().getHomeAddress().getAddressLine1());
        // The code "DE" arrived through the picker's result intent.
        assertEquals("DE", users.getUserProfile().getHomeAddress().getCountryCode());
    }
}
