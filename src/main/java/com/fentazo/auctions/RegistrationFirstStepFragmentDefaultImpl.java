/*
 * Runs the first registration step: reads email, password, its confirmation, username, phone and
 * an optional company name, validates them in a fixed order and, once valid, passes email,
 * password and an UpdateCustomerRequest holding company, phone and username alias to the
 * activity's UserRegistrationCallback. Views are bound in init, called from onActivityCreated, and
 * clicks cover the terms link and the next button.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.ui.WebViewActivity;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.ValidateUtil;

public class RegistrationFirstStepFragmentDefaultImpl extends RegistrationFirstStepFragment {

	/**
	 * Set in onAttach; the host activity must implement UserRegistrationCallback.
	 */
	protected UserRegistrationCallback mCallback;

	/**
	 * Company name may be missing from the layout and is null-checked; the other fields are used
	 * as if present.
	 */
	private EditText mPassword,
			mConfirmPassword,
			mEmail,
			mCompanyName,
			mPhone;
			
	private EditText mUsername;
	private CheckBox mTermsCheckBox;

	@Override
	protected String getAnalyticsScreenName() {
		return RegistrationFirstStepFragmentDefaultImpl.class.getSimpleName();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The type is checked before the cast, so a wrong host fails at attach with
		// UnsupportedOperationException.
		if (!(activity instanceof UserRegistrationCallback)) {
			throw new UnsupportedOperationException(
					"Activity must implement BidderRegistrationFragment.Callbacks");
		}
		mCallback = (UserRegistrationCallback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_registration_first_step,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the layout is inflated; init is protected and can be overridden to bind other
		// views.
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regTermsRead:
			// Opens the terms page in WebViewActivity as a non-top-level screen carrying the login
			// drawer option.
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra(WebViewActivity.ARG_PAGE, "terms-and-conditions-root");
			intent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
			intent.putExtra(WebViewActivity.ARG_MENU_DRAWER_OPTION, MenuDrawerActivity.MenuDrawerOption.LOGIN.getValue());
			startActivity(intent);
			
			break;
		case R.id.regBtnNext:
			if (isFieldsValid()) {
				// Email and password go to the callback separately; the request carries only
				// company, phone and username alias.
				UpdateCustomerRequest request = new UpdateCustomerRequest();
				if (mCompanyName != null) {
					request.company_name = mCompanyName.getText().toString();
				}
				request.phone_number = mPhone.getText().toString();
				request.username_alias=mUsername.getText().toString();
				mCallback.onMainUserInfoFilled(mEmail.getText().toString(),
												mPassword.getText().toString(),
												request);
				hideKeyboard();

			}
			break;
		}

	}

	protected void init() {
		// Both buttons are optional in the layout; a missing one just gets no listener.
		View regTermsRead = findViewById(R.id.regTermsRead);
		if (regTermsRead != null) {
			regTermsRead.setOnClickListener(this);
		}
		View regBtnNext = findViewById(R.id.regBtnNext);
		if (regBtnNext != null) {
			regBtnNext.setOnClickListener(this);
		}
		mTermsCheckBox = (CheckBox) findViewById(R.id.regCheckboxTerms);

		mCompanyName = (EditText) findViewById(R.id.regCompanyName);
		mPassword = (EditText) findViewById(R.id.regPassword);
		mConfirmPassword = (EditText) findViewById(R.id.regConfirmPassword);
		mPhone = (EditText) findViewById(R.id.regPhone);
		mEmail = (EditText) findViewById(R.id.regEmail);
		mUsername=(EditText) findViewById(R.id.regName);
	}

	protected boolean isFieldsValid() {
		// Checks run in order: email present, email format, password, username, phone, terms; the
		// first failure marks its field or shows a toast and returns, so one error shows at a
		// time. Example: "a@b" passes the empty check but fails the format pattern, which needs a
		// dotted domain.
		if (!ValidateUtil.validateTextFieldNonEmpty(mEmail)) {
			ValidateUtil.setError(mEmail,
					getString(R.string.bidder_registration_email_required));
			return false;
		} else if(!Patterns.EMAIL_ADDRESS.matcher(
				mEmail.getText().toString()).matches()) {
			ValidateUtil.setError(mEmail,
					getString(R.string.bidder_registration_correct_email_required));
			return false;
		}
		else if (!ValidateUtil.validateTextFieldNonEmpty(mPassword)) {
			ValidateUtil.setError(mPassword,
					getString(R.string.bidder_registration_password_required));
			return false;
		}else if (!ValidateUtil.validateTextFieldNonEmpty(mUsername)) {
			ValidateUtil.setError(mUsername,
					getString(R.string.bidder_registration_username_required));
			return false;
		} else if (!ValidateUtil.validateTextFieldNonEmpty(mPhone)) {
			ValidateUtil.setError(mPhone,
					getString(R.string.bidder_registration_phone_required));
			return false;
		} else if (mTermsCheckBox != null && !mTermsCheckBox.isChecked()) {
			showToast(R.string.bidder_registration_should_accept_terms);
			return false;
		}

		// The confirmation is compared only when the tenant rule asks for it and after every other
		// check has passed; the comparison is exact and case-sensitive.
		if (TenantBuildRules.getInstance().hasRegistrationPasswordConfirmation()) {

			String password = mPassword.getText().toString();
			String passwordConfirmation = mConfirmPassword.getText().toString();

			if (!password.equals(passwordConfirmation)) {
				ValidateUtil
						.setError(
								mConfirmPassword,
								getString(R.string.bidder_registration_password_confirm_must_be_thesame));
				return false;
			}
		}
		return true;
	}

}
