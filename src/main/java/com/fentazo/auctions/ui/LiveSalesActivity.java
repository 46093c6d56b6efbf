/*
 * Runs a live auction room: it starts LiveAuctionService, listens on the live-sales EventBus, and
 * turns server events (bids, bid errors, lot changes, pauses, closes) into calls on a presenter
 * picked by device size. The handlers share mAskingPrice, mHighestBid, mLastBid and
 * mIsStillSubmittingBid, which link what the user bids to what the server confirms. A bid leaves
 * through onSlideConfirmed as a BidEvent, and a 500 ms delayed runnable shows a "submitting" state
 * if no answer has cleared it. The service runs from onStart until the activity finishes, the user
 * backs out, or 5 s after onPause unless onResume cancels that countdown.
 */
package com.fentazo.auctions.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.AuctionRoomLotItemFragment;
import com.fentazo.auctions.LotDescriptionFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.LiveAuctionService;
import com.fentazo.auctions.svc.LiveSales;
import com.fentazo.auctions.svc.err.BidAgainstSelfRTException;
import com.fentazo.auctions.svc.err.LowBidRTException;
import com.fentazo.auctions.svc.err.MaxSpendableException;
import com.fentazo.auctions.svc.err.RTServerException;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.ui.widget.AuctionRoomTimelineView;
import com.fentazo.auctions.ui.widget.SlideActionView;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.LiveSalesBasePresenter;
import com.fentazo.auctions.util.LiveSalesPhonePresenter;
import com.fentazo.auctions.util.LiveSalesTabletPresenter;
import com.fentazo.auctions.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Every listener interface here is fed by the presenter's views and fragments, and each callback
 * routes back into the presenter, so this class holds the room state while the presenter owns the
 * widgets.
 */
