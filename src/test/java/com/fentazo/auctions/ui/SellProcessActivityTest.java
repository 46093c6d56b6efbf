package com.fentazo.auctions.ui;

import static com.fentazo.auctions.ui.Account.click;
import static com.fentazo.auctions.ui.Account.type;
import static com.fentazo.auctions.ui.Account.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fentazo.auctions.R;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SellProcessActivityTest {

    private SellProcessActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Account.signIn(StandInServer.EMAIL, StandInServer.PASSWORD);
        mActivity = Account.start(SellProcessActivity.class, null);
    }

    @After
    public void tearDown() {
        Account.stop();
    }

    /** Picks a photo of the given size from the device's gallery. */
    private void addPhoto(int size) {
        // The size is both the URI path and the stream length, so each photo's byte count is
        // known; the server lists them in the order added, [3000,70000].
        Uri photo = Uri.parse("content://gallery/" + size);
        shadowOf(mActivity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[size]));
        shadowOf(mActivity).clickMenuItem(R.id.menu_add_photo);
        // The picker is launched for a result and answered with RESULT_OK and the photo URI, as
        // the device gallery would.
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /**
     * Only the height varies, so the other test can leave that one required field blank.
     */
    private void describe(String height) {
        type(mActivity, R.id.txtDescription, "A case of 1982 Petrus");
        type(mActivity, R.id.txtDimensionWidth, "30");
        type(mActivity, R.id.txtDimensionHeight, height);
        type(mActivity, R.id.txtDimensionDepth, "50");
        click(mActivity, R.id.btnNext);
    }

    @Test
    public void aConsignmentWithTwoPhotosIsStoredWithItsDetailsAndImages() throws Exception {
        addPhoto(3000);
        addPhoto(70000);
        describe("40");
        // The finish button appears only after the submission, so the server's record exists by
        // then.
        waitFor(() -> mActivity.findViewById(R.id.btnFinish) != null);
        List<JsonObject> stored = StandInServer.consignments();
        assertEquals(1, stored.size());
        assertEquals("A case of 1982 Petrus", stored.get(0).get("description").getAsString());
        // The height typed as "40" is stored as "40.0", so it reaches the server as a number.
        assertEquals("40.0", stored.get(0).get("dimension_height").getAsString());
        assertEquals("[3000,70000]", stored.get(0).get("image_sizes").toString());
        click(mActivity, R.id.btnFinish);
        assertEquals(HomeActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingRequiredDetailIsRefusedByTheForm() {
        describe("");
        assertEquals(mActivity.getString(R.string.sellproces_error_missing_height),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused form must send nothing, so the server holds no consignment.
        assertTrue(StandInServer.consignments().isEmpty());
    }
}
