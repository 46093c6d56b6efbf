/*
 * getAuctions queues an AuctionsJob on the job manager in the background and returns at once.
 * Results reach callers only as events posted from the job: the response event carrying the API's
 * auction list, or the error event carrying the throwable.
 */
package com.fentazo.auctions.util;

import com.fentazo.auctions.event.GetAuctionsErrorEvent;
import com.fentazo.auctions.event.GetAuctionsResponseEvent;
import com.fentazo.auctions.svc.job.BaseJob;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.Params;

/** Auction lists by URL, fetched by a job: GetAuctionsResponseEvent or GetAuctionsErrorEvent. */
public class AuctionController {

    private final JobManager mJobManager;

    public AuctionController(JobManager jobManager) {
        mJobManager = jobManager;
    }

    public void getAuctions(String url) {
        mJobManager.addJobInBackground(new AuctionsJob(url));
    }

    static class AuctionsJob extends BaseJob {

        private final String mUrl;

        AuctionsJob(String url) {
            // In the job-queue library, the int given to Params is the job's priority.
            super(new Params(1000));
            mUrl = url;
        }

        @Override
        public void onRun() throws Throwable {
            // The API call runs on the job's thread; if it throws, this post does not happen.
            post(new GetAuctionsResponseEvent(getApi().getAuctions(mUrl)));
        }

        @Override
        protected void onError(Throwable throwable) {
            // Posts the failure as an event carrying the throwable.
            post(new GetAuctionsErrorEvent(throwable));
        }
    }
}
