/*
 * Maps a lot's auction state onto an OverlayView drawn over its image. stateBasedOverlay clears
 * the overlay and then walks an ordered list of lot conditions, calling the first matching styling
 * method. Each styling method sets text, colours, typeface and layout mode through one of three
 * setData variants. Two modes change this path: all-lost forces the lost style, and all-won
 * applies the won style before the state checks run.
 */
package com.fentazo.auctions.ui.widget;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;
import com.fentazo.auctions.util.CurrencyUtils;

public class OverlayViewHelper {

    /**
     * Mode values for stateBasedOverlay; any value other than the two all-modes behaves like
     * NORMAL_MODE.
     */
    public static final int ALL_LOST_MODE = 1;
    public static final int NORMAL_MODE = -1;
    public static final int ALL_WON_MODE = 2;

    public static void stateBasedOverlay(AuctionLotSummaryEntry lotEntry, OverlayView overlay, ImageView imageView) {
        stateBasedOverlay(lotEntry, overlay, imageView, NORMAL_MODE);
    }

    public static void stateBasedOverlay(AuctionLotSummaryEntry lotEntry, OverlayView overlay, ImageView imageView, int mode) {
        // Clearing first means a reused overlay carries nothing from its previous lot; if no
        // condition below matches, the overlay stays blank and transparent.
        overlay.clearState();

        if (mode == ALL_LOST_MODE) {
            lost(overlay, imageView);
        } else {

            // Won styling is applied first and then overwritten by any state branch that matches,
            // so it only remains when none does.
            if (mode == ALL_WON_MODE) {
                won(overlay, imageView);
            }

            // Checks run in priority order and the first true one wins. A passed lot shows "ended"
            // for timed auctions and "passed" otherwise, even if it is also flagged sold or won.
            if (lotEntry.isPassed()) {
                if (lotEntry.isTimedAuction()) {
                    ended(overlay, imageView);
                } else {
                    passed(overlay, imageView);
                }
            } else if (lotEntry.isBiddingOpen()) {
                now(overlay, imageView);
            } else if (lotEntry.isSold()) {
                sold(overlay, imageView);
            } else if (lotEntry.isWon()) {
                won(overlay, imageView);
            } else if (lotEntry.isLost()) {
                lost(overlay, imageView);
            } else if (lotEntry.isUserWinning()) {
                winning(overlay, imageView);
            } else if (lotEntry.isUserOutbid()) {
                outbid(overlay, imageView);
            } else if (lotEntry.getTimedAuctionBid() != null) {
                price(overlay, imageView, lotEntry);
            } else if (lotEntry.getBidEntry() != null) {
                bidding(overlay, imageView);
            }
        }
    }

    public static void passed(OverlayView overlay, ImageView imageView) {
        setData(overlay, R.string.overlayhelper_passed, R.color.overlay_sold, R.color.black, Typeface.NORMAL, false);

        setRotated(overlay);
    }

    public static void ended(OverlayView overlay, ImageView imageView) {
        setData(overlay, R.string.overlayhelper_ended, R.color.transparent);

        setRotated(overlay);
    }

    public static void sold(OverlayView overlay, ImageView imageView) {
        setData(overlay, R.string.overlayhelper_sold, R.color.overlay_sold, R.color.black, Typeface.NORMAL, false);

        setRotated(overlay);
    }

    /**
     * Fills the whole overlay with the "now" colour and centres the text, because background is
     * passed as true.
     */
    public static void now(OverlayView overlay, ImageView imageView) {
        setData(overlay, R.string.overlayhelper_now, R.color.overlay_now, R.color.white, Typeface.BOLD, true);

        setTextColor(overlay, android.R.color.white);
    }

    /**
     * Same styling with the bidding-room string, and the caller chooses between a filled, centred
     * label and a bottom bar.
     */
    public static void now(OverlayView overlay, ImageView imageView, boolean background) {
        setData(overlay, R.string.overlayhelper_now_biddingroom, R.color.overlay_now, R.color.white, Typeface.BOLD, background);

        setTextColor(overlay, android.R.color.white);
    }

    public static void won(OverlayView overlay, ImageView imageView) {
        setData(overlay, R.string.overlayhelper_won, R.color.overlay_won, R.color.white, Typeface.NORMAL, false);
    }

