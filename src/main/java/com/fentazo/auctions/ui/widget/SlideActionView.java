/*
 * Draws the whole bar in onDraw and follows the drag in onTouchEvent through two pieces of state:
 * mOffset, the thumb's left edge, and mConfirmed. A drag that starts on the thumb moves it, and
 * reaching the right end sets mConfirmed and calls onSlideConfirmed. After that, touches are
 * refused until dismissSlide resets both. Releasing before the end snaps the thumb back and
 * reports onSlideStopped. Every touch path calls the listener, so one must be set before the user
 * can touch the view.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.Utils;

/**
 * Slide to confirm: a thumb carrying the foreground text is dragged over the track with the
 * background text; reaching the end confirms once, and the thumb stays there until dismissSlide().
 * Disabled, the whole bar shows the foreground text as a status.
 */
public class SlideActionView extends View {

    public interface Listener {
        void onSlideConfirmed();
        void onSlideStarted();
        void onSlideStopped();
    }

    /**
     * An enabled thumb takes 40% of the width. For example, a 500 px bar has a 200 px thumb and
     * 300 px of travel.
     */
    private static final float THUMB_SHARE = 0.4f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Listener mListener;
    private String mForegroundText = "";
    private String mBackgroundText = "";
    private int mTrackColor;
    private boolean mActiveForeground;
    /**
     * Set once the thumb reaches the end, and cleared only by dismissSlide. While it is set,
     * onTouchEvent rejects every event.
     */
    private boolean mConfirmed;
    /**
     * The x of the press, so the thumb moves by the finger's distance from where it started rather
     * than jumping under the finger.
     */
    private float mDownX;
    /**
     * The thumb's left edge in px, kept between 0 and width minus thumbWidth.
     */
    private float mOffset;

    public SlideActionView(Context context) {
        super(context);
        init();
    }

    public SlideActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(Utils.convertDpToPx(16));
        mTrackColor = getResources().getColor(R.color.grey_3e);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setColorTheme(int colorResId) {
        mTrackColor = getResources().getColor(colorResId);
        invalidate();
    }

    /** Also the view's content description, as the text is drawn, not held by a TextView. */
    public void setForegroundText(String text) {
        mForegroundText = text;
        setContentDescription(text);
    }

    public void setBackgroundText(String text) {
        mBackgroundText = text;
    }

    /** True while the user holds the highest bid. */
    public void setActiveForeground(boolean active) {
        mActiveForeground = active;
    }

    public void dismissSlide() {
        mConfirmed = false;
        mOffset = 0;
        invalidate();
    }

    private float thumbWidth() {
        // When disabled, the thumb fills the bar, so the foreground text is centred as a status
        // line.
        return isEnabled() ? getWidth() * THUMB_SHARE : getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float thumb = thumbWidth();
        // The baseline that centres the text vertically. Ascent is negative, so with ascent -15,
        // descent 4 and height 60, textY is 30 + 5.5 = 35.5.
        float textY = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
        mPaint.setColor(mTrackColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setColor(getResources().getColor(R.color.grey_b2));
        if (isEnabled()) {
            // The background text is centred in the free track to the right of the thumb, halfway
            // between the thumb's right edge and the view's width.
            canvas.drawText(mBackgroundText, (mOffset + thumb + getWidth()) / 2, textY, mPaint);
        }
        // The won colour takes precedence. Otherwise the theme colour is used when enabled and
        // grey when disabled.
        mPaint.setColor(getResources().getColor(mActiveForeground ? R.color.overlay_won
                : isEnabled() ? R.color.theme_color : R.color.grey_66));
        canvas.drawRect(mOffset, 0, mOffset + thumb, getHeight(), mPaint);
        mPaint.setColor(getResources().getColor(R.color.white));
        canvas.drawText(mForegroundText, mOffset + thumb / 2, textY, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mConfirmed) {
            // Returning false rejects the press, so none of the gesture's later events arrive
            // here.
            return false;
        }
        float end = getWidth() - thumbWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A drag can start only on the thumb. The thumb is at offset 0 whenever touches
                // are accepted, because every other outcome resets the offset.
                if (event.getX() > thumbWidth()) {
                    return false;
                }
                mDownX = event.getX();
                mListener.onSlideStarted();
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is clamped to the track. For example, with end 300, a press at 50 and
                // a move to 400 gives 350, which is clamped to 300 and confirms.
                mOffset = Math.max(0, Math.min(end, event.getX() - mDownX));
                if (mOffset >= end) {
                    // Setting this before the callback makes every later event of the gesture
                    // return false, so onSlideConfirmed fires only once.
                    mConfirmed = true;
                    mListener.onSlideConfirmed();
                }
                break;
            default:
                // Any other action, including UP and CANCEL, returns the thumb to the start.
                mOffset = 0;
                mListener.onSlideStopped();
        }
        invalidate();
        return true;
    }
}
