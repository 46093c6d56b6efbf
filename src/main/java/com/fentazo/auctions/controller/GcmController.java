/*
 * Registers the device with Google Cloud Messaging and sends the token to the server through a
 * PushTokenJob in the group "push-token", so registering and unregistering run one at a time. A
 * token stored in the "gcm" preferences marks registration as done, and mRegistering stops a
 * second job from being queued while one is in flight. The job reaches the controller through the
 * application instance to read its context and preferences and to clear the flag.
 */
package com.fentazo.auctions.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.util.BaseApplication;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.Params;

/**
 * The push token of the signed-in user: got from the push service and handed to the server once
 * (kept in preferences until clearGcmData), by a job.
 */
public class GcmController {

    private static final String PREFS = "gcm";
    private static final String KEY_TOKEN = "push_token";
    private static final String SENDER_ID = "auctions";

    private final Context mContext;
    private final JobManager mJobManager;
    /**
     * Volatile because it is set on the caller's thread and cleared on the job's thread.
     */
    private volatile boolean mRegistering;

    public GcmController(Context context, JobManager jobManager) {
        mContext = context;
        mJobManager = jobManager;
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void registerToGcm() {
        if (!mRegistering && getPrefs().getString(KEY_TOKEN, null) == null) {
            mRegistering = true;
            mJobManager.addJobInBackground(new PushTokenJob(true));
        }
    }

    public void clearGcmData() {
        // The token is removed before the unregister job runs, so a registerToGcm called
        // afterwards queues a new registration.
        getPrefs().edit().remove(KEY_TOKEN).apply();
        mJobManager.addJobInBackground(new PushTokenJob(false));
    }

    static class PushTokenJob extends BaseJob {

        private final boolean mRegister;

        PushTokenJob(boolean register) {
            super(new Params(1000).groupBy("push-token"));
            mRegister = register;
        }

        @Override
        public void onRun() throws Throwable {
            GcmController controller = BaseApplication.getAppInstance().getGcmController();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(controller.mContext);
            // Unregistering does not touch the flag or the preferences, since clearGcmData has
            // already removed the token.
            if (!mRegister) {
                gcm.unregister();
                return;
            }
            try {
                String token = gcm.register(SENDER_ID);
                getApi().setPushToken(token);
                // Stored only after the server has accepted the token; if register or setPushToken
                // throws, nothing is stored and a later registerToGcm tries again.
                controller.getPrefs().edit().putString(KEY_TOKEN, token).apply();
            } finally {
                // Cleared on success and on failure alike; otherwise registerToGcm would never
                // queue another job.
                controller.mRegistering = false;
            }
        }
    }
}
