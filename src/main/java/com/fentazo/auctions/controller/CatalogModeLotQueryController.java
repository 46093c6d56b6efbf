/*
 * Requests lot pages directly through AuctionsApi with a token from the caller, and hands each
 * result to a single Listener. setBaseUrl fixes the first page and seeds mNextUrl. Each answer
 * replaces mNextUrl with that page's next-page URL, which the caller reads through getNextUrl and
 * passes back to loadPage. mPendingUrl stops a repeat of the URL in flight and is cleared on the
 * answer or on the error.
 */
package com.fentazo.auctions.controller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.GenericErrorListener;
import com.fentazo.auctions.svc.err.ClientAuthError;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.node.AuctionLotsResponse;

/**
 * Pages through an auction's lots with Volley for the tablet catalog; the answers and errors go
 * to the Listener. A page already on its way is not asked for again.
 */
public class CatalogModeLotQueryController {

    public interface Listener {
        void onLotQueryResponse(AuctionLotsResponse response);

        void onLotQueryUserAuthError(SessionException error);

        boolean onLotQueryError(VolleyError error);
    }

    private final AuctionsApi mApi;
    private Listener mListener;
    private String mBaseUrl;
    private String mNextUrl;
    /**
     * Only one URL is tracked, so a request for a different URL is still sent while another is
     * pending.
     */
    private String mPendingUrl;

    public CatalogModeLotQueryController(AuctionsApi api) {
        mApi = api;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setBaseUrl(String url) {
        mBaseUrl = mNextUrl = url;
    }

    public void loadPage(final String url, String authToken) {
        // A null url, as getNextUrl gives after the last page, sends nothing.
        if (url == null || url.equals(mPendingUrl)) {
            return;
        }
        mPendingUrl = url;
        mApi.getLots(url, authToken, new Response.Listener<AuctionLotsResponse>() {
            @Override
            public void onResponse(AuctionLotsResponse response) {
                mPendingUrl = null;
                // With no query_info, paging stops: mNextUrl becomes null and hasMoreData turns
                // false.
                mNextUrl = response.query_info != null ? response.query_info.getNextPageURL() : null;
                if (mListener != null) {
                    mListener.onLotQueryResponse(response);
                }
            }
        }, new GenericErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPendingUrl = null;
                super.onErrorResponse(error);
            }

            @Override
            public boolean handleErrorResponse(VolleyError error) {
                // The return value tells GenericErrorListener whether the error was handled; it is
                // false when no listener is set or the listener declines.
                return mListener != null && mListener.onLotQueryError(error);
            }

            @Override
            public void onUserAuthErrorResponse(SessionException error) {
                if (mListener != null) {
                    mListener.onLotQueryUserAuthError(error);
                }
            }

            @Override
            public void onClientAuthErrorResponse(ClientAuthError error) {
                // A client auth error goes to the listener's generic error path, wrapped in a
                // VolleyError.
                handleErrorResponse(new VolleyError(error));
            }
        });
    }

    /** True while a next page exists beyond the first. */
    public boolean hasMoreData() {
        // Compared with the base URL so that a next page pointing back at the first page is not
        // counted as more data; for example, base "…/lots" with next "…/lots" gives false.
        return mNextUrl != null && !mNextUrl.equals(mBaseUrl);
    }

    public String getNextUrl() {
        return mNextUrl;
    }
}
