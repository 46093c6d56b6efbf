/*
 * Static shortcuts onto the Crouton library: alerts use its ALERT style, plain text uses its
 * CONFIRM style, and cleanup clears every banner held for the given activity.
 */
package com.fentazo.auctions.util;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * In-screen banners: alerts for errors, confirmations for done actions.
 */
public class CroutonWrapper {

    public static void showAlert(Activity activity, String text) {
        Crouton.showText(activity, text, Style.ALERT);
    }

    public static void showAlert(Activity activity, int textResId) {
        Crouton.showText(activity, textResId, Style.ALERT);
    }

    public static void showText(Activity activity, String text) {
        Crouton.showText(activity, text, Style.CONFIRM);
    }

    public static void cleanup(Activity activity) {
        Crouton.clearCroutonsForActivity(activity);
    }
}
