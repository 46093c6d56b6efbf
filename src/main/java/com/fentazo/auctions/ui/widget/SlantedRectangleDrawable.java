package com.fentazo.auctions.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.fentazo.auctions.util.Utils;

/**
 * A filled rectangle whose left edge is slanted: the top-left corner sits getLeftOffset() further
 * right than the bottom-left one. The geometry comes from the bounds, which a drawable keeps for
 * one view only, so each view needs its own instance.
 */
public class SlantedRectangleDrawable extends Drawable {

    public enum SlantType { SLANT_DOWNWARDS }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int mLeftOffset = Utils.convertDpToPx(8);

    public SlantedRectangleDrawable(int color, SlantType slantType) {
        mPaint.setColor(color);
    }

    public int getLeftOffset() {
        return mLeftOffset;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        mPath.reset();
        mPath.moveTo(b.left + mLeftOffset, b.top);
        mPath.lineTo(b.right, b.top);
        mPath.lineTo(b.right, b.bottom);
        mPath.lineTo(b.left, b.bottom);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
