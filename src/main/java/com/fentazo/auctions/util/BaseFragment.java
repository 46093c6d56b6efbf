/*
 * Base for the app's fragments. It binds to the host activity as a NavigationRequestListener and
 * forwards replace, add, dialog and startActivity requests to it. It also offers shortcuts to the
 * application's services, toasts and the soft keyboard. Every subclass takes part in the options
 * menu and reports its getAnalyticsScreenName to analytics on each start. The navigation helpers
 * only work between onAttach and onDetach.
 */
package com.fentazo.auctions.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.controller.UserController;

public abstract class BaseFragment extends Fragment {

    private NavigationRequestListener mNavigationRequestListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v("NAW_MANAGEMENT", getClass().getSimpleName() + " was attached");
        // A host that does not implement the interface fails immediately here, with a message
        // naming the activity class.
        try {
            mNavigationRequestListener = (NavigationRequestListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.getClass().getSimpleName() + " must implement " + NavigationRequestListener.class.getSimpleName());
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gives every subclass a say in the options menu.
		setHasOptionsMenu(true);
	}

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.getInstance().trackView(getAnalyticsScreenName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, the navigation helpers and startActivity would throw
        // NullPointerException on the null listener.
        mNavigationRequestListener = null;
    }

	public MenuDrawerActivity getMenuDrawerActivity() {
		Activity a = getActivity();
		// Returns null when the fragment is detached or the host is another activity type.
		return (MenuDrawerActivity) (a instanceof MenuDrawerActivity ? a : null);
	}

    public BaseActivity getBaseActivity() {
        Activity a = getActivity();
        return (BaseActivity) (a instanceof BaseActivity ? a : null);
    }

	protected BaseApplication getBaseApplication() {
		// Unlike getLotController, these service helpers assume the fragment is attached, because
		// getActivity returns null otherwise.
		return (BaseApplication) getActivity().getApplication();
	}

	protected RequestQueue getRequestQueue() {
		return getBaseApplication().getRequestQueue();
	}

    protected ImageLoaderWrapper getImageLoader() {
        return getBaseApplication().getImageLoader();
    }

    protected UserController getUserController() {
        return getBaseApplication().getUserController();
    }

    protected LotController getLotController() {
        final Activity activity = getActivity();
        // Returns null instead of throwing when the fragment is detached or the activity has no
        // application.
        return  activity != null
                && activity.getApplication() != null
                ? getBaseApplication().getLotController() : null;
    }

    public void replaceFragment(Fragment to, boolean addToBackStack) {
        mNavigationRequestListener.onReplaceFragment(to, addToBackStack);
    }

    public void addFragment(Fragment to, boolean addToBackStack) {
        mNavigationRequestListener.onAddFragment(to, addToBackStack);
    }

    public void showAsDialog(BaseDialogFragment dialog) {
        mNavigationRequestListener.showDialogFragment(dialog);
    }

    @Override
    public void startActivity(Intent intent) {
        // Overrides Fragment.startActivity so that every launch from a subclass goes through the
        // host's onStartActivity.
        mNavigationRequestListener.onStartActivity(intent);
    }

    public ActionBar getSupportActionBar() {
        return ((ActionBarActivity)getActivity()).getSupportActionBar();
    }

    /**
     * Find and return the view specified by the the provided id
     *
     * @param id
     * @return View or null if not found
     */
    public View findViewById(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    public void showToast(int resource) {
        Toast.makeText(getActivity(), resource, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard() {
        if (getView() != null) {
            // Needs the fragment's view for its window token; without a view the call is skipped.
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        if (getView() != null) {
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The call toggles the soft input, so it can also hide a keyboard that is already
            // showing. The view check only confirms that the fragment has a layout.
            keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public boolean isTablet() {
        return  getActivity().getResources().getBoolean(R.bool.isTablet);
    }

    protected boolean isLiveSalesEnabled() {
        return TenantBuildRules.getInstance().isLiveSalesEnabled();
    }

    /**
     * The name is sent to analytics from onStart each time the fragment starts.
     */
    protected abstract String getAnalyticsScreenName();

    /**
     * Navigation requests from fragments, handled by the hosting activity.
     */
    public interface NavigationRequestListener {
        public void onReplaceFragment(Fragment to, boolean addToBackStack);
        public void onAddFragment(Fragment to, boolean addToBackStack);
        public void showDialogFragment(BaseDialogFragment dialog);
        public void onStartActivity(Intent intent);
    }

}