    public static void lost(OverlayView overlay, ImageView imageView) {
        setData(overlay, R.string.overlayhelper_lost, R.color.overlay_lost, R.color.white, Typeface.NORMAL, false);
    }

    public static void bid(OverlayView overlay, ImageView imageView) {
        setData(overlay, R.string.overlayhelper_bid, R.color.overlay_bid, R.color.white, Typeface.NORMAL, false);
    }

    public static void winning(OverlayView overlay, ImageView imageView) {
        setData(overlay, R.string.overlayhelper_winning, R.color.overlay_won, R.color.white, Typeface.NORMAL, false);
    }

    public static void outbid(OverlayView overlay, ImageView imageView) {
        setData(overlay, R.string.overlayhelper_outbid, R.color.overlay_lost, R.color.white, Typeface.NORMAL, false);
    }

    /**
     * Requires getTimedAuctionBid to be non-null, which stateBasedOverlay checks before calling.
     * The amount is turned into a string, paired with the lot's currency code and formatted by
     * CurrencyUtils.
     */
    public static void price(OverlayView overlay, ImageView imageView, AuctionLotSummaryEntry lotEntry) {
        TimedAuctionBidEntry timedAuctionBid = lotEntry.getTimedAuctionBid();
        CurrencyValue currencyValue = new CurrencyValue("" + timedAuctionBid.getAmount(), lotEntry.getCurrencyCode());
        String bid = CurrencyUtils.getSimpleCurrencyString(currencyValue);

        setData(overlay, bid, R.color.overlay_bid, R.color.white, Typeface.NORMAL);
    }

    public static void bidding(OverlayView overlay, ImageView imageView) {
        setData(overlay, R.string.overlayhelper_bidding, R.color.overlay_won, R.color.white, Typeface.NORMAL, false);
    }

    /**
     * Only sets the overlay's rotated flag, which clearState turns off again.
     */
    private static void setRotated(OverlayView overlay) {
        overlay.rotateTextView();
    }

    /**
     * textRes is a string resource. The whole view is filled with backroundRes, and the bar is
     * grey_b2.
     */
    private static void setData(OverlayView overlay, int textRes, int backroundRes) {
        // Text colour, typeface and centring are not touched here, so they keep what clearState
        // left.
        overlay.setBackgroundColorResId(backroundRes);
        overlay.setOverlayBarColorResId(R.color.grey_b2);
        overlay.setTextResource(textRes);
    }

    /**
     * Price variant: transparent fill, a bottom bar in the given colour, and centred mode
     * explicitly off so the bar is drawn.
     */
    private static void setData(OverlayView overlay, String price, int overlayBarColor,
                                int textColor, int textStyle) {
        overlay.setBackgroundColorResId(R.color.transparent);
        overlay.setText(price);
        overlay.setOverlayBarColorResId(overlayBarColor);
        overlay.setTextColorResId(textColor);
        overlay.setTextTypeface(null, textStyle);
        overlay.setCentered(false);
    }

    private static void setData(OverlayView overlay, int textRes, int backroundRes,
                                int textColor, int textStyle, boolean background) {
        // Resets the fill first so no earlier fill remains when background is false. The same
        // colour then serves as either the full fill or the bar. Centring follows background, so
        // filled overlays show centred text with no bar, and unfilled ones show the bottom bar.
        overlay.setBackgroundColorResId(R.color.transparent);

        if (background) {
            overlay.setBackgroundColorResId(backroundRes);
        }

        overlay.setTextResource(textRes);
        overlay.setOverlayBarColorResId(backroundRes);
        overlay.setTextColorResId(textColor);
        overlay.setTextTypeface(null, textStyle);
        overlay.setCentered(background);
    }

    private static void setTextColor(OverlayView overlay, int colorRes) {
        overlay.setTextColorResId(colorRes);
    }

    /**
     * Turns the drawable greyscale through a colour matrix with saturation zero; a null drawable
     * is ignored.
     */
    private static void blackAndWhite(Drawable imageDrawable) {
        if (imageDrawable != null) {
            ColorMatrix matrixA = new ColorMatrix();
            matrixA.setSaturation(0);
            ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(matrixA);
            imageDrawable.setColorFilter(grayFilter);
        }
    }
}
