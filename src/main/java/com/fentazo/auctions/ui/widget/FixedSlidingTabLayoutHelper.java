/*
 * A single static method installs a colorizer that gives every tab the same indicator colour and a
 * transparent divider, then sets one text colour for all tab titles.
 */
package com.fentazo.auctions.ui.widget;

import android.graphics.Color;

/**
 * Colours a FixedSlidingTabLayout: the selected-tab indicator and the tab titles, no dividers.
 */
public final class FixedSlidingTabLayoutHelper {

    public static void setSlidingLayoutColors(FixedSlidingTabLayout layout, final int indicatorColor, int textColor) {
        layout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The position is ignored, so every tab, selected or not, uses the same captured
                // colour; the parameter is final so the anonymous class can read it.
                return indicatorColor;
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }
        });
        layout.setTabTextColor(textColor);
    }
}
