package com.fentazo.auctions;

import android.view.View;

import com.fentazo.auctions.util.BaseFragment;

/**
 * Base of the sign-in form. The host activity implements AuthListener.
 */
public abstract class SignInFragment extends BaseFragment implements View.OnClickListener {

    public static SignInFragment createInstance() {
        return new SignInFragmentDefaultImpl();
    }
}
