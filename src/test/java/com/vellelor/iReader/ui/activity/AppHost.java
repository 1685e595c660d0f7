/*
 * Plays the Android system's part around the app under Robolectric. launch turns an intent into a
 * running activity and sends the previous one to the background. runUntil keeps stepping the main
 * looper, draining the intents the app started and either launching them or answering them as
 * permission requests. started is the back stack both use, with top as its last entry. A snapshot
 * of live threads taken at construction lets joinAppThreads wait only for threads started
 * afterwards.
 */
package com.vellelor.iReader.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The Android host's part, for tests and the start runner: starts each activity the app asks
 * for (the one before goes to the background), answers permission requests, and runs the main
 * looper while the app's own threads work.
 */
public class AppHost {

    /**
     * The action and extras that Activity.requestPermissions puts on the intent it starts;
     * answerPermissions reads the names from it and sends the results back under the same keys.
     */
    static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity launched, oldest first. Finished ones stay in the list, so top is always the
     * last one launched, finishing or not.
     */
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** The user's answer to permission requests. */
    public boolean grant = true;
    /** Prints each screen when true (the start runner). */
    public boolean print;
    /**
     * Threads alive when this host is made; any thread not in this set was started later, during
     * the test.
     */
    private final Set<Thread> threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());

    public Activity top() {
        return started.isEmpty() ? null : started.get(started.size() - 1).get();
    }

    /** Starts the activity the intent names, as the host does; the one in front goes to the background. */
    public Activity launch(Intent intent) throws Exception {
        // The intent must name a component whose class is an Activity; asSubclass throws
        // otherwise.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity before = top();
        // Only a front activity that is still running is paused and stopped; one that is finishing
        // is left as it is.
        if (before != null && !before.isFinishing()) {
            started.get(started.size() - 1).pause().stop();
        }
        // setup takes the new activity through create, start and resume; the idle then runs what
        // it posted.
        started.add(Robolectric.buildActivity(type, intent).setup());
        shadowOf(Looper.getMainLooper()).idle();
        printScreen();
        return top();
    }

    /** Runs the main looper in 50 ms steps, serving the app's requests, until done or timeoutMs of real time. */
    public boolean runUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        // The deadline is in real time, while each looper step moves the Robolectric clock by 50
        // ms, so how many steps fit depends on how fast each one runs.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next;
            // Drains every intent started since the last step. Permission requests are answered,
            // intents naming a component become activities, and any other intent is dropped.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (REQUEST_PERMISSIONS.equals(next.getAction())) {
                    answerPermissions(next);
                } else if (next.getComponent() != null) {
                    launch(next);
                }
            }
            // done is checked only after the queue is drained, so an activity launched in this
            // step already counts.
            if (done.call()) {
                return true;
            }
            // The short real sleep gives the app's own threads time to run between looper steps.
            Thread.sleep(5);
        }
        return false;
    }

    /**
     * Every permission asked for gets the same answer from grant. Granting also records it on the
     * application, so later permission checks pass.
     */
    private void answerPermissions(Intent request) {
        String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(app).grantPermissions(names);
        }
        if (print) {
            System.out.println("host: permissions " + String.join(", ", names) + (grant ? " granted" : " denied"));
        }
        Intent answer = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results);
        // The answer goes to whichever activity is on top, as the result of this request.
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** Waits for the plain threads the app started (new Thread(...)), so none outlives the test. */
    public void joinAppThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads started after the host was made and still carrying the default
            // "Thread-" name are awaited, each for at most 10 s.
            if (!threadsBefore.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
    }

    /** The dialog on screen, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts shown in the view tree. */
    public static List<String> texts(View view, List<String> into) {
        // Walks the tree depth first, parent before children, collecting only shown TextViews that
        // have text; buttons count because they are TextViews.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    void printScreen() {
        if (print) {
            // Needs an activity on top; it is only called from launch, after one was added.
            System.out.println("screen: " + top().getClass().getName());
            System.out.println("  texts: " + texts(top().getWindow().getDecorView(), new ArrayList<String>()));
        }
    }
}
