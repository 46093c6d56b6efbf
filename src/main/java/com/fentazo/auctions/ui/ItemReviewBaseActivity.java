/*
 * Base for a screen that shows one auction lot and reacts to the review fragment's callbacks.
 * Subclasses supply the fragment, the current lot and the options menu through three abstract
 * methods. The base uses the lot for the place-bid click and for the result set in finish, and
 * uses the fragment to reload after sign-in. Errors from loading the lot or from the watch actions
 * all show the same generic alert. Two static helpers open the images and the description, so
 * other screens can reuse them without this activity.
 */
package com.fentazo.auctions.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.fentazo.auctions.LotDescriptionFragment;
import com.fentazo.auctions.LotItemReviewBaseFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.MenuDrawerActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Single-lot screen base. It hosts the review fragment's actions: images full screen, the full
 * description, the place-bid button (R.id.btnPlaceBid), and hands the lot back to its caller.
 */
public abstract class ItemReviewBaseActivity extends MenuDrawerActivity
        implements View.OnClickListener, LotItemReviewBaseFragment.ItemReviewCallbacks {

    public static final String ARG_ITEM_TYPE = "itemType";
    /** The lot as this screen leaves it, returned to the caller. */
    public static final String EXTRA_LOT_RESULT = ".auctionLotSummaryEntry";
    /**
     * onActivityResult refreshes the fragment only for a successful result carrying this request
     * code, so whatever starts sign-in from a subclass must pass it.
     */
    protected static final int REQUEST_LOGIN = 123;

    public abstract LotItemReviewFragment getLotItemReviewFragment();

    public abstract AuctionLotSummaryEntry getAuctionLotSummaryEntry();

    public abstract boolean createOptionsMenu(Menu menu);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass's return value is ignored; the subclass's createOptionsMenu alone decides
        // whether the menu is shown.
        super.onCreateOptionsMenu(menu);
        return createOptionsMenu(menu);
    }

    @Override
    public void onClick(View view) {
        AuctionLotSummaryEntry lot = getAuctionLotSummaryEntry();
        // A click on any other view, or before the lot is known, does nothing. The lot travels
        // under "auction_info", the key the bid screen's base reads in onCreate.
        if (view.getId() == R.id.btnPlaceBid && lot != null) {
            Intent intent = new Intent(this, PlaceBidActivity.class);
            intent.putExtra("auction_info", lot);
            startActivity(intent);
        }
    }

    @Override
    public void onLotDetailResponse(AuctionLotDetailEntry lot) {
        if (lot != null) {
            // Only a loaded lot changes the title; a null response keeps whatever title is already
            // set.
            setTitle(getString(R.string.lot_number, lot.getLotIdentity()));
        }
    }

    @Override
    public void onLotDetailErrorResponse(Exception error) {
        // Detail-load and watch errors all show the same unknown-error alert, with no detail from
        // the exception.
        CroutonWrapper.showAlert(this, R.string.error_unknown);
    }

    @Override
    public void onWatchLotError(Exception error) {
        CroutonWrapper.showAlert(this, R.string.error_unknown);
    }

    @Override
    public void onWatchArtistError(Exception error) {
        CroutonWrapper.showAlert(this, R.string.error_unknown);
    }

    @Override
    public void onItemThumbnailClick(LotImageRecord[] images, ImageView thumbnail, int selectedImageIdx) {
        showImages(this, images, selectedImageIdx);
    }

    /** The lot's images full screen; also from the catalog's details pane. */
    static void showImages(Activity activity, LotImageRecord[] images, int selectedImageIdx) {
        Intent intent = new Intent(activity, ImageReviewActivity.class);
        // The array is copied into an ArrayList so the extra is a concrete list type. A null array
        // would throw a NullPointerException from Arrays.asList.
        intent.putExtra(ImageReviewActivity.ARG_IMAGE_RECORDS, new ArrayList<LotImageRecord>(Arrays.asList(images)));
        intent.putExtra(ImageReviewActivity.ARG_SELECTED_IMAGE_POS, selectedImageIdx);
        activity.startActivity(intent);
    }

    @Override
    public void onDescriptionClick(View v, AuctionLotDetailEntry detailEntry) {
        showDescription(getSupportFragmentManager(), v, detailEntry);
    }

    /** The full description in a dialog at the height of the tapped view; also from the catalog's details pane. */
    static void showDescription(FragmentManager fm, View v, AuctionLotDetailEntry detailEntry) {
        int[] location = new int[2];
        // getLocationOnScreen fills x then y, so location[1] is the tapped view's top on screen,
        // and the dialog opens at that height.
        v.getLocationOnScreen(location);
        LotDescriptionFragment.newInstance(detailEntry, location[1]).show(fm, "dialog");
    }

    /** After signing in the lot is reloaded, so it shows the user's own watch and bid state. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LotItemReviewFragment fragment = getLotItemReviewFragment();
        // A cancelled or failed sign-in leaves the lot as it was. When no fragment is available,
        // no reload happens.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && fragment != null) {
            fragment.refresh();
        }
    }

    protected void showDeclinedRegistrationDialog() {
        // The OK button has no listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.error_title_unknown)
                .setMessage(R.string.registration_declined).setPositiveButton(R.string.btnOK, null).show();
    }

    @Override
    public void finish() {
        AuctionLotSummaryEntry lot = getAuctionLotSummaryEntry();
        if (lot != null) {
            // The result is set just before super.finish, so the caller receives the lot with any
            // watch or bid changes. With no lot, no result is set here.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_LOT_RESULT, lot));
        }
        super.finish();
    }
}
