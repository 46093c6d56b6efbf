/*
 * Immutable holder for the three resource ids an empty-results view reads through its getters; the
 * ids are stored as given, without any check.
 */
package com.fentazo.auctions.ui.widget;

/** What an EmptyViewLayout shows: icon, headline and explanation (resource ids). */
public class EmptyResultsInfo {
    private final int mIndicatorImageResId;
    private final int mMessageTextResId;
    private final int mExplanationTextResId;

    public EmptyResultsInfo(int indicatorImageResId, int messageTextResId, int explanationTextResId) {
        mIndicatorImageResId = indicatorImageResId;
        mMessageTextResId = messageTextResId;
        mExplanationTextResId = explanationTextResId;
    }

    public int getIndicatorImageResId() { return mIndicatorImageResId; }

    public int getMessageTextResId() { return mMessageTextResId; }

    public int getExplanationTextResId() { return mExplanationTextResId; }
}
