package com.fentazo.auctions.util;

import android.support.v4.app.DialogFragment;

/**
 * Base of fragments shown either as a dialog (BaseActivity.showDialogFragment) or as a screen in
 * the fragment container.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public void close() {
        if (getShowsDialog()) {
            dismiss();
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
