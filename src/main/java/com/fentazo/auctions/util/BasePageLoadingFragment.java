/*
 * Drives paged loading for a list or grid: subclasses supply the first-page URL, the adapter, the
 * view and the request sender, and this class decides when to ask for the next page.
 * onActivityCreated wires the view and stores the first URL in both mBaseUrl and mNextUrl.
 * onResume requests the first page when nothing is loaded and no error is pending, and scrolling
 * near the end requests mNextUrl. Subclasses report back through onResponseSuccess, which advances
 * mNextUrl from the reply, or onResponseError, which keeps the error so later resumes show it
 * again instead of reloading.
 */
package com.fentazo.auctions.util;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.fentazo.auctions.svc.node.QueryInfo;

public abstract class BasePageLoadingFragment extends BaseFragment
		implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	public final static int PAGE_SIZE = 25;


	protected String mNextUrl;
	protected BaseAdapter mAdapter;
	protected AbsListView mListView;

    /**
     * Cleared only by a successful response; while set, it blocks the automatic first-page load in
     * onResume.
     */
    private Exception mLastError;

	/**
	 * Kept so hasMoreData can tell whether mNextUrl has moved past the first page.
	 */
	private String mBaseUrl;

	public abstract String prepareBaseUrl();
	public abstract BaseAdapter prepareListAdapter();
	public abstract AbsListView initAbsListView();
	public abstract void sendRequest(String url);

	@Override
	protected String getAnalyticsScreenName() {
		return getClass().getSimpleName();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both URLs start equal, so until the first reply hasMoreData depends only on the adapter
		// being empty and no error being set.
		mBaseUrl = mNextUrl = prepareBaseUrl();
		mAdapter = prepareListAdapter();
		prepareListView();
	}

	@Override
	public void onResume() {
		super.onResume();
		//request first page if needed
        if (mLastError == null && hasMoreData() && mAdapter.getCount() == 0) {
            loadPage(mNextUrl);
        } else if (mLastError != null) {
            showError(mLastError);
        }
	}

	private void prepareListView() {
	    mListView = initAbsListView();
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		// AbsListView.setAdapter exists only from API 11, so older platforms go through the
		// ListView or GridView subclass instead.
		if (Utils.isICS()) {
			mListView.setAdapter(mAdapter);
		} else {
			if (mListView instanceof ListView) {
				((ListView) mListView).setAdapter(mAdapter);
			} else if (mListView instanceof GridView) {
				((GridView) mListView).setAdapter(mAdapter);
			}
		}
	}

	/** True while the list is still empty and no error occurred,
	 *  or while {@code mNextUrl} points to a page other than the first one. */
	private boolean hasMoreData() {
		// With items loaded, a null next URL or one equal to the first URL makes this false and
		// stops paging.
		return ((this.mLastError == null) && (this.mAdapter.getCount() == 0)) || (mNextUrl != null) && !mNextUrl.equals(mBaseUrl);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// One past the last visible position, e.g. first 10 with 8 visible gives 18.
		int lastItem = firstVisibleItem + visibleItemCount;
		if(isNeedLoadNextPage(firstVisibleItem, lastItem, totalItemCount)){
			loadPage(mNextUrl);
		}
	}

	private boolean isNeedLoadNextPage(int firstVisibleItem, int lastVisibleItem, int totalItemCount) {
		// With 25 items, a load starts once lastVisibleItem reaches 21, because 21 + 5 > 25.
		return (lastVisibleItem - firstVisibleItem > 0) && (lastVisibleItem + 5 > totalItemCount) && hasMoreData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public void onResponseSuccess(QueryInfo info) {
        this.mLastError = null;
        if (info != null) {
            // A null info leaves mNextUrl unchanged.
            this.mNextUrl = info.getNextPageURL();
        }
	}

    public void onResponseError(Exception e) {
    	// Kept so onResume shows it again rather than sending another request.
    	this.mLastError = e;
        showError(e);
	}

	protected void showError(Exception e) {
	}

	/** Base NODE API request methods. */

	protected void loadPage(String url) {
		sendRequest(url);
	}

	public AbsListView getListView() {
		return mListView;
	}

	public BaseAdapter getWrappedAdapter() {
		return mAdapter;
	}

    public boolean isExpectedResponse(String requestUrl) {
        // Lets subclasses ignore replies for any URL other than the one now awaited; once mNextUrl
        // is null, every reply is rejected.
        return (mNextUrl == null) ? false : mNextUrl.equals(requestUrl);
    }
}
