package lifecycle;

import android.os.SystemClock;

/** Tells when the reader came back to the front. */
public class ResumeNotifier {
    private static final ResumeNotifier sInstance = new ResumeNotifier();

    private long lastResumeTime;

    public static ResumeNotifier getInstance() {
        return sInstance;
    }

    public void onResume() {
        lastResumeTime = SystemClock.elapsedRealtime();
    }
}
