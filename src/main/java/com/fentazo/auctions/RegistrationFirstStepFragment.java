package com.fentazo.auctions;

import android.view.View;

import com.fentazo.auctions.util.BaseFragment;

/**
 * Base of the first registration step (account data). The host implements UserRegistrationCallback.
 */
public abstract class RegistrationFirstStepFragment extends BaseFragment implements View.OnClickListener {

    public static RegistrationFirstStepFragment createInstance() {
        return new RegistrationFirstStepFragmentDefaultImpl();
    }
}
