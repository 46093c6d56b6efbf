/*
 * A TextView that shows either a countdown built from milliseconds left or any text given; setTime
 * and setRawText each overwrite what the other set.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.DateUtils;

/**
 * Countdown bar: "time left" for a duration in milliseconds, or any raw text in its place.
 */
public class TimeLeftView extends TextView {

    public TimeLeftView(Context context) {
        super(context);
    }

    public TimeLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLeftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTime(long millisLeft) {
        // The formatted remaining time fills the format argument of the item_review_time_left
        // string resource.
        setText(getContext().getString(R.string.item_review_time_left, DateUtils.convertDateToTimeLeftString(millisLeft)));
    }

    public void setRawText(String text) {
        setText(text);
    }
}
