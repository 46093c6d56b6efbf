/*
 * Queues LotsJobs for lot pages and lot details, and WatchItemJobs for watching. Each URL goes
 * into the shared mPendingUrls set before its job is queued, and the job removes it once it
 * finishes, so isRequestPending lets screens skip a repeat request. The set is synchronized
 * because the caller's thread adds URLs while job threads remove them.
 */
package com.fentazo.auctions.controller;

import com.fentazo.auctions.event.LotDetailsErrorEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.job.WatchItemJob;
import com.fentazo.auctions.svc.node.AuctionLotsResponse;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.Params;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Lot pages, lot details and watching, each by a job. A URL is pending from its request until
 * its answer has been posted (LotQueryResponseEvent/ErrorEvent, LotDetailsResponseEvent/ErrorEvent).
 */
public class LotController {

    private final JobManager mJobManager;
    /**
     * Holds URLs, not requests: two requests for the same URL share one entry, and the first job
     * to finish clears it.
     */
    private final Set<String> mPendingUrls = Collections.synchronizedSet(new HashSet<String>());

    public LotController(JobManager jobManager) {
        mJobManager = jobManager;
    }

    /** refresh: a fresh page, past any HTTP cache. */
    public void getLots(String url, boolean refresh) {
        mPendingUrls.add(url);
        mJobManager.addJobInBackground(new LotsJob(mPendingUrls, url, refresh, false));
    }

    public void loadLotDetails(String url) {
        mPendingUrls.add(url);
        mJobManager.addJobInBackground(new LotsJob(mPendingUrls, url, false, true));
    }

    public boolean isRequestPending(String url) {
        return mPendingUrls.contains(url);
    }

    public void watchItem(boolean watch, AuctionLotSummaryEntry lot) {
        mJobManager.addJobInBackground(new WatchItemJob(watch, lot));
    }

    static class LotsJob extends BaseJob {

        /**
         * This is the controller's own set, shared by reference; transient leaves it out if the
         * job is serialized.
         */
        private final transient Set<String> mPendingUrls;
        private final String mUrl;
        private final boolean mRefresh;
        private final boolean mDetails;

        LotsJob(Set<String> pendingUrls, String url, boolean refresh, boolean details) {
            // No group, so lot jobs are not made to wait for one another.
            super(new Params(1000));
            mPendingUrls = pendingUrls;
            mUrl = url;
            mRefresh = refresh;
            mDetails = details;
        }

        @Override
        public void onRun() throws Throwable {
            try {
                if (mDetails) {
                    post(new LotDetailsResponseEvent(mUrl, getApi().getLotDetails(mUrl)));
                } else {
                    AuctionLotsResponse response = getApi().getLots(mUrl, mRefresh);
                    post(new LotQueryResponseEvent(mUrl, response.result_page, response.query_info));
                }
            } finally {
                // In a finally block, so the URL is freed whether onRun posts its event or throws.
                mPendingUrls.remove(mUrl);
            }
        }

        @Override
        protected void onError(Throwable throwable) {
            // The event type follows the job's kind, and both kinds carry the URL so listeners can
            // match it to their request.
            post(mDetails ? new LotDetailsErrorEvent(mUrl, throwable) : new LotQueryErrorEvent(mUrl, throwable));
        }
    }
}
