/*
 * Shows a horizontal strip of equal-width lot cells, each stacking a network image, an overlay and
 * a hidden lot-number badge. The cells are filled from a list of lots that is trimmed so the
 * current lot sits in the first cell. onMeasure sets the row height to one cell's width and passes
 * that size to an optional selector arrow view. setLots and setCurrentLotNumber both trim the
 * shared mLots list and then refresh the cells, while a click on an image maps its cell index back
 * into mLots. setTablet rebuilds every child and puts a watched-lots button cell in place of the
 * last lot cell.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.Utils;

import java.util.Iterator;
import java.util.List;

public class AuctionRoomTimelineView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = AuctionRoomTimelineView.class.getSimpleName();
    private static final int GRID_COUNT = 5;
    private static final int GRID_COUNT_TABLET = 15;
    /**
     * Spacing in dp, applied as padding on each side of every cell, so neighbouring images are
     * separated by twice this much of the black container background.
     */
    private static final int GRID_SPACING = 1;

    /**
     * Number of equal cells the width is divided into. It starts at GRID_COUNT and is replaced by
     * a resource value in setTablet.
     */
    private int mGridCount = GRID_COUNT;
    private int mGridSize;
    private AuctionRoomTimelineSelectorView mTimelineSelectorView;
    /**
     * Lot number the list is trimmed to; -1 means none has been chosen yet and disables trimming.
     */
    private int mCurrentLotNumber = -1;
    /**
     * Held by reference, so trimming removes entries from the caller's own list.
     */
    private List<AuctionLotSummaryEntry> mLots;

    private boolean mIsTablet;

    private AllLotsButtonListener mAllLotsButtonListener;
    private WatchedLotsButtonListener mWatchedLotsButtonListener;
    private TimelineItemClickListener mTimelineItemClickListener;
    private LoadNextLotsListener mLoadNextLotsListener;


    public AuctionRoomTimelineView(Context context) {
        super(context);
        init();
    }

    public AuctionRoomTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public AuctionRoomTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Builds the children from scratch. Every constructor calls it while mIsTablet is still false,
     * which gives five lot cells; setTablet calls it again.
     */
    private void init() {
        removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);
        
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        // Zero width with weight 1 shares the row equally among all cells, including the tablet
        // button cell.
        containerLayoutParams.weight = 1f;

        RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // on tablets the last cell holds the watched lots button
        for(int i = 0; i < mGridCount - (mIsTablet ? 1 : 0); i++) {
            // container layout definition
            RelativeLayout container = new RelativeLayout(getContext());
            ViewGroup.LayoutParams size = new ViewGroup.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(size);
            // image layout definition
            NetworkImageView imageView = new NetworkImageView(getContext());
            // The build-wide setting chooses cropping for square row images; otherwise the whole
            // image is fitted inside the cell on a white background.
            if(!DefaultBuildRules.getInstance().isUsingSquareLotListRowImage()) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            imageView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            imageView.setLayoutParams(overlayLayoutParams);
            imageView.setOnClickListener(this);
            // The tag is the cell index, which onClick reads back as an Integer to pick the
            // matching lot.
            imageView.setTag(i);
            OverlayView overlayView = new OverlayView(getContext());
            overlayView.setLayoutParams(overlayLayoutParams);
            TextView lotNumberTextView = new TextView(getContext());
            SquareLinearLayout layoutLotNumber = new SquareLinearLayout(getContext());
            layoutLotNumber.addView(lotNumberTextView);
            layoutLotNumber.setGravity(Gravity.CENTER);
            layoutLotNumber.setBackgroundColor(getResources().getColor(R.color.white70));
            // The badge stays hidden until findTextViewAtPosition first returns its text view.
            layoutLotNumber.setVisibility(View.GONE);

            int padding = Utils.convertDpToPx(GRID_SPACING);
            container.addView(imageView);
            container.addView(overlayView);
            // It is added last, so the badge draws above the image and the overlay.
            container.addView(layoutLotNumber);
            container.setLayoutParams(containerLayoutParams);
            container.setBackgroundColor(Color.BLACK);
            container.setPadding(padding, padding, padding, padding);
            addView(container);
        }
        
        // This runs after the loop, so the button cell, when present, is the last child.
        initButtons();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each cell is one grid share of the given width, and the row height is forced to that
        // same value. Example: width 1000 with 5 cells gives 200, so the height spec becomes
        // EXACTLY 200. The selector receives the first child's width from the previous layout
        // pass, which is 0 before the first layout.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        
        // calculate the grid size of the children
        mGridSize = (int) (((float) parentWidth) / mGridCount);

        if (mTimelineSelectorView != null) {
            mTimelineSelectorView.setGridSize(mGridSize);
            View firstChild = getChildAt(0);
            if (firstChild != null) {
                mTimelineSelectorView.setGridWidth(firstChild.getWidth());
            }
            mTimelineSelectorView.invalidate();
        }

        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mGridSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    /**
     * Pushes the current cell size to the selector right away, so it does not wait for this view's
     * next measure. Before the first measure, mGridSize is 0.
     */
    public void setTimelineSelector(AuctionRoomTimelineSelectorView timelineSelector) {
        mTimelineSelectorView = timelineSelector;
        if (mTimelineSelectorView != null) {
            mTimelineSelectorView.setGridSize(mGridSize);
            View firstChild = getChildAt(0);
            if (firstChild != null) {
                mTimelineSelectorView.setGridWidth(firstChild.getWidth());
            }
            mTimelineSelectorView.invalidate();
        }
    }
    
    public int getGridCount() {
        return mGridCount;
    }
    
    /**
     * Fills one cell from a lot. The thumbnail is loaded through the shared loader from
     * ImageLoaderWrapper.getImageLoader(), and OverlayViewHelper chooses the overlay from the
     * lot's state. Cell 0 holds the current lot and gets the now overlay; other cells first copy
     * the bid entry from the auction registration into the lot. Positions with no image view, such
     * as the tablet button cell or an index past the last child, are left unchanged.
     */
    public void setImageUrl(final int pos, final AuctionLotSummaryEntry item, final ImageLoaderWrapper imageLoader) {
        final   NetworkImageView nivImage = findImageViewAtPosition(pos);
        final OverlayView overlayView = findOverlayViewAtPosition(pos);
        final TextView txtLotNumberView = findTextViewAtPosition(pos);

        if (nivImage != null) {
            nivImage.setImageUrl(item.getThumbnailUrl(), ImageLoaderWrapper.getImageLoader());
            OverlayViewHelper.stateBasedOverlay(item, overlayView, nivImage);

            if (pos == 0) {
                // first item in timeline, current lot
                OverlayViewHelper.now(overlayView, nivImage, false);
            }
            else {
                item.setBidEntry(item.getBidEntryFromAuctionRegistration());
                OverlayViewHelper.stateBasedOverlay(item, overlayView, nivImage);
            }

            // Asking for the text view also makes the badge visible.
            txtLotNumberView.setText(String.valueOf(item.getLotNumber()));
        }

    }

    public void setImageResource(final int pos, final int resId) {
        NetworkImageView nivImage = findImageViewAtPosition(pos);
        if (nivImage != null) {
            nivImage.setImageResource(resId);
        }
    }

    /**
     * Returns the first NetworkImageView inside the container at pos, or null when pos has no
     * child or that child holds no image.
     */
    public NetworkImageView findImageViewAtPosition(int pos) {
        View viewAtPosition = getChildAt(pos);
        if (viewAtPosition instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) viewAtPosition;
            for(int i = 0; i < container.getChildCount(); i++) {
                View v = container.getChildAt(i);
                if (v instanceof NetworkImageView) {
                    NetworkImageView nivImage = (NetworkImageView) v;
                    if (nivImage != null) {
                        return (NetworkImageView) v;
                    }
                    else {
                        throw new ArrayIndexOutOfBoundsException("pos not within the grid count");
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the same search as findImageViewAtPosition, but looks for the overlay.
     */
    public OverlayView findOverlayViewAtPosition(int pos) {
        View viewAtPosition = getChildAt(pos);
        if (viewAtPosition instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) viewAtPosition;
            for(int i = 0; i < container.getChildCount(); i++) {
                View v = container.getChildAt(i);
                if (v instanceof OverlayView) {
                    OverlayView overlayView = (OverlayView) v;
                    if (overlayView != null) {
                        return (OverlayView) v;
                    }
                    else {
                        throw new ArrayIndexOutOfBoundsException("pos not within the grid count");
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the badge's text view and, as a side effect, shows the badge. It returns null when
     * pos has no badge, as in the button cell.
     */
    public TextView findTextViewAtPosition(int pos) {
        View viewAtPosition = getChildAt(pos);
        if (viewAtPosition instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) viewAtPosition;
            for(int i = 0; i < container.getChildCount(); i++) {
                View v = container.getChildAt(i);
                if (v instanceof SquareLinearLayout) {
                    SquareLinearLayout layoutLotNumber = (SquareLinearLayout) v;
                    if (layoutLotNumber != null) {
                        TextView childAtPosition = (TextView) layoutLotNumber.getChildAt(0);
                        if (childAtPosition != null) {
                            v.setVisibility(View.VISIBLE);
                            return childAtPosition;
                        }
                        else {
                            throw new ArrayIndexOutOfBoundsException("pos not within the grid count");
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Replaces the cell count with the timelineview_items_count resource, whatever the flag, and
     * rebuilds all children. On tablets one of those cells becomes the watched-lots button, so
     * there is one fewer lot cell. The new image views start empty, so the lots appear again only
     * after setLots or setCurrentLotNumber refreshes them.
     */
    public void setTablet(boolean tablet) {
        mIsTablet = tablet;
        mGridCount = getContext().getResources().getInteger(R.integer.timelineview_items_count);

        invalidate();
        init();
        requestLayout();
    }
    
    public void setAllLotsButtonListener(AllLotsButtonListener l) {
        mAllLotsButtonListener = l;
    }
    
    public void setWatchedLotsButtonListener(WatchedLotsButtonListener l) {
        mWatchedLotsButtonListener = l;
    }
    
    public void setTimelineItemClickListener(TimelineItemClickListener l) {
        mTimelineItemClickListener = l;
    }

    public void setLoadNextLotsListener(LoadNextLotsListener loadNextLotsListener) {
        this.mLoadNextLotsListener = loadNextLotsListener;
    }

    private void initButtons() {
        LinearLayout.LayoutParams buttonContainerLayoutParams = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        buttonContainerLayoutParams.weight = 1f;
        int padding = Utils.convertDpToPx(GRID_SPACING);

        // Only tablets get the button; otherwise this method adds nothing.
        if (mIsTablet) {
            Button btnWatchedLots = new Button(getContext());
            btnWatchedLots.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWatchedLotsButtonListener != null) {
                        mWatchedLotsButtonListener.onWatchedLotsButtonClicked();
                    }
                }
            });
            btnWatchedLots.setText(getContext().getString(R.string.timeline_view_watched_lots));
            btnWatchedLots.setBackgroundResource(R.drawable.selector_watched_lots_button);
            btnWatchedLots.setLayoutParams(buttonContainerLayoutParams);
            btnWatchedLots.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            
            LinearLayout watchedLotsContainer = createContainer(buttonContainerLayoutParams, padding);
            watchedLotsContainer.addView(btnWatchedLots);
            addView(watchedLotsContainer);
        }
    }
    
    /**
     * Only image clicks count. The cell index from the tag must fall within the trimmed mLots, so
     * cells beyond the end of the list do nothing.
     */
    @Override
    public void onClick(View v) {
        if (mTimelineItemClickListener != null) {
            if (v instanceof NetworkImageView) {
                int itemPos = (Integer) v.getTag();
                if (mLots != null && mLots.size() > itemPos) {
                    mTimelineItemClickListener.onItemClicked(mLots.get(itemPos));
                }
            }
        }
    }

    /**
     * The selector must have been set through setTimelineSelector before this is called.
     */
    public void showTimeLineSelectorView(boolean isDisplay) {
        mTimelineSelectorView.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
    }

    /**
     * If a current lot is set, the new list is trimmed to it before the cells are refreshed.
     */
    public void setLots(List<AuctionLotSummaryEntry> items) {
        mLots = items;
        removeLotsBefore(mCurrentLotNumber);
        refreshList();
    }

    /**
     * The size check runs before trimming, so it sees the untrimmed list. Example: with 3 lots and
     * 5 cells the listener is asked for more lots, and then the list is trimmed to the new lot.
     */
    public void setCurrentLotNumber(int currentLotNumber) {
		if(		(mLots == null || mLots.size() < getGridCount())
            &&  mLoadNextLotsListener != null) {
            mLoadNextLotsListener.onLoadNextLots();
        }
        this.mCurrentLotNumber = currentLotNumber;
        removeLotsBefore(mCurrentLotNumber);
        refreshList();
    }

    /**
     * Cells past the end of the list keep whatever they showed before, and an empty or null list
     * changes nothing.
     */
    private void refreshList() {
        if(mLots != null && mLots.size() != 0) {
            for (int i = 0; i < getGridCount(); i++) {
                if (i < mLots.size()) {
                    setImageUrl(i, mLots.get(i), ImageLoaderWrapper.getImageLoader());
                }
            }
        }
    }

    /**
     * Removes entries from the front until one has the given lot number, which then stays first.
     * Example: lots 3, 4, 5, 6 with number 5 become 5, 6. If no entry matches, every entry is
     * removed; a value of -1 or a null list leaves the list alone. The list must support
     * Iterator.remove.
     */
    private void removeLotsBefore(int lotNumber) {
        if(lotNumber != -1 && mLots != null) {
            for (Iterator<AuctionLotSummaryEntry> iterator = mLots.iterator(); iterator.hasNext(); ) {
                AuctionLotSummaryEntry auctionLotSummaryEntry = iterator.next();
                if(auctionLotSummaryEntry.getLotNumber() == lotNumber) {
                    return;
                }
                iterator.remove();
            }
        }
    }

    /**
     * The black background plus padding gives the button cell the same framed look as the lot
     * cells.
     */
    private LinearLayout createContainer(LayoutParams buttonContainerLayoutParams, int padding) {
        LinearLayout container = new LinearLayout(getContext());
        container.setLayoutParams(buttonContainerLayoutParams);
        container.setPadding(padding, padding, padding, padding);
        container.setBackgroundColor(getResources().getColor(R.color.black));
        return container;
    }

    public static interface AllLotsButtonListener {
        public void onAllLotsButtonClicked();
    }

    public static interface WatchedLotsButtonListener {
        public void onWatchedLotsButtonClicked();
    }

    /**
     * Receives the lot whose image was tapped, taken from the trimmed list by cell index.
     */
    public static interface TimelineItemClickListener {
        public void onItemClicked(AuctionLotSummaryEntry item);
    }

    /**
     * setCurrentLotNumber calls this when fewer lots are held than there are cells.
     */
    public interface LoadNextLotsListener {
        void onLoadNextLots();
    }

}
