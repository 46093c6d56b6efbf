package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose sides are equal: the larger of its measured width and height.
 */
public class SquareLinearLayout extends LinearLayout {

    public SquareLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = MeasureSpec.makeMeasureSpec(Math.max(getMeasuredWidth(), getMeasuredHeight()), MeasureSpec.EXACTLY);
        super.onMeasure(side, side);
    }
}
