/*
 * onCreate reads either a lot summary or a bare details URL from getItemArguments and builds the
 * artist API client. onViewCreated draws the summary at once, and onStart registers for EventBus
 * events and requests details only while none are loaded. Response, error and watch events are
 * matched to this fragment by the details URL or the lot's watch URL, so events for other lots are
 * ignored. A detail response replaces both mItem and mDetail and redraws the same views through
 * updateUI. Every call into ItemReviewCallbacks is skipped when no host implements them.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.event.LotDetailsErrorEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.event.WatchItemFailedEvent;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.GenericErrorListener;
import com.fentazo.auctions.svc.err.ClientAuthError;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;

import de.greenrobot.event.EventBus;

/**
 * Shared lot detail UI: shows the lot it was given at once, loads its details by URL through
 * LotController, and offers images, description, watching the lot (WatchItemJob) and following
 * the artist (AuctionsApi). Results go to the host's ItemReviewCallbacks. A session error clears
 * the tokens and asks the user to sign in.
 */
public abstract class LotItemReviewBaseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys read in onCreate: a lot summary, or, without one, the URL its details load
     * from.
     */
    public static final String ARG_LOT_ITEM = ".lotItem";
    public static final String ARG_URL = ".url";
    public static final String ARG_LOT_ITEM_ID = ".lotItemId";

    public interface ItemReviewCallbacks {
        void onItemThumbnailClick(LotImageRecord[] images, ImageView thumbnail, int selectedImageIdx);
        void onDescriptionClick(View v, AuctionLotDetailEntry detailEntry);
        void onLotDetailResponse(AuctionLotDetailEntry resp);
        void onLotDetailErrorResponse(Exception error);
        void onWatchLotError(Exception error);
        void onWatchArtistError(Exception error);
    }

    /**
     * Starts as the summary from the arguments, or null when only a URL was given, and is replaced
     * by the detail entry once it loads; the watch state is kept on it.
     */
    protected AuctionLotSummaryEntry mItem;
    /**
     * Null until the details response arrives; the image gallery, the description tap and the
     * image count all wait for it.
     */
    protected AuctionLotDetailEntry mDetail;
    /**
     * Taken from the lot when one was given, otherwise from ARG_URL; while it is null, loadDetails
     * requests nothing.
     */
    protected String mDetailUrl;
    protected ItemReviewCallbacks mCallbacks;
    private AuctionsApi mAuctionsApi;

    @Override
    protected String getAnalyticsScreenName() {
        return getClass().getSimpleName();
    }

    /** Where the lot or its URL come from: the arguments, unless a subclass knows better. */
    protected Bundle getItemArguments() {
        return getArguments();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that don't implement ItemReviewCallbacks are allowed; the field is then null.
        mCallbacks = activity instanceof ItemReviewCallbacks ? (ItemReviewCallbacks) activity : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so events that arrive after detaching are not passed to an activity that is
        // gone.
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getItemArguments();
        mItem = args.getParcelable(ARG_LOT_ITEM);
        mDetailUrl = mItem != null ? mItem.getDetailUrl() : args.getString(ARG_URL);
        mAuctionsApi = new AuctionsApi(getRequestQueue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_lot_item_review, container, false);
        for (int id : new int[]{R.id.imageView, R.id.lblDescription, R.id.btnWatch, R.id.btnWatchArtist}) {
            root.findViewById(id).setOnClickListener(this);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mItem != null) {
            updateUI(mItem);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop; once details are loaded, a restart does
        // not fetch them again.
        EventBus.getDefault().register(this);
        if (mDetail == null) {
            loadDetails();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    protected void loadDetails() {
        LotController lotController = getLotController();
        // Skips the request when one for the same URL is already pending, so repeated starts or
        // refreshes don't send duplicates.
        if (mDetailUrl != null && lotController != null && !lotController.isRequestPending(mDetailUrl)) {
            lotController.loadLotDetails(mDetailUrl);
        }
    }

    public void onEventMainThread(LotDetailsResponseEvent event) {
        if (event.getUrl().equals(mDetailUrl)) {
            // mDetail is set before updateUI because updateUI reads it for the image count; mItem
            // takes the detail entry too, so later watch events update the object now shown.
            mItem = mDetail = event.getLotDetailEntry();
            updateUI(mDetail);
            if (mCallbacks != null) {
                mCallbacks.onLotDetailResponse(mDetail);
            }
        }
    }

    public void onEventMainThread(LotDetailsErrorEvent event) {
        if (event.url.equals(mDetailUrl) && mCallbacks != null) {
            // The event's error is wrapped in a new Exception as its cause.
            mCallbacks.onLotDetailErrorResponse(new Exception(event.error));
        }
    }

    public void onEventMainThread(WatchItemSuccessEvent event) {
        if (mItem != null && event.watchUrl.equals(mItem.getWatchUrl())) {
            // The new state comes from the event, not from the button, so the button changes only
            // after the server call succeeds.
            mItem.setItemIsWatched(event.isWatching);
            updateWatchButton();
        }
    }

    public void onEventMainThread(WatchItemFailedEvent event) {
        if (mItem == null || !event.watchUrl.equals(mItem.getWatchUrl())) {
            return;
        }
        // A session error signs the user out and asks them to sign in again instead of being
        // reported to the host.
        if (event.error instanceof SessionException) {
            onSessionError();
        } else if (mCallbacks != null) {
            mCallbacks.onWatchLotError(new Exception(event.error));
        }
    }

    protected void updateUI(AuctionLotSummaryEntry lot) {
        View root = getView();
        // Without a view there is nothing to draw, so the call is ignored.
        if (root == null) {
            return;
        }
        setText(R.id.lblLotNumber, getString(R.string.lot_number, lot.getLotIdentity()));
        setText(R.id.lblTitle, lot.getTitle());
        setText(R.id.lblArtist, lot.getArtistName());
        setText(R.id.lblEstimate, getString(R.string.lot_estimate,
                DefaultBuildRules.getInstance().getEstimateString(lot.getEstimateLow(), lot.getEstimateHigh())));
        // Detail entries show their full details text; summaries show only the truncated
        // description.
        String description = lot instanceof AuctionLotDetailEntry ? ((AuctionLotDetailEntry) lot).getDetails()
                : lot.getTruncatedDescription();
        // An empty or null description becomes null, which hides the label through setText.
        setText(R.id.lblDescription, TextUtils.isEmpty(description) ? null : Html.fromHtml(description));
        TimedAuctionBidEntry highBid = lot.getTimedAuctionBid();
        setText(R.id.lblCurrentBid, highBid == null ? null : getString(R.string.auction_room_current_bid,
                CurrencyUtils.getSimpleCurrencyString(highBid.getAmount(), lot)));
        // A lot without its own bid entry takes one from the auction registration, stored on the
        // lot object itself; this needs the lot's auction.
        if (lot.getBidEntry() == null && lot.getAuction() != null) {
            lot.setBidEntry(lot.getBidEntryFromAuctionRegistration());
        }
        // Winning is checked first; a lot that is neither winning nor outbid hides the status
        // label.
        setText(R.id.lblBidStatus, lot.isUserWinning() ? getString(R.string.overlayhelper_winning)
                : lot.isUserOutbid() ? getString(R.string.overlayhelper_outbid) : null);
        NetworkImageView imageView = (NetworkImageView) root.findViewById(R.id.imageView);
        imageView.setDefaultImageResId(R.drawable.ic_placeholder);
        imageView.setImageUrl(lot.getThumbnailUrl(), ImageLoaderWrapper.getImageLoader());
        LotImageRecord[] images = mDetail != null ? mDetail.getImages() : null;
        // The count shows only once details are loaded and there are two or more images; with 3
        // images it is the plural string filled with 3, and with one image the label is hidden.
        setText(R.id.lblImageCount, images == null || images.length < 2 ? null
                : getResources().getQuantityString(R.plurals.lot_image_count, images.length, images.length));
        ArtistSummaryEntry artist = lot.getPrimaryArtist();
        Button btnFollow = (Button) root.findViewById(R.id.btnWatchArtist);
        // The follow button shows only when the primary artist has a watch URL, and its selected
        // state starts from the artist's watched flag.
        btnFollow.setVisibility(artist != null && artist.getWatchUrl() != null ? View.VISIBLE : View.GONE);
        setFollowing(btnFollow, artist != null && artist.isWatched());
        updateWatchButton();
    }

    /** Shows the text, or hides the view when there is none. */
    private void setText(int viewId, CharSequence text) {
        // Reads getView() without a check, so it must run only while the view exists, as updateUI
        // ensures.
        TextView view = (TextView) getView().findViewById(viewId);
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private void updateWatchButton() {
        Button btnWatch = (Button) getView().findViewById(R.id.btnWatch);
        // Hidden for lots with no watch URL; the label and selected state mirror mItem's watched
        // flag.
        btnWatch.setVisibility(mItem.getWatchUrl() != null ? View.VISIBLE : View.GONE);
        btnWatch.setText(mItem.isWatched() ? R.string.btnUnwatch : R.string.btnWatch);
        btnWatch.setSelected(mItem.isWatched());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView:
                if (mCallbacks != null && mDetail != null && mDetail.getImages() != null) {
                    // The gallery always opens at the first image, and only once details with
                    // images have loaded.
                    mCallbacks.onItemThumbnailClick(mDetail.getImages(), (ImageView) v, 0);
                }
                break;
            case R.id.lblDescription:
                if (mCallbacks != null && mDetail != null) {
                    mCallbacks.onDescriptionClick(v, mDetail);
                }
                break;
            case R.id.btnWatch:
                if (!AuthController.getInstance().isRegistered()) {
                    showLoginRequiredDialog();
                } else {
                    // Asks for the opposite of the current state; the button itself is redrawn
                    // only by WatchItemSuccessEvent.
                    getLotController().watchItem(!mItem.isWatched(), mItem);
                }
                break;
            case R.id.btnWatchArtist:
                if (!AuthController.getInstance().isRegistered()) {
                    showLoginRequiredDialog();
                } else {
                    // The wanted state is the opposite of the button's selected state, which
                    // setFollowing keeps in step with the last success.
                    watchArtist(!v.isSelected(), (Button) v);
                }
                break;
        }
    }

    private void watchArtist(final boolean watch, final Button button) {
        final ArtistSummaryEntry artist = mItem.getPrimaryArtist();
        String token = AuthController.getInstance().getAuthToken();
        Response.Listener<GenericServerResponse> listener = new Response.Listener<GenericServerResponse>() {
            @Override
            public void onResponse(GenericServerResponse response) {
                // On success the button takes the requested state; the response body is not read.
                setFollowing(button, watch);
            }
        };
        GenericErrorListener errorListener = new GenericErrorListener() {
            @Override
            public boolean handleErrorResponse(VolleyError error) {
                if (mCallbacks != null) {
                    mCallbacks.onWatchArtistError(error);
                }
                return true;
            }

            @Override
            public void onUserAuthErrorResponse(SessionException error) {
                onSessionError();
            }

            @Override
            public void onClientAuthErrorResponse(ClientAuthError error) {
                // Client auth errors are wrapped and reported the same way as other artist errors,
                // while user session errors go to onSessionError.
                handleErrorResponse(new VolleyError(error));
            }
        };
        if (watch) {
            mAuctionsApi.watch(artist.getWatchUrl(), token, listener, errorListener);
        } else {
            mAuctionsApi.unwatch(artist.getWatchUrl(), token, listener, errorListener);
        }
    }

    private static void setFollowing(Button button, boolean following) {
        button.setSelected(following);
        button.setText(following ? R.string.btnFollowStateFollowing : R.string.btnFollow);
    }

    private void onSessionError() {
        // Stored tokens are cleared first, so the sign-in that follows starts from a signed-out
        // state.
        AuthController.getInstance().clearTokens();
        showLoginRequiredDialog();
    }

    /** Sign-in results arrive at the host activity (request 123), which reloads the lot. */
    protected void showLoginRequiredDialog() {
        // Returns without a dialog once detached, since the builder needs an activity.
        if (getActivity() == null) {
            return;
        }
        // Cancel only dismisses the dialog; Login starts AuthActivity with ARG_RETURN_TO_CALLER
        // set.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.error_title_unknown)
                .setMessage(R.string.dialog_login_required_to_watch)
                .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), AuthActivity.class);
                        intent.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
                        getActivity().startActivityForResult(intent, 123);
                    }
                })
                .setNeutralButton(R.string.btnCancel, null)
                .show();
    }
}
