package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's jobs: the server API and the default event bus. A failed job is not run
 * again; onError gets the failure.
 */
public abstract class BaseJob extends Job {

    protected BaseJob(Params params) {
        super(params);
    }

    protected AuctionsApiServiceAdapter getApi() {
        return BaseApplication.getAppInstance().getApiService();
    }

    protected void post(Object event) {
        EventBus.getDefault().post(event);
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(getClass().getSimpleName(), throwable, "Job failed");
        onError(throwable);
        return false;
    }

    protected void onError(Throwable throwable) {
    }
}
