/*
 * The Application subclass that exposes itself as a static instance and keeps a weak reference to
 * the activity in front. Lifecycle callbacks update that reference when an activity is created or
 * resumed, and setCurrActivity can set or clear it. It is never cleared on pause or destroy, so
 * the activity it returns may already be finishing, which is why APP checks isFinishing. The
 * main-thread handler backs runOnUiThread.
 */
package com.torbedor.iReader.app;

import android.app.Application;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.lang.ref.WeakReference;

public class IreaderApplication extends Application {
    private static IreaderApplication sInstance;
    private Handler mHandler;
    private WeakReference<Activity> mCurrActivity;

    public static IreaderApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so getInstance returns null before onCreate runs. Every APP helper depends on
        // it.
        sInstance = this;
        mHandler = new Handler(Looper.getMainLooper());
        // Keeps the activity in front, for APP.getCurrActivity().
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                // The weak reference lets a destroyed activity be collected. get() then returns
                // null rather than keeping it in memory.
                mCurrActivity = new WeakReference<>(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            // Resume is what makes an activity returned to from the back stack the front one
            // again.
            public void onActivityResumed(Activity activity) {
                mCurrActivity = new WeakReference<>(activity);
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** A handler on the main thread. */
    public Handler getHandler() {
        return mHandler;
    }

    public Activity getCurrActivity() {
        return mCurrActivity == null ? null : mCurrActivity.get();
    }

    /** Makes the activity the one in front (null clears it). */
    public void setCurrActivity(Activity activity) {
        mCurrActivity = activity == null ? null : new WeakReference<>(activity);
    }

    /** Runs r now when on the main thread, else posts it there. */
    public void runOnUiThread(Runnable r) {
        // On the main thread r runs synchronously, before this method returns. From any other
        // thread it only runs later, once the main looper reaches it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }
}
