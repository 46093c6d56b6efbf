/*
 * Runs the sell flow in a single fragment slot. On first creation it shows the details step with
 * an empty record and, for an unregistered user, starts sign-in. A sign-in that does not end in
 * RESULT_OK closes the screen. Next stores the record and submits it as a background job. Each
 * ConsignmentSubmitEvent then updates the toolbar subtitle with progress, and the done event swaps
 * in the results step built from the stored record.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fentazo.auctions.R;
import com.fentazo.auctions.SellProcessDetailsFragment;
import com.fentazo.auctions.SellProcessFragment;
import com.fentazo.auctions.SellProcessResultsFragment;
import com.fentazo.auctions.event.ConsignmentSubmitEvent;
import com.fentazo.auctions.svc.job.SubmitConsignmentJob;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.MenuDrawerActivity;

/**
 * Sell an item: the details and photos, then the upload of the photos and the record to the
 * server (progress in the toolbar), then the summary. A signed-out user signs in first.
 */
public class SellProcessActivity extends MenuDrawerActivity implements SellProcessFragment.Callbacks {

    /**
     * Matched in onActivityResult, so that only the sign-in started here can close the flow.
     */
    private static final int REQUEST_SIGN_IN = 161;

    /**
     * Set when Next is tapped and handed to the results step once the upload reports done.
     */
    private ConsignmentRecordWrapper mRecord;

    @Override
    protected int getContentView() {
        return R.layout.activity_account;
    }

    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerOption.SELL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, so a rotation neither resets the form nor opens sign-in a
        // second time.
        if (savedInstanceState == null) {
            onReplaceFragment(SellProcessDetailsFragment.createInstance(new ConsignmentRecordWrapper(), getUserProfile()), false);
            if (!AuthController.getInstance().isRegistered()) {
                startActivityForResult(new Intent(this, AuthActivity.class).putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true),
                        REQUEST_SIGN_IN);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including backing out of sign-in, ends the sell flow,
        // because the flow needs a registered user.
        if (requestCode == REQUEST_SIGN_IN && resultCode != RESULT_OK) {
            finish();
        }
    }

    /** The profile arrives after sign-in or a refresh: it fills in the contact details. */
    @Override
    protected void onUserProfileAvailable(CustomerDetailRecord data) {
        Fragment step = getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Only the details step takes contact details; when the results step is showing, the
        // profile is ignored.
        if (step instanceof SellProcessDetailsFragment) {
            ((SellProcessDetailsFragment) step).setUserDetails(data);
        }
    }

    @Override
    public void onSellProcessNextClick(ConsignmentRecordWrapper record) {
        mRecord = record;
        // The progress bar stays visible until an event reports an error or done.
        setToolbarProgressBarVisibility(true);
        ((BaseApplication) getApplication()).getJobManager().addJobInBackground(new SubmitConsignmentJob(record));
    }

    public void onEventMainThread(ConsignmentSubmitEvent event) {
        // The subtitle shows upload progress only while the job is running. It is cleared on done
        // or on error, so no stale percentage remains.
        getSupportActionBar().setSubtitle(event.done || event.error != null ? null
                : getString(R.string.sellprocess_uploading, event.progress));
        // On error the details step is still showing, so the user can tap Next again to retry.
        if (event.error != null) {
            setToolbarProgressBarVisibility(false);
            CroutonWrapper.showAlert(this, event.error.getMessage());
        } else if (event.done) {
            setToolbarProgressBarVisibility(false);
            onReplaceFragment(SellProcessResultsFragment.newInstance(mRecord), false);
        }
    }
}
