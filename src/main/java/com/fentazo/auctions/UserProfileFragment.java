/*
 * Shows the user's name, email and phone, with rows to change the password and, when live sales
 * are enabled, to open account info; a menu item logs out through the host activity. The record
 * comes from saved state when there is one, else from the arguments, and is replaced on each
 * resume and each UserProfileRefreshedEvent by the controller's profile when it has one.
 * setUserInfo both draws the labels and stores the record, and the row clicks pass that stored
 * record to the next screen. The host activity must implement Callbacks, or attaching throws.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.DefaultBuildRules;

import de.greenrobot.event.EventBus;

public class UserProfileFragment extends BaseFragment 
                                 implements View.OnClickListener {

    public static final String SCREEN_NAME = "UserProfileScreen";

    public interface Callbacks {
        void onLogoutButtonClick();
    }

    /**
     * Used as the key for both the arguments and the saved state, so onCreate reads the record the
     * same way from either.
     */
    public static final String ARG_USER_RECORD = ".userRecord";  //CustomerDetailRecord parcelable

    private Callbacks mCallbacks;
    private TextView mLblName;
    private TextView mLblEmail;
    private TextView mLblPhone;
    private CustomerDetailRecord mUserRecord;

    public static UserProfileFragment createInstance() {
        return createInstance(null);
    }

    /**
     * A null record leaves the arguments empty, so onCreate gets null and the labels stay unfilled
     * until the controller supplies a profile.
     */
    public static UserProfileFragment createInstance(CustomerDetailRecord userInfo) {
        UserProfileFragment instance = new UserProfileFragment();
        Bundle args = new Bundle();
        if(userInfo != null) {
            args.putParcelable(ARG_USER_RECORD, userInfo);
        }
        instance.setArguments(args);
        return instance;
    }

    public UserProfileFragment() {

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a record replaced after creation by a refresh or
        // setUserInfo is the one restored after re-creation.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if(args != null) {
            mUserRecord = args.getParcelable(ARG_USER_RECORD);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
         EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at once with a message naming the activity, which later lets onOptionsItemSelected
        // call mCallbacks without a null check.
        try {
            mCallbacks = (Callbacks) activity;
        } catch(ClassCastException e) {
            throw new RuntimeException(activity.getClass().getSimpleName() +
                    " must implement " + Callbacks.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_userprofile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prepareOptionView(findViewById(R.id.profile_option_change_password), R.string.profile_change_password_option, 
                R.drawable.ic_password);

        // The labels are looked up here, before onResume calls refreshUserData, which writes to
        // them through setUserInfo.
        mLblName = (TextView) findViewById(R.id.lblName);
        mLblEmail = (TextView) findViewById(R.id.lblEmail);
        mLblPhone = (TextView) findViewById(R.id.lblPhone);

        // account info option is only shown when live sales are enabled
        if(DefaultBuildRules.getInstance().isLiveSalesEnabled()) {
           prepareOptionView(findViewById(R.id.profile_option_account_info), R.string.profile_account_info_option,
                   R.drawable.ic_about);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.profile_menu, menu);
        getSupportActionBar().setTitle(R.string.profile);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved even when null, in which case onCreate restores a null record.
        outState.putParcelable(ARG_USER_RECORD, mUserRecord);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference once the fragment is detached.
        mCallbacks = null;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.profile_option_change_password:
                // Both rows do nothing until a record is known.
                if(mUserRecord != null) {
                    ChangePasswordFragment fragment = ChangePasswordFragment.newInstance(mUserRecord);
                    // On tablets the password screen opens as a dialog; otherwise it replaces this
                    // fragment through replaceFragment.
                    if(isTablet()) {
                        showAsDialog(fragment);
                    } else {
                        replaceFragment(fragment, true);
                    }
                }
                break;
            case R.id.profile_option_account_info:
                if(mUserRecord != null) {
                    replaceFragment(UserAccountInfoFragment.newInstance(mUserRecord), true);
                }
                break;
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;
        if (item.getItemId() == R.id.menu_logout) {
            // mCallbacks is non-null while attached, because onAttach throws for activities
            // without Callbacks.
            mCallbacks.onLogoutButtonClick();
            retVal = true;
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }
    
    /**
     * Labels change only for a non-null record while the fragment is added, but the record is
     * stored in every case, so passing null clears mUserRecord and disables both option rows.
     */
    public void setUserInfo(CustomerDetailRecord userInfo) {
        if(userInfo != null && isAdded()) {
            mLblName.setText(userInfo.getName());
            // An empty or null email or phone shows the not-specified text; the name is written as
            // given.
            setProfileInfo(mLblEmail, userInfo.getEmail(), getString(R.string.profile_not_specified));
            setProfileInfo(mLblPhone, userInfo.getPhoneNumber(), getString(R.string.profile_not_specified));
        }
        mUserRecord = userInfo;
    }

    /**
     * Calls setUserInfo only with a non-null record, so a refresh never clears the stored record
     * even when the controller has no profile.
     */
    private void refreshUserData() {
        CustomerDetailRecord customerDetailRecord = getUserController().getUserProfile();
        if (customerDetailRecord != null) {
            mUserRecord = customerDetailRecord;
        }
        if (mUserRecord != null) {
            setUserInfo(mUserRecord);
        }
    }
    
    /**
     * Each row holds a title and an icon; the row is made visible and its click goes to onClick,
     * which tells rows apart by view id.
     */
    private void prepareOptionView(View optionView, int nameResourceId, 
            int icResourceId) {
        TextView optionNameView = (TextView) optionView.findViewById(R.id.profile_option_title);
        ImageView icon = (ImageView) optionView.findViewById(R.id.profile_option_icon);
        optionView.setVisibility(View.VISIBLE);
        optionView.setOnClickListener(this);
        optionNameView.setText(nameResourceId);
        icon.setImageResource(icResourceId);        
    }
    
    private void setProfileInfo(TextView infoView, String infoMsg, String defaultMsg) {
        infoView.setText(TextUtils.isEmpty(infoMsg) ? defaultMsg : infoMsg);
    }

    /**
     * Listens for when the user profile is refreshed after opening the user profile fragment.
     */
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        // The event's contents are not used; the profile is re-read from the controller.
        refreshUserData();
    }

}
