package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.AuthFragment;
import com.fentazo.auctions.AuthListener;
import com.fentazo.auctions.R;
import com.fentazo.auctions.RegistrationSecondStepFragment;
import com.fentazo.auctions.SignInFragment;
import com.fentazo.auctions.UserRegistrationCallback;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.AuctionRegistrationRequest;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseDialogFragment;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.FacebookWrapper;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.ValidateUtil;

/**
 * Sign in, account creation in two steps and password reset. The server calls go through the
 * retained AuthFragment. With ARG_RETURN_TO_CALLER the screen finishes with RESULT_OK once signed
 * in; otherwise it goes home.
 */
public class AuthActivity extends MenuDrawerActivity
        implements AuthListener, UserRegistrationCallback, AuthFragment.Listener {

    public static final String ARG_RETURN_TO_CALLER = "com.fentazo.auctions.ui.returnToCaller";

    private AuthFragment mAuthFragment;
    private String mEmail;
    private String mPassword;
    private UpdateCustomerRequest mCustomer;
    private AddressEntry mAddress;

    @Override
    protected int getContentView() {
        return R.layout.activity_auth;
    }

    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerOption.LOGIN;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened for a result, the screen is a step of the caller's flow: home goes back.
        setMenuDrawerEnabled(!getIntent().getBooleanExtra(ARG_RETURN_TO_CALLER, false));
        FragmentManager fm = getSupportFragmentManager();
        mAuthFragment = (AuthFragment) fm.findFragmentByTag(AuthFragment.TAG);
        if (mAuthFragment == null) {
            mAuthFragment = new AuthFragment();
            fm.beginTransaction().add(mAuthFragment, AuthFragment.TAG)
                    .add(R.id.fragment, SignInFragment.createInstance()).commit();
        }
    }

    public static boolean isEmailValid(EditText field) {
        String email = field.getText().toString();
        int error = email.trim().length() == 0 ? R.string.bidder_registration_email_required
                : Patterns.EMAIL_ADDRESS.matcher(email).matches() ? 0
                : R.string.bidder_registration_correct_email_required;
        if (error != 0) {
            ValidateUtil.setError(field, field.getContext().getString(error));
        }
        return error == 0;
    }

    @Override
    public void onLoginClick(final String email, final String password) {
        if (!isEmailValid((EditText) findViewById(R.id.txtEmail))) {
            return;
        }
        setToolbarProgressBarVisibility(true);
        new AuctionsApi(((BaseApplication) getApplication()).getRequestQueue()).postLogin(email, password,
                new Response.Listener<AuthObject>() {
                    @Override
                    public void onResponse(AuthObject obj) {
                        AuthController.getInstance().saveCredentials(email, password);
                        AuthController.getInstance().setAuthToken(obj.access_token, obj.expires_in);
                        onAuthSuccess(AuthController.getInstance());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onAuthError(error.getCause());
                    }
                });
    }

    @Override
    public void onFacebookLoginClick() {
        FacebookWrapper.login(this, mAuthFragment);
    }

    @Override
    public void onMainUserInfoFilled(String email, String password, UpdateCustomerRequest request) {
        mEmail = email;
        mPassword = password;
        mCustomer = request;
        onReplaceFragment(RegistrationSecondStepFragment.createInstance(null), true);
    }

    @Override
    public void onShippingAddressFilled(String firstName, String lastName, AddressEntry address) {
        mCustomer.given_name = firstName;
        mCustomer.family_name = lastName;
        mAddress = address;
        setToolbarProgressBarVisibility(true);
        mAuthFragment.registerUser(mEmail, mPassword, firstName, lastName, mCustomer.phone_number);
    }

    @Override
    public void onRegistrationSuccess(String firstName) {
        // The new account takes what the steps collected beyond the registration call: company and home address.
        AuctionRegistrationRequest request = new AuctionRegistrationRequest();
        request.updateCustomerRequest = mCustomer;
        request.shippingAddress = mAddress;
        getUserController().updateCustomer(request);
        Toast.makeText(this, getString(R.string.auth_welcome, firstName), Toast.LENGTH_LONG).show();
        onAuthSuccess(AuthController.getInstance());
    }

    @Override
    public void onAuthSuccess(AuthController controller) {
        setToolbarProgressBarVisibility(false);
        if (getIntent().getBooleanExtra(ARG_RETURN_TO_CALLER, false)) {
            setResult(RESULT_OK);
        } else {
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        finish();
    }

    @Override
    public void onAuthError(Throwable e) {
        setToolbarProgressBarVisibility(false);
        CroutonWrapper.showAlert(this, e.getMessage());
    }

    @Override
    public void onVolleyError(Throwable e) {
        onAuthError(e);
    }

    @Override
    public void onResetPasswordSuccess() {
        setToolbarProgressBarVisibility(false);
        Toast.makeText(this, R.string.auth_reset_password_sent, Toast.LENGTH_LONG).show();
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onResetPasswordError(Throwable e) {
        onAuthError(e);
    }

    @Override
    public void onChangePasswordSuccess() {
        setToolbarProgressBarVisibility(false);
        Toast.makeText(this, R.string.auth_password_changed, Toast.LENGTH_LONG).show();
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("dialogs");
        if (f == null) {
            f = fm.findFragmentById(R.id.fragment);
        }
        if (f instanceof BaseDialogFragment) {
            ((BaseDialogFragment) f).close();
        }
    }

    @Override
    public void onChangePasswordError(Throwable e) {
        onAuthError(e);
    }
}
