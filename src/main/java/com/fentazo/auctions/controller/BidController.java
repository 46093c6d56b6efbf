/*
 * Turns submit and delete calls into BidJobs queued in the background; a null bid tells the job to
 * delete. Each job calls the API through BaseJob and posts one response event. It then asks the
 * application's UserController for a fresh profile, which is queued as another job, so listeners
 * get the bid event before the refreshed bids arrive.
 */
package com.fentazo.auctions.controller;

import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.Params;

/**
 * Absentee bids, sent by a job in order. The answer comes as BidSubmitResponseEvent (the stored
 * bid, none for a deleted one, or the error); then the profile, which holds the bids, is refreshed.
 */
public class BidController {

    private final JobManager mJobManager;

    public BidController(JobManager jobManager) {
        mJobManager = jobManager;
    }

    public void submitBid(String auctionId, String lotId, BidEntry bid) {
        mJobManager.addJobInBackground(new BidJob(auctionId, lotId, bid));
    }

    public void deleteBid(String auctionId, String lotId) {
        // Passes a null bid, which BidJob.onRun takes as a deletion.
        mJobManager.addJobInBackground(new BidJob(auctionId, lotId, null));
    }

    static class BidJob extends BaseJob {

        private final String mAuctionId;
        private final String mLotId;
        private final BidEntry mBid;

        BidJob(String auctionId, String lotId, BidEntry bid) {
            // All bid jobs share the group "bid", so the queue runs them one at a time; a submit
            // and then a delete for the same lot are not sent side by side.
            super(new Params(1000).groupBy("bid"));
            mAuctionId = auctionId;
            mLotId = lotId;
            mBid = bid;
        }

        @Override
        public void onRun() throws Throwable {
            BidEntry stored = null;
            if (mBid != null) {
                stored = getApi().submitBid(mAuctionId, mLotId, mBid);
            } else {
                getApi().deleteBid(mAuctionId, mLotId);
            }
            // stored stays null for a deletion, so a null bid with no error means the delete went
            // through.
            post(new BidSubmitResponseEvent(stored));
            BaseApplication.getAppInstance().getUserController().refreshUserProfile();
        }

        @Override
        protected void onError(Throwable throwable) {
            post(new BidSubmitResponseEvent(throwable));
        }
    }
}
