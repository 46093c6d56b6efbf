/*
 * Builds and drives a tab strip for a ViewPager. setViewPager rebuilds the strip with one centred,
 * clickable TextView per adapter page and takes over the pager's page-change listener. The pager
 * must already have its adapter, since titles are read once here. Page events then record the
 * selected position and the fraction scrolled towards the next page, scroll this view, redraw, and
 * are passed on to the listener set through setOnPageChangeListener. dispatchDraw reads that
 * shared position and offset to paint the indicator and dividers over the tabs. It paints nothing
 * until a TabColorizer is set and the strip has tabs.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.util.Utils;

/**
 * Tab strip bound to a ViewPager: one title per page, an indicator under the selected tab that
 * follows the pager's scrolling, and dividers between tabs, coloured by a TabColorizer.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Asked for colours at every draw: the indicator colour for the selected page, and each
     * divider's colour for the tab on its left.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
        int getDividerColor(int position);
    }

    /**
     * Read only while tabs are built in setViewPager, so it must be set before that call; true
     * gives each tab zero width and weight 1, so the tabs share the strip's width equally.
     */
    protected boolean mDistributeEvenly;
    /**
     * Sole child of this scroll view, holding one TextView per page in page order, so child index
     * equals page position.
     */
    private LinearLayout mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private TabColorizer mTabColorizer;
    private int mTextColor = Color.WHITE;
    /**
     * Page whose tab the indicator starts from; taken from the pager in setViewPager and updated
     * by every page event.
     */
    private int mSelectedPosition;
    /**
     * Fraction, from 0 towards 1, of the way from the selected tab to the next one; reset to 0
     * when a page is selected.
     */
    private float mSelectionOffset;
    /**
     * Shared by every rectangle drawn; its colour is set again before each one.
     */
    private final Paint mPaint = new Paint();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, which the even distribution of tabs
        // depends on.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
        // Colours are only read in dispatchDraw, so a redraw is requested for the new colorizer to
        // show.
        invalidate();
    }

    public void setTabTextColor(int color) {
        mTextColor = color;
        // Recolours tabs already built; mTextColor keeps the colour for tabs built by a later
        // setViewPager.
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            ((TextView) mTabStrip.getChildAt(i)).setTextColor(color);
        }
    }

    /** The pager's own listener is taken by this layout; page events reach this listener. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Drops the tabs of any earlier pager, so calling this again does not append duplicates.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        // Replaces whatever page-change listener the pager had; outside listeners must go through
        // setOnPageChangeListener.
        viewPager.setOnPageChangeListener(new InternalPageListener());
        PagerAdapter adapter = viewPager.getAdapter();
        // Each tab gets 12dp of padding on every side.
        int pad = Utils.convertDpToPx(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(mTextColor);
            tab.setPadding(pad, pad, pad, pad);
            // Copied to a final local for the click handler; a click on tab i selects page i,
            // which comes back through InternalPageListener.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab, mDistributeEvenly ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Starts the indicator on the pager's current page.
        mSelectedPosition = viewPager.getCurrentItem();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = mTabStrip.getChildCount();
        if (count == 0 || mTabColorizer == null) {
            return;
        }
        int height = getHeight();
        View tab = mTabStrip.getChildAt(mSelectedPosition);
        float left = tab.getLeft(), right = tab.getRight();
        // Between two pages the indicator slides from the selected tab towards the next one.
        if (mSelectionOffset > 0f && mSelectedPosition < count - 1) {
            View next = mTabStrip.getChildAt(mSelectedPosition + 1);
            // Worked example: selected tab spans 0 to 100, next spans 100 to 250, offset 0.5; left
            // becomes 0 + 0.5 × 100 = 50 and right 100 + 0.5 × 150 = 175.
            left += mSelectionOffset * (next.getLeft() - left);
            right += mSelectionOffset * (next.getRight() - right);
        }
        mPaint.setColor(mTabColorizer.getIndicatorColor(mSelectedPosition));
        // The indicator is a 3dp bar along the bottom edge.
        canvas.drawRect(left, height - Utils.convertDpToPx(3), right, height, mPaint);
        // One divider at the left edge of each tab after the first, so count minus 1 dividers,
        // each 1px wide over the middle half of the height; with height 48 it runs from 12 to 36.
        for (int i = 1; i < count; i++) {
            mPaint.setColor(mTabColorizer.getDividerColor(i - 1));
            float x = mTabStrip.getChildAt(i).getLeft();
            canvas.drawRect(x, height / 4, x + 1, height * 3 / 4, mPaint);
        }
    }

    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            View tab = mTabStrip.getChildAt(position);
            if (tab != null) {
                // Moves the scroll position right by the same fraction of the tab's width; e.g. a
                // tab at left 300, width 120, offset 0.25 gives scrollTo(330). Skipped when there
                // is no tab for that position.
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
            }
            invalidate();
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            // Puts the indicator wholly on the selected tab until the next scroll event moves it.
            mSelectionOffset = 0f;
            invalidate();
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
