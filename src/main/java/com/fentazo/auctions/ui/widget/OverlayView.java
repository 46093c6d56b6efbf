/*
 * Draws a label over an item image. One centred TextView sits at the bottom of a full-width linear
 * layout, and onDraw paints a translucent bar behind it. In centred mode the text moves to the
 * middle instead and no bar is drawn. Callers set colours, text and mode from resource ids, and
 * clearState rebuilds the text view and clears the colours so one overlay can be reused for
 * another item.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;

public class OverlayView extends LinearLayout {
    private boolean isRotated = false;
    private Paint mPaint = new Paint();
    /**
     * Height of the text view, re-read on each draw while it is still zero and then kept as the
     * bar thickness; clearState does not reset it.
     */
    private float mTextViewHeight = 0;
    private TextView mMainTextView;
    private LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    private int mBackgroundColorResId;
    private boolean mIsCentered;

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    public OverlayView(Context context) {
        this(context, null, 0);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        mMainTextView = new TextView(getContext());
        mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mLayoutParams.gravity = Gravity.BOTTOM;
        mMainTextView.setLayoutParams(mLayoutParams);
        mMainTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMainTextView.setGravity(Gravity.CENTER);
        addView(mMainTextView);

        // Sets the starting bar colour at alpha 150 of 255. Paint.setColor also replaces alpha, so
        // later bar colours use the resource's own alpha.
        mPaint.setColor(getResources().getColor(R.color.grey_b2));
        mPaint.setAlpha(150);
    }

    public void setBackgroundColorResId(int colorRes) {
        mBackgroundColorResId = colorRes;
        this.setBackgroundColor(getResources().getColor(mBackgroundColorResId));
    }
    public void setOverlayBarColorResId(int colorRes) {
        mPaint.setColor(getResources().getColor(colorRes));
    }

    public void setTextColorResId(int colorRes) {
        mMainTextView.setTextColor(getResources().getColor(colorRes));
    }

    public void rotateTextView() {
        isRotated = true;
    }

    public void setTextResource(int textRes) {
        mMainTextView.setText(getResources().getString(textRes));
    }

    public void setText(String text) {
        mMainTextView.setText(text);
    }

    public void setTextTypeface(Typeface typeface, int style) {
        mMainTextView.setTypeface(typeface, style);
    }

    public void setCentered(boolean isCentered) {
        mIsCentered = isCentered;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mTextViewHeight == 0) {
            mTextViewHeight = mMainTextView.getHeight();
        }

        // Centred mode only moves the text by changing its layout gravity; the bar is skipped.
        if (mIsCentered) {
            mLayoutParams.gravity = Gravity.CENTER;
            mMainTextView.setLayoutParams(mLayoutParams);
        } else {
            // The stroke is as thick as the text view, and its centre line sits half that height
            // above the bottom, so it covers the bottom strip. With a 200px view and 40px text, y
            // is 180 and the bar spans 160 to 200.
            mPaint.setStrokeWidth(mTextViewHeight);
            canvas.drawLine(0, getHeight() - mTextViewHeight / 2, getWidth(), getHeight() - mTextViewHeight / 2, mPaint);
        }

        super.onDraw(canvas);
    }

    /**
     * The text view is removed and recreated, so its colour, typeface and text return to defaults;
     * the bar colour goes transparent.
     */
    public void clearState() {
        isRotated = false;
        mIsCentered = false;

        this.setBackgroundColorResId(R.color.transparent);

        removeView(mMainTextView);
        initViews();
        setOverlayBarColorResId(R.color.transparent);
    }

    private float getAngle() {
        double tanAlpha = (double) getHeight() / (double) getWidth();
        return 360 - (float) (Math.atan(tanAlpha) * 180 / Math.PI);
    }
}
