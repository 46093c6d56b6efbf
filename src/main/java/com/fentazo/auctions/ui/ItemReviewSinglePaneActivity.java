package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fentazo.auctions.FlashAuctionItemReviewFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.TimeLeftView;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.TenantBuildRules;

/**
 * Single-pane lot review screen. It hosts one review fragment in R.id.fragment, tagged with the
 * item type. For timed auctions it runs a one-second countdown that drives the time-left bar and
 * the action bar subtitle.
 */
public class ItemReviewSinglePaneActivity extends ItemReviewBaseActivity {

	@Override
	protected int getContentView() {
		return R.layout.activity_item_review;
	}

	/**
	 * The same container id is used to add the fragment in handleIntent and to look it up in
	 * getLotItemReviewFragment.
	 */
	private static final int FRAGMENT_LOT_DETAILS_REF = R.id.fragment;
	private CountDownTimer mCurrentCountdownTimer;
	private String mLotItemID;
	private TimeLeftView mTimeLeftView;
	private AuctionLotDetailEntry mAuctionLotDetailEntry;
	private AuctionLotSummaryEntry mAuctionLotSummaryEntry;

	// Listener to detect the user is being outbid.
	private BroadcastReceiver mPushNotificationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This receiver is registered with priority 100 in onStart, so it sees the ordered
			// push broadcast before lower-priority receivers.
			PushNotification pushMsg = intent.getParcelableExtra(PushNotification.ARG_NOTIFICATION);

