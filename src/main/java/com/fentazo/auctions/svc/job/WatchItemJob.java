/*
 * Background job that asks the server to watch or unwatch one auction lot and reports the outcome
 * on the default EventBus. The constructor fixes the direction and the lot. onRun calls the API
 * adapter with the lot's watch URL and then posts a success event. Any throwable goes to
 * shouldReRunOnThrowable, which posts a failure event and stops retries.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.WatchItemFailedEvent;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class WatchItemJob extends BaseJob {

    transient AuctionsApiServiceAdapter mApiServiceAdapter = BaseApplication.getAppInstance().getApiService();

    private boolean mIsWatching;
    private AuctionLotSummaryEntry mAuctionLotSummaryEntry;

    public WatchItemJob(boolean isWatching, AuctionLotSummaryEntry lotEntry) {
        // Priority is 1000, and the shared "watch-item" group makes the queue run these jobs one
        // at a time, so watch and unwatch requests keep their queued order.
        super(new Params(1000).groupBy("watch-item"));
        mIsWatching = isWatching;
        mAuctionLotSummaryEntry = lotEntry;
    }

    @Override
    public void onAdded() {
        // do nothing
    }

    @Override
    public void onRun() throws Throwable {
        if(mIsWatching){
            mApiServiceAdapter.watchItem(mAuctionLotSummaryEntry.getWatchUrl());
        }else{
            mApiServiceAdapter.unwatchItem(mAuctionLotSummaryEntry.getWatchUrl());
        }
        EventBus.getDefault().post(new WatchItemSuccessEvent(mIsWatching, mAuctionLotSummaryEntry.getWatchUrl()));

    }

    @Override
    protected void onCancel() {
        // do nothing
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new WatchItemFailedEvent(throwable, mIsWatching, mAuctionLotSummaryEntry.getWatchUrl()));
        return false;
    }
}
