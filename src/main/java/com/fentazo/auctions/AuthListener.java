package com.fentazo.auctions;

/**
 * Implemented by the activity hosting the sign-in fragment, which performs the login.
 */
public interface AuthListener {

    void onFacebookLoginClick();

    void onLoginClick(String email, String password);
}
