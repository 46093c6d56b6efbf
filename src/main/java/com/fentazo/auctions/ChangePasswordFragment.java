/*
 * Collects the current, new and confirmed passwords and validates them in order. It then hands the
 * change to the AuthFragment found by tag in the same fragment manager, showing the toolbar
 * progress bar meanwhile. The customer record passed in supplies the email.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.BaseActivity;
import com.fentazo.auctions.util.BaseDialogFragment;
import com.fentazo.auctions.util.ValidateUtil;

/**
 * Changes the user's password through the host's AuthFragment (a dialog on tablets, a screen on
 * phones). The host gets the result as AuthFragment.Listener.
 */
public class ChangePasswordFragment extends BaseDialogFragment implements View.OnClickListener {

    private static final String ARG_RECORD = "record";

    public static ChangePasswordFragment newInstance(CustomerDetailRecord record) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RECORD, record);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog title is set only when the fragment is shown as a dialog.
        if (getShowsDialog()) {
            getDialog().setTitle(R.string.profile_change_password_option);
        }
        View root = inflater.inflate(R.layout.fragment_change_password, container, false);
        root.findViewById(R.id.btnChangePassword).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View view) {
        EditText password = (EditText) getView().findViewById(R.id.txtPassword);
        EditText newPassword = (EditText) getView().findViewById(R.id.txtNewPassword);
        EditText confirmPassword = (EditText) getView().findViewById(R.id.txtConfirmPassword);
        // Checks stop at the first failure, which alone gets an error. The order is current
        // password, new password, then the new/confirm match.
        if (!ValidateUtil.validateTextFieldNonEmpty(password)) {
            ValidateUtil.setError(password, getString(R.string.bidder_registration_password_required));
        } else if (!ValidateUtil.validateTextFieldNonEmpty(newPassword)) {
            ValidateUtil.setError(newPassword, getString(R.string.bidder_registration_password_required));
        } else if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
            ValidateUtil.setError(confirmPassword,
                    getString(R.string.bidder_registration_password_confirm_must_be_thesame));
        } else {
            // The record's email identifies the account. An AuthFragment must be registered under
            // AuthFragment.TAG, or the call fails with a null reference.
            CustomerDetailRecord record = getArguments().getParcelable(ARG_RECORD);
            ((BaseActivity) getActivity()).setToolbarProgressBarVisibility(true);
            ((AuthFragment) getFragmentManager().findFragmentByTag(AuthFragment.TAG)).changePassword(
                    record.getEmail(), password.getText().toString(), newPassword.getText().toString());
        }
    }
}