			// If the notification is an outbid and it is for the current lot...
			if (pushMsg.getEventType().trim().compareToIgnoreCase(PushNotification.MSG_OUTBID_NOTIFICATION) == 0 &&
					mLotItemID != null && mLotItemID.compareToIgnoreCase(pushMsg.getAffectedRowId()) == 0) {

				// Refresh the screen.
				LotItemReviewFragment fragment = getLotItemReviewFragment();
				if (fragment != null) {
					fragment.refresh();
					// The broadcast is consumed only when this screen actually refreshed. With no
					// lot fragment present, it passes on to other receivers.
					abortBroadcast();
				}
			}

		}
	};

	@Override
	public LotItemReviewFragment getLotItemReviewFragment() {
		// Returns null when the container is empty or holds another fragment type, such as
		// FlashAuctionItemReviewFragment.
		return (getSupportFragmentManager().findFragmentById(FRAGMENT_LOT_DETAILS_REF) instanceof LotItemReviewFragment) ? (LotItemReviewFragment) getSupportFragmentManager().findFragmentById(FRAGMENT_LOT_DETAILS_REF) : null;
	}

	@Override
	public void onClick(View view) {
		switch( view.getId() ) {
		case R.id.live_now_clickable_badge:
			onJoinNowButtonClicked();
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	/**
	 * This method updates the Time Left bar at the Activity level.
	 * It also launches a CountDownTimer that updates that view and text fields every second.
	 * @param timeLeftInMillis
	 */
	protected void initTimeLeftStatusBar(final long timeLeftInMillis) {

		// If the Auction is still in progress, show the graphic.
		if (!mAuctionLotDetailEntry.isAuctionClosed()) {
			// The view is looked up only while the auction is open. Otherwise mTimeLeftView keeps
			// its previous value, possibly null, and onTick skips it.
			mTimeLeftView = (TimeLeftView) findViewById(R.id.timeLeftView);
			mTimeLeftView.setTime(timeLeftInMillis);
		}

		// And start a timer that will recalculate and update that field every second.
		stopTimer();
		// stopTimer above keeps a single timer running, since this method is entered from onStart,
		// onLotDetailResponse and onFinish. With 65000 ms left, it ticks about 65 times before
		// onFinish.
		mCurrentCountdownTimer = new CountDownTimer(timeLeftInMillis, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// and also update the subtitle if necessary.
				if (mTimeLeftView != null) {
					mTimeLeftView.setTime(millisUntilFinished);
				}

				String timeLeftText = DateUtils.convertDateToTimeLeftString(millisUntilFinished);
				String subTitle;

				// A running timer on a closed auction means extended time is being counted. The
				// subtitle says closed and the remaining time goes to the fragment.
				if (!mAuctionLotDetailEntry.isAuctionClosed()) {
					subTitle = timeLeftText;
				} else {
					subTitle = getString(R.string.auction_closed);
					// Also update the string in the Fragment.
					getLotItemReviewFragment().setTimeLeftText(timeLeftText);
				}
				getSupportActionBar().setSubtitle(subTitle);
			}

			@Override
			public void onFinish() {
				if (mTimeLeftView != null) {
					mTimeLeftView.setVisibility(View.GONE);
				}

				// Reload the auction to see if its been extended.
				LotItemReviewFragment f = getLotItemReviewFragment();
				if(f != null) {
					f.refresh();
				}
				getSupportActionBar().setSubtitle(getString(R.string.auction_closed));

				// If the Auction is extended and the Lot is extended
				if( mAuctionLotDetailEntry.hasExtendedTime() && mAuctionLotDetailEntry.isAuctionLotInProgress() ) {	
					// This starts a new countdown over the extended time. Its stopTimer call
					// cancels the timer that is just finishing.
					initTimeLeftStatusBar( mAuctionLotDetailEntry.getExtendedTimeLeftInMillis() );
				}
				else
					// if the auction was extended but lot is no longer active
					getLotItemReviewFragment().setTimeLeftText(getString(R.string.lot_closed));
			}
		};

		mCurrentCountdownTimer.start();
	}

	/**
	 * Can be called with no timer running. Clearing the field lets the next start create a fresh
	 * timer.
	 */
	protected void stopTimer() {
		if (mCurrentCountdownTimer != null) {
			mCurrentCountdownTimer.cancel();
			mCurrentCountdownTimer = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this precedes
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		setToolbarProgressBarVisibility(false);

		setMenuDrawerEnabled(false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		handleIntent(getIntent());

		// Runs after handleIntent because it reads mAuctionLotSummaryEntry, which handleIntent
		// sets.
		initLiveSales();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The action is the PushNotification class name. The priority orders this receiver ahead
		// of lower ones so it can abort the broadcast.
		IntentFilter filter = new IntentFilter(PushNotification.class.getName());
		filter.setPriority(100);

		registerReceiver(mPushNotificationReceiver, filter);

		// Handles the case where the lot detail information is already part of the intent.
		if(mAuctionLotDetailEntry != null && mAuctionLotDetailEntry.getAuction().isTimedAuction() && mAuctionLotDetailEntry.getAuctionTimeLeftInMillis() > 0) {
			initTimeLeftStatusBar(mAuctionLotDetailEntry.getAuctionTimeLeftInMillis());
		} else {
			if(mAuctionLotDetailEntry != null && mAuctionLotDetailEntry.getAuction().isTimedAuction()) {
				getSupportActionBar().setSubtitle(R.string.auction_closed);
				// If the Auction is extended and the Lot is extended
				if( mAuctionLotDetailEntry.hasExtendedTime() && mAuctionLotDetailEntry.isAuctionLotInProgress() ) {	
					initTimeLeftStatusBar( mAuctionLotDetailEntry.getExtendedTimeLeftInMillis() );
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Remove the listener
		unregisterReceiver(mPushNotificationReceiver);

		// Stop any countdowntimer if we are handling a timed auction.
		stopTimer();
	}

	/**
	 * A fragment is added only when none with this tag exists, so recreation does not add a second
	 * one. It throws when neither ARG_LOT_ITEM nor ARG_URL is supplied.
	 */
	protected void handleIntent(Intent i ) {

		Bundle extras = i.getExtras();
		if (extras != null) {

			String itemTypeId = extras.getString(ARG_ITEM_TYPE);
			boolean fromBidPast = extras.getBoolean(".isPast", false);

			FragmentManager fm = getSupportFragmentManager();
			Fragment fragment = fm.findFragmentByTag(itemTypeId);

			if (fragment == null) {
				if (LotItemReviewFragment.TAG.equals(itemTypeId)) {
					mAuctionLotSummaryEntry = extras.getParcelable(LotItemReviewFragment.ARG_LOT_ITEM);
					if (mAuctionLotSummaryEntry == null) {

						String lotUrl = extras.getString(LotItemReviewFragment.ARG_URL);
						if (lotUrl == null)
							throw new IllegalArgumentException("ItemReviewBaseActivity must be launched with an ARG_LOT_ITEM OR ARG_URL supplied");

						// URL launches come from a notification. The lot id and notificationID,
						// which defaults to 0 when absent, are the tag and id of the notification
						// to cancel.
						mLotItemID = extras.getString(LotItemReviewFragment.ARG_LOT_ITEM_ID);
						// get the notification
						int notificationID = extras.getInt("notificationID");
						fragment = LotItemReviewFragment.createInstance(lotUrl);

						// cancel the notification
						NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
						notificationManager.cancel(mLotItemID, notificationID);

					} else {
						// mLotItemID is what the outbid receiver matches against.
						mLotItemID = mAuctionLotSummaryEntry.getId();
						fragment = LotItemReviewFragment.createInstance(mAuctionLotSummaryEntry,fromBidPast);
					}
				} else if (FlashAuctionItemReviewFragment.TAG.equals(itemTypeId)) {
					fragment = new FlashAuctionItemReviewFragment();
				}

				FragmentTransaction txn = fm.beginTransaction();
				txn.add(R.id.fragment, fragment, itemTypeId);
				txn.commit();
			} else if (LotItemReviewFragment.TAG.equals(itemTypeId)) {
				// Recreated with the fragment still attached: the lot is read from the intent again.
				mAuctionLotSummaryEntry = extras.getParcelable(LotItemReviewFragment.ARG_LOT_ITEM);
				mLotItemID = mAuctionLotSummaryEntry != null ? mAuctionLotSummaryEntry.getId() : extras.getString(LotItemReviewFragment.ARG_LOT_ITEM_ID);
			}
		}
	}

	@Override
	public boolean createOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.item_details_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		switch (menuItem.getItemId()) {

		case android.R.id.home:
			super.onBackPressed();
			return true;

		default:
			// We don't know what this button is, let the base class handle it
			return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	public void onLotDetailResponse(AuctionLotDetailEntry lotDH) {
		super.onLotDetailResponse(lotDH);

		// Handles all extended bid time handling.
		if(lotDH != null && lotDH.getAuction() != null) {
			mAuctionLotDetailEntry = lotDH;
			// A null entry or one without an auction is ignored, and the previous entry is kept.
			if(lotDH.getAuction().isTimedAuction() && lotDH.getAuctionTimeLeftInMillis() > 0) {
				initTimeLeftStatusBar(lotDH.getAuctionTimeLeftInMillis());
			} else {
				if(lotDH.getAuction().isTimedAuction()) {
					getSupportActionBar().setSubtitle(R.string.auction_closed);
					// If the Auction is extended and the Lot is extended
					if( mAuctionLotDetailEntry.hasExtendedTime() && mAuctionLotDetailEntry.isAuctionLotInProgress() ) {	
						initTimeLeftStatusBar( mAuctionLotDetailEntry.getExtendedTimeLeftInMillis() );
					}
				}
			}
		}
	}

	@Override
	public AuctionLotSummaryEntry getAuctionLotSummaryEntry() {
		LotItemReviewFragment fragment = getLotItemReviewFragment();
		return fragment != null ? fragment.getItem() : null;
	}
	/**
	 * Unregistered users get a dialog whose login button opens AuthActivity with request code REQUEST_LOGIN.
	 */
	public void onJoinNowButtonClicked() {

		// what to do if the user isn't logged in?
		if( AuthController.getInstance().isRegistered() ) {
			joinNowIfPossible();
		}
		else {
			new AlertDialog.Builder(this).
			setTitle(R.string.error_title_unknown)
			.setMessage( R.string.dialog_login_required_bidding_room )
			.setPositiveButton( R.string.btnLogin, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(ItemReviewSinglePaneActivity.this, AuthActivity.class);
					i.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
					startActivityForResult(i, REQUEST_LOGIN);
				}
			} )
			.setNeutralButton(R.string.btnCancel, null)
			.show();
		}
	}

	/**
	 * This relies on mAuctionLotSummaryEntry being non-null. The badge that leads here is only
	 * shown when it is set.
	 */
	private void joinNowIfPossible() {

		UserController userController = getUserController();
		AuctionSummaryEntry auction = mAuctionLotSummaryEntry.getAuction();

		if (userController.isRegisteredToAuction(auction.getId())) {

			RegistrationEntry.PendingRegistrationState registrationState = userController.getAuctionRegistration(auction.getId())
					.getPendingRegistrationState();

			// APPROVED and PENDING both open live sales. DECLINED shows the declined dialog.
			switch(registrationState) {

			// These states all move to the next activity
			case APPROVED:
			case PENDING:
				Intent intent = new Intent(this, LiveSalesActivity.class);
				intent.putExtra("auction", auction);
				startActivity(intent);
				break;

				// Show the rejected dialog.
			case DECLINED:
				showDeclinedRegistrationDialog();
				break;
			}
		}

		// register for the auction
		else {
			Intent intent = new Intent(this, BidderRegistrationActivity.class);
			intent.putExtra("auction", auction);
			startActivity(intent);
		}
	}

	private void initLiveSales() {

		// Look at the build rules to see if we can enter a live sale. - if you can't.. this stuff should be hidden.
		boolean isLiveSalesEnabledForTenant = TenantBuildRules.getInstance().isLiveSalesEnabled();

		// Screens launched from a URL have no summary entry and never show the live badge.
		if (mAuctionLotSummaryEntry != null) {
			// The auction summary Record has a realtime URL as well.
			AuctionSummaryEntry auction = mAuctionLotSummaryEntry.getAuction();
			boolean hasRealTimeURL = auction.getRealtimeServerUrl() != null;

			// Show the components if all rules apply.
			if (isLiveSalesEnabledForTenant && hasRealTimeURL) {

				View liveNowBadgeContainer = findViewById(R.id.live_now_clickable_badge);
				liveNowBadgeContainer.setVisibility(View.VISIBLE);
				liveNowBadgeContainer.setOnClickListener(this);

				// Create an Animation Object
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_blink);
				// Set the Animation on the View
				liveNowBadgeContainer.startAnimation(myFadeInAnimation);
			}
		}

	}
}
