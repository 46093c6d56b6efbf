/*
 * Sets the inherited mDistributeEvenly flag in the constructor, so the tabs divide the width
 * equally.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SlidingTabLayout whose tabs share the full width equally instead of scrolling.
 */
public class FixedSlidingTabLayout extends SlidingTabLayout {

    public FixedSlidingTabLayout(Context context) {
        // Both shorter constructors chain to the three-argument one, so the flag is set however
        // the view is created.
        this(context, null);
    }

    public FixedSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDistributeEvenly = true;
    }
}