public class LiveSalesActivity extends ToolbarActivity implements SlideActionView.Listener,
		View.OnClickListener,
		AuctionRoomTimelineView.AllLotsButtonListener,
		AuctionRoomTimelineView.WatchedLotsButtonListener,
		AuctionRoomLotItemFragment.AuctionRoomItemReviewCallbacks,
		LotQueryFragment.Callbacks,
		AuctionRoomTimelineView.TimelineItemClickListener, AuctionRoomTimelineView.LoadNextLotsListener
{

	/**
	 * After onPause, a CountDownTimer runs for the 5000 ms below, logging once per 1000 ms tick,
	 * and then stops the service.
	 */
	private static final long SERVICE_TIMER_INTERVAL_MILLIS = 1000;
	private static final long SERVICE_TIMER_SLEEP_TIME_TILL_DEATH_MILLIS = 5000;
	/**
	 * Page size sent with each timeline lot request built in loadAuctionLots.
	 */
	private static final int TIMELINE_VIEW_ITEMS_PER_PAGE = 20;

	public static final String TAG = LiveSalesActivity.class.getSimpleName();
	private AuctionLotSummaryEntry mAuctionLotSummaryEntry;
	private CountDownTimer mLiveServiceTimer;
	private LiveSalesBasePresenter mLiveSalesBasePresenter;
	private CustomerDetailRecord mCurrentUserDetails;
	/**
	 * Holds only the delayed "submitting bid" runnable, and clearBidConnectionHandler drops
	 * everything queued on it.
	 */
	private Handler mBidConnectionHandler = new Handler();
	private AuctionSummaryEntry mAuction;
	private VideoMetaData mVideoMetaData;
	/**
	 * Set to the asking price on slide confirm, to the amount of the user's own confirmed or
	 * active high bid, and back to 0 after an IOException bid error.
	 */
	private int mLastBid;
	/**
	 * Current asking price, written through onAskingPriceUpdate and sent as the bid amount on
	 * slide confirm. Pause, close and a not-opened lot reset it to 0, which LotResumedEvent reads
	 * as "take the new price".
	 */
	private int mAskingPrice;
	private Vibrator mVibrator;
	/**
	 * Set when a bid is confirmed by sliding, and cleared by any bid error. An own-bid
	 * confirmation removes the pending runnable instead of clearing this flag.
	 */
	private boolean mIsStillSubmittingBid;
	/**
	 * The room's highest bid as the server last told it, 0 when there is none.
	 */
	private int mHighestBid;
    private Menu mMenu;
    /**
     * URL of the latest timeline lot request; a LotQueryResponseEvent for any other URL is
     * ignored.
     */
    private String mLoadTimeLineViewLotsUrl;
    /**
     * Menu id of the lot list layout in use, list or grid, passed to the presenter.
     */
    private int mMode = R.id.menu_list_mode;
    /**
     * Read in onCreateOptionsMenu to show or hide the lots item; changed only through
     * setLotsMenuVisibility.
     */
    private boolean mIsMenuLotsVisible = true;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the screen on so the room stays visible while the user is not touching it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getToolbar().setBackgroundColor(getResources().getColor(R.color.black));
        setStatusBarColor(getResources().getColor(R.color.black));
        // Tablets are held in landscape and phones in portrait, matching the presenter chosen
        // below.
        setRequestedOrientation(isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// The auction comes from the "auction" extra and must be read before the presenter is
		// built, since both presenters take it; onStart passes it on to the service too.
		mAuction = getIntent().getParcelableExtra("auction");
        mLiveSalesBasePresenter = isTablet() ? new LiveSalesTabletPresenter(this, mAuction) : new LiveSalesPhonePresenter(this, mAuction);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.live_auction));

		// initRoom runs on every create, including recreation, but firstInit and hiding the
		// timeline selector only happen on a fresh start.
		initRoom();
		if (savedInstanceState == null)
		{
			mLiveSalesBasePresenter.firstInit();
			mLiveSalesBasePresenter.showTimelineSelectorView(false);
        }

        final TextView paddleTextView = (TextView) findViewById(R.id.lblPaddle);
        final View underlinePaddle = findViewById(R.id.underlinePaddle);
        // The paddle label and underline are optional in the layout; the up-arrow and title
        // tinting below also sits inside this check, so it only runs when both views exist.
        if (paddleTextView != null && underlinePaddle != null)
        {
            paddleTextView.setVisibility(View.VISIBLE);
            underlinePaddle.setVisibility(View.VISIBLE);

            //set paddle number
            RegistrationEntry auctionRegistration = getUserController().getAuctionRegistration(mAuction.getId());
            if (auctionRegistration != null)
            {
                paddleTextView.setText(String.format(getString(R.string.auction_room_paddle), auctionRegistration.getPaddle()));
            }

            // On the light theme the back arrow and title are tinted white so they show against
            // the black toolbar set above.
            boolean isDarkTheme = getResources().getBoolean(R.bool.dark_theme_enabled);
            if (!isDarkTheme)
            {
                Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
                upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
                getToolbar().setTitleTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    protected int getContentView()
    {
        return R.layout.activity_live_sale;
    }

    private void setupTabs()
	{
		mLiveSalesBasePresenter.setupTabs();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Kept so that the option handler and JoinRoomResponseEvent can reach the video item
        // later.
        mMenu = menu;
        getMenuInflater().inflate(R.menu.auction_room_menu, menu);
        if (mLiveSalesBasePresenter.isLotListModeMenuEnabled())
        {
            mLiveSalesBasePresenter.setMenuItemVisibility(menu);
        }

        if (mMenu != null)
        {
            // Setting menu visibility
            MenuItem miLots = mMenu.findItem(R.id.menu_lots);

            miLots.setVisible(mIsMenuLotsVisible);

            //show video item
            MenuItem miVideo = mMenu.findItem(R.id.menu_video_toggle);
            // The video item only appears once the join response carried video metadata. Its icon
            // shows "off" while the presenter reports video visible and "on" otherwise.
            boolean hasVideo = mVideoMetaData != null;
            miVideo.setVisible(hasVideo);

            miVideo.setIcon(mLiveSalesBasePresenter.isVideoVisible() ?
                    R.drawable.ic_video_off :
                    R.drawable.ic_video_on);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean toReturn = true;
        final int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_video_toggle:

                // Toggling does nothing until a lot message has set the current lot, and the item
                // is always reported as not consumed.
                if (mAuctionLotSummaryEntry != null)
                {
                    mLiveSalesBasePresenter.showVideo(mVideoMetaData);

                    MenuItem miVideo = mMenu.findItem(R.id.menu_video_toggle);
                    boolean hasVideo = mVideoMetaData != null;
                    miVideo.setVisible(hasVideo);

                    miVideo.setIcon(mLiveSalesBasePresenter.isVideoVisible() ?
                            R.drawable.ic_video_off :
                            R.drawable.ic_video_on);
                }

                toReturn = false;
                break;
            case R.id.menu_lots:
                onAllLotsButtonClicked();
                break;
            case R.id.menu_list_mode:
                // Invalidating the menu rebuilds it through onCreateOptionsMenu, where the
                // presenter can update the mode items.
                mMode = R.id.menu_list_mode;
                invalidateOptionsMenu();
                mLiveSalesBasePresenter.setMode(mMode);
                break;
            case R.id.menu_grid_mode:
                mMode = R.id.menu_grid_mode;
                invalidateOptionsMenu();
                mLiveSalesBasePresenter.setMode(mMode);
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }

        return toReturn;
    }

	@Override
	protected void onResume()
	{
		super.onResume();
		// Cancels a shutdown countdown started by onPause, so coming back within 5 s keeps the
		// service and room alive.
		stopLiveSalesServiceTimer();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Starts the delayed shutdown; if onResume does not follow in time, the timer posts
		// LeaveRoomEvent and stops the service.
		startLiveSalesServiceTimer();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The service is started on every onStart with the auction; startService on a running
		// service hands it another start intent rather than a second instance.
		Intent intent = new Intent(this, LiveAuctionService.class);
		intent.putExtra("auction", mAuction);
		startService(intent);
		EventBus eventBus = BaseApplication.get(this).getLiveSalesEventBus();
		// Registering makes the onEventMainThread methods receive bus events on the main thread;
		// onStop unregisters, so no room events are handled while stopped.
		eventBus.register(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EventBus eventBus = BaseApplication.get(this).getLiveSalesEventBus();
		eventBus.unregister(this);
        // Drops any pending "submitting bid" runnable so it cannot touch the presenter after the
        // activity stops.
        clearBidConnectionHandler();
        if (isFinishing())
        {
            stopLiveSalesService();
        }
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels a pending countdown so it cannot fire after destruction; a finishing activity
		// also stops the service directly.
		clearBidConnectionHandler();
		stopLiveSalesServiceTimer();
        if (isFinishing())
        {
            stopLiveSalesService();
        }
    }

    @Override
    public void onBackPressed()
    {
        // When the presenter consumes back (for example by leaving a lot list), the lots menu item
        // is shown again; otherwise the room is left and the service stopped before the normal
        // back handling.
        if (!mLiveSalesBasePresenter.onBackPressed())
        {
            stopLiveSalesService();
            super.onBackPressed();
        }
        else
        {
            setLotsMenuVisibility(true);
        }
    }

    public void onEventMainThread(LiveSales.ConnectionSuccess message)
	{
		LogUtil.LOGI(TAG, "Connection Success!");
		mLiveSalesBasePresenter.onConnectionSuccess();
	}

	public void onEventMainThread(LiveSales.JoinRoomErrorEvent event)
	{
		mLiveSalesBasePresenter.showWarning(event.getException().getMessage());
	}

	public void onEventMainThread(LiveSales.ConnectionError message)
	{
		LogUtil.LOGI(TAG, "ConnectionError");
		mLiveSalesBasePresenter.onConnectionError();
		// No initial delay, then three 200 ms pulses with 200 ms gaps; -1 means the pattern does
		// not repeat.
		mVibrator.vibrate(new long[]{0, 200, 200, 200, 200, 200}, -1); // three vibrations (connection error)
	}

	/**
	 * Clears the submitting flag first, so a pending runnable shows nothing. IOException shows a
	 * bid error and resets mLastBid. BidAgainstSelfRTException leaves bidding disabled.
	 * RTServerException shows an error, and any other ServerException shows an alert, with its own
	 * text for the spend limit.
	 */
	public void onEventMainThread(LiveSales.BidEventError messagePayload)
	{
		LogUtil.LOGI(TAG, "Received bid error");
		mIsStillSubmittingBid = false;
		boolean reEnableBidding = true;
		Exception error = messagePayload.getException();
		// different way of handling depending on the error type
		if (error instanceof IOException)
		{
			mLiveSalesBasePresenter.showMessage(getString(R.string.bidding_room_bid_error));
			mLastBid = 0;
		}
		else if (error instanceof LowBidRTException)
		{
			// The outbid label is shown below, once bidding is enabled again.
		}
		else if (error instanceof BidAgainstSelfRTException)
		{
			reEnableBidding = false;
		}
		else if (error instanceof RTServerException)
		{
			mLiveSalesBasePresenter.showError(getString(R.string.bidding_room_error_unable_process_bid));
		}
		else if (error instanceof ServerException)
		{
			mLiveSalesBasePresenter.reEnableBidding();
			if (error instanceof MaxSpendableException)
			{
				CroutonWrapper.showAlert(this, getString(R.string.max_spendable_limit));
			}
			else
			{
				CroutonWrapper.showAlert(this, error.getMessage());
			}

		}
		// update the asking price in the UI, and the current bid back to the room's highest bid
		onAskingPriceUpdate(mAskingPrice);
		// Undoes the optimistic display from onSlideConfirmed: with asking 1100 and highest 1000,
		// sliding showed 1100 as highest, and an error puts it back to 1000.
		mLiveSalesBasePresenter.setHighestBid(mHighestBid);
		if (reEnableBidding)
		{
			mLiveSalesBasePresenter.reEnableBidding();
		}
		if (error instanceof LowBidRTException)
		{
			mLiveSalesBasePresenter.showInfoLabel(getString(R.string.bidding_room_outbid), 2000L);
		}
		mVibrator.vibrate(200);
	}

	/**
	 * Every new bid updates mHighestBid. Comparing the bid's user id with the details from
	 * JoinRoomResponseEvent decides whether it is the user's own bid or someone else's. In both
	 * cases the asking price then comes from the state the bid carries.
	 */
	public void onEventMainThread(LiveSales.NewBidEvent message)
	{
		RTBid bid = message.getBid();
		String currencyString = CurrencyUtils.getSimpleCurrencyString(String.valueOf(bid.getAmount()), mAuction);
		mLiveSalesBasePresenter.onNewBid(bid.getAmount());
		mHighestBid = bid.getAmount();

		if (!mCurrentUserDetails.getId().equals(message.getBid().getUserId()))
		{
			// This bid was placed by someone other than the current user
			String paddleNumber = bid.getPaddleNumber();
			// A paddle of "floor" picks the floor-bid wording; both formats take the paddle and
			// the currency text.
			if (paddleNumber.equals("floor"))
			{
				mLiveSalesBasePresenter.showMessage(String.format(getString(R.string.bidding_room_popup_message_floor_bid), paddleNumber, currencyString));
			}
			else
			{
				mLiveSalesBasePresenter.showMessage(String.format(getString(R.string.bidding_room_popup_message_other_bid), paddleNumber, currencyString));
			}
			// re-enable bidding
			mLiveSalesBasePresenter.reEnableBidding();
		}
		else
		{
			// inform the user that the bid has been entered
			mLiveSalesBasePresenter.showMessage(String.format(getString(R.string.bidding_room_popup_message_you_bid), currencyString));
			// Removing the runnable means a confirmation arriving within 500 ms of the slide never
			// shows the "submitting" label.
			clearBidConnectionHandler();
			mLiveSalesBasePresenter.showInfoLabel(false, null);
			mLastBid = bid.getAmount();
			if (bid.isActive())
			{
				onUserBecomingHighestBidder(bid.getAmount());
			}
		}
		onAskingPriceUpdate(bid.getState().getAskingPrice());
		mVibrator.vibrate(300);
	}

	/**
	 * The user details set here are needed by every id comparison in the bid and state handlers,
	 * and mMenu must already exist for the video item update.
	 */
	public void onEventMainThread(LiveSales.JoinRoomResponseEvent message)
	{
		mCurrentUserDetails = message.getCurrentUserDetails();
		mVideoMetaData = message.getVideoMetaData();
        MenuItem miVideo = mMenu.findItem(R.id.menu_video_toggle);
        miVideo.setVisible(mVideoMetaData != null);
	}

	public void onEventMainThread(LiveSales.AskingPriceChangedEvent message)
	{
		onAskingPriceUpdate(message.getState().getAskingPrice());
	}

	public void onEventMainThread(LiveSales.CancelledBidEvent message)
	{
		Log.d("LiveSales", message.toString());
		// Only the user whose bid was cancelled gets the warning, but everyone's asking price
		// becomes the cancelled amount; a cancelled 1200 bid makes the asking price 1200.
		if (mCurrentUserDetails.getId().equals(message.getBid().getUserId()))
		{
			// This is current user
			mLiveSalesBasePresenter.showWarning(getString(R.string.live_sales_bid_cancelled));
			mLiveSalesBasePresenter.showBidCancelled();
		}
		onAskingPriceUpdate(message.getBid().getAmount());
	}

	public void onEventMainThread(LiveSales.FairWarningEvent message)
	{
		mLiveSalesBasePresenter.showWarning(getString(R.string.live_sales_fair_warning), message.getState().getTimer());
		// Pulses of 100 ms and 100 ms with 50 ms gaps, then a 500 ms pulse, not repeated.
		mVibrator.vibrate(new long[]{0, 100, 50, 100, 50, 500}, -1); // two small vibrations, one long
	}

	public void onEventMainThread(LiveSales.LastCallEvent message)
	{
		mLiveSalesBasePresenter.showWarning(getString(R.string.live_sales_last_call));
	}

	/**
	 * The text is optional, but the state is always processed, which also sets mHighestBid from
	 * its high bid.
	 */
	public void onEventMainThread(LiveSales.PlainMessageEvent messagePayload)
	{
		String msg = messagePayload.getState().message;
		if (msg != null)
		{
			mLiveSalesBasePresenter.showWarning(messagePayload.getState().message);
		}
		handleStateMessage(messagePayload.getState());

		// new message can come with the highest bid info
		RTBid bid = messagePayload.getState().getHighBid();
		if (bid != null && bid.getAmount() > 0)
		{
			mLiveSalesBasePresenter.setHighestBid(bid.getAmount());
			mLiveSalesBasePresenter.onNewBid(bid.getAmount());
		}
	}


	/**
	 * A price left at 0 by pause or close is replaced by the state's price before the popup. For
	 * example, after a pause with resume price 1500, a user who is not the top bidder sees 1500,
	 * while a top bidder at 1400 sees 1400. A price that was never reset is shown as it was, and
	 * only then is it overwritten.
	 */
	public void onEventMainThread(LiveSales.LotResumedEvent messageEvent)
	{
		int highestBidAmount = messageEvent.getHighestBidAmount();
		if (mAskingPrice == 0)
		{
			mAskingPrice = messageEvent.getState().getAskingPrice();
		}
		int currentBid;
		if (messageEvent.isCurrentUserHighestBidder())
		{
			onUserBecomingHighestBidder(highestBidAmount);
			currentBid = highestBidAmount;
		}
		else
		{
			mLiveSalesBasePresenter.onUserAskingPriceUpdate(mAskingPrice);
			currentBid = mAskingPrice;
		}
		mLiveSalesBasePresenter.showCurrentBidPopup(currentBid);
		mAskingPrice = messageEvent.getState().getAskingPrice();
		mLiveSalesBasePresenter.setHighestBid(highestBidAmount);
		mLiveSalesBasePresenter.showTimelineSelectorView(true);
		// handleStateMessage sets the asking price again from the state and may disable bidding or
		// mark the user as highest bidder.
		handleStateMessage(messageEvent.getState());
		mVibrator.vibrate(800); // long vibration (unpausing lot)
	}

	public void onEventMainThread(LiveSales.LotPausedEvent messageEvent)
	{
		onLotPaused();
	}

	public void onEventMainThread(LiveSales.LotClosedEvent state)
	{
		onLotClosed(state.getState());
	}

	public void onEventMainThread(LiveSales.WonLotEvent state)
	{
		mLiveSalesBasePresenter.wonTheLot(state.getState());
	}

	/**
	 * Starts a new lot: the item becomes the current lot, tabs are rebuilt, and the state sets
	 * prices and mHighestBid before that value is pushed. The opening bid is the high bid only
	 * when the lot is active and that bid is above 0; otherwise it is the starting price.
	 */
	public void onEventMainThread(LiveSales.LotMessageEvent messagePayload)
	{
		LogUtil.LOGI(TAG, "Received lot message");

		RTLotMessage lotMessage = messagePayload.getLotMessage();
		mAuctionLotSummaryEntry = lotMessage.getItem();
		//Get state
		RTState state = lotMessage.getState();

		initRoom();
		//Make sure we handle the state
		handleStateMessage(state);
		mLiveSalesBasePresenter.setHighestBid(mHighestBid);
		mLiveSalesBasePresenter.dismissSlide();
		mLiveSalesBasePresenter.setCurrentLotNumber(mAuctionLotSummaryEntry.getLotNumber(), mAuctionLotSummaryEntry.getAuction().getLotCount());
		mLiveSalesBasePresenter.setAuctionLot(lotMessage.getItem());
		mLiveSalesBasePresenter.setIncrement(state.getIncrement());
		mLiveSalesBasePresenter.onConnected();
		RTBid bid = state.getHighBid();
		// Checking that we have existing bids...
		if (bid != null && state.isActive() && bid.getAmount() > 0)
		{
			mLiveSalesBasePresenter.setOpeningBid(bid.getAmount());
		}
		else
		{
			mLiveSalesBasePresenter.setOpeningBid(state.getStartingPrice());
		}
	}

	/**
	 * Takes the amount from the state's high bid and marks the user as highest bidder at that
	 * price.
	 */
	public void onEventMainThread(LiveSales.HighestBidderEvent messageEvent)
	{
		mLastBid = messageEvent.getState().getHighBid().getAmount();
		onUserBecomingHighestBidder(mLastBid);
	}

	public void onEventMainThread(LiveSales.LotPassedEvent event)
	{
		mLiveSalesBasePresenter.onLotPassed();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			// Returns from a lot list to the live lot and restores the lots menu item.
			case R.id.lblView:
                setLotsMenuVisibility(true);
                mLiveSalesBasePresenter.showCurrentLot();
				break;
			// Asks for a new socket connection by posting on the same bus the service reads, then
			// lets the presenter update its reconnect view.
			case R.id.btnReconnect:
				// Request a new web socket connection
				EventBus eventBus = BaseApplication.get(this).getLiveSalesEventBus();
				eventBus.post(new LiveSales.RequestWebSocketConnectionEvent());
				mLiveSalesBasePresenter.onReconnect();
				break;
		}
	}


	/**
	 * Runs on create and on every lot message, so the tabs are set up again for each lot.
	 */
	private void initRoom()
	{
		mLiveSalesBasePresenter.showProgressContainer(false);
		setupTabs();
	}

	/**
	 * Pause, close and the not-opened case each zero mAskingPrice, the signal LotResumedEvent
	 * checks.
	 */
	private void onLotPaused()
	{
		mAskingPrice = 0;
		mLiveSalesBasePresenter.onLotPaused();
	}

	private void onLotClosed(RTState state)
	{
		mAskingPrice = 0;
		mLiveSalesBasePresenter.onLotClosed(state);
	}

	private void onLotNotOpened()
	{
		mAskingPrice = 0;
		mLiveSalesBasePresenter.onLotNotOpened();
	}

	/**
	 * Shows the bid as highest before the server answers, sends the current asking price, and arms
	 * the 500 ms feedback. The runnable reads the flag on this thread no earlier than 500 ms
	 * later, so setting the flag after scheduling still counts.
	 */
	@Override
	public void onSlideConfirmed()
	{
		// remember where the current bid was
		mLastBid = mAskingPrice;
		mLiveSalesBasePresenter.setHighestBid(mAskingPrice);
		// schedule user visual feedback (could take a while to get here)
		scheduleBidConnectionHandler();
		// trigger appropriate event
		EventBus eventBus = BaseApplication.get(this).getLiveSalesEventBus();
		eventBus.post(new LiveSales.BidEvent(mAskingPrice));
		// flag checked by the scheduled feedback handler
		mIsStillSubmittingBid = true;
	}

	@Override
	public void onSlideStarted()
	{
		mLiveSalesBasePresenter.showMessage(getString(R.string.live_sales_agreeprice_info));
	}

	@Override
	public void onSlideStopped()
	{
		// Do nothing
	}

	/**
	 * The state's asking price is applied first, but a lot that is not active then zeroes it
	 * through onLotNotOpened. mHighestBid becomes the high bid amount, or 0 without one.
	 */
	private void handleStateMessage(RTState state)
	{
		onAskingPriceUpdate(state.getAskingPrice());
		if (state.isActive())
		{
			mLiveSalesBasePresenter.reEnableBidding();
		}
		else
		{
			onLotNotOpened();
		}
		RTBid mostRecentBid = state.getHighBid();
		mHighestBid = mostRecentBid != null ? mostRecentBid.getAmount() : 0;
		if (mostRecentBid != null)
		{
			// Needs mCurrentUserDetails from the join response; only an active high bid of this
			// user marks them as highest bidder.
			if (mostRecentBid.isActive() && mostRecentBid.getUserId().equals(mCurrentUserDetails.getId()))
			{
				// This is current user bid, so setting the last bid
				mLastBid = mostRecentBid.getAmount();
				onUserBecomingHighestBidder(mLastBid);
			}
		}
	}

	/**
	 * Updates the price the presenter shows for the user and sets the highest-bidder flag
	 * together, so every caller keeps both in step.
	 */
	private void onUserBecomingHighestBidder(int bidPrice)
	{
		mLiveSalesBasePresenter.onUserBecomingHighestBidder(bidPrice);
		mLiveSalesBasePresenter.setIsHighestBidder(true);
	}

	private void onAskingPriceUpdate(int askingPrice)
	{
		mAskingPrice = askingPrice;
		mLiveSalesBasePresenter.onUserAskingPriceUpdate(askingPrice);
	}

	/**
	 * After 500 ms, if no error or own-bid confirmation has intervened, it shows the user as
	 * highest at the current asking price along with a "submitting bid" label.
	 */
	private void scheduleBidConnectionHandler()
	{
		mBidConnectionHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (mIsStillSubmittingBid)
				{
					onUserBecomingHighestBidder(mAskingPrice);
					mLiveSalesBasePresenter.showInfoLabel(true, getString(R.string.biddingroom_submittingbid));
				}
			}
		}, 500);
	}

	private void clearBidConnectionHandler()
	{
		if (mBidConnectionHandler != null)
		{
			// Passing null removes every queued callback and message on this handler, not just the
			// runnable.
			mBidConnectionHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Acts only once a current lot is known: it hides the lots item while the list is open and
	 * scrolls the list to the current lot number.
	 */
	@Override
	public void onAllLotsButtonClicked()
    {
        if (mAuctionLotSummaryEntry != null)
        {
            setLotsMenuVisibility(false);
            mLiveSalesBasePresenter.enableLotListModeMenu(true);
            mLiveSalesBasePresenter.onAllLotsButtonClicked();
            mLiveSalesBasePresenter.getAllLotsQueryFragment().jumpToLot(mAuctionLotSummaryEntry.getLotNumber(), mAuction);
        }
    }

    @Override
    public void onWatchedLotsButtonClicked()
    {
        mLiveSalesBasePresenter.enableLotListModeMenu(true);
        mLiveSalesBasePresenter.onWatchedLotsButtonClicked();
    }

    @Override
    public void onDescriptionClick(View lblDescription, AuctionLotDetailEntry lotDetailEntry)
    {
        if (lotDetailEntry != null)
        {
            int[] screenLocation = new int[2];
            lblDescription.getLocationOnScreen(screenLocation);
            // The dialog gets the description label's on-screen y so it can place itself near it.
            DialogFragment newFragment = LotDescriptionFragment.newInstance(lotDetailEntry, screenLocation[1]);
            newFragment.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onWatchArtistError(Exception err) {

    }

    @Override
    public void onAuctionItemClick(int position, AuctionSummaryEntry auction) {

    }

    /**
     * Tapping the lot that is live returns to the live view; any other lot opens its details.
     */
    @Override
    public void onLotItemClick(int position, AuctionLotSummaryEntry item) {
        if (item.getLotNumber().equals(mAuctionLotSummaryEntry.getLotNumber()))
        {
            setLotsMenuVisibility(true);
            mLiveSalesBasePresenter.showCurrentLot();
        }
        else
        {
            mLiveSalesBasePresenter.showLotDetails(item);
        }
    }

    @Override
    public void onItemClicked(AuctionLotSummaryEntry auctionLotSummaryEntry)
    {
        // Null items and the live lot are ignored; only other lots open details.
        if (auctionLotSummaryEntry != null && !auctionLotSummaryEntry.getLotNumber().equals(mAuctionLotSummaryEntry.getLotNumber()))
        {
            mLiveSalesBasePresenter.showLotDetails(auctionLotSummaryEntry);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);

    }

    /**
     * The array is copied into an ArrayList for the intent extra, and the thumbnail's full
     * on-screen bounds are worked out from the drawable's aspect ratio.
     */
    @Override
    public void onItemThumbnailClick(LotImageRecord[] imageRecords, ImageView view, int position)
    {
        ArrayList<LotImageRecord> imageRecordsList = new ArrayList<LotImageRecord>(imageRecords.length);
        for (LotImageRecord record : imageRecords)
        {
            imageRecordsList.add(record);
        }

        Intent i = new Intent(this, ImageReviewActivity.class);
        i.putExtra(ImageReviewActivity.ARG_IMAGE_RECORDS, imageRecordsList);
        i.putExtra(ImageReviewActivity.ARG_SELECTED_IMAGE_POS, position);

        int left, top, width, height;

        int[] screenLocation = new int[2];
        view.getLocationOnScreen(screenLocation);
        left = screenLocation[0];

        width = view.getWidth();
        Drawable drawable = view.getDrawable();
        // With a 300×200 view and a 600×500 drawable, scale is 0.5, full height 250 and offset 50,
        // so top is the view's y minus 50 and height is 250.
        float scale = (float) view.getWidth() / drawable.getIntrinsicWidth();
        int thumbnailFullHeight = (int) (drawable.getIntrinsicHeight() * scale);
        int thumbnailTopOffsetFromView = thumbnailFullHeight - view.getHeight();

        top = screenLocation[1] - thumbnailTopOffsetFromView;
        height = thumbnailFullHeight;
        i.putExtra("com.fentazo.auctions.leftPos", left);
        i.putExtra("com.fentazo.auctions.topPos", top);
        i.putExtra("com.fentazo.auctions.width", width);
        i.putExtra("com.fentazo.auctions.height", height);
        startActivity(i);

        // Turns off the default transition, so the review screen opens straight from the bounds
        // passed above.
        overridePendingTransition(0, 0);
    }

    public void setLotsMenuVisibility(boolean visibility)
    {
        // The menu is invalidated so onCreateOptionsMenu applies the new value.
        mIsMenuLotsVisible = visibility;
        invalidateOptionsMenu();
    }

    private void stopLiveSalesService()
	{
		LogUtil.LOGD(TAG, "Issue Kill command to service");
		EventBus eventBus = ((BaseApplication) getApplication()).getLiveSalesEventBus();
		// LeaveRoomEvent is posted before the service is stopped, so leaving the room is requested
		// while the service still runs.
		eventBus.post(new LiveSales.LeaveRoomEvent());
		Intent intent = new Intent(this, LiveAuctionService.class);
		stopService(intent);
	}

	private void startLiveSalesServiceTimer()
	{
		// Cancels any running countdown first, so only one shutdown timer exists at a time.
		stopLiveSalesServiceTimer();
		mLiveServiceTimer = new CountDownTimer(SERVICE_TIMER_SLEEP_TIME_TILL_DEATH_MILLIS, SERVICE_TIMER_INTERVAL_MILLIS)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				LogUtil.LOGD(TAG, millisUntilFinished / 1000 + "s left to stop service");
			}

			@Override
			public void onFinish()
			{
				stopLiveSalesService();
			}
		}.start();
	}

	private void stopLiveSalesServiceTimer()
	{
		if (mLiveServiceTimer != null)
		{
			mLiveServiceTimer.cancel();
		}
	}

    public void onEventMainThread(LotQueryResponseEvent event)
    {
        // Lot responses for other requests on the bus, such as the lot lists, are skipped by
        // comparing request URLs.
        if (event.getRequestUrl().equals(mLoadTimeLineViewLotsUrl))
        {
            mLiveSalesBasePresenter.onLotsAvailable(event.getLots());
        }
    }

    private void loadAuctionLots(String goToLot)
    {
        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(mAuction.getLotUrl());
        if (goToLot != null)
        {
            builder.goToLot(goToLot);
        }
        builder.setPageSize(TIMELINE_VIEW_ITEMS_PER_PAGE);
        // The URL is stored before the request goes out, so the response handler can match it.
        mLoadTimeLineViewLotsUrl = builder.build();
        BaseApplication.getAppInstance().getLotController().getLots(mLoadTimeLineViewLotsUrl, true);
    }

    @Override
    public void onLoadNextLots()
    {
        // The next timeline page is anchored at the current lot's number.
        loadAuctionLots(String.valueOf(mAuctionLotSummaryEntry.getLotNumber()));
    }
}
