/*
 * Base for the app's activities: it shares app-wide controllers, keeps the user's profile fresh,
 * and routes fragment navigation requests into the container R.id.fragment. The profile is
 * refreshed in onStart once it is over an hour old. It is also refreshed whenever the app returns
 * to the foreground, through a listener registered in onCreate and removed in onDestroy. Between
 * onResume and onPause the activity is subscribed to the default EventBus, where the two
 * onEventMainThread handlers pass refreshed profiles or errors on to the onUserProfileAvailable
 * and onUserProfileError hooks.
 */
package com.fentazo.auctions.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.BidController;
import com.fentazo.auctions.controller.GcmController;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;

import de.greenrobot.event.EventBus;

import java.util.Date;

import net.hockeyapp.android.Tracking;

public abstract class BaseActivity extends ActionBarActivity implements BaseFragment.NavigationRequestListener {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * One hour: 1000 ms × 60 × 60 = 3,600,000 ms.
     */
    private static final int MAX_AGE_OF_USER_PROFILE = 1000 * 60 * 60; // milliseconds, seconds, minutes

    private ObjectCacheWrapper mCacheManager;
    private UserController    mUserController;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items return true even when nothing is started; any other id goes to the
        // superclass.
        final int id = item.getItemId();

        switch (id) {
            case R.id.menu_rateus:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);

                return true;
            case R.id.menu_help:
                // The help screen is whichever activity the tenant rules name. When they name
                // none, the click is still consumed but has no effect.
                Class activity = TenantBuildRules.getInstance().getHelpActivityClass();
                if (null != activity) {
                    intent = new Intent(this, activity);
                    startActivity(intent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private Foreground.Listener mForegroundListener = new Foreground.Listener() {

        @Override
        public void onBecameForeground() {
            mUserController.refreshUserProfile();
        }

        @Override
        public void onBecameBackground() {
        }
    };

    /**
     * Runs at construction, so the application's onCreate must already have set its static
     * instance. The two fields keep the controllers that the instance held at that moment.
     */
    protected BaseActivity() {
        BaseApplication myApp = BaseApplication.getAppInstance();
        mCacheManager = myApp.getObjectCacheManager();
        mUserController = myApp.getUserController();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getResources().getColor(R.color.theme_color_statusbar));
        Log.v("NAW_MANAGEMENT", getClass().getSimpleName() + " was created");
        // Paired with removeListener in onDestroy.
        Foreground.get(getApplication()).addListener(mForegroundListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Utils.isTestBuild()) {
            Tracking.startUsage(this);
        }
        //User needs registration for GCM
        if(AuthController.getInstance().isRegistered()) {
            // If the accounts permission is denied, a request is made with code 0 and GCM
            // registration waits. The check repeats on each resume, so registration happens on the
            // first resume after the permission is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                    == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 0);

            } else {
                getGcmController().registerToGcm();
            }
        }
        // Registering here and unregistering in onPause keeps the onEventMainThread handlers
        // active only while the activity is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Utils.isTestBuild()) {
            Tracking.stopUsage(this);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AnalyticsUtils.getInstance().activityStarts(this);

        final boolean userRegistered = AuthController.getInstance().isRegistered();

        if (userRegistered) {
            final CustomerDetailRecord userProfile = mUserController.getUserProfile();
            final Date timeNow = new Date();
            // With no profile, the timestamp stays 0 and the null check marks the profile stale
            // anyway. Example: a profile stamped at time T is refreshed from T + 3,600,001 ms on,
            // but not at exactly T + 3,600,000 ms.
            final long userProfileCreatedOn = (userProfile != null) ? userProfile._timestampOfRequest.getTime() : 0;

            final boolean staleUserProfile = (userProfile == null)
                    || (timeNow.getTime() > userProfileCreatedOn + MAX_AGE_OF_USER_PROFILE);

            if (staleUserProfile) {
                // refresh user profile
                LogUtil.LOGI(TAG, "userProfile is stale; refreshing...");
                mUserController.refreshUserProfile();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsUtils.getInstance().activityStops(this);
    }

    @Override
    protected void onDestroy() {
        CroutonWrapper.cleanup(this);
        Foreground.get(getApplication()).removeListener(mForegroundListener);
        super.onDestroy();
    }

    protected void logout() {
        // The Facebook check runs before the tokens are cleared. After that, the user controller's
        // data and then the GCM data are reset.
        if (AuthController.getInstance().isFacebookUser()) {
            FacebookWrapper.logout();
        }
        AuthController.getInstance().clearTokens();

        getUserController().logout();
        getGcmController().clearGcmData();
    }

    public abstract void setToolbarProgressBarVisibility(boolean isVisible);

    public void onEventMainThread(UserProfileRefreshedEvent event) {
        onUserProfileAvailable(event.getUserDetails());
    }

    public void onEventMainThread(UserProfileRefreshErrorEvent event) {
        // The error is cast to Exception, so an error of any other Throwable type would throw
        // ClassCastException here.
        final Exception err = (Exception) event.getError();
        onUserProfileError(err);
    }

    public UserController getUserController() {
        return ((BaseApplication) this.getApplication()).getUserController();
    }

    public BidController getBidController() {
        return ((BaseApplication) this.getApplication()).getBidController();
    }

    public GcmController getGcmController(){
        return ((BaseApplication) this.getApplication()).getGcmController();
    }

    protected CustomerDetailRecord getUserProfile() {
        return mUserController.getUserProfile();
    }

    /**
     * Empty hook for subclasses. It receives each refreshed profile on the main thread while the
     * activity is resumed.
     */
    protected void onUserProfileAvailable(CustomerDetailRecord data) {
    }

    protected void onUserProfileError(Exception err) {
        LogUtil.LOGE(TAG, err, "Failed to retrieve User Profile");
    }

    @Override
    public void onReplaceFragment(Fragment to, boolean addToBackStack) {
        // Both navigation callbacks target the container R.id.fragment, so a hosting activity's
        // layout needs a view with that id.
        FragmentUtils.commitFragment(getSupportFragmentManager(), R.id.fragment, to, addToBackStack);
    }

    @Override
    public void onAddFragment(Fragment to, boolean addToBackStack) {
        FragmentUtils.addFragment(getSupportFragmentManager(), R.id.fragment, to, addToBackStack);
    }

    @Override
    public void showDialogFragment(BaseDialogFragment dialog) {
        // All dialogs are shown under the same tag, "dialogs".
        dialog.show(getSupportFragmentManager(), "dialogs");
    }

    @Override
    public void onStartActivity(Intent intent) {
        startActivity(intent);
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    public Toolbar getToolbar() {
        // By default there is no toolbar; subclasses that have one override this.
        return null;
    }

    public void setStatusBarColor(int color)
    {
        // Colouring the status bar needs API 21. The system-bar drawing flag must be set and the
        // translucent flag cleared for the colour to show; older versions keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }
}
