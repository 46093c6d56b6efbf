/*
 * Shows an email field and a reset button. onCreateView wires the button to the fragment itself. A
 * tap checks the address, hides the keyboard and turns on the toolbar progress. It then passes the
 * email to the AuthFragment found by its tag in the same fragment manager, which makes the
 * request.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.util.BaseFragment;

/**
 * Asks the server to send a password reset to an email, through the host's AuthFragment. The host
 * gets the result as AuthFragment.Listener.
 */
public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected String getAnalyticsScreenName() {
        return "ResetPasswordScreen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // This button is the only view wired to this listener, so onClick does not check the view
        // id.
        root.findViewById(R.id.btnResetPassword).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View view) {
        EditText txtEmail = (EditText) findViewById(R.id.txtEmail);
        // On an invalid address the method returns without showing progress or sending anything.
        if (AuthActivity.isEmailValid(txtEmail)) {
            hideKeyboard();
            // The progress is switched on before the request, and nothing in this fragment turns
            // it off again.
            getBaseActivity().setToolbarProgressBarVisibility(true);
            ((AuthFragment) getFragmentManager().findFragmentByTag(AuthFragment.TAG))
                    .resetPassword(txtEmail.getText().toString());
        }
    }
}
