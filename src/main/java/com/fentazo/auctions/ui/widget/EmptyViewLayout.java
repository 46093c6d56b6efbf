/*
 * Shows a centred, vertical placeholder panel in place of empty or failed content. It inflates a
 * layout holding a message, an explanation, an indicator icon, an action button and a background
 * image, and offers setters for each. The nested Helper fills the panel with one of several preset
 * icon, text and button-label sets and makes it visible, picking grey icons when the tenant rule
 * for blank empty-screen backgrounds is on. Callers receive clicks only through the action button,
 * which passes them on with the panel itself as the source. The background image is loaded from a
 * processed-image cache when the panel is built.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.ProcessedAppImageCache;
import com.fentazo.auctions.util.TenantBuildRules;

import java.io.File;

public class EmptyViewLayout extends LinearLayout implements View.OnClickListener {
	
	private TextView mMessageText;
	private TextView mExplanationText;
	
	private ImageView mIndicatorImage;
	private Button mActionBtn;
	/**
	 * Holds the listener given to setOnClickListener; it is kept here rather than on the layout,
	 * so only the action button triggers it.
	 */
	private OnClickListener mClickListener;
    private ImageView mBackgroundImage;
	
	public EmptyViewLayout(Context context) {
		this(context, null);
	}

	public EmptyViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER);
		
		// Views can only be looked up after this call, because the children exist only once the
		// layout is inflated into this panel. Every setter relies on the fields below being
		// non-null, so the layout resource needs all five ids.
		inflate(context, R.layout.view_empty_layout, this);
		
		mMessageText = (TextView) findViewById(R.id.lblAction);
		mExplanationText = (TextView) findViewById(R.id.lblExplanation);
		mIndicatorImage = (ImageView) findViewById(R.id.imgIndicator);
		mActionBtn = (Button) findViewById(R.id.btnAction);
        mBackgroundImage = (ImageView) findViewById(R.id.imgBackground);

        // When the tenant asks for a blank background, the image view is removed from layout and
        // both texts switch to grey_88. The Helper presets choose grey icons under the same rule.
        if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
            mBackgroundImage.setVisibility(View.GONE);
            mMessageText.setTextColor(this.getContext().getResources().getColor(R.color.grey_88));
            mExplanationText.setTextColor(this.getContext().getResources().getColor(R.color.grey_88));
        }

        // Runs whatever the rule above says, so the blurred image is still loaded into the
        // background view even when that view is GONE.
        setBackgroundImageBlur(true);
	}

	@Override
	public void onClick(View v) {
		if (mClickListener != null) {
			mClickListener.onClick(this);
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		mClickListener = listener;
		mActionBtn.setOnClickListener(this);
		
		setActionable(listener != null);
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so a hidden button takes no space and the centred content
	 * closes the gap.
	 */
	public void setActionable(boolean clickable) {
		if (clickable) {
			mActionBtn.setVisibility(View.VISIBLE);
			
		} else {
			mActionBtn.setVisibility(View.GONE);
			
		}
	}
	
	public void setIconResource(int resourceId) {
		mIndicatorImage.setImageResource(resourceId);
	}
	
	public void setIconBitmap(Bitmap bitmap) {
		mIndicatorImage.setImageBitmap(bitmap);
	}

    /**
     * Resolves the string resource and writes it into the main message label through
     * setActionText; both method names target the same TextView.
     */
    public void setMessageText(int actionTextResourceId) {
        String actionText = getResources().getString(actionTextResourceId);
        setActionText(actionText);
    }

	public void setActionText(String actionText) {
		mMessageText.setText(actionText);
	}
	
	public void setExplanationText(int explanationResourceId) {
        String explanationText = getResources().getString(explanationResourceId);
        setExplanationText(explanationText);
    }

	public void setExplanationText(String explanation) {
		mExplanationText.setText(explanation);
	}

	/**
	 * Clears only the two texts; the icon, button label and button visibility stay as they were.
	 */
	public void resetView() {
		mExplanationText.setText("");
		mMessageText.setText("");
	}
	
	/**
	 * Fills icon, message and explanation from the info object's resource ids. The button label
	 * and the panel's visibility are left unchanged.
	 */
	public void setInfo(EmptyResultsInfo info) {
		setIconResource(info.getIndicatorImageResId());
		setMessageText(info.getMessageTextResId());
        setExplanationText(info.getExplanationTextResId());
	}

    /**
     * Sets only the label; whether the button shows depends on setActionable or
     * setOnClickListener.
     */
    public void setButtonText(int text) {
        String actionText = getResources().getString(text);
        mActionBtn.setText(actionText);
    }

	/**
	 * Presets for common empty states. Each method writes icon and texts and then makes the panel
	 * VISIBLE. None of them change the button's visibility or listener, so callers wire those
	 * separately.
	 */
	public static class Helper {

		public static void hide(EmptyViewLayout emptyViewLayout) {
			emptyViewLayout.setVisibility(View.GONE);
		}

		public static void displayConnectivityError(EmptyViewLayout emptyViewLayout) {
            // Grey icon variants match the grey text chosen in the constructor under the same
            // tenant rule.
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_connection_grey);
            } else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_connection);
            }
            emptyViewLayout.setMessageText(R.string.empty_error_connection);
            emptyViewLayout.setExplanationText(R.string.empty_error_connection_issue);
            emptyViewLayout.setButtonText(R.string.empty_error_connection_button);

			// Visibility is set last, so the panel appears with its new content in place.
			emptyViewLayout.setVisibility(View.VISIBLE);
		}

        public static void displayUnknownError(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_oops_grey);
            } else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_oops);
            }
            emptyViewLayout.setMessageText(R.string.empty_error_unknown);
            emptyViewLayout.setExplanationText(R.string.empty_error_unknown_more);
            emptyViewLayout.setButtonText(R.string.empty_error_unknown_button);

            emptyViewLayout.setVisibility(View.VISIBLE);
        }

		/**
		 * Sets no button label, so the button keeps whatever text an earlier call left on it.
		 */
		public static void displayEmptySearchResults(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_search_grey);
            } else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_search);
            }
            emptyViewLayout.setMessageText(R.string.empty_zero_search_results);
			emptyViewLayout.setExplanationText(R.string.empty_zero_search_results_more);

			emptyViewLayout.setVisibility(View.VISIBLE);
		}
		
		public static void displayZeroLotItems(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_gears_grey);
            } else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_gears);
            }
            emptyViewLayout.setMessageText(R.string.empty_zero_lots);
			emptyViewLayout.setExplanationText(R.string.empty_zero_lots_more);
			emptyViewLayout.setButtonText(R.string.empty_zero_lots_button);
			
			emptyViewLayout.setVisibility(View.VISIBLE);
		}

        /**
         * Shares the gears icon with the other lot-list presets; only the strings differ.
         */
        public static void displayZeroWonLotItems(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_gears_grey);
            } else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_gears);
            }
            emptyViewLayout.setMessageText(R.string.empty_zero_won_lots);
            emptyViewLayout.setExplanationText(R.string.empty_zero_won_lots_more);
            emptyViewLayout.setButtonText(R.string.empty_zero_won_lots_button);

            emptyViewLayout.setVisibility(View.VISIBLE);
        }

        public static void displayZeroLostLotItems(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_gears_grey);
            } else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_gears);
            }
            emptyViewLayout.setMessageText(R.string.empty_zero_lost_lots);
            emptyViewLayout.setExplanationText(R.string.empty_zero_lost_lots_more);
            emptyViewLayout.setButtonText(R.string.empty_zero_lost_lots_button);

            emptyViewLayout.setVisibility(View.VISIBLE);
        }
		
		/**
		 * Always uses the large logo, with no grey variant under the blank-background rule.
		 */
		public static void displayZeroAuctions(EmptyViewLayout emptyViewLayout) {
			emptyViewLayout.setIconResource(R.drawable.logo_large);
			emptyViewLayout.setMessageText(R.string.empty_zero_auctions);
			emptyViewLayout.setExplanationText(R.string.empty_zero_auctions_more);
			emptyViewLayout.setButtonText(R.string.empty_zero_auctions_button);
			
			emptyViewLayout.setVisibility(View.VISIBLE);
		}
		
		public static void displayNoPlacedBids(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_bids_grey);
            } else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_bids);
            }
            emptyViewLayout.setMessageText(R.string.empty_no_placed_bids);
			emptyViewLayout.setExplanationText(R.string.empty_no_placed_bids_more);
			emptyViewLayout.setButtonText(R.string.empty_no_placed_bids_button);
			
			emptyViewLayout.setVisibility(View.VISIBLE);
		}
		
		public static void displayZeroFavArtists(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_artist_grey);
            } else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_artist);
            }
            emptyViewLayout.setMessageText(R.string.empty_zero_fav_artists);
			emptyViewLayout.setExplanationText(R.string.empty_zero_fav_artists_more);
			emptyViewLayout.setButtonText(R.string.empty_zero_fav_artists_button);
			
			emptyViewLayout.setVisibility(View.VISIBLE);
		}
		
		public static void displayNoPastAuctions(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_past_grey);
            } else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_past);
            }
			emptyViewLayout.setMessageText(R.string.empty_no_past_auctions);
			emptyViewLayout.setExplanationText(R.string.empty_no_past_auctions_more);
			emptyViewLayout.setButtonText(R.string.empty_no_past_auctions_button);
			
			emptyViewLayout.setVisibility(View.VISIBLE);
		}
		
		public static void displayNoPastBids(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_pastbids_grey);
            } else {
			emptyViewLayout.setIconResource(R.drawable.ico_nodata_pastbids);
            }
			emptyViewLayout.setMessageText(R.string.empty_no_past_bids);
			emptyViewLayout.setExplanationText(R.string.empty_no_past_bids_more);
			emptyViewLayout.setButtonText(R.string.empty_no_past_bids_button);
			
			emptyViewLayout.setVisibility(View.VISIBLE);
		}
	
		public static void displayNoCalendarEvents(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_calendar_grey);
            } else {
			emptyViewLayout.setIconResource(R.drawable.ico_nodata_calendar);
            }
			emptyViewLayout.setMessageText(R.string.empty_no_calendar_events);
			emptyViewLayout.setExplanationText(R.string.empty_no_calendar_events_more);
			emptyViewLayout.setButtonText(R.string.empty_no_calendar_events_button);
			
			emptyViewLayout.setVisibility(View.VISIBLE);
		}
	}

    /**
     * With blur set, asks the processed image cache for a file and hands it to the shared image
     * loader. If the cache returns null, the view keeps whatever the inflated layout gave it.
     * Without blur, the plain background drawable is shown.
     */
    private void setBackgroundImageBlur(boolean blur) {
        if (blur) {
            // processed image type 2: blurred app background
            File blurredImageFile = ProcessedAppImageCache.getProcessedImageFile(getContext(), 2);
            if (blurredImageFile != null) {
                ImageLoaderWrapper.getImageLoader().displayImage(blurredImageFile, mBackgroundImage, true);
            }
        } else {
            mBackgroundImage.setImageResource(R.drawable.background);

        }
    }
}
