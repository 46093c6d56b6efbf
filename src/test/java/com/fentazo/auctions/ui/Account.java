/*
 * Static helpers shared by the UI tests. signIn starts StandInServer, stores a token, and blocks
 * until the user's profile has loaded. start and stop keep the one ActivityController a test
 * builds, so tearDown can take that activity through the end of its lifecycle. The remaining
 * helpers drive and read views while letting the main looper run. All state is static, so only the
 * last started activity is tracked.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;

import java.util.concurrent.Callable;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** Steps shared by the account tests: a signed-in user whose profile is fetched, and waiting for the app. */
class Account {

    /**
     * Holds only the most recently started controller. stop acts on it, so start must come first,
     * and a second start replaces the first.
     */
    private static ActivityController<? extends Activity> sController;

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        sController = controller;
        return controller.get();
    }

    static void stop() {
        sController.pause().stop().destroy();
    }

    static void signIn(String email, String password) throws Exception {
        StandInServer.start();
        // Crouton's queue is static: banners of earlier tests' screens would hold back this test's.
        Crouton.cancelAllCroutons();
        // 86400 is the token lifetime handed to AuthController.
        AuthController.getInstance().setAuthToken(StandInServer.signIn(email, password), 86400);
        final UserController users = BaseApplication.getAppInstance().getUserController();
        users.refreshUserProfile();
        // Tests open their screens only after this returns, so the profile is already present.
        waitFor(() -> users.getUserProfile() != null);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 2000 times with 10 ms sleeps, about 20 s in all, idling the main looper each
        // round so posted callbacks run. The final assert fails the test if the condition is still
        // false.
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String error(Activity activity, int id) {
        // String.valueOf turns a missing error into the text "null", so a comparison fails instead
        // of throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getError());
    }

    /**
     * Searches the tree depth first for a TextView with exactly this text. A match counts only if
     * it is shown, meaning it and its ancestors are visible; a hidden match returns false and the
     * search goes on among the other views.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
