/*
 * Draws a semi-transparent, theme-colored triangle pointing down, centered under a band as tall as
 * one timeline cell. The timeline view supplies the cell height through setGridSize and the cell
 * width through setGridWidth. Both must be set before the next measure pass, because onMeasure
 * builds the arrow path from them and onDraw only paints that stored path.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.Utils;

public class AuctionRoomTimelineSelectorView extends View {
    private static final int SIZE_ARROW_HEIGHT = 8;
    private static final int SIZE_ARROW_WIDTH = 18;
    private static final int SIZE_BORDER = 4;
    
    private Paint mPaint;
    private Path mArrowPath;
    private int mGridSize;
    private int mGridWidth;

    public AuctionRoomTimelineSelectorView(Context context) {
        super(context);
        init();
    }
    
    public AuctionRoomTimelineSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public AuctionRoomTimelineSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getContext().getResources().getColor(R.color.theme_color));
    }

    /**
     * The parent's measure specs are ignored: width is the cell width, and height is the cell
     * height plus the arrow height rounded up. Example at 1 px per dp with width 100 and cell
     * height g: startX is 50 - 9 = 41, the path runs (41,g) to (59,g) to (50,g+8) and back, and
     * the view measures 100 by g+8.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setup initial dimensions
        float arrowWidth = Utils.convertDpToPx(SIZE_ARROW_WIDTH);
        float arrowHeight = Utils.convertDpToPx(SIZE_ARROW_HEIGHT);
        int w = mGridWidth;
        int h = mGridSize + (int)Math.ceil(arrowHeight);
        
        // create the arrow path
        mArrowPath = new Path();
        mArrowPath.setFillType(Path.FillType.EVEN_ODD);
        float startX = w / 2f - arrowWidth / 2f;
        mArrowPath.moveTo(startX, mGridSize);
        mArrowPath.rLineTo(arrowWidth, 0);
        mArrowPath.rLineTo(-1 * arrowWidth / 2f,  arrowHeight);
        mArrowPath.rLineTo(-1 * arrowWidth / 2f, -1 * arrowHeight);
        mArrowPath.close();

        setMeasuredDimension(w, h);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Utils.convertDpToPx(SIZE_BORDER));
        mPaint.setStrokeWidth(0);
        // Alpha 150 out of 255 makes the fill partly transparent, and because the style is left at
        // FILL the triangle is painted solid rather than outlined.
        mPaint.setAlpha(150);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mArrowPath, mPaint);
    }
    
    public void setGridSize(int gridSize) {
        mGridSize = gridSize;
    }
    
    public void setGridWidth(int gridWidth) {
        mGridWidth = gridWidth;
    }

}
