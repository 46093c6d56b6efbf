/*
 * Builds the lot-item fragment for the auction room. Each createInstance overload gets a concrete
 * subclass from createFragmentInstance, then may put either a parcelled lot entry or a lot URL
 * plus a display mode into the arguments bundle. The concrete class is a branded subclass when
 * reflection can load it, and the default implementation otherwise, so callers only ever handle
 * this abstract type and its getItem accessor.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;

public abstract class AuctionRoomLotItemFragment extends BaseFragment {

    /**
     * Display mode values; only the URL overload of createInstance stores one, under ARG_MODE.
     */
    public final static int ARG_MODE_WITH_MENU = 1;
    public final static int ARG_MODE_WITHOUT_MENU = 2;

    public static final String TAG = AuctionRoomLotItemFragment.class.getSimpleName();
    /**
     * Argument keys are prefixed with the class's simple name, so EXTRA_LOT_DETAILS is
     * "AuctionRoomLotItemFragment.lotDetails".
     */
    public static final String EXTRA_LOT_DETAILS = TAG + ".lotDetails";
    public static final String EXTRA_LOT_DETAILS_URL = TAG + ".lotDetailsUl";

    public static final String ARG_MODE = TAG  + ".mode";

    /**
     * Without-menu mode is the value in effect until something assigns a mode.
     */
    protected int mMode = ARG_MODE_WITHOUT_MENU;


    public interface AuctionRoomItemReviewCallbacks {
		public void onDescriptionClick(View selectedImage, AuctionLotDetailEntry item);
		public void onItemThumbnailClick(LotImageRecord[] images, ImageView selectedImage, int index);
		public void onWatchArtistError(Exception e);
	}

    /**
     * No arguments bundle is set, so the fragment starts with neither a lot entry nor a URL.
     */
    public static AuctionRoomLotItemFragment createInstance() {
        return createFragmentInstance();
    }

    public static AuctionRoomLotItemFragment createInstance(AuctionLotDetailEntry lotDetails) {
        AuctionRoomLotItemFragment fragment = createFragmentInstance();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_LOT_DETAILS, lotDetails);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The caller is expected to pass one of the ARG_MODE_ constants as mode; the value is stored
     * without being checked.
     */
    public static AuctionRoomLotItemFragment createInstance(String lotDetailsURL, int mode) {
        AuctionRoomLotItemFragment fragment = createFragmentInstance();
        Bundle args = new Bundle();
        args.putString(EXTRA_LOT_DETAILS_URL, lotDetailsURL);
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment instance. A branded implementation is looked up by reflection;
     * if it cannot be loaded, AuctionRoomLotItemFragmentDefaultImpl is used instead.
     * @return Instance of any class that extends AuctionRoomLotItemFragment
     */
    private static AuctionRoomLotItemFragment createFragmentInstance() {
        AuctionRoomLotItemFragment fragment = null;

        // Stays true unless the branded class is found and instantiated; the finally block reads
        // it to decide on the fallback.
        boolean isNotLoaded = true;

        try {
            //try to load the auction room lot item implementation by reflection
            Class<?> loadedClass = Class.forName("com.fentazo.auctions.branding.AuctionRoomLotItemFragmentBrandImpl");
            fragment = (AuctionRoomLotItemFragment) loadedClass.newInstance();
            if(fragment != null) {
                isNotLoaded = false;
            }
        } catch (ClassNotFoundException nullEx) {
            //No action required, take the next step
        } catch (java.lang.InstantiationException nullEx) {
        } catch (IllegalAccessException nullEx) {
        } finally {
            // The finally block runs after success and after each caught exception, so a branded
            // class that is missing, cannot be instantiated or is inaccessible yields the default
            // implementation.
            if(isNotLoaded) {
                LogUtil.LOGD(TAG, "Using standard auction room impl");
                fragment = new AuctionRoomLotItemFragmentDefaultImpl();
            }
        }

        return fragment;
    }


    abstract public AuctionLotDetailEntry getItem();
}
