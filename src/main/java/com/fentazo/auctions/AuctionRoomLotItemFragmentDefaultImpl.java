/*
 * Shows one auction-room lot in a fragment: its title, description, detail fields, estimate,
 * image, errata and current high bid, and lets the user watch the lot and follow its primary
 * artist. The entry comes from the arguments, from saved state, from a pushed live lot message, or
 * from a detail fetch through the lot controller whose outcome is taken by the
 * LotDetailsResponseEvent and LotDetailsErrorEvent handlers. Each of these routes stores the entry
 * in mAuctionLotDetails and redraws through updateUI. Both event buses are subscribed only between
 * onStart and onStop, so events outside that window are not seen. Artist follow state lives in
 * isArtistWatched, flipped at once on click and set again by the Volley request callbacks, while
 * lot watch state is the entry's own flag.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.event.LotDetailsErrorEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.GenericErrorListener;
import com.fentazo.auctions.svc.LiveSales;
import com.fentazo.auctions.svc.err.ClientAuthError;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so the description, read-more link, follow button and watch
 * indicator share one onClick that dispatches on the view id.
 */
public class AuctionRoomLotItemFragmentDefaultImpl extends AuctionRoomLotItemFragment implements View.OnClickListener {

    /**
     * The lot being shown; null until the arguments, saved state or an event supply one. updateUI
     * and the watch handlers read it, and updateLotWatchState changes its watched flag in place.
     */
    private AuctionLotDetailEntry mAuctionLotDetails;
    /**
     * Detail URL from the arguments. When set, incoming lot messages, detail responses and detail
     * errors are taken only if they carry this URL; when null, the lot message and response
     * handlers accept any lot.
     */
    private String mDetailsUrl;
    /**
     * Built in onActivityCreated from the fragment's request queue; the artist watch and unwatch
     * calls go through it.
     */
    private AuctionsApi mAuctionsApi;
    /**
     * Set to true when loading this fragment's own detail URL fails.
     */
    private boolean mHasError;
    private AuctionRoomItemReviewCallbacks mCallbacks;
    /**
     * The latest artist watch or unwatch request. Starting a new one cancels it, and onDestroyView
     * cancels it too.
     */
    private Request<?> mWatchArtistRequest;
    /**
     * Looked up in onCreateOptionsMenu only in menu mode, so in the other mode it stays null and
     * setUpWatchIndicator leaves the menu icon alone.
     */
    private MenuItem mWatchMenuItem;
    private boolean mIsLotWatched;
    /**
     * Local artist follow state drawn on the follow button. It is seeded from the primary artist
     * whenever new details arrive, flipped by clicks, and set again by the request callbacks.
     */
    private boolean isArtistWatched;

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mAuctionLotDetails = args.getParcelable(EXTRA_LOT_DETAILS);
            mDetailsUrl = args.getString(EXTRA_LOT_DETAILS_URL);
            // A missing mode argument falls back to the mode without the menu.
            mMode = args.getInt(ARG_MODE, ARG_MODE_WITHOUT_MENU);
        }
        // After a recreation the details saved last, live updates included, replace those of the
        // arguments.
        if (savedInstanceState != null) {
            mAuctionLotDetails = savedInstanceState.getParcelable(EXTRA_LOT_DETAILS);
        }

        // Requested in every mode, but only menu mode uses the watch item that onCreateOptionsMenu
        // finds.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager adds the view to the container
        // itself.
        View root = inflater.inflate(R.layout.fragment_item_review_auctionroom, container, false);
        View v;

        // Each lookup is null-checked, so a layout that lacks one of these views simply gets no
        // listener for it. The description text and the read-more link lead to the same callback.
        v = root.findViewById(R.id.lblDescription);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = root.findViewById(R.id.lblReadMore);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = root.findViewById(R.id.btnWatchArtist);
        if (v != null) {
            v.setOnClickListener(this);
        }


        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The watch item is only found and made visible here, not inflated, so it must already be
        // in the menu; if it is absent nothing happens and mWatchMenuItem stays null.
        if (mMode == ARG_MODE_WITH_MENU) {
            mWatchMenuItem = menu.findItem(R.id.menu_watch);
            if (mWatchMenuItem != null) {
                mWatchMenuItem.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_watch:
                // Only the fragment that shows the watch item (mode 1) watches its lot; the room's
                // other lot panes get the same click.
                if (mMode == ARG_MODE_WITH_MENU) {
                    updateLotWatchState();
                }
                break;
        }
        // The superclass result is returned even after the watch item has been handled.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Details already known from the arguments or saved state are drawn as soon as the view
        // exists; otherwise the view keeps its progress state until an event supplies an entry.
        if (mAuctionLotDetails != null) {
            updateUI(mAuctionLotDetails);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the request queue from the fragment base; the artist watch and unwatch calls rely
        // on this object.
        mAuctionsApi = new AuctionsApi(getRequestQueue());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host callbacks are optional; if the activity does not implement them, the
        // description, thumbnail and watch-error callbacks are skipped by their null checks.
        if (activity instanceof AuctionRoomItemReviewCallbacks) {
            mCallbacks = (AuctionRoomItemReviewCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches an activity the fragment has left.
        mCallbacks = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // greenrobot EventBus calls each onEventMainThread method whose parameter type matches a
        // posted event, on the main thread. The fragment listens on both the live-sales bus and
        // the default bus.
        EventBus eventBus = BaseApplication.get(getActivity()).getLiveSalesEventBus();
        eventBus.register(this);
        EventBus.getDefault().register(this);
        // Details passed in the arguments are shown as they are. Only when a URL is given and the
        // mode is 1 are they fetched, once, after subscribing, so the answer is heard.
        if (mDetailsUrl != null && mMode == ARG_MODE_WITH_MENU && mAuctionLotDetails == null) {
            loadPage(mDetailsUrl);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart, keeping registration balanced across start and stop; EventBus refuses a
        // second register of a subscriber that is still registered.
        EventBus eventBus = BaseApplication.get(getActivity()).getLiveSalesEventBus();
        eventBus.unregister(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The answer to a watch or unwatch request draws on the view, so none is taken once the
        // view is gone.
        if (mWatchArtistRequest != null) {
            mWatchArtistRequest.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The URL is saved as well, though onCreate reads back only the details from saved state
        // and takes the URL from the arguments again.
        outState.putParcelable(EXTRA_LOT_DETAILS, mAuctionLotDetails);
        outState.putString(EXTRA_LOT_DETAILS_URL, mDetailsUrl);
    }

    /**
     * A pushed lot is taken when the fragment has no URL or the lot's detail URL equals it. With a
     * null URL every pushed lot replaces the shown one, so such a pane follows whatever lot the
     * live sale sends.
     */
    public void onEventMainThread(LiveSales.LotMessageEvent event) {
        if (mDetailsUrl == null || mDetailsUrl.equals(event.getLotMessage().getItem().getDetailUrl())) {
            mAuctionLotDetails = event.getLotMessage().getItem();
            ArtistSummaryEntry artist = mAuctionLotDetails.getPrimaryArtist();
            // Same seeding rule as the detail response handler: no primary artist means not
            // followed.
            isArtistWatched = artist != null ? artist.isWatched() : false;
            updateUI(mAuctionLotDetails);
        }
    }

    public void onEventMainThread(LotDetailsResponseEvent event) {
        // Two filters must both pass. If an entry is already shown, the response must be for that
        // entry's detail URL; if the fragment has its own URL, the response must match it too. For
        // example, with entry URL A and no fragment URL, a response for B is ignored; with neither
        // set, the first response is taken.
        if (mAuctionLotDetails == null || mAuctionLotDetails.getDetailUrl().equals(event.getUrl())) {
            if (mDetailsUrl == null || mDetailsUrl.equals(event.getUrl())) {
                mAuctionLotDetails = event.getLotDetailEntry();
                ArtistSummaryEntry artist =  mAuctionLotDetails.getPrimaryArtist();
                // The artist watch flag is seeded here, by a pushed lot and by the button handler.
                // A lot without a primary artist counts as not watched.
                isArtistWatched = artist != null ? artist.isWatched() : false;
                updateUI(mAuctionLotDetails);

                // Hides the toolbar progress bar that loadPage turned on.
                if (getBaseActivity() != null) {
                    getBaseActivity().setToolbarProgressBarVisibility(false);
                }
            }
        }
    }

    /**
     * Only a failure to load this fragment's own detail URL flags it and hides the progress bar;
     * failures of other lots that share the default bus are ignored.
     */
    public void onEventMainThread(LotDetailsErrorEvent event) {
        if (mDetailsUrl == null || !mDetailsUrl.equals(event.url)) {
            return;
        }
        mHasError = true;

        if (getActivity() != null) {
            // The alert needs an attached activity, so it is skipped once the fragment has been
            // detached.
            CroutonWrapper.showAlert(getActivity(), "Oops, something went wrong.");
        }

        if (getBaseActivity() != null) {
            getBaseActivity().setToolbarProgressBarVisibility(false);
        }
    }

    /**
     * True only while an entry with a non-null detail URL is held.
     */
    protected boolean hasMoreData() {
        return mAuctionLotDetails != null && mAuctionLotDetails.getDetailUrl() != null;
    }

    /**
     * Nothing is started when the lot controller already has a request pending for this URL, so a
     * repeated onStart does not send a duplicate. The progress bar is shown only when a load
     * actually starts and is hidden by the response or error handler. getBaseActivity is used here
     * without a null check, so this expects an attached base activity.
     */
    protected void loadPage(String url) {
        LotController lotController = getLotController();
        if (!lotController.isRequestPending(url)) {
            getBaseActivity().setToolbarProgressBarVisibility(true);
            lotController.loadLotDetails(url);
        }
    }

    /**
     * Does nothing until the view exists. Otherwise it redraws every section from the given entry
     * and the current isArtistWatched flag, resetting each section's visibility so sections from
     * an earlier lot do not remain.
     */
    protected void updateUI(AuctionLotDetailEntry auctionLotItem) {
        View root = getView();
        if (root != null) {
            // Details are present, so the loading placeholder is hidden.
            root.findViewById(R.id.containerProgress).setVisibility(View.GONE);

            String title = auctionLotItem.getTitle();
            String whenProduced = auctionLotItem.getProductionDateString();
            // With a null title, lblTitle keeps whatever text it had before.
            if (title != null) {
                SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder();

                if (!TextUtils.isEmpty(whenProduced)) {
                    // With a production date the title goes through the lot_title_extended format,
                    // and the span below covers the whole formatted string, so the date gets the
                    // same title style.
                    String extendedTitle = getResources().getString(R.string.lot_title_extended, title, whenProduced);
                    spanStringBuilder.append(extendedTitle);

                    int titleStart = 0;
                    int titleEnd = extendedTitle.length();
                    spanStringBuilder.setSpan(new TextAppearanceSpan(getActivity(), R.style.AuctionLotDetailsTitle),
                            titleStart, titleEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    // Without a date only the plain title is styled, from 0 to its length.
                    spanStringBuilder.append(title);
                    spanStringBuilder.setSpan(new TextAppearanceSpan(getActivity(), R.style.AuctionLotDetailsTitle),
                            0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                ((TextView) root.findViewById(R.id.lblTitle)).setText(spanStringBuilder);
            }


            TextView lblLotNumber = (TextView) root.findViewById(R.id.lblCurrentLotNumber);
            if(lblLotNumber != null) {
                // The number is prefixed with a fixed "LOT " label; this view is optional in the
                // layout.
                lblLotNumber.setText("LOT " + auctionLotItem.getLotNumber().toString());
            }

            // prepare, style, show the description views
            final String description = auctionLotItem.getDescription();
            final TextView header = (TextView) root.findViewById(R.id.lblDescriptionHeader);
            final TextView tvDescription = (TextView) root.findViewById(R.id.lblDescription);
            final View readMoreLink = root.findViewById(R.id.lblReadMore);
            // A null or empty description hides the header, the text and the read-more link
            // together.
            if (!TextUtils.isEmpty(description)) {
                updateHeaderViewStyle(header);
                header.setVisibility(View.VISIBLE);

                // The description is treated as HTML and rendered through Html.fromHtml.
                tvDescription.setText(Html.fromHtml(description));
                tvDescription.setVisibility(View.VISIBLE);
                if (readMoreLink != null) {
                    readMoreLink.setVisibility(View.VISIBLE);
                }

                // hide the 'read more' text if we have enough room to show all the desc
                tvDescription.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // run only once
                                tvDescription.getViewTreeObserver().removeOnPreDrawListener(this);
                                int lineCount = tvDescription.getLineCount();
                                if (readMoreLink != null) {
                                    // Fewer lines than the maximum means the text fits
                                    // untruncated. With maxLines 4, a three-line description hides
                                    // the link, while four lines keep it, since the text may be
                                    // cut.
                                    if (lineCount < tvDescription.getMaxLines()) {
                                        readMoreLink.setVisibility(View.GONE);
                                    } else {
                                        readMoreLink.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Returning true lets the current frame draw.
                                return true;
                            }
                        }
                );

            } else {
                header.setVisibility(View.GONE);
                tvDescription.setVisibility(View.GONE);
                if (readMoreLink != null) {
                    readMoreLink.setVisibility(View.GONE);
                }
            }

            // medium
            final TextView tvMediumHeader = (TextView) root.findViewById(R.id.lblMediumHeader);
            final TextView tvMedium = (TextView) root.findViewById(R.id.lblMedium);
            final String medium = auctionLotItem.getMedium();
            // Medium is also HTML; when it is null or empty, both the header and the value are
            // hidden.
            if (medium == null || TextUtils.isEmpty(medium)) {
                tvMedium.setVisibility(View.GONE);
                tvMediumHeader.setVisibility(View.GONE);
            } else {
                tvMedium.setVisibility(View.VISIBLE);
                tvMediumHeader.setVisibility(View.VISIBLE);
                tvMedium.setText(Html.fromHtml(medium));
            }

            // artist name
            String artist = auctionLotItem.getArtistName();

            //Watch Artist Button
            TextView btnWatchArtist = (TextView) root.findViewById(R.id.btnWatchArtist);
            // The button reflects the isArtistWatched field rather than reading the entry, so it
            // only changes when the event handlers, clicks or callbacks change that field.
            updateWatchArtistButtonState(btnWatchArtist, isArtistWatched);

            final View v = root.findViewById(R.id.containerArtist);
            // The artist section depends on getArtistName, not on the primary artist record that
            // the follow button uses.
            if (!TextUtils.isEmpty(artist)) {
                v.setVisibility(View.VISIBLE);
                updateLotField(root, R.id.lblArtistHeader, R.id.lblArtist, artist);
            } else {
                v.setVisibility(View.GONE);
            }

            // printer
            updateLotField(root, R.id.lblPrinterHeader, R.id.lblPrinter, auctionLotItem.getPrinter());

            // provenance
            updateLotField(root, R.id.lblProvenanceHeader, R.id.lblProvenance, auctionLotItem.getProvenance());

            // size
            updateLotField(root, R.id.lblSizeHeader, R.id.lblSize, auctionLotItem.getDimensions());

            // exhibition
            updateLotField(root, R.id.lblExhibitedHeader, R.id.lblExhibited, auctionLotItem.getExhibited());

            // literature
            updateLotField(root, R.id.lblLiteratureHeader, R.id.lblLiterature, auctionLotItem.getLiterature());

            // condition
            updateLotField(root, R.id.lblConditionHeader, R.id.lblCondition, auctionLotItem.getCondition());

            ArrayList<CategorySummaryEntry> categories = auctionLotItem.getCategories();
            // Names are joined with ", " and the last two characters are dropped. For example,
            // Prints and Modern build "Prints, Modern, ", which trims to "Prints, Modern". The
            // size check guarantees at least one ", " to remove. A null or empty list hides the
            // category row.
            if (categories != null && categories.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (CategorySummaryEntry entry : categories) {
                    sb.append(entry.getName()).append(", ");
                }
                sb.delete(sb.length() - 2, sb.length());
                updateLotField(root, R.id.lblCategoryHeader, R.id.lblCategory, sb.toString());
            } else {
                updateLotField(root, R.id.lblCategoryHeader, R.id.lblCategory, null);
            }

            // One estimate string feeds both the original-estimate label and lblEstimate below.
            String estimateString = DefaultBuildRules.getInstance().getEstimateString(auctionLotItem.getEstimateLow(), auctionLotItem.getEstimateHigh());

            final TextView tvValue = (TextView) root.findViewById(R.id.lblValue);
            // The value label is always hidden here.
            tvValue.setVisibility(View.GONE);
            final TextView tvOriginalEstimate = (TextView) root.findViewById(R.id.lblOriginalEstimate);
            String fullEstimateString = getString(R.string.details_estimate_label) + " " + estimateString;
            tvOriginalEstimate.setText(fullEstimateString);
            tvOriginalEstimate.setVisibility(View.VISIBLE);

            // image
            String imageUrl = auctionLotItem.getThumbnailUrl();
            // With no thumbnail URL, the image view keeps its earlier image and click listener.
            if (!TextUtils.isEmpty(imageUrl)) {
                final NetworkImageView imageView = (NetworkImageView) root.findViewById(R.id.imageView);
                imageView.setImageUrl(imageUrl, ImageLoaderWrapper.getImageLoader());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCallbacks != null) {
                            // Opens the gallery from the first image of the entry passed to this
                            // call.
                            mCallbacks.onItemThumbnailClick(auctionLotItem.getImages(), imageView, 0);
                        }
                    }
                });
            }

            TextView lotNumberTextView = (TextView) root.findViewById(R.id.lblLotId);
            lotNumberTextView.setText(String.format(getString(R.string.bidding_room_lot_id), String.valueOf(auctionLotItem.getLotNumber())));

            // setUpWatchIndicator reads mAuctionLotDetails rather than the parameter; every caller
            // of updateUI passes mAuctionLotDetails, so both refer to the same entry.
            setUpWatchIndicator(root);

            // getView() here returns the same root that was null-checked above.
            TextView estimateTextView = (TextView) getView().findViewById(R.id.lblEstimate);
            estimateTextView.setText(String.format(getString(R.string.lot_estimate), estimateString));

            // Errata come last and are shown only when the lot has a changelog.
            updateErrata(root, auctionLotItem);
        }
    }

    /**
     * Shows the watch indicator only for a watched lot, tinted with the theme color through
     * SRC_ATOP. The menu icon is updated only inside the indicator branch, so a layout without the
     * indicator leaves the icon as it was. The entry must be non-null whenever the indicator
     * exists.
     */
    private void setUpWatchIndicator(View root) {
        ImageView watchedIndicator = (ImageView) root.findViewById(R.id.imgWatchIndicator);
        if (watchedIndicator != null) {
            watchedIndicator.setOnClickListener(this);
            watchedIndicator.setColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP);
            watchedIndicator.setVisibility(mAuctionLotDetails.isWatched() ? View.VISIBLE : View.GONE);
            if (mWatchMenuItem != null) {
                boolean isDarkTheme = getResources().getBoolean(R.bool.dark_theme_enabled);
                // A dark theme uses the plain menu icons and a light theme uses the white
                // variants, each in a watched and an unwatched form.
                if (isDarkTheme) {
                    mWatchMenuItem.setIcon(mAuctionLotDetails.isWatched() ? R.drawable.icon_menu_watched : R.drawable.icon_menu_watch);
                } else {
                    mWatchMenuItem.setIcon(mAuctionLotDetails.isWatched() ? R.drawable.icon_menu_watched_white : R.drawable.icon_menu_watch_white);
                }
            }
        }
    }

    /**
     * Hides both views when the text is null or empty. Otherwise it restyles the header and sets
     * the field as plain text, unlike the description and medium, which are rendered as HTML.
     * Missing views are skipped.
     */
    private void updateLotField(final View root, int headerViewResourceId,
                                int fieldTextViewResourceId, String field) {
        final TextView header = (TextView) root.findViewById(headerViewResourceId);
        final TextView tvField = (TextView) root.findViewById(fieldTextViewResourceId);
        if (field == null || TextUtils.isEmpty(field)) {
            if (header != null) {
                header.setVisibility(View.GONE);
            }
            if (tvField != null) {
                tvField.setVisibility(View.GONE);
            }
        } else {
            if (header != null) {
                updateHeaderViewStyle(header);
                header.setVisibility(View.VISIBLE);
            }
            if (tvField != null) {
                tvField.setText(field);
                tvField.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateErrata(View root, AuctionLotDetailEntry lotDetails) {
        String changelog = lotDetails.getChangelog();
        // Only null hides the errata; an empty changelog still shows the container with empty
        // text.
        if (changelog == null) {
            root.findViewById(R.id.containerErrata).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.containerErrata).setVisibility(View.VISIBLE);
            TextView tvErrata = (TextView) root.findViewById(R.id.lblErrata);
            tvErrata.setText(Html.fromHtml(changelog));
        }
    }

    /**
     * Applies the header text appearance, a transparent background and a top margin of padding_4X.
     * The cast requires the header's parent to be a LinearLayout.
     */
    private void updateHeaderViewStyle(final TextView headerView) {
        headerView.setTextAppearance(getActivity(), R.style.TextView_AuctionRoomDetailsHeader);
        headerView.setBackgroundColor(getResources().getColor(R.color.transparent));

        LinearLayout.LayoutParams headerLayoutParams =
                (LinearLayout.LayoutParams) headerView.getLayoutParams();
        headerLayoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.padding_4X), 0, 0);

        // Setting the changed params back on the view makes it take the new margin.
        headerView.setLayoutParams(headerLayoutParams);
    }

    @Override
    public AuctionLotDetailEntry getItem() {
        // Null until details arrive from the arguments, saved state or an event.
        return mAuctionLotDetails;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Registration and network are read once per click for the follow branch;
        // updateLotWatchState reads them again for itself.
        boolean isRegistered = AuthController.getInstance().isRegistered();
        boolean isNetworkAvailable = Utils.isNetworkAvailable(getActivity());
        switch (viewId) {
            case R.id.lblDescription:
            case R.id.lblReadMore:
                if (mCallbacks != null) {
                    mCallbacks.onDescriptionClick(view, mAuctionLotDetails);
                }
                AnalyticsUtils.getInstance().trackEvent("UI", "ButtonClick", "ViewFullDescription", null);
                break;
            case R.id.imgWatchIndicator:
                updateLotWatchState();
                break;
            case R.id.btnWatchArtist:
                // Clicks are ignored until an entry is present.
                if (mAuctionLotDetails != null) {
                    // Either condition leads to showLoginRequiredDialog, which then tells the two
                    // cases apart by showing a no-network alert when offline.
                    if (!isRegistered || !isNetworkAvailable) {
                        showLoginRequiredDialog();
                    } else {
                        TextView btnWatchArtist = (TextView) getView().findViewById(R.id.btnWatchArtist);
                        // The flag and button flip right away, before the request completes. The
                        // request callbacks set the flag again when they run, back on a failure.
                        if (isArtistWatched) {
                            // unwatch it
                            unwatchArtist();
                            isArtistWatched = false;
                            updateWatchArtistButtonState(btnWatchArtist, isArtistWatched);
                            AnalyticsUtils.getInstance().trackUnwatchArtistEvent("ItemDetails");
                        } else {
                            // watch it
                            watchArtist();
                            isArtistWatched = true;
                            updateWatchArtistButtonState(btnWatchArtist, isArtistWatched);
                            // The success alert is shown before the server answers.
                            CroutonWrapper.showAlert(getActivity(), getString(R.string.details_watch_artist_success, mAuctionLotDetails.getArtistName()));
                            AnalyticsUtils.getInstance().trackWatchArtistEvent();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Serves both the watch indicator click and the menu watch item. The controller is called
     * first with the negation of the current flag, and then the local flag is flipped. For
     * example, a watched lot sends watchItem(false, entry), its flag becomes false, and the
     * indicator hides.
     */
    protected void updateLotWatchState() {
        boolean isRegistered = AuthController.getInstance().isRegistered();
        boolean isNetworkAvailable = Utils.isNetworkAvailable(getActivity());

        if (mAuctionLotDetails != null) {
            // The catalog's watch job tells the server; the local entry, the indicator and the
            // menu icon change at once.
            if (!isRegistered || !isNetworkAvailable) {
                showLoginRequiredDialog();
            } else {
                getLotController().watchItem(!mAuctionLotDetails.isWatched(), mAuctionLotDetails);
                if (mAuctionLotDetails.isWatched()) {
                    mAuctionLotDetails.setItemIsWatched(false);
                    setUpWatchIndicator(getView());
                } else {
                    mAuctionLotDetails.setItemIsWatched(true);
                    setUpWatchIndicator(getView());
                    // Only watching shows a confirmation; unwatching is silent.
                    CroutonWrapper.showText(getBaseActivity(), getString(R.string.details_watch_item_success, mAuctionLotDetails.getTitle()));
                }
            }
        }
    }

    protected boolean isArtistWatched() {
        // Reports the local flag, which may be ahead of the server while a request is in flight.
        return isArtistWatched;
    }

    /**
     * Switches both the label and the selected state, so a selector background can follow the
     * state.
     */
    protected void updateWatchArtistButtonState(TextView btnWatch, boolean isArtistWatched) {
        if (isArtistWatched) {
            btnWatch.setText(R.string.btnFollowStateFollowing);
            btnWatch.setSelected(true);
        } else {
            btnWatch.setText(R.string.btnFollow);
            btnWatch.setSelected(false);

        }
    }

    /**
     * Any earlier request is cancelled so only the latest answer applies. No request is sent when
     * there is no entry or no primary artist.
     */
    private void watchArtist() {
        if (mWatchArtistRequest != null) {
            mWatchArtistRequest.cancel();
        }
        if (mAuctionLotDetails != null) {
            ArtistSummaryEntry artistRecord = mAuctionLotDetails.getPrimaryArtist();
            if (artistRecord != null) {
                String watchUrl = artistRecord.getWatchUrl();
                String authToken = AuthController.getInstance().getAuthToken();
                // Sends the artist's watch URL with the current auth token and keeps the returned
                // request so it can be cancelled.
                mWatchArtistRequest = mAuctionsApi.watch(watchUrl, authToken,
                        new Response.Listener<GenericServerResponse>() {
                            @Override
                            public void onResponse(GenericServerResponse genericServerResponse) {
                                Log.i(TAG, "Successfully added artist to watch list");
                                isArtistWatched = true;
                                // On success the artist flag is also written onto the lot's
                                // artist record, and the indicator and menu icon are refreshed.
                                artistRecord.setWatched(isArtistWatched);
                                setUpWatchIndicator(getView());
                            }
                        },
                        new GenericErrorListener() {
                            @Override
                            public boolean handleErrorResponse(VolleyError error) {
                                // On failure the flag and button go back to not following, the
                                // host is told of the error, and an alert names the artist.
                                isArtistWatched = false;
                                Button btnWatchArtist = (Button) getView().findViewById(R.id.btnWatchArtist);
                                updateWatchArtistButtonState(btnWatchArtist, isArtistWatched);
                                if (mCallbacks != null) {
                                    mCallbacks.onWatchArtistError(error);
                                }
                                CroutonWrapper.showAlert(getActivity(), getString(R.string.details_watch_artist_error,
                                        mAuctionLotDetails.getArtistName()));
                                return false;
                            }

                            @Override
                            public void onUserAuthErrorResponse(SessionException error) {
                                // A session error clears the stored tokens and reverts the button
                                // to not following, without an alert.
                                AuthController.getInstance().clearTokens();
                                isArtistWatched = false;
                                updateWatchArtistButtonState((Button) getView().findViewById(R.id.btnWatchArtist), isArtistWatched);
                            }

                            @Override
                            public void onClientAuthErrorResponse(ClientAuthError error) {

                            }
                        }
                );
            }
        }
    }

    /**
     * Same flow as watchArtist, through the unwatch call on the same watch URL; a successful
     * unwatch does not refresh the watch indicator.
     */
    private void unwatchArtist() {
        if (mWatchArtistRequest != null) {
            mWatchArtistRequest.cancel();
        }
        if (mAuctionLotDetails != null) {
            ArtistSummaryEntry artistRecord = mAuctionLotDetails.getPrimaryArtist();
            if (artistRecord != null) {
                String watchUrl = artistRecord.getWatchUrl();
                String authToken = AuthController.getInstance().getAuthToken();
                mWatchArtistRequest = mAuctionsApi.unwatch(watchUrl, authToken,
                        new Response.Listener<GenericServerResponse>() {
                            @Override
                            public void onResponse(GenericServerResponse genericServerResponse) {
                                Log.i(TAG, "Successfully removed artist from watch list");
                                isArtistWatched = false;
                                // On success the artist record is marked as not watched.
                                artistRecord.setWatched(isArtistWatched);
                            }
                        },
                        new GenericErrorListener() {
                            @Override
                            public boolean handleErrorResponse(VolleyError error) {
                                // On failure the flag and button go back to following.
                                isArtistWatched = true;
                                Button btnWatchArtist = (Button) getView().findViewById(R.id.btnWatchArtist);
                                updateWatchArtistButtonState(btnWatchArtist, isArtistWatched);
                                if (mCallbacks != null) {
                                    mCallbacks.onWatchArtistError(error);
                                }
                                CroutonWrapper.showAlert(getActivity(), getString(R.string.details_unwatch_artist_error,
                                        mAuctionLotDetails.getArtistName()));
                                return false;
                            }

                            @Override
                            public void onUserAuthErrorResponse(SessionException error) {
                                AuthController.getInstance().clearTokens();
                                // A session error clears the tokens and restores the following
                                // state.
                                isArtistWatched = true;
                                updateWatchArtistButtonState((Button) getView().findViewById(R.id.btnWatchArtist), isArtistWatched);
                            }

                            @Override
                            public void onClientAuthErrorResponse(ClientAuthError error) {

                            }
                        }
                );
            }
        }
    }

    public void onEventMainThread(LiveSales.NewBidEvent event) {
    }

    /**
     * Updates the bid label from the state's high bid; a message without a high bid leaves the
     * label as it was.
     */
    public void onEventMainThread(LiveSales.PlainMessageEvent event) {
        RTBid bid = event.getState().getHighBid();
        if (bid != null) {
            updateCurrentBidLabel(bid.getAmount());
        }
    }

    /**
     * Uses getView() without a null check, so it expects a live view. When the lot has a currency
     * code, the amount is formatted as a CurrencyValue in that code, for example 1500 becomes
     * CurrencyValue("1500", code); otherwise only the amount string is formatted. The price is
     * then placed into the auction_room_current_bid format.
     */
    private void updateCurrentBidLabel(int amount) {
        TextView currentBidTextView = (TextView) getView().findViewById(R.id.lblBid);
        if (currentBidTextView != null) {
            currentBidTextView.setVisibility(View.VISIBLE);
            String price;
            if (mAuctionLotDetails != null && mAuctionLotDetails.getCurrencyCode() != null) {
                CurrencyValue value = new CurrencyValue(String.valueOf(amount), mAuctionLotDetails.getCurrencyCode());
                price = CurrencyUtils.getSimpleCurrencyString(value);
            } else {
                price = CurrencyUtils.getSimpleCurrencyString(String.valueOf(amount));
            }

            currentBidTextView.setText(String.format(getString(R.string.auction_room_current_bid), price));
        }
    }

    /**
     * Checks the network again. Offline, only a no-network alert is shown; online, a dialog offers
     * a login that starts AuthActivity for a result, with the flag asking it to return to the
     * caller, while the cancel button just dismisses the dialog.
     */
    private void showLoginRequiredDialog() {
        boolean isNetworkAvailable = Utils.isNetworkAvailable(getActivity());
        if (isNetworkAvailable) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.error_title_unknown)
                    .setMessage(getString(R.string.dialog_login_required_to_watch_artist))
                    .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(getActivity(), AuthActivity.class);
                            i.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
                            startActivityForResult(i, 123);
                        }
                    })
                    .setNeutralButton(R.string.btnCancel, null)
                    .show();
        } else {
            CroutonWrapper.showAlert(getActivity(), R.string.error_no_network);
        }
    }
}
