package com.fentazo.auctions.ui;

import static com.fentazo.auctions.ui.CatalogTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.RESTServerPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** A lot's details: images, watching, a session error and the outbid push. */
@RunWith(RobolectricTestRunner.class)
public class ItemReviewTest {

    private AuctionsApiServiceAdapter mApi;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Tokens are cleared so every test begins signed out; a test that needs a user sets a
        // token itself before opening the screen.
        AuthController.getInstance().clearTokens();
        // The adapter comes from the application instance, so server read-backs go through the
        // same client code the screen uses.
        mApi = BaseApplication.getAppInstance().getApiService();
    }

    private static String url(String lotId) {
        // The concatenation relies on the server URL ending in a separator; "l102" gives
        // "<server>lots/l102", the URL the detail calls and the URL extra use.
        return RESTServerPrefs.getInstance().getServerURL() + "lots/" + lotId;
    }

    private static String text(ItemReviewSinglePaneActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The lot of the first sale as the catalog hands it over, once its details are shown. */
    private ItemReviewSinglePaneActivity open(int position) throws Exception {
        // The lot is taken from auction a1's lot page exactly as the catalog would receive it;
        // position 1 is the second lot on that page.
        AuctionLotSummaryEntry lot = mApi.getLots(CatalogTest.auction("upcoming", "a1").getLotUrl(), true).result_page.get(position);
        // ARG_ITEM_TYPE set to the lot fragment's tag chooses which review fragment the activity
        // hosts, and the summary travels with the intent as that fragment's argument.
        Intent intent = new Intent().putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, LotItemReviewFragment.TAG)
                .putExtra(LotItemReviewFragment.ARG_LOT_ITEM, lot);
        return open(intent);
    }

    private static ItemReviewSinglePaneActivity open(Intent intent) throws Exception {
        // visible() is needed because isShown() stays false for views of an activity that was
        // never made visible, so the wait below could not end.
        final ItemReviewSinglePaneActivity activity = Robolectric.buildActivity(ItemReviewSinglePaneActivity.class, intent)
                .setup().visible().get();
        waitFor(() -> activity.findViewById(R.id.lblImageCount).isShown());
        return activity;
    }

    /**
     * Sends a POST with a bearer token and returns the JSON reply; an empty token still sends the
     * "Bearer " prefix. The \A delimiter makes next() return the whole response body in one piece.
     * A non-success status makes getInputStream throw, so a refused step fails the test at that
     * call.
     */
    private static JsonObject post(String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(RESTServerPrefs.getInstance().getServerURL() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JsonParser().parse(in.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** The user adds a card, registers for the timed sale with it and bids on its first lot. */
    private static void bidInTimedSale(String token, String amount) throws Exception {
        // The card list in the reply is read from its end, taking the last entry as the card just
        // added; its id then picks the card for the registration.
        JsonArray cards = post("me/credit_cards", token, "{\"card_number\":\"4111111111111111\",\"expiry_month\":\"12\",\"expiry_year\":\"2099\"}")
                .getAsJsonArray("credit_cards");
        post("auctions/a2/registrations?credit_card_id=" + cards.get(cards.size() - 1).getAsJsonObject().get("credit_card_id").getAsString(),
                token, "{\"updateCustomerRequest\":{\"given_name\":\"Sam\",\"family_name\":\"Lee\"}}");
        // The bid follows the registration, so the user is already registered for sale a2 when
        // bidding on its lot l201.
        post("auctions/a2/lots/l201/bid", token, "{\"absentee_bid\":\"" + amount + "\"}");
    }

    @Test
    public void aLotOpensWithItsTitleEstimateAndImages() throws Exception {
        // Position 1 is expected to be lot l102, whose detail page the rest of this test compares
        // against.
        ItemReviewSinglePaneActivity activity = open(1);
        AuctionLotDetailEntry server = mApi.getLotDetails(url("l102"));
        assertEquals("Lot 2", activity.getTitle().toString());
        assertEquals(server.getTitle(), text(activity, R.id.lblTitle));
        assertEquals("Estimate: " + DefaultBuildRules.getInstance().getEstimateString(server.getEstimateLow(),
                server.getEstimateHigh()), text(activity, R.id.lblEstimate));
        assertEquals("2 images", text(activity, R.id.lblImageCount));

        // Tapping the image starts the gallery; its intent carries the full image list, so index 1
        // must match the server's second image.
        activity.findViewById(R.id.imageView).performClick();
        Intent images = shadowOf(activity).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        ArrayList<LotImageRecord> records = (ArrayList<LotImageRecord>) images.getSerializableExtra(ImageReviewActivity.ARG_IMAGE_RECORDS);
        assertEquals(server.getImages()[1].getUrl(), records.get(1).getUrl());
        ImageReviewActivity gallery = Robolectric.buildActivity(ImageReviewActivity.class, images).setup().get();
        // "1 / 2" is the first of the lot's two images.
        assertEquals("1 / 2", gallery.getTitle().toString());
    }

    @Test
    public void watchThenUnwatchFlipsTheStateOnTheServerAndOnScreen() throws Exception {
        AuthController.getInstance().setAuthToken(StandInServer.signIn(StandInServer.EMAIL, StandInServer.PASSWORD), 3600);
        final ItemReviewSinglePaneActivity activity = open(0);
        assertEquals("Watch", text(activity, R.id.btnWatch));

        activity.findViewById(R.id.btnWatch).performClick();
        waitFor(() -> text(activity, R.id.btnWatch).equals("Watching"));
        // The label alone is not enough; the server's detail must agree that the lot is watched.
        assertTrue(mApi.getLotDetails(url("l101")).isWatched());

        activity.findViewById(R.id.btnWatch).performClick();
        waitFor(() -> text(activity, R.id.btnWatch).equals("Watch"));
        assertFalse(mApi.getLotDetails(url("l101")).isWatched());
    }

    @Test
    public void aSessionErrorSignsOutAndAsksToSignIn() throws Exception {
        AuthController.getInstance().setAuthToken("expired", 3600);
        ItemReviewSinglePaneActivity activity = open(0);
        activity.findViewById(R.id.btnWatch).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The session error signs the user out before the dialog asks them to sign in.
        assertFalse(AuthController.getInstance().isRegistered());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_login_required_to_watch), shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click, which starts the
        // sign-in activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        // Earlier started intents without an explicit component are skipped until the one aimed at
        // the sign-in screen is reached.
        while (signIn.getComponent() == null) {
            signIn = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra(AuthActivity.ARG_RETURN_TO_CALLER, false));
    }

    @Test
    public void anOutbidPushForThisLotUpdatesTheScreen() throws Exception {
        outbidPushUpdatesTheScreen(false);
    }

    @Test
    public void anOutbidPushStillUpdatesTheScreenAfterARotation() throws Exception {
        outbidPushUpdatesTheScreen(true);
    }

    /**
     * One user is outbid by another, and the screen must show the new price from the push. The
     * rotate flag rebuilds the activity first, so the listener set up by the new instance is the
     * one tested.
     */
    private void outbidPushUpdatesTheScreen(boolean rotate) throws Exception {
        String rival = StandInServer.signIn(StandInServer.RIVAL_EMAIL, StandInServer.RIVAL_PASSWORD);
        bidInTimedSale(rival, "400");
        AuthController.getInstance().setAuthToken(rival, 3600);
        // GET_ACCOUNTS is granted before the screen is created, so setup runs with that permission
        // available.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // This screen is opened from the lot URL and id alone, without a summary, so it loads
        // everything from the server.
        ActivityController<ItemReviewSinglePaneActivity> screen = Robolectric.buildActivity(ItemReviewSinglePaneActivity.class, new Intent()
                .putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, LotItemReviewFragment.TAG)
                .putExtra(LotItemReviewFragment.ARG_URL, url("l201")).putExtra(LotItemReviewFragment.ARG_LOT_ITEM_ID, "l201"))
                .setup().visible();
        waitFor(() -> screen.get().findViewById(R.id.lblImageCount).isShown());
        if (rotate) {
            screen.recreate();
            waitFor(() -> screen.get().findViewById(R.id.lblImageCount).isShown());
        }
        final ItemReviewSinglePaneActivity activity = screen.get();
        assertTrue(text(activity, R.id.lblCurrentBid).contains("400"));
        // Waiting until the job manager is empty lets the screen's background jobs finish before
        // the new bid, so its push cannot race them.
        waitFor(() -> BaseApplication.getAppInstance().getJobManager().count() == 0);

        // A freshly registered user bids 500 over the earlier 400, so the screen's user is outbid
        // and the current bid label must change to 500.
        bidInTimedSale(post("auth/register", "", "{\"email\":\"sam@example.com\",\"password\":\"pw1234\"}")
                .get("access_token").getAsString(), "500");
        waitFor(() -> text(activity, R.id.lblCurrentBid).contains("500"));
    }
}
