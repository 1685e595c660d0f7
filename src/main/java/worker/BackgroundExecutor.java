/*
 * One shared worker thread runs the submitted tasks in submission order, never two at once.
 */
package worker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread, one task after another.
 */
public class BackgroundExecutor {
    /**
     * The executor is never shut down here, so its thread lives as long as the process.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        sExecutor.execute(task);
    }
}
