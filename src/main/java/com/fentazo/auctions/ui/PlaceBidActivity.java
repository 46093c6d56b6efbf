/*
 * Runs the bid flow in one fragment container through the back stack: the bid form comes first,
 * and the group picker is pushed over it when the user asks to choose a group. The selected group
 * and entered amount live in this activity. On a pop, the back-stack listener hands the group back
 * to whichever form becomes visible, and onAttachFragment does the same for restored fragments.
 * For timed auctions a countdown drives the time-left bar; onStop cancels it and onStart rebuilds
 * it from the current time left. When the last back-stack entry is popped, the activity finishes.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fentazo.auctions.GroupSelectFragment;
import com.fentazo.auctions.PlaceBidFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.ui.widget.TimeLeftView;
import com.fentazo.auctions.util.CroutonWrapper;

public class PlaceBidActivity extends PlaceBidBaseActivity implements PlaceBidFragment.Callbacks, GroupSelectFragment.Callbacks {

	/**
	 * The countdown for the time-left bar; it stays null for untimed auctions, which is how
	 * onStart knows not to start one.
	 */
	private CountDownTimer mTimeLeftCountDownTimer;
	private TimeLeftView mTimeLeftView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// A closed auction with no extension gets static text. Any other timed auction, including
		// a closed one that has extended time, gets a live countdown.
		if( mAuctionLotDetailEntry != null && mAuctionLotDetailEntry.isTimedAuction() ) {
			mTimeLeftView = (TimeLeftView) findViewById(R.id.timeLeftView);
			mTimeLeftView.setVisibility(View.VISIBLE);

			if( mAuctionLotDetailEntry.isAuctionClosed() && !mAuctionLotDetailEntry.hasExtendedTime() ) {
				mTimeLeftView.setRawText(getString(R.string.auction_closed));
			}
			else {
				setupTimer();
			}
		}

        // Only first creation adds the fragment. On restore, the group and amount are read back
        // from saved state.
        if (savedInstanceState == null) {
            mPlaceBidFragment = PlaceBidFragment.newInstance(mSelectedGroup, mAuctionLotDetailEntry);

            // The form goes on the back stack as the first entry, so popping it drops the count to
            // 0, and the listener then finishes the activity.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, mPlaceBidFragment).addToBackStack(null).commit();
        }
        else {
            // On restore the fragments come back from the manager, so only the group and amount
            // are read back, under the keys "group" and "amount".
            mSelectedGroup = savedInstanceState.getParcelable("group");
            mAmount = savedInstanceState.getString("amount");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop cancels the countdown; back on screen it restarts with the time left now.
        if (mTimeLeftCountDownTimer != null) setupTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling keeps the reference non-null, so the next onStart rebuilds the countdown.
        if (mTimeLeftCountDownTimer != null) mTimeLeftCountDownTimer.cancel();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.place_bid, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_bidding_info:
                startStaticPageActivity();
                break;

            default:
                break;
        }

        // Every item, known or not, is reported as handled here.
        return true;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        this.mAttachedFragment = fragment;
        // Any form the manager attaches, restored ones included, gets the current group before it
        // is shown.
        if(this.mAttachedFragment instanceof PlaceBidFragment){
            mPlaceBidFragment = (PlaceBidFragment) mAttachedFragment;
            mPlaceBidFragment.setGroupEntry(mSelectedGroup);
        }
    }

    @Override
    public void onSelectButtonClick() {

        // open group
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment, GroupSelectFragment.newInstance(mAuctionLotDetailEntry));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onLoginToPlaceBid() {
        // Back from signing in, the form's onResume loads the amounts.
        startActivity(new Intent(this, AuthActivity.class).putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true));
    }

    @Override
    public void onGroupSelected(Group group) {
        // An empty amount skips the check. An amount of "5" passes, while "0" or "-1" shows an
        // alert and leaves the picker open with the group unchanged.
        if (!mAmount.isEmpty()) {
            if (Double.valueOf(mAmount) <= 0.0) {
                CroutonWrapper.showAlert(this, getString(R.string.activity_placebid_bidtoosmall));
                return;
            }
        }
        mSelectedGroup = (GroupEntry)group;
        mPlaceBidFragment.setGroupEntry(mSelectedGroup);
        // Popping the picker returns to the form, and the back-stack listener refreshes the form
        // reference.
        onBackPressed();
    }

    @Override
    public void showGroupDetails() {

        Intent intent = new Intent(this, GroupDetailsActivity.class);
        // A group with no name, either null or the text "null", closes the screen without opening
        // the details page.
        if (mSelectedGroup.getName() == null || "null".equals(mSelectedGroup.getName())) {
            finish();
            return;
        }

        intent.putExtra("com.fentazo.auctions.ui.auctionLotSummaryEntry", mAuctionLotDetailEntry);
        intent.putExtra("com.fentazo.auctions.ui.selectedGroupEntry", mSelectedGroup);

        startActivity(intent);
        // Finishing right after the start means going back from the details page does not return
        // to this bid flow.
        finish();

    }

    @Override
    protected void setUpBackStackListener() {
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = getSupportFragmentManager();
                if(fm != null) {
                    int backStackCount = fm.getBackStackEntryCount();
                    // A count of 0 means the form itself was popped, so there is nothing left to
                    // show.
                    if(backStackCount == 0){
                        finish();
                    }else {
                        // The visible one. A new entry is reported before its fragment is added.
                        mAttachedFragment = fm.findFragmentById(R.id.fragment);
                        if (mAttachedFragment instanceof PlaceBidFragment) {
                            mPlaceBidFragment = (PlaceBidFragment) mAttachedFragment;
                            mPlaceBidFragment.setGroupEntry(mSelectedGroup);
                        }
                    }
                }
            }
        });
    }

    protected void startStaticPageActivity() {
        // Opens the static page "how-bidding-works" with its menu drawer turned off.
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra(WebViewActivity.ARG_MENU_DRAWER_ENABLED, false);
        i.putExtra(WebViewActivity.ARG_PAGE, "how-bidding-works");
        startActivity(i);
    }

	private void setupTimer() {

		// The old countdown is cancelled first, so only one timer ever ticks the view.
		if( mTimeLeftCountDownTimer != null  ) mTimeLeftCountDownTimer.cancel();

		// The extended case holds only when the auction is timed, closed and has extended time;
		// then the extended time left is counted instead of the auction's time left.
		final boolean extended = mAuctionLotDetailEntry.isTimedAuction() && mAuctionLotDetailEntry.isAuctionClosed() && mAuctionLotDetailEntry.hasExtendedTime();
		long timeLeft = extended ? mAuctionLotDetailEntry.getExtendedTimeLeftInMillis() : mAuctionLotDetailEntry.getAuctionTimeLeftInMillis();

		mTimeLeftCountDownTimer = new CountDownTimer(timeLeft, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				mTimeLeftView.setTime(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				// At the end of an extended run, setupTimer reads the entry again and starts
				// another countdown if the entry still reports an extension.
				if( extended ) setupTimer();
				else mTimeLeftView.setRawText(getString(R.string.auction_closed));
			}
		}.start();
	}
}
