package com.fentazo.auctions;

import android.os.Bundle;
import android.widget.EditText;

/**
 * Sign-up for builds without unified registration: the first registration step, prefilled with
 * the e-mail typed on the sign-in form.
 */
public class RegisterFragment extends RegistrationFirstStepFragmentDefaultImpl {

    private static final String ARG_EMAIL = "email";

    public static RegisterFragment createInstance(String facebookToken, String email, String firstName,
                                                  String lastName, String phone) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void init() {
        super.init();
        ((EditText) findViewById(R.id.regEmail)).setText(getArguments().getString(ARG_EMAIL));
    }
}
