package com.fentazo.auctions.ui.widget.headerlistview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.fentazo.auctions.LotQueryFragment;

/**
 * Makes the fragment in a header container behave as the header of a LotQueryFragment's list: the
 * container sits over the top of the list, the list is padded by the header's height, and the
 * header scrolls away with the first row.
 */
public class HeaderFragmentManager implements AbsListView.OnScrollListener, ViewTreeObserver.OnGlobalLayoutListener {

    private View mHeaderContainer;
    private LotQueryFragment mListFragment;

    public void init(FragmentActivity activity, Fragment header, LotQueryFragment list, int headerContainerId) {
        mHeaderContainer = activity.findViewById(headerContainerId);
        mListFragment = list;
        list.setOnScrollListener(this);
        mHeaderContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        AbsListView listView = mListFragment.getListView();
        int height = mHeaderContainer.getHeight();
        if (listView != null && listView.getPaddingTop() != height) {
            listView.setClipToPadding(false);
            listView.setPadding(listView.getPaddingLeft(), height, listView.getPaddingRight(), listView.getPaddingBottom());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        int height = mHeaderContainer.getHeight();
        int offset = firstVisibleItem == 0 && first != null ? first.getTop() - view.getPaddingTop() : -height;
        mHeaderContainer.setTranslationY(Math.max(offset, -height));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
