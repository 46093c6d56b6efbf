/*
 * Tracks whether the app is in the foreground from activity resume and pause callbacks; get
 * returns one instance per Application and registers it for those callbacks. A pause sets mPaused
 * and schedules mCheck after CHECK_DELAY. A resume within that time cancels the check, so moving
 * between screens leaves mForeground true. If mCheck runs while still paused, the app counts as
 * backgrounded and listeners hear of it. The next resume brings it back and tells them, except for
 * the very first resume. Lifecycle callbacks and the main-looper Handler both run on the main
 * thread, where all this state lives.
 */
package com.fentazo.auctions.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app goes to the background and when it comes back. A pause counts as
 * leaving only when no activity resumes within CHECK_DELAY, so switching screens does not count.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Milliseconds, as postDelayed takes them.
     */
    private static final long CHECK_DELAY = 500;

    private static Foreground sInstance;

    /** Activities add their listener at create and remove it at destroy. */
    private final List<WeakReference<Listener>> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so mCheck runs on the same thread as the lifecycle callbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Application mApplication;
    private boolean mForeground;
    /**
     * Set by the first move to the background; until then a resume does not fire
     * onBecameForeground.
     */
    private boolean mBeenInBackground;
    /**
     * Starts true because no activity has resumed yet.
     */
    private boolean mPaused = true;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            // Example: activity A pauses at 0 ms and B resumes at 100 ms, so this check is
            // cancelled and nothing fires; if nothing resumes by 500 ms, this runs and the app
            // turns background.
            if (mForeground && mPaused) {
                mForeground = false;
                mBeenInBackground = true;
                notifyListeners(false);
            }
        }
    };

    public static Foreground get(Application application) {
        // A different Application gets a fresh instance, which is registered with that
        // application.
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new Foreground();
            sInstance.mApplication = application;
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    private void notifyListeners(boolean foreground) {
        for (WeakReference<Listener> ref : mListeners) {
            Listener l = ref.get();
            if (l == null) {
                // Listeners are weakly held and may be collected; their cleared entries are
                // dropped here, which the copy-on-write list allows mid-loop because the loop
                // walks a snapshot.
                mListeners.remove(ref);
            } else if (foreground) {
                l.onBecameForeground();
            } else {
                l.onBecameBackground();
            }
        }
    }

    public void addListener(Listener listener) {
        // Held only weakly, so the caller must keep its own reference or the listener may stop
        // receiving calls.
        mListeners.add(new WeakReference<>(listener));
    }

    public void removeListener(Listener listener) {
        for (WeakReference<Listener> ref : mListeners) {
            // Matches by identity and removes every entry for that listener.
            if (ref.get() == listener) {
                mListeners.remove(ref);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mPaused = false;
        // Cancels any pending background check from the last pause.
        mHandler.removeCallbacks(mCheck);
        if (!mForeground) {
            mForeground = true;
            // the first start is no return to the foreground
            if (mBeenInBackground) {
                notifyListeners(true);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;
        // Removing first keeps at most one pending check and restarts the delay from the latest
        // pause.
        mHandler.removeCallbacks(mCheck);
        mHandler.postDelayed(mCheck, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
