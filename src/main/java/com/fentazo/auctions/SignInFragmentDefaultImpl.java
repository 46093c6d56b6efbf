/*
 * Provides the email and password sign-in screen and hands the actual login to the host activity
 * through AuthListener. The layout variant depends on the unified-registration build rule. The
 * callback is taken from the activity in onAttach and dropped in onDetach, so clicks route to it
 * only while the fragment is attached. Register and forgot-password open replacement fragments. On
 * tablets using the older layout, the logo height is adjusted once, after the first layout.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.DefaultBuildRules;

public class SignInFragmentDefaultImpl extends SignInFragment {

	public static final String SCREEN_NAME = "LoginViaEmailScreen";

	private AuthListener mAuthCallback;

	@Override
	protected String getAnalyticsScreenName() {
		return SCREEN_NAME;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root;
		if (DefaultBuildRules.getInstance().useUnifiedRegistration()) {
			root = inflater.inflate(R.layout.fragment_signin_v2, container, false);
		} else {
			root = inflater.inflate(R.layout.fragment_signin, container, false);
		}

		TextView txtPassword = (TextView) root.findViewById(R.id.txtPassword);
		// The typeface is reset to the default before the password transformation is applied, so
		// the masked text does not switch to the monospace face that password inputs often get.
		txtPassword.setTypeface(Typeface.DEFAULT);
		txtPassword.setTransformationMethod(new PasswordTransformationMethod());

		return root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement AuthListener; otherwise attaching fails with an
		// exception that names the activity class.
		try {
			mAuthCallback = (AuthListener) activity;
		} catch (ClassCastException e) {
			throw new RuntimeException(activity.getClass().getSimpleName() + " must implement "
					+ AuthListener.class.getSimpleName());
		}
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		// The logo can only be sized once the view has real heights, so the work waits for the
		// first global layout and then unregisters itself.
		if (isTablet && !DefaultBuildRules.getInstance().useUnifiedRegistration()) {
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					prepareLogoView();

					ViewTreeObserver obs = view.getViewTreeObserver();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						obs.removeOnGlobalLayoutListener(this);
					} else {
						obs.removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View btnFb = findViewById(R.id.btnFacebookLogin);
		// The Facebook button may be missing from the layout. When it is present, it always
		// receives the listener, but it is only shown when Facebook login is enabled.
		if (btnFb != null) {
			btnFb.setOnClickListener(this);
			if (DefaultBuildRules.getInstance().isFacebookLoginEnabled()) {
				btnFb.setVisibility(View.VISIBLE);
			} else {
				btnFb.setVisibility(View.GONE);
			}
		}

		findViewById(R.id.btnRegister).setOnClickListener(this);
		findViewById(R.id.btnLogin).setOnClickListener(this);

		setupForgotPasswordBtn();
		preparePasswordField();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		getSupportActionBar().setTitle(R.string.btnLogin);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Clearing the callback drops the reference to the activity once the fragment is detached
		// from it.
		mAuthCallback = null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnLogin: {
				login();
				break;
			}

			case R.id.btnRegister: {
				signUp();
				break;
			}

			case R.id.btnFacebookLogin:
				mAuthCallback.onFacebookLoginClick();
				break;
			case R.id.btnForgotPassword:
				replaceFragment(new ResetPasswordFragment(), true);
		}

	}

	private void preparePasswordField() {
		EditText txtPassword = (EditText) findViewById(R.id.txtPassword);

		txtPassword.setOnEditorActionListener(createOnEditorActionListener());
	}

	private TextView.OnEditorActionListener createOnEditorActionListener() {
		return new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				boolean handled = false;
				// Either the resource-defined sign-in action or IME DONE triggers login and
				// consumes the event; any other action returns false and falls through to the
				// default handling.
				int actionSignIn = getResources().getInteger(R.integer.action_sign_in);
				if (actionId == actionSignIn || actionId == EditorInfo.IME_ACTION_DONE) {
					//If we are in the password field and on keyboard we hit enter then sign in!
					login();
					handled = true;
				}
				return handled;
			}
		};
	}

	private void setupForgotPasswordBtn() {
		TextView btnForgotPassword = (TextView) findViewById(R.id.btnForgotPassword);
		SpannableString spanString = new SpannableString(btnForgotPassword.getText().toString());
		// The span covers the whole label, so the entire forgot-password text appears underlined.
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);

		btnForgotPassword.setText(spanString);
		btnForgotPassword.setOnClickListener(this);
	}

	/**
	 * The raw field text is passed on without any checks here; validating the email and password
	 * is left to the host's onLoginClick.
	 */
	protected void login() {
		String email = ((TextView) getView().findViewById(R.id.txtEmail)).getText().toString();
		String password = ((TextView) getView().findViewById(R.id.txtPassword)).getText().toString();
		mAuthCallback.onLoginClick(email, password);
	}

	protected void signUp() {
		String email = ((TextView) getView().findViewById(R.id.txtEmail)).getText().toString();
		BaseFragment fragment;
		// The unified flow starts registration without the typed email, while the older flow
		// passes that email into RegisterFragment.
		if (DefaultBuildRules.getInstance().useUnifiedRegistration()) {
			fragment = RegistrationFirstStepFragment.createInstance();
		} else {
			fragment = RegisterFragment.createInstance(null, email, null, null, null);
		}
		replaceFragment(fragment, true);
	}

	private void prepareLogoView() {
		View loginView = findViewById(R.id.login_form);
		if (loginView != null) {
			// The logo takes half of the height not used by the login form. For example, a 1200 px
			// root and a 600 px form give a logo height of 300 px.
			int logoHeight = (getView().getHeight() - loginView.getHeight()) / 2;
			ImageView logoImageView = (ImageView) findViewById(R.id.signin_app_logo);
			ViewGroup.LayoutParams params = logoImageView.getLayoutParams();
			params.height = logoHeight;
		}
	}
}
