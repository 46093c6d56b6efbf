package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.ConsignmentSubmitEvent;
import com.fentazo.auctions.svc.RawHttpRequest;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;
import com.fentazo.auctions.util.LocalConsignmentImagesDelegate.LocalConsignmentImageRecord;
import com.path.android.jobqueue.Params;

import java.io.File;

/**
 * Uploads the consignment's photos that have no image id yet (so a retry sends only the rest),
 * then submits the record with the ids. Posts ConsignmentSubmitEvent as the upload progresses and
 * at the end.
 */
public class SubmitConsignmentJob extends BaseJob {

    private final ConsignmentRecordWrapper mRecord;
    private long mTotal;
    private long mSent;
    private int mProgress = -1;

    public SubmitConsignmentJob(ConsignmentRecordWrapper record) {
        super(new Params(1000).groupBy("consignment"));
        mRecord = record;
    }

    @Override
    public void onRun() throws Throwable {
        for (File file : mRecord.getLocalImagesWithoutImageIds()) {
            mTotal += file.length();
        }
        for (LocalConsignmentImageRecord image : mRecord.images()) {
            if (image.imageID == null) {
                image.imageID = getApi().uploadConsignmentImage(image.file, new RawHttpRequest.OutputStreamProgressListener() {
                    @Override
                    public void onOutputStreamProgressUpdate(long bytesTransferred) {
                        progress(mSent + bytesTransferred);
                    }
                });
                mSent += image.file.length();
            }
        }
        getApi().submitConsignment(mRecord.getConsignmentRecord());
        post(new ConsignmentSubmitEvent(100, true, null));
    }

    /** Posts only when the percentage changes (the multipart's own bytes may pass the files' size). */
    private void progress(long sent) {
        int progress = (int) (100 * Math.min(sent, mTotal) / Math.max(mTotal, 1));
        if (progress != mProgress) {
            mProgress = progress;
            post(new ConsignmentSubmitEvent(progress, false, null));
        }
    }

    @Override
    protected void onError(Throwable throwable) {
        post(new ConsignmentSubmitEvent(mProgress, false, throwable));
    }
}
